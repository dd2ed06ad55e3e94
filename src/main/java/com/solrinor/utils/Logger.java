/*
 * Appends timestamped lines to the app's log file, or empties it. Both methods are synchronized on
 * the class, so a write and a clear never interleave, and each call opens and closes the file
 * itself.
 */
package com.solrinor.utils;

import android.content.Context;
import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The app's own log: one timestamped line per call, in the file at AppConstants.logFilePath. */
public class Logger {

  public static synchronized void log(Context context, String text) {
    String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    try (FileWriter writer = new FileWriter(AppConstants.logFile(context), true)) {
      writer.write(time + " " + text + "\n");
    } catch (IOException e) {
      Log.e("Logger", "log not written", e);
    }
  }

  public static synchronized void clear(Context context) {
    // Opening in non-append mode truncates the file to empty, so nothing needs to be written.
    try (FileWriter writer = new FileWriter(AppConstants.logFile(context), false)) {
      writer.flush();
    } catch (IOException e) {
      Log.e("Logger", "log not cleared", e);
    }
  }
}
