/*
 * Holds the latest merchant and customer signature bitmaps in static fields, shared process-wide
 * by any code that sets or reads them.
 */
package com.solrinor.utils;

import android.graphics.Bitmap;
import android.util.Log;

public class SignatureStore {

  public static Bitmap signature;
  public static Bitmap customerSignature;

  public static boolean signatureSaved = false;

  public static void setSignature(Bitmap sign) {
    signature = sign;
  }

  public static void setCustomerSignature(Bitmap custSign) {
    Log.d("SIGN", "CUST SIGN SAVED");
    customerSignature = custSign;
  }
}
