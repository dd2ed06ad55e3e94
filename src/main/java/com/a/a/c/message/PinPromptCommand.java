/*
 * Builds the 0x5171 PIN prompt payload from four length-prefixed, zero-terminated strings: account
 * number, merchant name, prompt and hint. Fixed padding bytes sit between the strings, and seven
 * tag-length-value entries follow for the length limits, three timeouts, PIN mode and input mode.
 * Only prompt and hint have setters, so the other settings keep their initial values. The
 * no-argument constructor leaves accountNumber and merchant null, so encode needs the
 * three-argument constructor.
 */
package com.a.a.c.message;

import com.pos.sdk.command.Command;
import com.pos.sdk.command.PinMode;
import com.pos.sdk.config.AmountConfig;

import java.util.Arrays;

public class PinPromptCommand extends Command {

    private String accountNumber;
    private AmountConfig merchant;
    private byte pinFlag = (byte) 0x00;
    private String prompt = "PIN ?";
    private String hint = "...";
    private int minLength = 4;
    private int maxLength = 12;
    private int firstTimeout = 24;
    private int secondTimeout = 24;
    private int thirdTimeout = 60;
    private byte pinMode = PinMode.DEFAULT;
    private int inputMode = 0x06;

    public PinPromptCommand() {
        super((short) 0x5171);
    }

    public PinPromptCommand(String accountNumber, AmountConfig merchant, byte pinFlag) {
        this();
        this.accountNumber = accountNumber;
        this.merchant = merchant;
        this.pinFlag = pinFlag;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    @Override
    protected byte[] encode() {
        // The fixed bytes come to 46, so the four strings together may use at most 154 bytes of
        // this 200-byte buffer before ArrayIndexOutOfBoundsException.
        byte[] bytes = new byte[200];
        int offset = 0;
        byte[] accountNumberBytes = accountNumber.getBytes();
        // Each length byte counts the string's terminating zero: the prompt "PIN ?" gives length
        // byte 6, its five bytes, then 00. getBytes uses the platform default charset, so lengths
        // are in bytes, not characters.
        bytes[offset ++] = (byte) (accountNumberBytes.length + 1);
        System.arraycopy(accountNumberBytes, 0, bytes, offset, accountNumberBytes.length);
        offset += accountNumberBytes.length;
        bytes[offset ++] = (byte) 0x00;

        byte[] merchantNameBytes = merchant.getName().getBytes();
        bytes[offset ++] = (byte) (merchantNameBytes.length + 1);
        System.arraycopy(merchantNameBytes, 0, bytes, offset, merchantNameBytes.length);
        offset += merchantNameBytes.length;
        bytes[offset ++] = (byte) 0x00;

        bytes[offset ++] = pinFlag;
        bytes[offset ++] = (byte) 0x00;

        byte[] prompt = this.prompt.getBytes();
        bytes[offset ++] = (byte) (prompt.length + 1);
        System.arraycopy(prompt, 0, bytes, offset, prompt.length);
        offset += prompt.length;

        // The first zero ends the prompt counted in its length byte, and the other three are fixed
        // padding before the hint.
        bytes[offset ++] = (byte) 0x00;
        bytes[offset ++] = (byte) 0x00;
        bytes[offset ++] = (byte) 0x00;
        bytes[offset ++] = (byte) 0x00;

        byte[] hint = this.hint.getBytes();
        bytes[offset ++] = (byte) (hint.length + 1);
        System.arraycopy(hint, 0, bytes, offset, hint.length);
        offset += hint.length;
        // The first zero ends the hint, and two padding bytes follow before the tagged entries.
        bytes[offset ++] = (byte) 0x00;
        bytes[offset ++] = (byte) 0x00;
        bytes[offset ++] = (byte) 0x00;

        bytes[offset ++] = (byte) 0xDF;
        bytes[offset ++] = (byte) 0x30;
        bytes[offset ++] = (byte) 0x01;
        bytes[offset ++] = (byte) minLength;

        bytes[offset ++] = (byte) 0xDF;
        bytes[offset ++] = (byte) 0x31;
        bytes[offset ++] = (byte) 0x01;
        bytes[offset ++] = (byte) maxLength;

        bytes[offset ++] = (byte) 0xDF;
        bytes[offset ++] = (byte) 0x32;
        // Each timeout takes two bytes with the high byte fixed at zero, so only the low byte is
        // sent and values above 255 lose their upper bits.
        bytes[offset ++] = (byte) 0x02;
        bytes[offset ++] = (byte) 0x00;
        bytes[offset ++] = (byte) firstTimeout;

        bytes[offset ++] = (byte) 0xDF;
        bytes[offset ++] = (byte) 0x33;
        bytes[offset ++] = (byte) 0x02;
        bytes[offset ++] = (byte) 0x00;
        bytes[offset ++] = (byte) secondTimeout;

        bytes[offset ++] = (byte) 0xDF;
        bytes[offset ++] = (byte) 0x34;
        bytes[offset ++] = (byte) 0x02;
        bytes[offset ++] = (byte) 0x00;
        bytes[offset ++] = (byte) thirdTimeout;

        bytes[offset ++] = (byte) 0xDF;
        bytes[offset ++] = (byte) 0x35;
        bytes[offset ++] = (byte) 0x01;
        bytes[offset ++] = pinMode;

        bytes[offset ++] = (byte) 0xDF;
        bytes[offset ++] = (byte) 0x36;
        bytes[offset ++] = (byte) 0x01;
        bytes[offset ++] = (byte) inputMode;

        return Arrays.copyOfRange(bytes, 0, offset);
    }

}
