/*
 * Shows a non-cancelable yes/no alert; only a yes with code "01" starts DownloadService, and any
 * other code, or a no, just closes the dialog.
 */
package sil.com.demoyoucloud.utils.ui_utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import sil.com.demoyoucloud.utils.downloadutil.DownloadService;

public class AlertHelper {

    /** Asks a yes/no question; on yes, code "01" starts the app update. */
    public static void showAlert(final Context context, final String code, String title, String message) {
        // setCancelable(false) means back or an outside tap won't close it, so one of the two
        // buttons must be pressed.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // "01" is compared with equals on code, so a null code throws when yes is
                        // pressed.
                        if (code.equals("01")) {
                            // The static appContext is set before startService, so the service
                            // finds the context already in place when it starts.
                            DownloadService.appContext = context;
                            context.startService(new Intent(context, DownloadService.class));
                        }
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }
}
