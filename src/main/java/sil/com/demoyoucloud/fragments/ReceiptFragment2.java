/*
 * Shows the receipt for a recharge or bill payment and lets the user send it by mobile number,
 * email or both. onCreateView inflates the layout and calls bindViews. bindViews fills every view
 * from the fragment arguments and session preferences, then calls setClickListeners. The send
 * button opens showSendReceiptDialog, which checks the input and sets receiptTo, sendMode and
 * sendPending before it calls sendReceipt. sendReceipt reads those fields, together with rrn from
 * the arguments, to build a ServerRequest for ApiClient. Because of this shared state, the dialog
 * must assign receiptTo and sendMode before sendReceipt runs.
 */
package sil.com.demoyoucloud.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;

import retrofit2.Response;

import sil.com.demoyoucloud.utils.state.AppState;
import com.sil.ibizzmpos.R;
import sil.com.demoyoucloud.App;
import sil.com.demoyoucloud.custom_views.LoadingDialog;
import sil.com.demoyoucloud.custom_views.MessageDialog;
import sil.com.demoyoucloud.network.ApiClient;
import sil.com.demoyoucloud.network.ApiResponse;
import sil.com.demoyoucloud.network.ResponseListener;
import sil.com.demoyoucloud.network.ServerRequest;
import com.solrinor.utils.AmountTextWatcher;
import sil.com.demoyoucloud.utils.session.SessionPrefs;
import sil.com.demoyoucloud.utils.ui_utils.CommonUtils;

public class ReceiptFragment2 extends BaseFragment {
    View rootView;
    App app;
    /**
     * receiptTo holds the mobile number, the email, or both joined by "##". sendMode is one of
     * MONO, MAIL or ALL and is sent as the request op.
     */
    String receiptTo = "",sendMode = "MONO";
    /**
     * The dialog sets this to "##" plus AppState.getReceiptText(), but sendReceipt replaces it
     * with "M05" + tid + rrn before building the request.
     */
    String receipt = "";
    /**
     * Set to true when a dialog field fails validation, and set to false when a send starts or the
     * dialog is cancelled.
     */
    boolean sendPending = true;
    ScrollView scrollView;
    TextView merchantNameText, merchantLocationText, dateText, timeText,
            saleTypeText, cardNoText, amountText,
            authCodeText, rrnText, versionText, statusText, messageText, midText,
            tidText, invoiceNoText, batchNoText,
            receiptCopyText, verifiedText, agreeText, operatorText;
    LinearLayout paymentLayout,batchInvoiceLayout, mainLayout, amountLayout, emvLayout;
    Button sendButton, printButton, newPaymentButton;
    String opName = "",responseCode = "";
    String source = "";
    String amount = "";
    String date = "";
    String authId = "";
    String message = "";
    String invoiceNo = "";
    /**
     * Filled from the fragment arguments in bindViews. rrn is later needed by the send button
     * check and by sendReceipt.
     */
    String rrn = "", payType = "", status = "", operation = "", mobileNo = "", batchNo = "", transType = "" ;
    String txnType = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(
                R.layout.fragment_recharge_receipts, container, false);
        bindViews(rootView);
        return rootView;
    }

    /**
     * Runs once per view creation. It finds each view, copies the argument strings into fields,
     * formats the date, amount and status for display, and finally installs the button listeners.
     */
    private void bindViews(View rootView) {
        app = (App) getActivity().getApplicationContext();
        mainLayout = (LinearLayout) rootView.findViewById(R.id.mainLayout);
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
        paymentLayout = (LinearLayout) rootView.findViewById(R.id.lnrPayment);
        amountLayout = (LinearLayout) rootView.findViewById(R.id.lay_amt);
        emvLayout = (LinearLayout) rootView.findViewById(R.id.lay_emv);
        batchInvoiceLayout = (LinearLayout) rootView.findViewById(R.id.batch_invoice_layout);

        invoiceNoText = (TextView) rootView.findViewById(R.id.txt_invoice_no);
        merchantNameText = (TextView) rootView.findViewById(R.id.merchant_name);
        merchantLocationText = (TextView) rootView.findViewById(R.id.merchant_location);
        dateText = (TextView) rootView.findViewById(R.id.date_txt);
        timeText = (TextView) rootView.findViewById(R.id.time_txt);
        receiptCopyText = (TextView) rootView.findViewById(R.id.receipt_copy_txt);
        saleTypeText = (TextView) rootView.findViewById(R.id.txt_sale_type);
        cardNoText = (TextView) rootView.findViewById(R.id.txt_card_no);
        amountText = (TextView) rootView.findViewById(R.id.txt_amt);
        authCodeText = (TextView) rootView.findViewById(R.id.auth_code_val);
        rrnText = (TextView) rootView.findViewById(R.id.rrn_val);
        versionText = (TextView) rootView.findViewById(R.id.version_no);
        statusText = (TextView) rootView.findViewById(R.id.status_val);
        messageText = (TextView) rootView.findViewById(R.id.msg_descr_val);
        midText = (TextView) rootView.findViewById(R.id.txt_mid);
        tidText = (TextView) rootView.findViewById(R.id.txt_tid);
        batchNoText = (TextView) rootView.findViewById(R.id.txt_batch_no);
        verifiedText = (TextView) rootView.findViewById(R.id.txt_verified_ok);
        agreeText = (TextView) rootView.findViewById(R.id.txt_agree);
        operatorText = (TextView) rootView.findViewById(R.id.txt_operator);
        newPaymentButton = (Button) rootView.findViewById(R.id.btn_new_payment);

        printButton = (Button) rootView.findViewById(R.id.print_receipt);
        sendButton = (Button) rootView.findViewById(R.id.send_receipt);
        // The amount row stays hidden while the other fields are filled and is shown again just
        // before the formatted amount is set.
        amountLayout.setVisibility(View.GONE);
        // Each key maps to one field. A missing key leaves that field null, because getString
        // returns null for an absent key.
        Bundle bundle = this.getArguments();
        Log.d("RCPT_LOG", "BUNDLE : " + bundle);
        if(bundle != null){
            Log.d("RCPT_LOG", "BUNDLE : " + bundle.toString());
            operation = bundle.getString("op");
            amount = bundle.getString("amt");
            date = bundle.getString("date");
            authId = bundle.getString("auth_id");
            message = bundle.getString("msg_desr");
            rrn = bundle.getString("rrn");
            payType = bundle.getString("paytype");
            source = bundle.getString("from");
            status = bundle.getString("flag");
            mobileNo = bundle.getString("mobileno");

            invoiceNo = bundle.getString("invoice_no");
            // getArguments() returns the same Bundle as bundle, so these keys come from the same
            // arguments.
            batchNo = getArguments().getString("batch_no");
            responseCode = getArguments().getString("respcode");
            transType = getArguments().getString("trans_type");
            opName = getArguments().getString("opname");


        }
        operatorText.setText(""+opName);
        saleTypeText.setText("Recharge & Bill Payment");
        versionText.setText("Version : " + app.versionName);
        Log.d("Details", " AMT : " + amount + " DT : " + date + " flag : " + source);
        // A null or empty invoice number is shown as "-", so the label never ends blank. The batch
        // number below is handled the same way.
        String invno = CommonUtils.isNullOrEmpty(invoiceNo) ? "-" : invoiceNo;
        invoiceNoText.setText("Invoice No:" + invno);
        String batno = CommonUtils.isNullOrEmpty(batchNo) ? "-" : batchNo;
        batchNoText.setText("Batch No:" + batno);
        // Merchant name, MID, TID and address come from SessionPrefs rather than the arguments.
        // Any exception is only printed, and a view not yet set keeps its layout text.
        try{
            merchantNameText.setText(SessionPrefs.getString(getActivity().getApplicationContext(),
                    "merchantname"));
            midText.setText("MID:" + SessionPrefs.getString(getActivity().getApplicationContext(),
                    "mid"));
            tidText.setText("TID:" + SessionPrefs.getString(getActivity().getApplicationContext(),
                    "tid"));
            merchantLocationText.setText(SessionPrefs.getString(getActivity().getApplicationContext(),
                    "address1") + "\n" +
                    SessionPrefs.getString(getActivity().getApplicationContext(),
                            "address2"));
        }catch (Exception e){
            e.printStackTrace();
        }
        // The date string is split on spaces: "A B" gives date A and time B. If the second token
        // holds "|", as in "A | B", the third token is the time. Fewer than two tokens throws
        // inside the try, so both labels keep their layout text.
        if(!CommonUtils.isNullOrEmpty(date)) {
            try{
                String[] datetime = date.split(" ");
                String datepart = datetime[0];
                String timepart = datetime[1];
                if(timepart.contains("|"))timepart = datetime[2];
                dateText.setText("Date:"+datepart);
                timeText.setText("Time:"+timepart);
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            dateText.setText("Date:");
            timeText.setText("Time:");
        }

        authCodeText.setText("AUTHCODE:"+ (CommonUtils.isNullOrEmpty(authId) ? "-" : authId));
        rrnText.setText("RRN:"+ (CommonUtils.isNullOrEmpty(rrn) ? "-" : rrn));

        // The "0.00" pattern always keeps two decimals: "150" becomes "150.00" and "99.5" becomes
        // "99.50". The amount field is then replaced with this formatted string.
        DecimalFormat df = new DecimalFormat("0.00");
        amountLayout.setVisibility(View.VISIBLE);
        String formattedAmount = df.format(Double.parseDouble(amount));
        amountText.setText("INR " + formattedAmount);
        amount = formattedAmount;
        cardNoText.setText("" + mobileNo);
        // Only "success", "0" or "00", ignoring case, count as approved. Any other flag value
        // shows DECLINED.
        if (status.equalsIgnoreCase("success") ||
                status.equalsIgnoreCase("0") ||
                status.equalsIgnoreCase("00")) {
            statusText.setText("APPROVED");
        } else {
            statusText.setText("DECLINED");
        }
        messageText.setText("" + message);

        setClickListeners();
    }

    /**
     * Installs handlers for the three receipt buttons. It is called at the end of bindViews, once
     * all buttons are bound.
     */
    private void setClickListeners() {
        newPaymentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting a new payment just hands control to the activity's back handling, which
                // leaves this receipt screen.
                getActivity().onBackPressed();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A send is refused when the RRN has fewer than seven characters. For example,
                // "123456" shows the toast and no dialog opens.
                if(rrn.length()<7){
                    Toast.makeText(getActivity(),"Receipt Not Available for wrong RRN",Toast.LENGTH_LONG).show();
                }else
                    showSendReceiptDialog();
            }
        });

        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The print action only shows a toast and sends nothing.
                Toast.makeText(getActivity(),"Not Available",Toast.LENGTH_LONG).show();

            }
        });
    }

    /**
     * Builds a title-less dialog with a transparent background for the mobile and email inputs.
     * Submit validates them and decides the send mode. Cancel closes the dialog without sending.
     */
    public void showSendReceiptDialog() {
        Log.d("Button","Send Click");
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.sendreceipt);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Touches outside the dialog do not close it, so it closes only through Cancel or a valid
        // submit.
        dialog.setCanceledOnTouchOutside(false);
        final EditText monoEdtTxt = (EditText) dialog.findViewById(R.id.txtMono);
        final EditText emailEdtTxt = (EditText) dialog.findViewById(R.id.txtMail);
        TextInputLayout monoTil = (TextInputLayout) dialog.findViewById(R.id.lay_mono);
        TextInputLayout emailTil = (TextInputLayout) dialog.findViewById(R.id.lay_mail);
        Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
        Button btnSubmit = (Button) dialog.findViewById(R.id.btn_submit);

        monoEdtTxt.addTextChangedListener(new AmountTextWatcher(monoEdtTxt,"flag"));
        emailEdtTxt.addTextChangedListener(new AmountTextWatcher(emailEdtTxt,"flag"));

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If at least one field is blank after trimming, a single channel is used. If both
                // are filled, the ALL path checks both fields.
                if(monoEdtTxt.getText().toString().trim().equals("") ||
                        emailEdtTxt.getText().toString().trim().equals("")){
                    // An empty mobile field means email-only, provided an email was typed. If both
                    // are empty, a failure dialog asks for at least one field.
                    if(monoEdtTxt.getText().toString().equals("")){
                        if(!emailEdtTxt.getText().toString().equals("")){
                            sendMode = "MAIL";
                            // An invalid email keeps the dialog open and puts the error on the
                            // email field. A valid one closes the dialog and starts the send.
                            if(!app.isValidEmail(emailEdtTxt.getText().toString())) {
                                sendPending = true;
                                emailEdtTxt.setError("Please enter valid Email id");
                                emailEdtTxt.requestFocus();
                            }else{
                                dialog.cancel();
                                sendPending = false;
                                receiptTo = emailEdtTxt.getText().toString().trim();
                                receipt = "##" + AppState.getReceiptText();
                                sendReceipt();
                            }

                        }else{
                            new MessageDialog(getActivity(), "Fail",
                                    "Please enter atleast 1 field to send receipt.", "").show();
                        }
                    }else {
                        sendMode = "MONO";
                        // A mobile entry is rejected if its trimmed length is under five or it
                        // starts with "00". For example, "1234" and "00123" both fail.
                        if (monoEdtTxt.getText().toString().trim().length() < 5 ||
                                monoEdtTxt.getText().toString().startsWith("00")) {
                            sendPending = true;
                            monoEdtTxt.setError("Please enter valid Mobile no");
                            monoEdtTxt.requestFocus();
                        } else {
                            // The dialog is closed before the request starts, so the loading
                            // dialog from sendReceipt is the only one visible.
                            dialog.cancel();
                            sendPending = false;
                            receiptTo = monoEdtTxt.getText().toString().trim();
                            receipt = "##" + AppState.getReceiptText();
                            sendReceipt();
                        }
                    }

                }else{
                    // With both fields filled, the mobile length is checked first, then the email.
                    // Only the first failing field gets an error, and nothing is sent until both
                    // pass.
                    if(monoEdtTxt.getText().toString().trim().length()<5){
                        monoEdtTxt.setError("Please enter valid mobile no");
                        monoEdtTxt.requestFocus();
                    }else if(!app.isValidEmail(emailEdtTxt.getText().toString())) {
                        emailEdtTxt.setError("Please enter valid Email id");
                        emailEdtTxt.requestFocus();
                    }else{
                        sendMode = "ALL";
                        dialog.cancel();
                        sendPending = false;
                        receiptTo = monoEdtTxt.getText().toString().trim()+"##"+emailEdtTxt.getText().toString().trim();
                        receipt = "##" + AppState.getReceiptText();
                        sendReceipt();
                    }
                }

            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendPending = false;
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Sends one sendReceipt request through the ApiClient singleton. The request uses the current
     * rrn, receiptTo and sendMode fields plus session values for the merchant, username, IMEI and
     * IMSI. The loading dialog passed last is handed back to the listener, which cancels it.
     */
    public void sendReceipt() {
        String type = "M05";
        // The receipt key is "M05" + session tid + rrn. For example, tid "T1" with rrn "1234567"
        // gives "M05T11234567".
        receipt = type + SessionPrefs.getString(getActivity().getApplicationContext(), "tid") + rrn;
        ServerRequest request = new ServerRequest();
        request.setRequestcode("sendReceipt");
        request.setMerchantId(SessionPrefs.getString(getActivity().getApplicationContext(), "merchantname"));
        // The amount is sent as "0" because this request only asks for the receipt to be
        // delivered.
        request.setAmt("0");
        request.setRrn("" + rrn);
        request.setUsername("" + SessionPrefs.getString(getActivity().getApplicationContext(), "username"));
        request.setReceiptTo("" + receiptTo);
        request.setReceipt("" + receipt);
        request.setOp("" + sendMode);
        request.setImei(SessionPrefs.getString(getActivity(), "imei"));
        request.setImsi(SessionPrefs.getString(getActivity(), "imsi"));
        ApiClient.getInstance().sendRequest(request, new ResponseListener() {
            @Override
            public void onResponseSuccess(Response<ApiResponse> response, LoadingDialog loadingDialog) {
                // The loading dialog is cancelled first in every success path, so the result
                // dialog replaces it.
                loadingDialog.cancel();
                // A response without a body is treated like a failure and shows the server_error
                // string.
                if(response.body() != null){
                    Log.d("Status Msg",""+response.body().getMsg());
                    // When the status is true, the server message appears in a LoadingDialog
                    // titled "Send Receipt". When it is false, the same message appears in a
                    // failure MessageDialog.
                    if(response.body().getStatus()){
                        new LoadingDialog(getActivity(), "Send Receipt", "", response.body().getMsg()).show();
                    }else{
                        new MessageDialog(getActivity(), "Fail",
                                response.body().getMsg(), "").show();
                    }

                }else{
                    new MessageDialog(getActivity(), "Fail",
                            getActivity().getResources().getString(R.string.server_error), "").show();
                }
            }

            @Override
            public void onResponseFailure(Throwable t, final LoadingDialog loadingDialog) {
                // On a network failure, the loading dialog is closed and the generic server error string is shown.
                loadingDialog.cancel();
                new MessageDialog(getActivity(), "Fail",
                        getActivity().getResources().getString(R.string.server_error), "").show();
            }
        }, new LoadingDialog(getActivity(), "Sending Receipt", "Loading please Wait...", ""));
    }
}
