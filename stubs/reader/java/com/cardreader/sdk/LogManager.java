// Stand-in for the card reader's SDK: the SDK's log of reader exchanges and errors.
package com.cardreader.sdk;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class LogManager {

    private static final List<String> logs = new ArrayList<>();
    private static boolean enabled;

    private LogManager() {
    }

    /** Logging of exchanges follows the "LogManager.state" preference. */
    public static void init(Context context) {
        enabled = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
                .getBoolean("LogManager.state", false);
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static synchronized void log(String line) {
        if (enabled) {
            logs.add(line);
        }
    }

    public static synchronized void error(String tag, String message, Throwable t) {
        Log.e(tag, message, t);
        logs.add(tag + ": " + message + ": " + t);
    }

    public static synchronized boolean hasLogs() {
        return !logs.isEmpty();
    }

    /** Returns the logs and empties the log. */
    public static synchronized List<String> drain() {
        List<String> sent = new ArrayList<>(logs);
        logs.clear();
        return sent;
    }
}
