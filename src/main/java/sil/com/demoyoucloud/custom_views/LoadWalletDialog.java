/*
 * Dialog that offers card or QR for loading the wallet. Each choice first closes the dialog and
 * then reports "card" or "qr" to the caller's StringCallback; Cancel only closes it and never
 * calls back.
 */
package sil.com.demoyoucloud.custom_views;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;

import com.sil.ibizzmpos.R;

import sil.com.demoyoucloud.callback.StringCallback;

/** Asks how to load the wallet and hands "card" or "qr" to the callback. */
public class LoadWalletDialog extends Dialog {

    /**
     * The layout must contain btnCard, btnQr and btnCancel, or findViewById returns null and
     * setting a listener fails.
     */
    public LoadWalletDialog(Activity activity, FragmentManager fragmentManager, final StringCallback callback) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_load_wallet);
        findViewById(R.id.btnCard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is already gone when the callback runs, so the callback can open the
                // next screen or dialog without this one on top.
                dismiss();
                callback.onResult("card");
            }
        });
        findViewById(R.id.btnQr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                callback.onResult("qr");
            }
        });
        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
