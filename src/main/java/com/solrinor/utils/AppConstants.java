/*
 * Keeps the path of the app's log file and starts its upload. logFile sets the shared logFilePath
 * from the app's private files directory on every call, so Logger's writes and the upload resolve
 * the same file.
 */
package com.solrinor.utils;

import android.content.Context;

import java.io.File;

import sil.com.demoyoucloud.fragments.ApplicationsFragment;
import sil.com.demoyoucloud.network.ResponseListener;

public class AppConstants {

  /** The app's log file, written by Logger and uploaded by "Send Log". */
  public static String logFilePath;

  private static AppConstants instance;

  public static AppConstants getInstance() {
    if (instance == null) {
      instance = new AppConstants();
    }
    return instance;
  }

  static File logFile(Context context) {
    logFilePath = new File(context.getFilesDir(), "app_log.txt").getAbsolutePath();
    return new File(logFilePath);
  }

  /** Uploads the log file with ApplicationsFragment's upload; the reply goes to the listener. */
  public void sendLog(Context context, ResponseListener listener) {
    // Sets logFilePath before the upload runs, even if Logger has not been called yet in this
    // process.
    logFile(context);
    new ApplicationsFragment().sendLog(context, listener);
  }
}
