/*
 * Keeps a single static ProgressDialog for the reader screens and shows error alerts. showProgress
 * dismisses any earlier dialog before opening a new one, setProgressMessage updates it, and
 * hideProgress dismisses it and clears the field.
 */
package sil.com.demoyoucloud.youtransact;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.sil.ibizzmpos.R;

/**
 * Dialogs of the reader screens: one progress dialog at a time, and error messages. Call on the UI
 * thread.
 */
public class UCubeHelper {

    /**
     * Static, so the dialog shown from one screen is the one the next call replaces or hides.
     */
    private static ProgressDialog progressDialog;

    public static ProgressDialog showProgress(Context context, String message) {
        return showProgress(context, message, false);
    }

    /** Replaces the progress dialog shown before, if any. */
    public static ProgressDialog showProgress(Context context, String message, boolean cancelable) {
        // Hiding first keeps at most one progress dialog on screen.
        hideProgress();
        // Indeterminate, with no title; cancelable decides whether back can close it.
        progressDialog = ProgressDialog.show(context, null, message, true, cancelable);
        return progressDialog;
    }

    /**
     * Does nothing when no dialog is showing.
     */
    public static void setProgressMessage(String message) {
        if (progressDialog != null) {
            progressDialog.setMessage(message);
        }
    }

    public static void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Cleared, so a second hideProgress or a later setProgressMessage does nothing.
            progressDialog = null;
        }
    }

    /**
     * Separate from the progress dialog, so an error can appear while progress is still showing.
     */
    public static void showError(Context context, String message) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.reader_error_title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
