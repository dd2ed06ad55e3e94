/*
 * Takes the OTP for a pending forgot-password or device-registration request and sends it to the
 * server. onCreate copies the intent's flag, uid and smsid, the keypad and this activity into
 * static fields, and the static entry points build a verifyOtp request from them. A successful
 * reply shows a dialog that leaves the screen; a refused one clears the keypad for another try.
 */
package sil.com.demoyoucloud.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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
import sil.com.demoyoucloud.utils.ui_utils.KeyboardView;

/**
 * Second step of ForgotPasswordActivty: the user types the 4-digit OTP sent to the mobile number.
 * The keypad's submit key calls the static sendDeviceRegistration (flag "device_reg") or
 * sendOtpVerify (forgot password), so the extras they need are kept in static fields.
 */
public class ForgotPassEnterOTPActivity extends AppCompatActivity {
    /**
     * Set from the "flag" extra in onCreate. "device_reg" selects device registration, and any
     * other value means forgot password.
     */
    public static String requestFlag = "";
    /**
     * The callbacks show their dialogs on this activity and read session preferences through it,
     * so onCreate must run before either entry point is called.
     */
    static ForgotPassEnterOTPActivity activity;
    static String userId = "", smsId = "";
    static KeyboardView keyboard;
    TextView titleText, messageText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_pass_enter_otp);
        titleText = (TextView) findViewById(R.id.txtOtpTitle);
        messageText = (TextView) findViewById(R.id.txtOtpMsg);
        keyboard = (KeyboardView) findViewById(R.id.otpKeyboard);
        activity = this;

        // Prefixing "" turns a missing extra into the text "null", so these fields are never null,
        // and a missing flag reads as forgot password.
        requestFlag = "" + getIntent().getStringExtra("flag");
        userId = "" + getIntent().getStringExtra("uid");
        smsId = "" + getIntent().getStringExtra("smsid");
        titleText.setText(requestFlag.equals("device_reg") ? "Device Registration" : "Forgot Password");
        // A missing "msg" or "mono" extra shows as "null" in the text.
        messageText.setText(getIntent().getStringExtra("msg") + "\nMobile No: " + getIntent().getStringExtra("mono"));
    }

    /** Completes the forgot-password request with the OTP. */
    public static void sendOtpVerify() {
        verifyOtp("Forgot Password");
    }

    /** Completes the device registration with the OTP. */
    public static void sendDeviceRegistration() {
        verifyOtp("Device Registration");
    }

    /**
     * The server knows from smsid which request the OTP belongs to, so both steps send the same
     * request.
     */
    static void verifyOtp(String title) {
        // Sends the username, the session's imei and imsi, the smsid and the keypad text as the
        // OTP. The loading dialog passed last is handed to whichever callback runs, and that
        // callback closes it.
        ServerRequest request = new ServerRequest();
        request.setRequestcode("verifyOtp");
        request.setUsername(userId);
        request.setImei(SessionPrefs.getString(activity, "imei"));
        request.setImsi(SessionPrefs.getString(activity, "imsi"));
        request.setSmsid(smsId);
        request.setOtp(keyboard.getInputText());
        ApiClient.getInstance().sendRequest(request, new ResponseListener() {
            @Override
            public void onResponseFailure(Throwable t, LoadingDialog dialog) {
                dialog.cancel();
                new MessageDialog(activity, "Fail...", "Check Internet Connection", "").show();
            }

            @Override
            public void onResponseSuccess(Response<ApiResponse> response, LoadingDialog dialog) {
                dialog.cancel();
                // A null body counts as failure, which is why the else branch checks for null
                // before it reads the message.
                if (response.body() != null && response.body().getStatus()) {
                    // "payment_error" ends the flow: its OK button leaves this screen.
                    new MessageDialog(activity, "Success", "" + response.body().getMsg(), "payment_error").show();
                } else {
                    // Clearing the keypad lets the user type the OTP again without leaving the
                    // screen.
                    keyboard.setInputText("");
                    new MessageDialog(activity, "Fail...", response.body() == null ? "Check Internet Connection" : "" + response.body().getMsg(), "").show();
                }
            }
        }, new LoadingDialog(activity, title, "Loading please Wait...", ""));
    }
}
