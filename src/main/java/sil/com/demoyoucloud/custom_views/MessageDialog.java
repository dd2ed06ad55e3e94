/*
 * Dialog with a title, a message and an OK button; the type string, compared ignoring case,
 * decides what OK does after it closes the dialog.
 */
package sil.com.demoyoucloud.custom_views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.sil.ibizzmpos.R;

import sil.com.demoyoucloud.utils.state.AppState;

/**
 * A message with an OK button that closes it. By type: "payment_error" and "back" then leave the
 * current sub-screen as Back does; "CD01" (the server no longer accepts this session) signs the
 * merchant out and returns to the app's start; "" only closes.
 */
public class MessageDialog extends Dialog {

    public MessageDialog(final Context context, String title, String message, final String type) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_message);
        // Not cancelable, so Back cannot skip the action that OK performs.
        setCancelable(false);
        ((TextView) findViewById(R.id.txtDialogTitle)).setText(title);
        ((TextView) findViewById(R.id.txtDialogMessage)).setText(message);
        findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (type.equalsIgnoreCase("payment_error") || type.equalsIgnoreCase("back")) {
                    ((Activity) context).onBackPressed();
                } else if (type.equalsIgnoreCase("CD01")) {
                    // Empties the "MySession" preferences with a synchronous commit, so they are
                    // cleared before the restart below, and drops the in-memory session id.
                    context.getSharedPreferences("MySession", Context.MODE_PRIVATE).edit().clear().commit();
                    AppState.sessionId = null;
                    Intent start = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                    // NEW_TASK with CLEAR_TASK removes every activity in the task before the
                    // launch activity starts, so Back cannot return to a signed-in screen.
                    start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(start);
                }
            }
        });
    }
}
