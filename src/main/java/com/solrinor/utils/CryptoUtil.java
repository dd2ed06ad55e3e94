/*
 * Triple-DES encrypts a byte array through the JCE Cipher API. The transformation string is built
 * from two enums whose constant names are the standard mode and padding names, for example
 * DESede/ECB/NoPadding. concat joins byte ranges and is used here to stretch a 16-byte key.
 */
package com.solrinor.utils;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {


  public enum CipherMode {
    ECB,
    CBC
  }

  public enum CipherPadding {
    NoPadding,
    PKCS5Padding
  }

  public static byte[] concat(byte[] arr1, int off1, int len1, byte[] arr2, int off2, int len2) {
    byte[] result = new byte[len1 + len2];
    System.arraycopy(arr1, off1, result, 0, len1);
    System.arraycopy(arr2, off2, result, len1, len2);
    return result;
  }

  public static byte[] desEdeEncrypt(byte[] data, byte[] key, CipherMode cm, CipherPadding pad) throws NoSuchAlgorithmException,
      NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException {

    // A 16-byte key K1K2 becomes the 24-byte K1K2K1 by appending its own first 8 bytes, which is
    // the two-key form that DESede accepts.
    if (key.length == 16) {
      key = concat(key, 0, 16, key, 0, 8);
    }

    Cipher cipher = Cipher.getInstance("DESede/" + cm + "/" + pad);
    // CBC is given an IV of eight zero bytes and ECB takes none. Exceptions from the provider
    // propagate to the caller.
    if (cm == CipherMode.CBC) {
      cipher.init(Cipher.ENCRYPT_MODE,
          new SecretKeySpec(key, "DESede"),
          new IvParameterSpec(new byte[8]));
    } else {
      cipher.init(Cipher.ENCRYPT_MODE,
          new SecretKeySpec(key, "DESede"));
    }

    return cipher.doFinal(data);
  }
}
