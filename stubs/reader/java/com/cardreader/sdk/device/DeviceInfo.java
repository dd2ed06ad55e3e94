// Stand-in for the card reader's SDK: the reader's identity and versions, read from its info tags.
package com.cardreader.sdk.device;

import com.pos.sdk.BerCodec;

import java.nio.charset.StandardCharsets;
import java.util.Map;

public class DeviceInfo {

    private final Map<Integer, byte[]> tags;

    /** data: the BER-TLV answer to a device info request. */
    public DeviceInfo(byte[] data) {
        tags = BerCodec.parse(data);
    }

    private String text(int tag) {
        byte[] value = tags.get(tag);
        return value == null ? null : new String(value, StandardCharsets.US_ASCII);
    }

    public String getSerial() {
        return text(0xC3);
    }

    public String getPartNumber() {
        return text(0xC2);
    }

    public int getNfcModuleState() {
        byte[] value = tags.get(0xED);
        return value == null || value.length == 0 ? 0 : value[0] & 0xFF;
    }

    public String getSvppVersion() {
        return text(0xDF10);
    }

    public String getEmvL1Version() {
        return text(0xDF11);
    }

    public String getEmvL2Version() {
        return text(0xDF12);
    }

    public String getIccEmvConfig() {
        return text(0xDF13);
    }

    public String getNfcFirmware() {
        return text(0xDF14);
    }

    public String getNfcEmvL1Version() {
        return text(0xDF15);
    }

    public String getNfcEmvL2Version() {
        return text(0xDF16);
    }

    public String getNfcEmvConfig() {
        return text(0xDF17);
    }
}
