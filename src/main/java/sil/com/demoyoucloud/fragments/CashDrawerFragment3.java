/*
 * Final step of the cash drawer flow. It shows the op and amount from its arguments, and the
 * keypad's submit calls sendCashDrawerRequest, which sends them with the PIN and the session's
 * device and user fields. Because that method is static, onCreateView copies the activity, keypad,
 * amount and op into static fields, so the most recently created instance supplies them. Each
 * reply is shown in a MessageDialog, and CD01 signs the merchant out.
 */
package sil.com.demoyoucloud.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sil.ibizzmpos.R;

import retrofit2.Response;

import sil.com.demoyoucloud.custom_views.LoadingDialog;
import sil.com.demoyoucloud.custom_views.MessageDialog;
import sil.com.demoyoucloud.network.ApiClient;
import sil.com.demoyoucloud.network.ApiResponse;
import sil.com.demoyoucloud.network.ResponseListener;
import sil.com.demoyoucloud.network.ServerRequest;
import sil.com.demoyoucloud.utils.session.SessionPrefs;
import sil.com.demoyoucloud.utils.ui_utils.KeyboardViewCashDrawer;

/**
 * Confirms the cash drawer amount chosen on CashDrawerFragment ("amount", and "op" SD for the start
 * or ED for the end of the day) with the merchant's 4-digit PIN. The keypad's submit key calls the
 * static sendCashDrawerRequest, so the screen keeps what that request needs in static fields.
 */
public class CashDrawerFragment3 extends BaseFragment {
    /**
     * Static fields are shared by every instance. onCreateView overwrites them, so they always
     * describe the last screen created.
     */
    static Activity activity;
    static String amount = "", op = "";
    static KeyboardViewCashDrawer keyboard;
    TextView opText, amountText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_cash_drawer3, container, false);
        opText = (TextView) rootView.findViewById(R.id.txtDrawerOp);
        amountText = (TextView) rootView.findViewById(R.id.txtDrawerAmount);
        keyboard = (KeyboardViewCashDrawer) rootView.findViewById(R.id.keyboardCashDrawer);
        activity = getActivity();

        Bundle bundle = getArguments();
        // Without arguments, the values from the previous screen stay in use, or "" on first
        // start. Any op other than "SD", including "", is shown as End Drawer.
        if (bundle != null) {
            amount = bundle.getString("amount");
            op = bundle.getString("op");
        }
        opText.setText(op.equalsIgnoreCase("SD") ? "Start Drawer" : "End Drawer");
        // The amount string is shown as given, so "500" appears as "INR 500".
        amountText.setText("INR " + amount);
        return rootView;
    }

    /**
     * Sends the drawer amount with the entered PIN. The keypad calls this only once it holds at
     * least 4 characters.
     */
    public static void sendCashDrawerRequest() {
        ServerRequest request = new ServerRequest();
        request.setRequestcode("setDrawerAmount");
        request.setImei(SessionPrefs.getString(activity, "imei"));
        request.setImsi(SessionPrefs.getString(activity, "imsi"));
        request.setUsername(SessionPrefs.getString(activity, "username"));
        request.setAmt(amount);
        request.setOp(op);
        // The PIN is the keypad's text exactly as typed.
        request.setPin(keyboard.getInputText());
        // The loading dialog passed last is given to whichever callback runs, and that callback
        // dismisses it before showing the outcome.
        ApiClient.getInstance().sendRequest(request, new ResponseListener() {
            @Override
            public void onResponseFailure(Throwable t, LoadingDialog dialog) {
                dialog.dismiss();
                new MessageDialog(activity, "Fail", "Check Internet Connection", "").show();
            }

            @Override
            public void onResponseSuccess(Response<ApiResponse> response, LoadingDialog dialog) {
                dialog.dismiss();
                // A refused PIN leaves the screen for another try with an empty keypad.
                keyboard.setInputText("");
                // The checks run in order: a null body, then status true, then respCode CD01,
                // which becomes the dialog type so that OK signs out. Any other refusal shows the
                // server's message.
                if (response.body() == null) {
                    new MessageDialog(activity, "Fail", "Please try again later", "").show();
                } else if (response.body().getStatus()) {
                    new MessageDialog(activity, "Success", "" + response.body().getMsg(), "").show();
                } else if (response.body().getRespCode() != null && response.body().getRespCode().equalsIgnoreCase("CD01")) {
                    new MessageDialog(activity, "Fail...", "" + response.body().getMsg(), "" + response.body().getRespCode()).show();
                } else {
                    new MessageDialog(activity, "Fail", "" + response.body().getMsg(), "").show();
                }
            }
        }, new LoadingDialog(activity, "Please wait", "Updating cash drawer...", ""));
    }
}
