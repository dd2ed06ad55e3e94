package com.solrinor.utils;

/** The session classes of sil.com.demoyoucloud.utils.session under the names some screens use. */
public class DeviceUtils {

  public static class SessionPrefs extends sil.com.demoyoucloud.utils.session.SessionPrefs {
  }

  public static class SessionKeys extends sil.com.demoyoucloud.utils.session.SessionKeys {
  }

  public static class UploadQueue extends sil.com.demoyoucloud.utils.session.UploadQueue {
  }
}
