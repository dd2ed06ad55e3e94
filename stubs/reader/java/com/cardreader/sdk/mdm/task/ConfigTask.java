// Stand-in for the card reader's SDK: the reader's configuration items with their installed versions.
package com.cardreader.sdk.mdm.task;

import com.a.a.c.message.DeviceRequest;
import com.cardreader.sdk.ReaderEvent;
import com.cardreader.sdk.ReaderListener;
import com.cardreader.sdk.mdm.ConfigItem;
import com.cardreader.sdk.mdm.MdmManager;
import com.pos.sdk.BerCodec;

import java.util.ArrayList;
import java.util.List;

public class ConfigTask {

    public void execute(ReaderListener listener) {
        MdmManager mdm = MdmManager.getInstance();
        DeviceRequest installed = new DeviceRequest(mdm.itemTags());
        if (!mdm.isReady() || !installed.execute(null)) {
            listener.onEvent(ReaderEvent.FAILED);
            return;
        }
        List<ConfigItem> items = new ArrayList<>();
        for (BinaryUpdate update : mdm.offer(BerCodec.parse(installed.getResponseData()))) {
            items.add(update.getConfig());
        }
        listener.onEvent(ReaderEvent.SUCCESS, items);
    }
}
