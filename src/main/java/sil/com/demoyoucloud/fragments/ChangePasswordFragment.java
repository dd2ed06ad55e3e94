/*
 * Password change screen. The button checks the three fields locally and calls
 * sendChangePasswordRequest only when they pass; that request posts the username, imei, imsi and
 * the current and new passwords. A success empties the fields, CD01 signs out through
 * MessageDialog, and other replies show the server's message.
 */
package sil.com.demoyoucloud.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.sil.ibizzmpos.R;

import retrofit2.Response;

import sil.com.demoyoucloud.custom_views.LoadingDialog;
import sil.com.demoyoucloud.custom_views.MessageDialog;
import sil.com.demoyoucloud.network.ApiClient;
import sil.com.demoyoucloud.network.ApiResponse;
import sil.com.demoyoucloud.network.ResponseListener;
import sil.com.demoyoucloud.network.ServerRequest;
import sil.com.demoyoucloud.utils.session.SessionPrefs;

/**
 * "Password Management": changes the signed-in user's password. The new password must be typed
 * twice; the server checks the current one.
 */
public class ChangePasswordFragment extends BaseFragment {
    EditText oldPasswordField, newPasswordField, confirmPasswordField;
    Button changeButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_change_password, container, false);
        oldPasswordField = (EditText) rootView.findViewById(R.id.edtOldPassword);
        newPasswordField = (EditText) rootView.findViewById(R.id.edtNewPassword);
        confirmPasswordField = (EditText) rootView.findViewById(R.id.edtConfirmPassword);
        changeButton = (Button) rootView.findViewById(R.id.btnChangePassword);

        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks stop at the first failure, so only one field shows an error at a
                // time. Text is not trimmed, so "abc" and "abc " count as different and spaces
                // alone count as input.
                if (oldPasswordField.getText().toString().equals("")) {
                    oldPasswordField.setError("Please enter current password");
                } else if (newPasswordField.getText().toString().equals("")) {
                    newPasswordField.setError("Please enter new password");
                } else if (!newPasswordField.getText().toString().equals(confirmPasswordField.getText().toString())) {
                    confirmPasswordField.setError("Passwords do not match");
                } else {
                    sendChangePasswordRequest();
                }
            }
        });
        return rootView;
    }

    /**
     * Reads the fields at send time and the session values through getActivity(). The loading
     * dialog passed last is returned to the callback, which dismisses it.
     */
    void sendChangePasswordRequest() {
        ServerRequest request = new ServerRequest();
        request.setRequestcode("changePassword");
        request.setImei(SessionPrefs.getString(getActivity(), "imei"));
        request.setImsi(SessionPrefs.getString(getActivity(), "imsi"));
        request.setUsername(SessionPrefs.getString(getActivity(), "username"));
        request.setPassword(oldPasswordField.getText().toString());
        request.setNewpassword(newPasswordField.getText().toString());
        ApiClient.getInstance().sendRequest(request, new ResponseListener() {
            @Override
            public void onResponseFailure(Throwable t, LoadingDialog dialog) {
                dialog.dismiss();
                new MessageDialog(getActivity(), "Fail", "Check Internet Connection", "").show();
            }

            @Override
            public void onResponseSuccess(Response<ApiResponse> response, LoadingDialog dialog) {
                dialog.dismiss();
                // Retrofit gives a null body for an unsuccessful HTTP status, and that case is
                // shown here as a generic retry message.
                if (response.body() == null) {
                    new MessageDialog(getActivity(), "Fail", "Please try again later", "").show();
                } else if (response.body().getStatus()) {
                    // The fields are emptied only on success, so a refused attempt keeps what was
                    // typed for correction.
                    oldPasswordField.setText("");
                    newPasswordField.setText("");
                    confirmPasswordField.setText("");
                    new MessageDialog(getActivity(), "Success", "" + response.body().getMsg(), "").show();
                } else if (response.body().getRespCode() != null && response.body().getRespCode().equalsIgnoreCase("CD01")) {
                    new MessageDialog(getActivity(), "Fail...", "" + response.body().getMsg(), "" + response.body().getRespCode()).show();
                } else {
                    new MessageDialog(getActivity(), "Fail", "" + response.body().getMsg(), "").show();
                }
            }
        }, new LoadingDialog(getActivity(), "Please wait", "Changing password...", ""));
    }
}
