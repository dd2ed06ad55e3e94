// Stand-in for the card reader's SDK: a reader reply (result code 0 = success, and its data).
package com.pos.sdk.command;

public class Response {

    private final int resultCode;
    private final byte[] data;

    public Response(int resultCode, byte[] data) {
        this.resultCode = resultCode;
        this.data = data;
    }

    public int getResultCode() {
        return resultCode;
    }

    public byte[] getData() {
        return data;
    }
}
