/*
 * Sends a list of byte chunks, one per 0x5161 exchange. encode takes the next chunk off the front
 * of an internal copy, and handleResponse sends again while replies succeed and chunks remain. The
 * base handling therefore runs only after the last chunk or the first failed reply.
 */
package com.a.a.c.message;

import com.pos.sdk.command.Command;
import com.pos.sdk.command.Response;

import java.util.LinkedList;
import java.util.List;

public class ChunkedDataCommand extends Command {

    private List<byte[]> chunks;

    public ChunkedDataCommand() {
        super((short) 0x5161);
    }

    public ChunkedDataCommand(List<byte[]> chunks) {
        this();
        setChunks(chunks);
    }

    @Override
    public void handleResponse(Response response) {
        // While chunks remain and the last one was accepted, send the next one
        if (response != null && response.getResultCode() == 0) {
            if (chunks != null && !chunks.isEmpty()) {
                result = null;
                send();
                return;
            }
        }
        super.handleResponse(response);
    }

    /**
     * Copied into a LinkedList so that removals in encode leave the caller's list untouched.
     */
    public void setChunks(List<byte[]> chunks) {
        this.chunks = new LinkedList<>(chunks);
    }

    @Override
    protected byte[] encode() {
        if (chunks != null && !chunks.isEmpty()) {
            byte[] chunk = chunks.remove(0);
            byte[] data = new byte[3 + chunk.length];
            // The first byte is 1 once the queue is empty after this removal, marking the last
            // chunk; the next two bytes give the length high byte first, so 300 bytes become 01
            // 2C.
            data[0] = (byte) (chunks.isEmpty() ? 0x01 : 0x00);
            data[1] = (byte) (chunk.length / 256);
            data[2] = (byte) (chunk.length % 256);
            System.arraycopy(chunk, 0, data, 3, chunk.length);
            return data;
        } else {
            return new byte[0];
        }
    }
}
