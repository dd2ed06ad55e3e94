/*
 * Lets the user enter an amount to load into the wallet, by cash or by card, chosen by the "from"
 * argument. initViews reads the arguments to set the label and remember the tab, then wires the
 * proceed button. The button validates the amount and either posts a cash recharge request to the
 * server or opens PairedDeviceFragment in the current tab's container with the amount and a
 * card-payment operation. A successful cash recharge saves the returned balance in session
 * preferences and broadcasts a "wallet_update" intent. The latitude and longitude fields are
 * filled once, at view creation, when LocationTracker reports a location.
 */
package sil.com.demoyoucloud.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import sil.com.demoyoucloud.utils.state.AppState;
import com.sil.ibizzmpos.R;

import retrofit2.Response;

import sil.com.demoyoucloud.custom_views.LoadingDialog;
import sil.com.demoyoucloud.custom_views.MessageDialog;
import sil.com.demoyoucloud.network.ApiClient;
import sil.com.demoyoucloud.network.ApiResponse;
import sil.com.demoyoucloud.network.ResponseListener;
import sil.com.demoyoucloud.network.ServerRequest;
import sil.com.demoyoucloud.services.LocationTracker;
import sil.com.demoyoucloud.utils.session.SessionKeys;
import sil.com.demoyoucloud.utils.session.SessionPrefs;

public class LoadWalletBalanceFragment extends Fragment {

    Context context;
    EditText amountField;
    TextView labelText;
    Button proceedButton;
    /**
     * Starts as an empty string, so with no arguments the screen takes the CARD label and the card
     * path in the click handler.
     */
    String paymentType = "";
    /**
     * The default 0, like any value other than 1 to 4, sends the card screen to the payment tab
     * container in the click handler.
     */
    int tabPosition = 0;
    Bundle arguments;
    Double latitude = 0.0;
    Double longitude = 0.0;
    LocationTracker locationTracker;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.load_wallet_balance_layout, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        // Kept so sendCashRecharge can reach the application context when reading session values.
        context = getActivity();
        amountField = (EditText) view.findViewById(R.id.txtAmt);
        labelText = (TextView) view.findViewById(R.id.txtLabel);
        proceedButton = (Button) view.findViewById(R.id.btnProceed);

        arguments = getArguments();
        if (arguments != null) {
            paymentType = arguments.getString("from");
            tabPosition = arguments.getInt("position");
        }

        // Only "cash", in any letter case, gives the CASH label; every other value, including the
        // empty default, shows CARD.
        if (paymentType.equalsIgnoreCase("cash"))
            labelText.setText("Load Money - CASH");
        else
            labelText.setText("Load Money - CARD");

        locationTracker = new LocationTracker(getActivity());
        if (locationTracker.hasLocation()) {
            latitude = locationTracker.getLatitude();
            longitude = locationTracker.getLongitude();
        }

        setupListeners();
    }

    private void setupListeners() {
        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // validateAmount returns true when the amount is rejected, so each branch goes
                // ahead only on a false result.
                if (paymentType.equalsIgnoreCase("cash")) {
                    if (!validateAmount()) {
                        sendCashRecharge();
                    }
                } else {
                    if (!validateAmount()) {
                        // The card path does not call the server here; the amount is forwarded
                        // untrimmed, with op "doCardPayment" and an empty remark, for
                        // PairedDeviceFragment to use.
                        Fragment pairedDeviceFragment = new PairedDeviceFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("loc_flag", "no");
                        bundle.putString("from", paymentType);
                        bundle.putString("amount",amountField.getText().toString()+"");
                        bundle.putString("remark",  "");
                        bundle.putString("op", "doCardPayment");
                        pairedDeviceFragment.setArguments(bundle);
                        // Open the card payment screen in the container of the current tab
                        if (tabPosition == 1) {
                            // The new screen is added over this one (add, not replace) and also
                            // appended to that tab's fragment list in AppState.
                            AppState.historyTabFragments.add(pairedDeviceFragment);
                            getFragmentManager().beginTransaction().add(R.id.fragment_history, pairedDeviceFragment).commit();
                        } else if (tabPosition == 2) {
                            AppState.accountTabFragments.add(pairedDeviceFragment);
                            getFragmentManager().beginTransaction().add(R.id.fragment_account, pairedDeviceFragment).commit();
                        } else if (tabPosition == 3) {
                            AppState.settingsTabFragments.add(pairedDeviceFragment);
                            getFragmentManager().beginTransaction().add(R.id.fragment_settings, pairedDeviceFragment).commit();
                        } else if (tabPosition == 4) {
                            AppState.appTabFragments.add(pairedDeviceFragment);
                            getFragmentManager().beginTransaction().add(R.id.fragment_app, pairedDeviceFragment).commit();
                        } else {
                            AppState.paymentTabFragments.add(pairedDeviceFragment);
                            getFragmentManager().beginTransaction().add(R.id.fragment_mainLayout, pairedDeviceFragment).commit();
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds a "rechargeWalletWithCash" request from session IMEI, IMSI and username plus the
     * trimmed amount, with tip, remark, op and location sent empty. The reply arrives
     * asynchronously through the ResponseListener, and the LoadingDialog passed last is handed
     * back to each callback, which dismisses it before showing any message.
     */
    public void sendCashRecharge() {
        ServerRequest request = new ServerRequest();
        request.setRequestcode("rechargeWalletWithCash");
        request.setImei(SessionPrefs.getString(context.getApplicationContext(), "imei") + "");
        request.setImsi(SessionPrefs.getString(context.getApplicationContext(), "imsi") + "");
        request.setUsername(SessionPrefs.getString(context.getApplicationContext(), "username"));
        request.setAmt(amountField.getText().toString().trim());
        request.setTipamt("");
        request.setRemark("");
        request.setOp("");
        request.setPosLocation("");

        ApiClient.getInstance().sendRequest(request, new ResponseListener() {
            @Override
            public void onResponseFailure(Throwable t, LoadingDialog dialog) {
                dialog.dismiss();
                new MessageDialog(getActivity(), "Fail", "Check Internet Connection", "").show();

            }

            @Override
            public void onResponseSuccess(Response<ApiResponse> response, LoadingDialog loadingDialog) {
                // Success needs both a non-null body and a true status; every other reply falls to
                // the else branch.
                if (response.body() != null && response.body().getStatus()) {
                    loadingDialog.dismiss();
                    // The new balance is stored as a string under WALLET_BALANCE_KEY before the
                    // broadcast, so receivers that read preferences see the updated value.
                    SessionPrefs.putString(getActivity(), SessionKeys.WALLET_BALANCE_KEY, response.body().getWalletBalance() + "");
                    final Intent intent = new Intent();
                    intent.setAction("wallet_update");
                    intent.putExtra("msg", "Enter PIN");
                    // Any receiver registered for the "wallet_update" action gets this intent
                    // along with its "msg" extra.
                    getActivity().sendBroadcast(intent);
                    new MessageDialog(getActivity(), "Success", response.body().getMsg() + "", "payment_error").show();
                } else {
                    loadingDialog.dismiss();
                    // A "CD01" response code is passed to MessageDialog as its fourth argument in
                    // place of "payment_error"; a null body shows "Please try again later".
                    if (response.body() != null && response.body().getRespCode() != null && response.body().getRespCode().equalsIgnoreCase("CD01")) {
                        new MessageDialog(getActivity(), "Fail...", "" + response.body().getMsg(), "" + response.body().getRespCode()).show();
                    } else
                        new MessageDialog(getActivity(), "Fail...", response.body() == null ? "Please try again later" : response.body().getMsg() + "", "payment_error").show();
                }
            }
        }, new LoadingDialog(getContext(), "Please wait", "Updating wallet Balance", ""));
    }

    /**
     * Returns true when the amount is invalid, after focusing the field and setting an error, and
     * false after clearing the error. "" , "0" and "050" are rejected while "500" passes. The text
     * is not trimmed here, so " 50" passes and is sent as "50" by sendCashRecharge.
     */
    public boolean validateAmount() {
        if (amountField.getText().toString().startsWith("0") || (amountField.getText().toString().length() == 0)) {
            amountField.requestFocus();
            amountField.setError("Please Enter Valid Amount");
            return true;
        }
        amountField.setError(null);
        return false;
    }

}
