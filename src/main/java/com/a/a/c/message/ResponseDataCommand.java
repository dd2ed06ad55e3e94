/*
 * Builds the 0x5160 payload from the header bytes, a status byte that stays 0xFF unless setStatus
 * is called, and a two-byte marker. The marker is 01 00 and is followed by the body when a body is
 * set, and 00 00 otherwise.
 */
package com.a.a.c.message;

import com.pos.sdk.command.Command;

public class ResponseDataCommand extends Command {

    private byte[] header;
    private byte[] body;
    private byte status = (byte) 0xFF;

    public ResponseDataCommand() {
        super((short) 0x5160);
    }

    public void setStatus(byte status) {
        this.status = status;
    }

    public void setHeader(byte[] header) {
        this.header = header;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    @Override
    protected byte[] encode() {
        int len = 0;
        // The array is sized exactly, so a 4-byte header and a 10-byte body give 17 bytes. A null
        // header throws NullPointerException, so setHeader must be called before encode.
        byte[] bytes = new byte[header.length + (body != null ? body.length : 0) + 3];
        System.arraycopy(header, 0, bytes, len, header.length);
        len += header.length;
        bytes[len ++] = status;
        if (body != null) {
            bytes[len ++] = (byte) 0x01;
            bytes[len ++] = (byte) 0x00;
            System.arraycopy(body, 0, bytes, len, body.length);
        } else {
            bytes[len ++] = (byte) 0x00;
            bytes[len ++] = (byte) 0x00;
        }
        return bytes;
    }

}
