// Stand-in for the card reader's SDK: the value a command takes from the reader (e.g. the card's AID).
package com.pos.sdk.command;

public class DataSource {

    private final byte[] value;

    public DataSource(byte[] value) {
        this.value = value;
    }

    public byte[] getValue() {
        return value;
    }
}
