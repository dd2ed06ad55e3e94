// Stand-in for the card reader's SDK: the session with the reader; exchanges go to the simulated reader.
package com.cardreader.sdk.device;

import com.cardreader.sdk.LogManager;
import com.pos.sdk.ByteCodec;
import com.pos.sdk.command.Response;

public final class ReaderSession {

    private static final ReaderSession instance = new ReaderSession();

    private final SimulatedReader reader = new SimulatedReader();
    private ReaderConnector connector;

    private ReaderSession() {
    }

    public static ReaderSession getInstance() {
        return instance;
    }

    public void setConnector(ReaderConnector connector) {
        this.connector = connector;
    }

    /** Key serial number of the last card data read. */
    public byte[] getKsn() {
        return reader.getKsn();
    }

    /** One request and its reply; result code -1 when no reader address is set. */
    public synchronized Response exchange(short id, byte[] request) {
        String address = connector == null ? null : connector.getDeviceAddress();
        Response reply = address == null || address.isEmpty() ? new Response(-1, null) : reader.answer(id, request);
        LogManager.log(String.format("%04X > %s < %d %s", id, ByteCodec.toHex(request), reply.getResultCode(),
                reply.getData() == null ? "" : ByteCodec.toHex(reply.getData())));
        return reply;
    }
}
