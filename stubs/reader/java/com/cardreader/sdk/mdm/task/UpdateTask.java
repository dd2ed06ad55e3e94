// Stand-in for the card reader's SDK: downloads the chosen updates and loads them into the reader.
package com.cardreader.sdk.mdm.task;

import com.a.a.c.message.ChunkedDataCommand;
import com.cardreader.sdk.ReaderEvent;
import com.cardreader.sdk.ReaderListener;
import com.cardreader.sdk.device.DeviceInfo;
import com.cardreader.sdk.mdm.MdmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UpdateTask {

    private static final int CHUNK = 256;

    private final DeviceInfo deviceInfo;
    private final List<BinaryUpdate> updates;

    public UpdateTask(DeviceInfo deviceInfo, List<BinaryUpdate> updates) {
        this.deviceInfo = deviceInfo;
        this.updates = updates;
    }

    /** The DOWNLOAD_BINARY and UPDATE_DEVICE steps carry the item and the number of items left after it. */
    public void execute(ReaderListener listener) {
        MdmManager mdm = MdmManager.getInstance();
        if (deviceInfo == null || !mdm.isReady()) {
            listener.onEvent(ReaderEvent.FAILED);
            return;
        }
        listener.onEvent(ReaderEvent.PROGRESS, UpdateStep.RETRIEVE_DEVICE_CERTIFICAT);
        for (int i = 0; i < updates.size(); i++) {
            BinaryUpdate update = updates.get(i);
            Integer left = updates.size() - i - 1;
            listener.onEvent(ReaderEvent.PROGRESS, UpdateStep.DOWNLOAD_BINARY, update.getConfig(), left);
            byte[] binary = mdm.download(update);
            listener.onEvent(ReaderEvent.PROGRESS, UpdateStep.UPDATE_DEVICE, update.getConfig(), left);
            List<byte[]> chunks = new ArrayList<>();
            for (int from = 0; from < binary.length; from += CHUNK) {
                chunks.add(Arrays.copyOfRange(binary, from, Math.min(binary.length, from + CHUNK)));
            }
            if (!new ChunkedDataCommand(chunks).execute(null)) {
                listener.onEvent(ReaderEvent.FAILED);
                return;
            }
        }
        listener.onEvent(ReaderEvent.PROGRESS, UpdateStep.RECONNECT);
        listener.onEvent(ReaderEvent.SUCCESS);
    }
}
