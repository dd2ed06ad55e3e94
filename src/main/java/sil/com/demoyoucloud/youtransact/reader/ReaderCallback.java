/*
 * Forwards each reader event's first parameter as text in a "com.truiton.broadcast.string"
 * broadcast under "msg", ignoring the event type.
 */
package sil.com.demoyoucloud.youtransact.reader;

import android.content.Context;
import android.content.Intent;

import com.cardreader.sdk.ReaderEvent;
import com.cardreader.sdk.ReaderListener;

/**
 * Passes the reader's display messages on as "com.truiton.broadcast.string" broadcasts with the
 * text in "msg"; PairedDeviceFragment shows them in its progress dialog.
 */
public class ReaderCallback implements ReaderListener {

    private final Context context;

    public ReaderCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onEvent(ReaderEvent event, Object... params) {
        Intent intent = new Intent("com.truiton.broadcast.string");
        // Every event must carry at least one parameter, or this throws; String.valueOf turns a
        // null first parameter into "null".
        intent.putExtra("msg", String.valueOf(params[0]));
        context.sendBroadcast(intent);
    }
}
