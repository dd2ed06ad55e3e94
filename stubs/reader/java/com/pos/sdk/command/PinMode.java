// Stand-in for the card reader's SDK: PIN entry modes of the PIN prompt command.
package com.pos.sdk.command;

public final class PinMode {

    public static final byte DEFAULT = 0x00;

    private PinMode() {
    }
}
