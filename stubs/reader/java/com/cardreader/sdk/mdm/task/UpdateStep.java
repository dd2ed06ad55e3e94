// Stand-in for the card reader's SDK: the steps that the check-update and update tasks report.
package com.cardreader.sdk.mdm.task;

public enum UpdateStep {
    RETRIEVE_DEVICE_INFOS, RETRIEVE_DEVICE_CONFIG, CHECK_UPDATE,
    RETRIEVE_DEVICE_CERTIFICAT, DOWNLOAD_BINARY, UPDATE_DEVICE, RECONNECT
}
