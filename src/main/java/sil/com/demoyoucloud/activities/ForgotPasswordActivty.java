/*
 * Implements one screen with two modes, chosen by the "flag" intent extra: password recovery by
 * username and mobile number, or device registration by username and terminal id. initViews must
 * run after the layout is set. It reads the mode, shows the matching input rows, caches the phone
 * identifiers and restricts the username to letters and digits. The submit listener validates the
 * fields for the current mode and calls one of the two request methods. On a successful server
 * reply, both request methods hand the user to ForgotPassEnterOTPActivity and close this screen.
 */
package sil.com.demoyoucloud.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sil.ibizzmpos.R;

import retrofit2.Response;

import sil.com.demoyoucloud.custom_views.LoadingDialog;
import sil.com.demoyoucloud.custom_views.MessageDialog;
import sil.com.demoyoucloud.network.ApiClient;
import sil.com.demoyoucloud.network.ApiResponse;
import sil.com.demoyoucloud.network.ResponseListener;
import sil.com.demoyoucloud.network.ServerRequest;
import sil.com.demoyoucloud.utils.session.SessionPrefs;

public class ForgotPasswordActivty extends AppCompatActivity {
    EditText mobileNumberField, userIdField, terminalIdField;
    Button submitButton;
    LinearLayout terminalIdLayout, mobileLayout;
    TextView titleLabel;
    TelephonyManager telephonyManager;
    /**
     * flag is read once in initViews and checked again on every submit, so the visible rows and
     * the validation rules always follow the same mode; imei and imsi are cached here for both
     * request builders.
     */
    String flag, imei, imsi;

    //Method to initializes views and variables
    private void initViews() {
        mobileNumberField = (EditText) findViewById(R.id.txtmono);
        userIdField = (EditText) findViewById(R.id.txtuid);
        terminalIdField = (EditText) findViewById(R.id.txttid);
        submitButton = (Button) findViewById(R.id.btnsubmit);
        terminalIdLayout = (LinearLayout) findViewById(R.id.laytid);
        mobileLayout = (LinearLayout) findViewById(R.id.laymono);
        titleLabel = (TextView) findViewById(R.id.txtLabel);

        // Only "device_reg" changes the layout; any other value keeps the XML defaults and falls
        // to the password-recovery branch on submit.
        flag = getIntent().getStringExtra("flag");
        switch (flag) {
            case "device_reg":
                titleLabel.setText("Device Registration");
                terminalIdLayout.setVisibility(View.VISIBLE);
                mobileLayout.setVisibility(View.GONE);
                break;
        }
        // Any exception here is caught and only logged, so imei and imsi may stay null; the
        // request builders then send the text "null", because string concatenation turns a null
        // reference into that text.
        try {
            telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // Prefixing "" turns a null identifier into the string "null" rather than leaving a
            // null reference.
            imei = "" + telephonyManager.getDeviceId();
            imsi = "" + telephonyManager.getSubscriberId();
            // The identifiers are also stored in SessionPrefs under "imei" and "imsi", so they can
            // be read outside this activity.
            SessionPrefs.putString(getApplicationContext(), "imei", imei);
            SessionPrefs.putString(getApplicationContext(), "imsi", imsi);
            Log.d("IMEI&IMSI", imei + "-" + imsi);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The filter is applied to the text about to be inserted, so a paste is accepted or
        // rejected as a whole: typing "a7" is kept, while pasting "ab-c" inserts nothing.
        userIdField.setFilters(new InputFilter[]{
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        // A deletion arrives as an empty source, and returning it unchanged lets
                        // the deletion go ahead.
                        if (source.equals("")) { // for backspace
                            return source;
                        }
                        if (source.toString().matches("[a-zA-Z0-9]+")) {
                            return source;
                        }
                        // Returning an empty string replaces the rejected insertion with nothing,
                        // leaving the existing text as it was.
                        return "";
                    }
                }
        });
        setupSubmitListener();
    }

    //Method to set up the submit button click listener
    private void setupSubmitListener() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Errors from an earlier tap are cleared first, so only problems found in this
                // attempt are shown.
                mobileNumberField.setError(null);
                userIdField.setError(null);
                switch (flag) {
                    case "device_reg":
                        if (!userIdField.getText().toString().equals("")) {
                            // Blankness is tested on the trimmed text but the length on the raw
                            // text, so "1234567" (7 characters) is rejected and "12345678" is
                            // accepted.
                            if (!terminalIdField.getText().toString().trim().equals("") && terminalIdField.getText().toString().length() >= 8) {
                                sendDeviceRegistrationRequest();
                            } else {
                                terminalIdField.setError("Please enter valid terminal id");
                            }
                        } else {
                            userIdField.setError("Please Enter Username");
                        }
                        break;
                    default:
                        if (!userIdField.getText().toString().equals("")) {
                            // A number is rejected if it is blank, shorter than 5 characters, or
                            // starts with "00": "98765" passes, "0012345" fails.
                            if (!mobileNumberField.getText().toString().trim().equals("") && mobileNumberField.getText().toString().length() >= 5 && !mobileNumberField.getText().toString().startsWith("00")) {
                                sendForgotPasswordRequest();
                            } else {
                                mobileNumberField.setError("Please enter valid mobile number");
                            }
                        } else {
                            userIdField.setError("Please Enter Username");
                        }
                        break;
                }
            }
        });
    }

    /*
    Method to Sending request to server asynchronous for forgot Password request
     */
    public void sendForgotPasswordRequest() {
        // The request code tells the server which operation this is; the username and mobile
        // number are sent as typed, untrimmed.
        ServerRequest request = new ServerRequest();
        request.setRequestcode("forgotpass");
        request.setUsername("" + userIdField.getText().toString());
        request.setMobileno("" + mobileNumberField.getText().toString());
        request.setImei("" + imei);
        request.setImsi("" + imsi);
        request.setOp("0");
        Log.d("request to server", new Gson().toJson(request));
        // The LoadingDialog built as the last argument is handed back to each callback, and every
        // branch below cancels it before showing anything else.
        ApiClient.getInstance().sendRequest(request, new ResponseListener() {
            @Override
            public void onResponseFailure(Throwable t, LoadingDialog dialog) {
                dialog.cancel();
                new MessageDialog(ForgotPasswordActivty.this, "Fail...", "Check Internet Connection", "").show();
            }

            @Override
            public void onResponseSuccess(Response<ApiResponse> response, LoadingDialog dialog) {
                // A null response is reported the same way as a transport failure, with the
                // internet-connection message.
                if (response != null) {
                    Log.d("Status Msg", "" + response.body().getMsg());
                    // A true status means the server accepted the request; the mobile number and
                    // the auth id passed on come from the server reply, not from the typed field.
                    if (response.body().getStatus()) {
                        dialog.cancel();
                        Intent intent = new Intent(ForgotPasswordActivty.this, ForgotPassEnterOTPActivity.class);
                        intent.putExtra("flag", flag);
                        intent.putExtra("uid", userIdField.getText().toString().trim());
                        intent.putExtra("mono", response.body().getMobileno());
                        intent.putExtra("msg", response.body().getMsg());
                        intent.putExtra("smsid", response.body().getAuthid());
                        // With CLEAR_TOP, an existing OTP screen in the task is brought forward
                        // instead of stacking a new one, and finish() removes this screen from the
                        // back stack.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    } else {
                        dialog.cancel();
                        new MessageDialog(ForgotPasswordActivty.this, "Fail...", "" + response.body().getMsg(), "").show();
                        // On a refused request the server's message is shown and both inputs are
                        // cleared, so the user must enter them again.
                        userIdField.setText("");
                        mobileNumberField.setText("");
                    }
                } else {
                    dialog.cancel();
                    new MessageDialog(ForgotPasswordActivty.this, "Fail...", "Check Internet Connection", "").show();
                }
            }
        }, new LoadingDialog(this, "Forgot Password", "Loading please Wait...", ""));
    }

    /*
    Method to Sending request to server asynchronous for device registration request
    */
    public void sendDeviceRegistrationRequest() {
        ServerRequest request = new ServerRequest();
        request.setUsername("" + userIdField.getText().toString());
        // The terminal id travels in the tag55 field of the shared request object; the request
        // code is set last here, but the object is only sent afterwards, so the order does not
        // matter.
        request.setTag55("" + terminalIdField.getText().toString());
        request.setImei("" + imei);
        request.setImsi("" + imsi);
        request.setOp("0");
        request.setRequestcode("deviceUserReg");
        Log.d("request to server", new Gson().toJson(request));
        ApiClient.getInstance().sendRequest(request, new ResponseListener() {
            @Override
            public void onResponseFailure(Throwable t, LoadingDialog dialog) {
                dialog.cancel();
                new MessageDialog(ForgotPasswordActivty.this, "Fail...", "Check Internet Connection", "").show();
            }

            @Override
            public void onResponseSuccess(Response<ApiResponse> response, LoadingDialog dialog) {
                if (response != null) {
                    Log.d("Status Msg", "" + response.body().getMsg());
                    if (response.body().getStatus()) {
                        dialog.cancel();
                        // Unlike the password flow, the trimmed terminal id is also passed on as
                        // "tid", so the OTP screen can finish the registration.
                        Intent intent = new Intent(ForgotPasswordActivty.this, ForgotPassEnterOTPActivity.class);
                        intent.putExtra("flag", flag);
                        intent.putExtra("uid", userIdField.getText().toString().trim());
                        intent.putExtra("tid", terminalIdField.getText().toString().trim());
                        intent.putExtra("mono", response.body().getMobileno());
                        intent.putExtra("msg", response.body().getMsg());
                        intent.putExtra("smsid", response.body().getAuthid());
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    } else {
                        dialog.cancel();
                        new MessageDialog(ForgotPasswordActivty.this, "Fail...", "" + response.body().getMsg(), "").show();
                        // A failed registration clears the username and terminal id, and the
                        // server's message explains why.
                        userIdField.setText("");
                        terminalIdField.setText("");
                    }
                } else {
                    dialog.cancel();
                    new MessageDialog(ForgotPasswordActivty.this, "Fail...", "Check Internet Connection", "").show();
                }
            }
        }, new LoadingDialog(this, "Device Registration", "Loading please Wait...", ""));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because initViews looks up every view by id in
        // it.
        setContentView(R.layout.activity_forgot_password);
        // Setting the status bar colour needs API 21 or later; older devices keep the theme's
        // default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        initViews();
    }
}
