/*
 * Builds the payload for a 0x5511 command as a run of tag-length-value entries: the data source
 * value, currency code and exponent from the AmountConfig, the type byte, and the amount parsed
 * from text. After these come entries added only when the matching setter has supplied data. The
 * setters only store state and encode reads it all in one pass, so each setter must run before
 * encode for its value to be sent.
 */
package com.a.a.c.message;

import android.util.Log;

import com.pos.sdk.ByteCodec;
import com.pos.sdk.command.Command;
import com.pos.sdk.command.DataSource;
import com.pos.sdk.config.AmountConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CashbackRequest extends Command {

    private double cashbackAmount = 0;
    private String amountText;
    private AmountConfig terminal;
    private byte type;
    private Date date;
    private List<String> shortCodes;
    private byte flag = (byte) 0x09;
    private DataSource dataSource;
    private List<byte[]> extraBlocks;

    public CashbackRequest(String amountText, AmountConfig terminal, byte type, DataSource dataSource) {
        super((short) 0x5511 , true);
        this.amountText = amountText;
        this.terminal = terminal;
        this.type = type;
        this.dataSource = dataSource;
    }

    public void setCashbackAmount(double cashbackAmount) {
        this.cashbackAmount = cashbackAmount;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setExtraBlocks(List<byte[]> extraBlocks) {
        this.extraBlocks = extraBlocks;
    }

    /**
     * Keeps only non-null entries exactly two characters long, in order and with duplicates; for
     * example ["AB", null, "C", "DE"] keeps AB and DE. Each call replaces the previous list, and a
     * null list throws NullPointerException from the loop.
     */
    public void setShortCodes(List<String> shortCodes) {
        this.shortCodes = new ArrayList<>();
        for (String shortCode : shortCodes) {
            if (shortCode != null && shortCode.length() == 2) {
                this.shortCodes.add(shortCode);
            }
        }
    }

    @Override
    protected byte[] encode() {
        // Fixed 500-byte scratch buffer, trimmed to offset on return; entries larger in total than
        // the buffer throw ArrayIndexOutOfBoundsException.
        byte[] bytes = new byte[500];
        bytes[0] = (byte) 0x84;
        // The length is a single byte, so the data source value must stay under 256 bytes.
        bytes[1] = (byte) dataSource.getValue().length;
        System.arraycopy(dataSource.getValue(), 0, bytes, 2, dataSource.getValue().length);
        int offset = 2 + dataSource.getValue().length;
        bytes[offset++] = (byte) 0x5F;
        bytes[offset++] = (byte) 0x2A;
        bytes[offset++] = (byte) 0x02;
        System.arraycopy(ByteCodec.toBytes(terminal.getCurrencyCode(), 2), 0, bytes, offset, 2);
        offset += 2;
        bytes[offset++] = (byte) 0x5F;
        bytes[offset++] = (byte) 0x36;
        bytes[offset++] = (byte) 0x01;
        bytes[offset++] = (byte) terminal.getExponent();
        bytes[offset++] = (byte) 0x9C;
        bytes[offset++] = (byte) 0x01;
        bytes[offset++] = type;
        bytes[offset++] = (byte) 0x9F;
        bytes[offset++] = (byte) 0x02;
        bytes[offset++] = (byte) 0x06;
        // The decimal text is scaled to minor units by 10 to the exponent before it is packed into
        // six bytes: "12.50" with exponent 2 gives 1250.0. Text that is not a number makes
        // Double.parseDouble throw NumberFormatException.
        System.arraycopy(ByteCodec.toBytes(Double.parseDouble(amountText) * Math.pow(10, terminal.getExponent()), 6), 0, bytes, offset, 6);
        offset += 6;
        // Only type 9 adds the second six-byte amount, built from cashbackAmount with the same
        // scaling; for any other type a value given to setCashbackAmount is not sent.
        if (type == 9) {
            bytes[offset++] = (byte) 0x9F;
            bytes[offset++] = (byte) 0x03;
            bytes[offset++] = (byte) 0x06;
            Log.d("CASHBKAMT1", "" + cashbackAmount);
            System.arraycopy(ByteCodec.toBytes(cashbackAmount * Math.pow(10, terminal.getExponent()), 6), 0, bytes, offset, 6);
            offset += 6;
        }
        bytes[offset++] = (byte) 0x9F;
        bytes[offset++] = (byte) 0x39;
        bytes[offset++] = (byte) 0x01;
        bytes[offset++] = flag;

        if (shortCodes != null && shortCodes.size() > 0) {
            bytes[offset++] = (byte) 0xDF;
            bytes[offset++] = (byte) 0x2D;
            // The length is two bytes per kept code, and only the first two bytes of each encoded
            // string are written, so the length byte always matches the bytes that follow.
            bytes[offset++] = (byte) (shortCodes.size() * 2);
            for (String shortCode : shortCodes) {
                byte[] codeBytes = shortCode.getBytes();
                bytes[offset++] = codeBytes[0];
                bytes[offset++] = codeBytes[1];
            }
        }

        if (date != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            bytes[offset++] = (byte) 0x9A;
            bytes[offset++] = (byte) 0x03;
            bytes[offset++] = ByteCodec.toBytes(calendar.get(Calendar.YEAR), 1)[0];
            // Calendar months start at 0, so 1 is added and March becomes 3; all date and time
            // fields use the default time zone of Calendar.getInstance.
            bytes[offset++] = ByteCodec.toBytes(calendar.get(Calendar.MONTH) + 1, 1)[0];
            bytes[offset++] = ByteCodec.toBytes(calendar.get(Calendar.DAY_OF_MONTH), 1)[0];
            bytes[offset++] = (byte) 0x9F;
            bytes[offset++] = (byte) 0x21;
            bytes[offset++] = (byte) 0x03;
            bytes[offset++] = ByteCodec.toBytes(calendar.get(Calendar.HOUR_OF_DAY), 1)[0];
            bytes[offset++] = ByteCodec.toBytes(calendar.get(Calendar.MINUTE), 1)[0];
            bytes[offset++] = ByteCodec.toBytes(calendar.get(Calendar.SECOND), 1)[0];
        }

        if (extraBlocks != null && extraBlocks.size() > 0) {
            // Each block contributes at most its first two bytes, so blocks {A1 B2 C3} and {D4}
            // give A1 B2 D4 with length 3; a null block throws NullPointerException.
            byte[] data = new byte[extraBlocks.size() * 2];
            int len = 0;
            for (byte[] block : extraBlocks) {
                System.arraycopy(block, 0, data, len, Math.min(block.length, 2));
                len += Math.min(block.length, 2);
            }
            bytes[offset++] = (byte) 0xC1;
            bytes[offset++] = (byte) len;
            System.arraycopy(data, 0, bytes, offset, len);
            offset += len;
        }

        return Arrays.copyOfRange(bytes, 0, offset);
    }

}
