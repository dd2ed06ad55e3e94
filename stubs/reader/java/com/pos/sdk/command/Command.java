// Stand-in for the card reader's SDK: a reader command, sent through the reader session.
package com.pos.sdk.command;

import com.cardreader.sdk.ReaderEvent;
import com.cardreader.sdk.ReaderListener;
import com.cardreader.sdk.device.ReaderSession;

public class Command {

    private final short id;
    private ReaderListener listener;
    protected Response response;
    protected ReaderEvent result;

    public Command(short id) {
        this.id = id;
    }

    /** secured: the payload travels enciphered on a real reader; the simulated one takes it plain. */
    public Command(short id, boolean secured) {
        this(id);
    }

    protected byte[] encode() {
        return new byte[0];
    }

    protected boolean parseResponse() {
        return true;
    }

    public void handleResponse(Response response) {
        this.response = response;
        boolean ok;
        try {
            ok = response != null && response.getResultCode() == 0 && parseResponse();
        } catch (RuntimeException e) {
            ok = false;
        }
        result = ok ? ReaderEvent.SUCCESS : ReaderEvent.FAILED;
        if (listener != null) {
            listener.onEvent(result, this);
        }
    }

    protected void send() {
        handleResponse(ReaderSession.getInstance().exchange(id, encode()));
    }

    /** Sends the command on the calling thread; the listener (may be null) gets SUCCESS or FAILED with this. */
    public boolean execute(ReaderListener listener) {
        this.listener = listener;
        send();
        return result == ReaderEvent.SUCCESS;
    }

    public Response getResponse() {
        return response;
    }
}
