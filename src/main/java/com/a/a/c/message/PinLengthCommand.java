/*
 * Encodes an optional PIN length for the 0x5003 command: setPinLength clamps the value, and encode
 * emits one three-byte entry only after a value has been set.
 */
package com.a.a.c.message;

import com.pos.sdk.command.Command;

import java.util.Arrays;

public class PinLengthCommand extends Command {

    private int pinLength = -1;

    public PinLengthCommand() {
        super((short) 0x5003);
    }

    public void setPinLength(int pinLength) {
        // Negative values and 1..31 become 32, values above 255 become 255, 0 is kept
        this.pinLength = pinLength < 0 || (pinLength > 0 && pinLength < 32) ? 32 : pinLength <= 255 ? pinLength : 255;
    }

    @Override
    protected byte[] encode() {
        byte[] bytes = new byte[255];
        int offset = 0;
        // The initial -1 means unset and gives an empty payload, while a set 0 is still sent as C6
        // 01 00.
        if (pinLength >= 0) {
            bytes[offset ++] = (byte) 0xc6;
            bytes[offset ++] = (byte) 0x01;
            bytes[offset ++] = (byte) pinLength;
        }
        return Arrays.copyOfRange(bytes, 0, offset);
    }
}
