/*
 * Parses a hex string of BER-TLV data into a map from tag hex to value hex; TreeMap keeps the keys
 * sorted as strings. It returns null if the hex cannot be converted at all. If an error occurs
 * partway through, it stops and returns the tags read up to that point. Nested values are not
 * parsed.
 */
package sil.com.demoyoucloud.utils.tlv;

import java.util.TreeMap;

import sil.com.demoyoucloud.model.CryptoUtil;

public class TlvParser {

    public static TreeMap<String, String> parse(String str) {
        TreeMap<String, String> tags = new TreeMap<>();
        byte[] data;
        try {
            data = CryptoUtil.hexStringToByteArray(str);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        int i = 0;
        String key = "";
        while (i < data.length) {
            try {
                key += str.substring(i * 2, i * 2 + 2);
                // Multi-byte tag: low five bits all set means the tag continues
                if ((data[i] & 0x1f) == 0x1f && key.length() < 4) {
                    i++;
                } else {
                    // Short form: a length byte of 0x06 means the value is 6 bytes long.
                    int len = data[++i] & 0xff;
                    // Long form: 0x81 or 0x82 gives the number of length bytes that follow
                    if (len > 0x80) {
                        int n = len - 0x80;
                        // For example, 82 01 2C gives n = 2 and len = 0x012C = 300.
                        for (len = 0; n > 0; n--) len = (len << 8) | (data[++i] & 0xff);
                    }
                    // The value is cut from the hex string, so 6 bytes become 12 characters
                    // starting at character 2*(i+1).
                    String value = str.substring(2 * ++i, 2 * i + 2 * len);
                    // Leaves i on the first byte of the next tag.
                    i += len;

                    tags.put(key, value);
                    key = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A substring running past the end, for example from a truncated value, ends
                // parsing here and keeps the tags already read.
                break;
            }
        }
        return tags;
    }
}
