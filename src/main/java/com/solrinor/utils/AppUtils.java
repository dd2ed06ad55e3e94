package com.solrinor.utils;

/** Prefs is sil.com.demoyoucloud.utils.session.SessionPrefs under the name RechargeReportFragment uses. */
public class AppUtils {

  public static class Prefs extends sil.com.demoyoucloud.utils.session.SessionPrefs {
  }
}
