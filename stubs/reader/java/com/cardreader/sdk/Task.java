// Stand-in for the card reader's SDK: a task the SDK runs and that answers through a listener.
package com.cardreader.sdk;

public interface Task {
    void execute(ReaderListener listener);
}
