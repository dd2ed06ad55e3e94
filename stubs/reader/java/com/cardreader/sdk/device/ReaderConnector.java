// Stand-in for the card reader's SDK: the link to the reader that the app provides (its Bluetooth address).
package com.cardreader.sdk.device;

public interface ReaderConnector {
    /** The reader's address, or null or "" when no reader is reachable. */
    String getDeviceAddress();
}
