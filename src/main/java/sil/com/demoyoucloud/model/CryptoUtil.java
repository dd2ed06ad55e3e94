/*
 * Encrypts and decrypts UTF-8 text with AES under a key built from the static key string, and
 * converts between bytes and upper-case hex. The forward path is generateKey, then encryptMsg,
 * then byteArrayToHexString. The reverse path is hexStringToByteArray, then decryptMsg with a key
 * built from the same string.
 */
package sil.com.demoyoucloud.model;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {

    /**
     * This field is public and not final, so any class can replace it, and that changes every key
     * generateKey builds afterwards.
     */
    public static String key = "0123456789";
    public static final char[] hexCode = "0123456789ABCDEF".toCharArray();

    public static String byteArrayToHexString(byte[] data) {
        // Capacity is exactly two characters per byte.
        StringBuilder r = new StringBuilder(data.length*2);
        for ( byte b : data) {
            // The mask removes the sign extension that >> adds. For byte 0xFF (-1), the shift
            // gives -1, and -1 & 0xF = 15 selects 'F'.
            r.append(hexCode[(b >> 4) & 0xF]);
            r.append(hexCode[(b & 0xF)]);
        }
        return r.toString();
    }


    public static String decryptMsg(byte[] cipherText, SecretKey secret)
            throws NoSuchPaddingException, NoSuchAlgorithmException,
            InvalidParameterSpecException, InvalidAlgorithmParameterException,
            InvalidKeyException, BadPaddingException,
            IllegalBlockSizeException, UnsupportedEncodingException {
        /* Decrypt the message, using the same key. */
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // ECB mode takes no IV, so the key is the only input needed. Ciphertext whose length is
        // not a multiple of 16 fails with IllegalBlockSizeException, and a wrong key usually fails
        // with BadPaddingException.
        cipher.init(Cipher.DECRYPT_MODE, secret);
        return new String(cipher.doFinal(cipherText), "UTF-8");
    }


    /* Returns the raw encrypted bytes */
    public static byte[] encryptMsg(String message, SecretKey secret)
            throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, InvalidParameterSpecException,
            IllegalBlockSizeException, BadPaddingException,
            UnsupportedEncodingException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, secret);
        // PKCS5 padding always adds 1 to 16 bytes, so a 5-byte message encrypts to 16 bytes and a
        // 16-byte message to 32.
        return cipher.doFinal(message.getBytes("UTF-8"));
    }

    /* Builds the AES key from the key string, left-padded with zeros to 16 characters */
    public static SecretKey generateKey() throws NoSuchAlgorithmException,
            InvalidKeySpecException {
        // The padded value is written back to the static field, so a second call finds 16
        // characters and leaves it unchanged. Longer keys are not shortened, and Cipher.init
        // rejects byte lengths other than 16, 24 or 32.
        key = String.format("%16s", key).replace(' ', '0');
        // getBytes uses the platform default charset.
        return new SecretKeySpec(key.getBytes(), "AES");
    }

    public static byte hexPairToByte(String hexPair) {
        int i = hexToByte(hexPair.charAt(0));
        int j = hexToByte(hexPair.charAt(1));
        if ((i == -1) || (j == -1))
            throw new IllegalArgumentException("contains illegal character for hexBinary: " + hexPair);
        // Only the first two characters are read. For example, "3C" gives 3 * 16 + 12 = 60, and
        // "FF" gives 255, which the byte cast turns into -1.
        return (byte) (i * 16 + j);

    }

    public static byte[] hexStringToByteArray(String source) {

        String hexString = source;
        if (hexString.length() % 2 != 0) {
            // An odd-length string gets a leading zero, so "ABC" becomes "0ABC" and yields {0x0A,
            // 0xBC}. An empty string yields an empty array.
            hexString = "0" + hexString;
        }

        byte out[] = new byte[hexString.length() / 2];
        int i = 0;

        while (i < hexString.length()) {
            out[i / 2] = hexPairToByte(hexString.substring(i, i + 2));
            i += 2;
        }

        return out;
    }

    public static int hexToByte(char ch) {

        // Accepts upper and lower case, and returns -1 to signal a non-hex character, which
        // hexPairToByte turns into an exception.
        if ('0' <= ch && ch <= '9')
            return ch - '0';
        else if ('A' <= ch && ch <= 'F')
            return ch - 'A' + 10;
        else if ('a' <= ch && ch <= 'f')
            return ch - 'a' + 10;
        else
            return -1;

    }


    /**
     * Builds a small JSON string with name, account number and branch code fields, encrypts it
     * with a freshly generated key and prints the ciphertext as hex. The local key hides the
     * static field of the same name.
     */
    public static void main(String[] args) {
        try {
            SecretKey key = CryptoUtil.generateKey();

            String msg= "";
            msg += "{\"name\":\"Jordan Doe\",";
            msg += "\"acctno\":\"" + "012345678901234"+ "\",";

            msg += "\"brcode\":\"" + "3"+ "\"}";

            byte[] enc = CryptoUtil.encryptMsg(msg, key);

            String hexStr = CryptoUtil.byteArrayToHexString(enc);
            System.out.println("ENC : "+ hexStr);

        } catch (Exception t) {
            t.printStackTrace();
        }
    }
}
