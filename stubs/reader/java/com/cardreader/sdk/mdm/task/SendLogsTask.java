// Stand-in for the card reader's SDK: sends the SDK's logs to the MDM server.
package com.cardreader.sdk.mdm.task;

import com.cardreader.sdk.LogManager;
import com.cardreader.sdk.ReaderEvent;
import com.cardreader.sdk.ReaderListener;
import com.cardreader.sdk.mdm.MdmManager;

public class SendLogsTask {

    public void execute(ReaderListener listener) {
        MdmManager mdm = MdmManager.getInstance();
        if (!mdm.isReady() || !LogManager.hasLogs() || !mdm.receiveLogs(LogManager.drain())) {
            listener.onEvent(ReaderEvent.FAILED);
            return;
        }
        listener.onEvent(ReaderEvent.SUCCESS);
    }
}
