/*
 * Collects the details of a bank transfer (sender, receiver, account, IFSC, amount, note and
 * IMPS/NEFT/RTGS type), checks them in a fixed order when Proceed is tapped, and sends a
 * dmtValidate request. onCreateView calls setupViews, which binds the fields, installs the input
 * filters and registers the Proceed and transfer-type listeners. When the server accepts,
 * submitTransaction packs the entered values, together with the server's amount, charges, tax,
 * total and bank name, into a Bundle and adds a DmtConfirmFragment over this one. The field
 * widgets and context are static, so submitTransaction reads whatever the latest setupViews call
 * stored.
 */
package sil.com.demoyoucloud.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import sil.com.demoyoucloud.utils.state.AppState;
import com.google.gson.Gson;
import com.sil.ibizzmpos.R;

import retrofit2.Response;

import sil.com.demoyoucloud.App;
import sil.com.demoyoucloud.custom_views.LoadingDialog;
import sil.com.demoyoucloud.custom_views.MessageDialog;
import sil.com.demoyoucloud.network.ApiClient;
import sil.com.demoyoucloud.network.ApiResponse;
import sil.com.demoyoucloud.network.ResponseListener;
import sil.com.demoyoucloud.network.ServerRequest;
import com.solrinor.utils.AmountTextWatcher;
import sil.com.demoyoucloud.utils.session.SessionPrefs;

public class DmtDetailsFragment extends BaseFragment {

    TextView labelText;
    /**
     * Static, so every instance shares these references; each setupViews call replaces them, and
     * submitTransaction and its response callback read them from there.
     */
    static EditText ifscField, senderName;
    static EditText receiverName, amountField, noteField, mobileNoField, accountNoField, confirmAccountNo;
    Button proceedButton;
    App app;
    LinearLayout cashGivenLayout;
    LinearLayout tipAmountLayout;
    LinearLayout noteLayout;
    TextView currencyText;
    RadioGroup optionGroup;
    /**
     * Set in setupViews and used by submitTransaction to reach SessionPrefs, so setupViews must
     * run before any submission.
     */
    static Context context;
    /**
     * charFilter drops each of these characters from input to the note field.
     */
    private String invalidChars = "<>%{}()";
    /**
     * Built in setupViews by joining three session values with single spaces, for example
     * "address1 location address2".
     */
    private String merchantAddress = "";
    /**
     * Starts as IMPS until a radio button is checked, and is passed to the confirm screen under
     * the key "type".
     */
    String transferType = "IMPS";

    // Rejects input that matches one of the characters in invalidChars
    private InputFilter charFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Each inserted character is tested: typing "<" is dropped, and pasting "a<" keeps "a".
            StringBuilder kept = new StringBuilder();
            for (int i = start; i < end; i++) if (invalidChars.indexOf(source.charAt(i)) < 0) kept.append(source.charAt(i));
            // Returning null tells the framework to keep the source as typed, so nothing is copied
            // when no character was removed. Otherwise the kept characters replace the insertion:
            // pasting "a<b" gives 2 kept out of 3, so "ab" is inserted.
            return kept.length() == end - start ? null : kept;
        }
    };


    private void setupViews(View view) {
        // Assumes the application object is an App instance; any other type throws
        // ClassCastException here.
        app = (App) getActivity().getApplicationContext();
        proceedButton = (Button) view.findViewById(R.id.btnProceed);
        currencyText = (TextView) view.findViewById(R.id.txtcurrency);
        amountField = (EditText) view.findViewById(R.id.txtAmt);
        noteField = (EditText) view.findViewById(R.id.txtNote);
        mobileNoField = (EditText) view.findViewById(R.id.txtMono);
        labelText = (TextView) view.findViewById(R.id.txtLabel);
        accountNoField = (EditText) view.findViewById(R.id.txtAcctNo);
        ifscField = (EditText) view.findViewById(R.id.txtIfsc);
        senderName = (EditText) view.findViewById(R.id.txtSendName);
        receiverName = (EditText) view.findViewById(R.id.txtRecName);

        confirmAccountNo = (EditText) view.findViewById(R.id.txtConfAcctNo);

        optionGroup = (RadioGroup) view.findViewById(R.id.mOption);
        cashGivenLayout = (LinearLayout) view.findViewById(R.id.cash_given_layout);
        tipAmountLayout = (LinearLayout) view.findViewById(R.id.tip_amount_layout);
        noteLayout = (LinearLayout) view.findViewById(R.id.note_layout);

        // Must be set before Proceed can reach submitTransaction, which reads this static context.
        context = getActivity();
        noteField.setFilters(new InputFilter[]{charFilter});
        merchantAddress = SessionPrefs.getString(getActivity(), "address1") + " " +
                SessionPrefs.getString(getActivity(), "merchantlocation") + " " +
                SessionPrefs.getString(getActivity(), "address2");

        amountField.addTextChangedListener(new AmountTextWatcher(amountField, ""));
        // The filters run in array order, so text is upper-cased and then capped at 11 characters,
        // which is the exact length the Proceed check at the IFSC step requires.
        ifscField.setFilters(new InputFilter[]{
                new InputFilter.AllCaps(),
                new InputFilter.LengthFilter(11)
        });

        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks form one else-if chain, so only the first failing field gets focus
                // and an error, and later fields are not checked on that tap.
                String errorMsg = "";
                EditText focusView = null;

                // The name is trimmed first, so a name of spaces only fails; the mobile number is
                // not trimmed, so "98765" fails (5 < 10) while ten characters of any kind pass.
                if (senderName.getText().toString().trim().equalsIgnoreCase("")) {
                    senderName.requestFocus();
                    focusView = senderName;
                    errorMsg = "Please Enter Valid Sender Name";
                } else if (mobileNoField.getText().toString().length() < 10) {
                    mobileNoField.requestFocus();
                    focusView = mobileNoField;
                    errorMsg = "Please Enter Valid Sender Mobile No";
                } else if (receiverName.getText().toString().length() < 1) {
                    receiverName.requestFocus();
                    focusView = receiverName;
                    errorMsg = "Please Enter Valid Receiver Name";
                } else if (accountNoField.getText().toString().length() < 1) {
                    accountNoField.requestFocus();
                    focusView = accountNoField;
                    errorMsg = "Please Enter Valid Receiver Account No";
                } else if (!confirmAccountNo.getText().toString().equalsIgnoreCase(accountNoField.getText().toString())) {
                    confirmAccountNo.requestFocus();
                    focusView = confirmAccountNo;
                    errorMsg = "Account no and confirm account no should be same";
                } else if (ifscField.getText().toString().length() != 11) {
                    ifscField.requestFocus();
                    focusView = ifscField;
                    errorMsg = "Please Enter Valid Receiver Ifsc";
                } else if (amountField.getText().toString().trim().equalsIgnoreCase("") ||
                        Double.parseDouble(amountField.getText().toString()) < 1 ||
                        amountField.getText().toString().length() == 0 ||
                        Double.parseDouble(amountField.getText().toString()) >= 1E7) {
                    amountField.requestFocus();
                    focusView = amountField;
                    errorMsg = "Please Enter Valid Amount";
                } else {
                    // Returning here skips the setError call below, which is meant only for the
                    // failing branches.
                    submitTransaction();
                    return;

                }
                // focusView is never null here, because each failing branch above assigns it.
                focusView.setError(errorMsg);


            }
        });

        optionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other checked id leaves transferType at its previous value.
                switch (checkedId) {
                    case R.id.radioButton1:
                        transferType = "IMPS";
                        break;
                    case R.id.radioButton2:
                        transferType = "NEFT";
                        break;
                    case R.id.radioButton3:
                        transferType = "RTGS";
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onComplete() {
    }


    /**
     * The request carries the session identity fields, the amount, mobile number, note and IFSC.
     * The names, account number and transferType travel only in the Bundle for the confirm screen.
     */
    public void submitTransaction() {
        ServerRequest request = new ServerRequest();
        request.setRequestcode("dmtValidate");
        // String concatenation turns a null session value into the text "null" instead of
        // throwing.
        request.setImei("" + SessionPrefs.getString(context.getApplicationContext(), "imei"));
        request.setImsi("" + SessionPrefs.getString(context.getApplicationContext(), "imsi"));
        request.setUsername("" + SessionPrefs.getString(context.getApplicationContext(), "username"));
        request.setMid("" + SessionPrefs.getString(context.getApplicationContext(), "mid"));
        request.setAmt("" + amountField.getText().toString().trim());
        request.setMobileno("" + mobileNoField.getText().toString());
        request.setRemark("" + noteField.getText().toString().trim());
        request.setBenIfsc("" + ifscField.getText().toString().trim().toUpperCase());

        // ApiClient is given the listener and a LoadingDialog, and each callback receives that
        // dialog back and dismisses it first.
        ApiClient.getInstance().sendRequest(request, new ResponseListener() {
                    @Override
                    public void onResponseFailure(Throwable throwable, LoadingDialog loading) {
                        loading.dismiss();
                        // Every failure cause is shown to the user as a connection problem.
                        new MessageDialog(getActivity(), "Fail", "Check Internet Connection", "").show();
                    }

                    @Override
                    public void onResponseSuccess(Response<ApiResponse> response, LoadingDialog loading) {
                        loading.dismiss();
                        if (response.body() != null) {
                            Log.d("DEVTAG", "RESP : " + new Gson().toJson(response.body()));
                            Bundle bundle = new Bundle();
                            // A true status opens the confirm screen. Otherwise the server's
                            // message is shown, and a null body gets a generic "No Response"
                            // dialog.
                            if (response.body().getStatus()) {

                                android.support.v4.app.Fragment fragment = new DmtConfirmFragment();
                                bundle = new Bundle();
                                bundle.putString("sender", "" + senderName.getText().toString());
                                bundle.putString("receiver", "" + receiverName.getText().toString());
                                // Amount, charges, tax, total and bank name come from the server
                                // response rather than from the form.
                                bundle.putString("amount", "" + response.body().getAmt());
                                bundle.putString("charges", "" + response.body().getServicecharge());
                                bundle.putString("gst", "" + response.body().getGovtax());
                                bundle.putString("total", "" + response.body().getTotal());
                                bundle.putString("mono", "" + mobileNoField.getText().toString());
                                bundle.putString("benacctno", "" + accountNoField.getText().toString());
                                bundle.putString("benifsc", "" + ifscField.getText().toString().toUpperCase());
                                bundle.putString("note", "" + noteField.getText().toString());
                                bundle.putString("bankname", "" + response.body().getName());
                                bundle.putString("type", "" + transferType);
                                fragment.setArguments(bundle);
                                // The new fragment is added to the shared AppState.paymentTabFragments
                                // before the transaction is committed.
                                AppState.paymentTabFragments.add(fragment);
                                // add is used instead of replace, so this fragment stays
                                // underneath the confirm screen in fragment_mainLayout.
                                getFragmentManager().beginTransaction().add(R.id.fragment_mainLayout, fragment).commit();
                            } else {
                                new MessageDialog(getActivity(), "Fail...", "" + response.body().getMsg(), "").show();
                            }
                        } else {
                            new MessageDialog(getActivity(), "Fail...", "No Response from server", "").show();
                        }
                    }
                }, new LoadingDialog(getContext(),
                        "Transaction Validation", "Validating your transaction", "")
        );
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_dmt_getdetails, container, false);

        setupViews(view);
        return view;
    }


}
