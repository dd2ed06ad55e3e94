// Stand-in for the card reader's SDK: compares the reader's installed versions with the MDM server's.
package com.cardreader.sdk.mdm.task;

import com.a.a.c.message.DeviceRequest;
import com.cardreader.sdk.ReaderEvent;
import com.cardreader.sdk.ReaderListener;
import com.cardreader.sdk.device.DeviceInfo;
import com.cardreader.sdk.mdm.MdmManager;
import com.pos.sdk.BerCodec;

import java.util.ArrayList;
import java.util.List;

public class CheckUpdateTask {

    private boolean checkSameVersion;
    private DeviceInfo deviceInfo;

    /** true: offer every item, even one already at the server's version. */
    public void setCheckSameVersion(boolean checkSameVersion) {
        this.checkSameVersion = checkSameVersion;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void execute(ReaderListener listener) {
        MdmManager mdm = MdmManager.getInstance();
        listener.onEvent(ReaderEvent.PROGRESS, UpdateStep.RETRIEVE_DEVICE_INFOS);
        int[] items = mdm.itemTags();
        int[] tags = new int[items.length + 3];
        tags[0] = 0xC3;
        tags[1] = 0xC2;
        tags[2] = 0xED;
        System.arraycopy(items, 0, tags, 3, items.length);
        DeviceRequest request = new DeviceRequest(tags);
        if (!request.execute(null)) {
            listener.onEvent(ReaderEvent.FAILED);
            return;
        }
        deviceInfo = new DeviceInfo(request.getResponseData());

        listener.onEvent(ReaderEvent.PROGRESS, UpdateStep.RETRIEVE_DEVICE_CONFIG);
        if (!mdm.isReady()) {
            listener.onEvent(ReaderEvent.FAILED);
            return;
        }

        listener.onEvent(ReaderEvent.PROGRESS, UpdateStep.CHECK_UPDATE);
        List<BinaryUpdate> updates = new ArrayList<>();
        for (BinaryUpdate update : mdm.offer(BerCodec.parse(request.getResponseData()))) {
            if (checkSameVersion || !update.getVersion().equals(update.getConfig().getCurrentVersion())) {
                updates.add(update);
            }
        }
        listener.onEvent(ReaderEvent.SUCCESS, updates);
    }
}
