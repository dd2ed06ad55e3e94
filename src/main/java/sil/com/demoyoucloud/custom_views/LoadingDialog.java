/*
 * Dialog that shows a spinner and a message while a request runs, or a finished reply with an OK
 * button. ResponseListener callbacks receive it and close it when the reply arrives, and
 * setMessage changes the text while it is showing.
 */
package sil.com.demoyoucloud.custom_views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.sil.ibizzmpos.R;

/**
 * A progress dialog (title, message, spinner) while a request runs. Given a resultMessage instead,
 * it shows that reply with an OK button that closes it, since those callers never dismiss it.
 */
public class LoadingDialog extends Dialog {
    private TextView messageText;

    public LoadingDialog(Context context, String title, String message, String resultMessage) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        // A tap outside does not close it. It stays until code dismisses it, OK is pressed or Back
        // cancels it.
        setCanceledOnTouchOutside(false);
        ((TextView) findViewById(R.id.txtDialogTitle)).setText(title);
        messageText = (TextView) findViewById(R.id.txtDialogMessage);
        View okButton = findViewById(R.id.btnOk);
        // Only the empty string selects progress mode. A null resultMessage takes the result
        // branch, like any other text.
        if ("".equals(resultMessage)) {
            messageText.setText(message);
            okButton.setVisibility(View.GONE);
        } else {
            messageText.setText(resultMessage);
            findViewById(R.id.prgrsbar).setVisibility(View.GONE);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    public void setMessage(String message) {
        messageText.setText(message);
    }
}
