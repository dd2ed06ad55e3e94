/*
 * Builds the reader command that asks for info tags and reads its reply. The constructor keeps the
 * tags, encode packs them into the payload, and getResponseData returns the data of the response
 * that the Command base holds.
 */
package com.a.a.c.message;

import com.pos.sdk.command.Command;

import java.util.Arrays;

/**
 * Asks the reader for the values of the given info tags (command 0x5001). The payload is the tags
 * one after the other, one byte each, or two for a tag above 0xFF: 195, 194, 237 gives C3 C2 ED.
 */
public class DeviceRequest extends Command {

    private int[] tags;

    public DeviceRequest(int... tags) {
        super((short) 0x5001);
        this.tags = tags;
    }

    @Override
    protected byte[] encode() {
        // Two bytes per tag is the most any tag takes, so the buffer is always large enough, and
        // the copy below trims it to the bytes written. For example, 0x9F1E and 0x5A give 9F 1E
        // 5A, three bytes of four.
        byte[] bytes = new byte[tags.length * 2];
        int offset = 0;
        for (int tag : tags) {
            if (tag > 0xFF) {
                bytes[offset ++] = (byte) (tag >> 8);
            }
            bytes[offset ++] = (byte) tag;
        }
        return Arrays.copyOfRange(bytes, 0, offset);
    }

    /**
     * Returns the BER-TLV values of the requested tags that the reader knows.
     */
    public byte[] getResponseData() {
        return response.getData();
    }
}
