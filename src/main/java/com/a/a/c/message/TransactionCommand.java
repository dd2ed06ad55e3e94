/*
 * Builds a 0x5530 request as tag-length-value entries from the payload, timeout, mode, currency
 * settings and amount, plus an optional date and extra fields. parseResponse splits the reply with
 * BerCodec into a tag map, then takes the status byte, the response data and, when useAmount is
 * set, a replacement amount. getStatus, getAmount and getResponseData return those values, so they
 * reflect the reply only after parsing. Settings are read only when encode runs, so setters must
 * be called before it.
 */
package com.a.a.c.message;

import com.pos.sdk.BerCodec;
import com.pos.sdk.ByteCodec;
import com.pos.sdk.command.Command;
import com.pos.sdk.config.AmountConfig;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class TransactionCommand extends Command {

    // Status
    private byte status;

    // Payload request
    private byte[] payload;
    private AmountConfig config;
    /**
     * -1 marks an amount never set; when useAmount is true, parseResponse can replace it with the
     * amount from the reply.
     */
    private double amount = -1;
    private double secondAmount = 0;
    private double cashback = 0;
    private double tip = 0;
    private Date date;
    private int timeout = 60;
    private List<byte[]> chunks;
    private boolean flag;
    /**
     * The initial (short) 0xFFFF equals -1, which encode treats as no code.
     */
    private short code = (short) 0xFFFF;
    private String reference;
    /**
     * A space means no separator entry is written.
     */
    private char separator = ' ';
    private byte[] data;

    private byte mode;
    private boolean useAmount;

    // Response
    private Map<Integer, byte[]> responseTags;
    private byte[] responseData;

    public TransactionCommand(byte[] payload, AmountConfig config) {
        super((short) 0x5530);
        this.payload = payload;
        this.config = config;
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }

    /**
     * A negative amount sends 0 and switches useAmount on, so the amount in the reply replaces it
     * after parsing; a later setUseAmount(false) turns that off again.
     */
    public void setAmount(double amount) {
        if (amount < 0) {
            this.amount = 0;
            useAmount = true;
        } else {
            this.amount = amount;
        }
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setUseAmount(boolean useAmount) {
        this.useAmount = useAmount;
    }

    @Override
    protected boolean parseResponse() {
        this.responseTags = BerCodec.parse(response.getData());
        // The tag map must hold a 0xDF70 value, because a missing one makes get return null and
        // indexing it throws NullPointerException; only its first byte becomes the status.
        this.status = this.responseTags.get(0xDF70)[0];
        if (useAmount) {
            byte[] amountBytes = this.responseTags.get(0x9F02);
            if (amountBytes != null) {
                this.amount = ByteCodec.decodeNumber(amountBytes);
                // The reply amount is in minor units, so 1250 with exponent 2 becomes 12.5.
                this.amount /= Math.pow(10, config.getExponent());
            }
        }
        // Null when the reply has no 0xDF72 entry.
        this.responseData = this.responseTags.get(0xDF72);
        return true;
    }

    @Override
    protected byte[] encode() {
        // The 254-byte scratch buffer is trimmed to offset on return, and the payload length is a
        // single byte, so the payload and the other entries must fit together.
        byte[] bytes = new byte[254];
        int offset = 0;

        bytes[offset ++] = (byte) 0xDF;
        bytes[offset ++] = (byte) 0x70;
        bytes[offset ++] = (byte) payload.length;
        System.arraycopy(payload, 0, bytes, offset, payload.length);
        offset += payload.length;

        bytes[offset ++] = (byte) 0xDF;
        bytes[offset ++] = (byte) 0x71;
        bytes[offset ++] = (byte) 0x01;
        bytes[offset ++] = (byte) timeout; // timeout

        bytes[offset ++] = (byte) 0xDF;
        bytes[offset ++] = (byte) 0x52;
        bytes[offset ++] = (byte) 0x01;
        bytes[offset ++] = (byte) (useAmount ? 0x01 : 0x00);

        bytes[offset ++] = (byte) 0x9C;
        bytes[offset ++] = (byte) 0x01;
        bytes[offset ++] = mode;

        bytes[offset ++] = (byte) 0x5F;
        bytes[offset ++] = (byte) 0x2A;
        bytes[offset ++] = (byte) 0x02;
        System.arraycopy(ByteCodec.toBytes(config.getCurrencyCode(), 2), 0, bytes, offset, 2);
        offset += 2;
        bytes[offset ++] = (byte) 0x5F;
        bytes[offset ++] = (byte) 0x36;
        bytes[offset ++] = (byte) 0x01;
        bytes[offset ++] = (byte) config.getExponent(); // termExponent

        bytes[offset ++] = (byte) 0x9F;
        bytes[offset ++] = (byte) 0x02;
        bytes[offset ++] = (byte) 0x06;
        // amount
        System.arraycopy(ByteCodec.toBytes(Math.round(amount * Math.pow(10, config.getExponent())), 6), 0, bytes, offset, 6);
        offset += 6;
        // Mode 9 adds a second six-byte amount from secondAmount, which starts at 0 and is never
        // changed here, so it encodes zero.
        if (mode == 9) {
            bytes[offset ++] = (byte) 0x9F;
            bytes[offset ++] = (byte) 0x03;
            bytes[offset ++] = (byte) 0x06;
            System.arraycopy(ByteCodec.toBytes(Math.round(secondAmount * Math.pow(10, config.getExponent())), 6), 0, bytes, offset, 6);
            offset += 6;
        }

        if (date != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            bytes[offset ++] = (byte) 0x9A;
            bytes[offset ++] = (byte) 0x03;
            bytes[offset ++] = ByteCodec.toBytes(calendar.get(Calendar.YEAR), 1)[0];
            // Calendar months start at 0, hence the +1, and all date and time fields come from the
            // default time zone of Calendar.getInstance.
            bytes[offset ++] = ByteCodec.toBytes(calendar.get(Calendar.MONTH) + 1, 1)[0];
            bytes[offset ++] = ByteCodec.toBytes(calendar.get(Calendar.DAY_OF_MONTH), 1)[0];
            bytes[offset ++] = (byte) 0x9F;
            bytes[offset ++] = (byte) 0x21;
            bytes[offset ++] = (byte) 0x03;
            bytes[offset ++] = ByteCodec.toBytes(calendar.get(Calendar.HOUR_OF_DAY), 1)[0];
            bytes[offset ++] = ByteCodec.toBytes(calendar.get(Calendar.MINUTE), 1)[0];
            bytes[offset ++] = ByteCodec.toBytes(calendar.get(Calendar.SECOND), 1)[0];
        }
        // Skipped while code keeps its initial value, because (short) 0xFFFF compares equal to -1.
        if (code != -1) {
            bytes[offset ++] = (byte) 0x9F;
            bytes[offset ++] = (byte) 0x15;
            bytes[offset ++] = (byte) 0x02;
            System.arraycopy(ByteCodec.toBytes(code, 2), 0, bytes, offset, 2);
            offset += 2;
        }
        if (this.reference != null) {
            bytes[offset ++] = (byte) 0x9F;
            bytes[offset ++] = (byte) 0x15;
            bytes[offset ++] = (byte) 0x0F;
            byte[] referenceBytes = reference.getBytes();
            // The reference is cut to at most 15 bytes of its default-charset encoding.
            System.arraycopy(referenceBytes, 0, bytes, offset, Math.min(referenceBytes.length, 15));
            offset += Math.min(referenceBytes.length, 15);
        }
        if (separator != ' ') {
            bytes[offset ++] = (byte) 0x9F;
            bytes[offset ++] = (byte) 0x53;
            bytes[offset ++] = (byte) 0x01;
            bytes[offset ++] = (byte) separator;
        }
        if (data != null) {
            bytes[offset ++] = (byte) 0x9F;
            bytes[offset ++] = (byte) 0x7C;
            // At most 20 bytes of data are sent, and the length byte matches the number of bytes
            // copied.
            bytes[offset ++] = (byte) Math.min(data.length, 20);
            System.arraycopy(data, 0, bytes, offset, Math.min(data.length, 20));
            offset += Math.min(data.length, 20);
        }

        // cashback and tip are each written only when nonzero, in a six-byte entry holding the
        // integer part left by the int cast, with no exponent scaling.
        if (cashback != 0) {
            bytes[offset ++] = (byte) 0xDF;
            bytes[offset ++] = (byte) 0x04;
            bytes[offset ++] = (byte) 0x06;
            System.arraycopy(ByteCodec.toBytes((int) cashback, 6), 0, bytes, offset, 6);
            offset += 6;
        }

        if (tip != 0) {
            bytes[offset ++] = (byte) 0xDF;
            bytes[offset ++] = (byte) 0x05;
            bytes[offset ++] = (byte) 0x06;
            System.arraycopy(ByteCodec.toBytes((int) tip, 6), 0, bytes, offset, 6);
            offset += 6;
        }

        // This one-byte flag entry is always written, 1 when flag is true and 0 otherwise.
        bytes[offset ++] = (byte) 0xDF;
        bytes[offset ++] = (byte) 0x7F;
        bytes[offset ++] = (byte) 0x01;
        bytes[offset ++] = (byte) (flag ? 0x01 : 0x00);

        if (chunks != null && chunks.size() > 0) {
            // Only the first two bytes of each block are kept, so blocks of 3, 1 and 2 bytes give
            // 2 + 1 + 2 = 5 data bytes and a length byte of 5.
            byte[] data = new byte[chunks.size() * 2];
            int len = 0;
            for (byte[] block : chunks) {
                System.arraycopy(block, 0, data, len, Math.min(block.length, 2));
                len += Math.min(block.length, 2);
            }
            bytes[offset ++] = (byte) 0xC1;
            bytes[offset ++] = (byte) len;
            System.arraycopy(data, 0, bytes, offset, len);
            offset += len;
        }
        return Arrays.copyOfRange(bytes, 0, offset);
    }

    public byte getStatus() {
        return status;
    }

    public double getAmount() {
        return amount;
    }

    public byte[] getResponseData() {
        return responseData;
    }
}
