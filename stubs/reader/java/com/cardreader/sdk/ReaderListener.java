// Stand-in for the card reader's SDK: receives the events of a reader task or command.
package com.cardreader.sdk;

public interface ReaderListener {
    void onEvent(ReaderEvent event, Object... params);
}
