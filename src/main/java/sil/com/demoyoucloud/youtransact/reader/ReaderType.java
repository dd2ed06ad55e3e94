/*
 * Enumerates the reader interfaces ICC and MSR, each with a fixed byte code read through getCode.
 */
package sil.com.demoyoucloud.youtransact.reader;

/**
 * The reader interfaces a card can be read on, with the reader's code for each.
 */
public enum ReaderType {
    ICC((byte) 0x11),
    MSR((byte) 0x12);

    /**
     * Set by the constant's declaration and never changed.
     */
    private final byte code;

    ReaderType(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }
}
