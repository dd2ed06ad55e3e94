/*
 * Encrypts a short hex-digit message as one 8-byte triple-DES block in ECB mode without padding,
 * and returns the result as uppercase hex. padBlock frames the message to 16 hex digits, fromHex
 * turns that and the key into bytes, CryptoUtil does the cipher work, and toHex renders the
 * output. Any failure is printed and yields null.
 */
package com.solrinor.utils;

import java.security.SecureRandom;

public class HexDesUtil {

  /**
   * Writes "1", then the message length in hex, then the message, and fills with random hex digits
   * up to 16 characters. For example, "1234" becomes "14" + "1234" + 10 random digits. The message
   * must be hex digits and short enough to fit.
   */
  public static String padBlock(String msgToPadd) {
    final StringBuilder sb = new StringBuilder();
    String msgLen = Integer.toHexString(msgToPadd.length());
    sb.append("1");
    sb.append(msgLen);
    sb.append(msgToPadd);
    String paddedRandomNumbers = HexDesUtil.randomHex(16 - sb.toString().length());//pad random hex numbers
    sb.append(paddedRandomNumbers);
    return sb.toString();
  }

  public static String encryptHex(final String input, final String keyHex) {
    String padded = padBlock(input);
    try {
      byte[] encryptedByteArr = CryptoUtil.desEdeEncrypt(fromHex(padded), fromHex(keyHex), CryptoUtil.CipherMode.ECB, CryptoUtil.CipherPadding.NoPadding);
      return toHex(encryptedByteArr);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  public static String toHex(final byte[] buffer) {
    StringBuilder sb = new StringBuilder(buffer.length * 2);

    for (byte b : buffer) {
      // Masking with 0xf after the shift drops sign extension, so byte -1 gives 'F','F'.
      sb.append(HEX_DIGITS[(b >> 4) & 0xf]);
      sb.append(HEX_DIGITS[(b) & 0xf]);
    }
    return sb.toString();
  }

  /**
   * Used to build output as Hex
   */
  private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5',
      '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

  private static int hexDigitValue(final char c) {
    if ('0' <= c && c <= '9') {
      return c - '0';
    } else if ('A' <= c && c <= 'F') {
      return c - 'A' + 10;
    } else if ('a' <= c && c <= 'f') {
      return c - 'a' + 10;
    }
    return -1;
  }


  private static String randomHex(int len) {
    // len/2+1 bytes always give at least len+1 hex digits. For example, len 10 gives 6 bytes and
    // 12 digits, which are trimmed to 10.
    byte[] bytes = new byte[(len / 2) + 1];
    SecureRandom random = new SecureRandom();
    random.nextBytes(bytes);
    String hex = toHex(bytes);
    return hex.substring(0, len);
  }

  private static byte[] fromHex(String lexicalXSDHexBinary) {
    // An odd-length string gets a leading zero, so "ABC" decodes as 0x0A, 0xBC.
    if (lexicalXSDHexBinary.length() % 2 != 0)
      lexicalXSDHexBinary = 0 + lexicalXSDHexBinary;
    byte[] buf = new byte[lexicalXSDHexBinary.length() / 2];
    for (int i = 0; i < lexicalXSDHexBinary.length(); i += 2) {
      int h = hexDigitValue(lexicalXSDHexBinary.charAt(i));
      int l = hexDigitValue(lexicalXSDHexBinary.charAt(i + 1));
      if (h == -1 || l == -1) {
        throw new IllegalArgumentException("contains illegal character for hexBinary: " + lexicalXSDHexBinary);
      }
      buf[i / 2] = (byte) (h * 16 + l);
    }
    return buf;
  }
}
