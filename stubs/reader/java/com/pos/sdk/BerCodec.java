// Stand-in for the card reader's SDK: flat BER-TLV (1 or 2 byte tags, short and 81/82 lengths).
package com.pos.sdk;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BerCodec {

    private BerCodec() {
    }

    /** Tag to value, in data order; a later duplicate tag wins. */
    public static Map<Integer, byte[]> parse(byte[] data) {
        Map<Integer, byte[]> tags = new LinkedHashMap<>();
        int i = 0;
        while (data != null && i < data.length) {
            int tag = data[i++] & 0xFF;
            if ((tag & 0x1F) == 0x1F) {
                tag = (tag << 8) | (data[i++] & 0xFF);
            }
            int length = data[i++] & 0xFF;
            if (length == 0x81) {
                length = data[i++] & 0xFF;
            } else if (length == 0x82) {
                length = ((data[i++] & 0xFF) << 8) | (data[i++] & 0xFF);
            }
            byte[] value = new byte[length];
            System.arraycopy(data, i, value, 0, length);
            i += length;
            tags.put(tag, value);
        }
        return tags;
    }

    /** A bare list of tags, such as a tag request. */
    public static List<Integer> parseTags(byte[] data) {
        List<Integer> tags = new ArrayList<>();
        for (int i = 0; i < data.length; i++) {
            int tag = data[i] & 0xFF;
            if ((tag & 0x1F) == 0x1F && i + 1 < data.length) {
                tag = (tag << 8) | (data[++i] & 0xFF);
            }
            tags.add(tag);
        }
        return tags;
    }

    public static byte[] encode(Map<Integer, byte[]> tags) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<Integer, byte[]> entry : tags.entrySet()) {
            byte[] tlv = encode(entry.getKey(), entry.getValue());
            out.write(tlv, 0, tlv.length);
        }
        return out.toByteArray();
    }

    public static byte[] encode(int tag, byte[] value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (tag > 0xFF) {
            out.write(tag >> 8);
        }
        out.write(tag & 0xFF);
        if (value.length > 0xFF) {
            out.write(0x82);
            out.write(value.length >> 8);
        } else if (value.length > 0x7F) {
            out.write(0x81);
        }
        out.write(value.length & 0xFF);
        out.write(value, 0, value.length);
        return out.toByteArray();
    }
}
