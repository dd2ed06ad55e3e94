// Stand-in for the card reader's SDK: numbers as packed BCD (EMV "n" fields) and hex text.
package com.pos.sdk;

public final class ByteCodec {

    private ByteCodec() {
    }

    /** Right-aligned packed BCD of |value| in length bytes: toBytes(356, 2) gives 03 56. */
    public static byte[] toBytes(long value, int length) {
        byte[] bytes = new byte[length];
        long rest = Math.abs(value);
        for (int i = length - 1; i >= 0; i--) {
            int low = (int) (rest % 10);
            rest /= 10;
            int high = (int) (rest % 10);
            rest /= 10;
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }

    public static byte[] toBytes(double value, int length) {
        return toBytes(Math.round(value), length);
    }

    public static long decodeNumber(byte[] bcd) {
        long value = 0;
        for (byte b : bcd) {
            value = value * 100 + ((b >> 4) & 0x0F) * 10 + (b & 0x0F);
        }
        return value;
    }

    public static String toHex(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02X", b & 0xFF));
        }
        return hex.toString();
    }

    public static byte[] fromHex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
