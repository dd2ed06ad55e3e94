/*
 * Shows the result of a transfer as a receipt built from the fragment's arguments and session
 * values, and lets the user start a new payment, print the receipt, or send it to a mobile number,
 * an email address or both. onCreateView calls setupViews, which fills the text views, derives
 * APPROVED or DECLINED from the response code, wires the buttons and builds printData once. The
 * send button opens a dialog that decides receiptMode and receiptTo, and then sendReceiptRequest
 * posts them to the server. The printer is obtained when print is tapped and disconnected in
 * onPause.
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

import sil.com.demoyoucloud.utils.state.AppState;
import com.sil.ibizzmpos.R;

import java.text.DecimalFormat;

import retrofit2.Response;

import sil.com.demoyoucloud.App;
import sil.com.demoyoucloud.custom_views.LoadingDialog;
import sil.com.demoyoucloud.custom_views.MessageDialog;
import sil.com.demoyoucloud.network.ApiClient;
import sil.com.demoyoucloud.network.ApiResponse;
import sil.com.demoyoucloud.network.ResponseListener;
import sil.com.demoyoucloud.network.ServerRequest;
import com.solrinor.utils.AmountTextWatcher;
import com.solrinor.utils.ReceiptBuilder;
import sil.com.demoyoucloud.utils.session.SessionPrefs;
import sil.com.demoyoucloud.utils.printer.PrinterManager;
import sil.com.demoyoucloud.utils.ui_utils.CommonUtils;

public class DmtReceiptFragment extends BaseFragment {
    LinearLayout mainLayout;
    View rootView;
    ScrollView scrollView;
    /**
     * The dialog sets receiptMode to "MONO", "MAIL" or "ALL" and receiptTo to the matching
     * destination, and both are sent in the request's op and receiptTo fields.
     */
    String receiptTo = "", receiptMode = "MONO";
    String receiptData = "", printData = "";
    /**
     * Set true when a MAIL or MONO entry fails validation, and false when a request is sent or the
     * dialog is cancelled.
     */
    boolean sendPending = true;
    /**
     * These start empty, but setupViews replaces them with argument values, which are null for any
     * key the Bundle lacks.
     */
    String amount = "", charges = "", gst="", total = "", mono = "", benAccountNo = "", beneficiaryIfsc="";
    String note = "", from = "", respCode = "", msg = "", batch = "", invoice = "";
    String authId = "", rrn = "", date = "";
    /**
     * Stays null until the first print tap; onPause checks for that before disconnecting.
     */
    PrinterManager printer;
    TextView merchantLocationText, merchantNameText, dateText, timeText, receiptCopyText, saleTypeText;
    TextView cardNoText, saleAmountText, versionText;
    TextView authCodeText, rrnText, totalAmountText, statusText, messageText, midText, tidText, invoiceNoText;
    TextView batchNoText, verifiedText, agreeText, toAccountText, ifscText, monoText;
    Button newPaymentButton, sendButton, printButton;
    LinearLayout paymentLayout, batchInvoiceLayout;

    App app;



    /**
     * Reads arguments and session values into the views, sets the status, registers the button
     * listeners, and builds printData as its last step, using texts set earlier in this method.
     */
    private void setupViews(View v) {
        app = (App) getActivity().getApplicationContext();

        mainLayout = (LinearLayout) v.findViewById(R.id.mainLayout);
        scrollView = (ScrollView) v.findViewById(R.id.scrollView);
        paymentLayout = (LinearLayout) v.findViewById(R.id.lnrPayment);
        batchInvoiceLayout = (LinearLayout) v.findViewById(R.id.batch_invoice_layout);

        invoiceNoText = (TextView) v.findViewById(R.id.txt_invoice_no);
        merchantNameText = (TextView) v.findViewById(R.id.merchant_name);
        merchantLocationText = (TextView) v.findViewById(R.id.merchant_location);
        dateText = (TextView) v.findViewById(R.id.date_txt);
        timeText = (TextView) v.findViewById(R.id.time_txt);
        receiptCopyText = (TextView) v.findViewById(R.id.receipt_copy_txt);
        saleTypeText = (TextView) v.findViewById(R.id.txt_sale_type);
        cardNoText = (TextView) v.findViewById(R.id.txt_card_no);
        saleAmountText = (TextView) v.findViewById(R.id.sale_amt_val);
        totalAmountText = (TextView) v.findViewById(R.id.total_amt_val);
        authCodeText = (TextView) v.findViewById(R.id.auth_code_val);
        rrnText = (TextView) v.findViewById(R.id.rrn_val);
        versionText = (TextView) v.findViewById(R.id.version_no);
        statusText = (TextView) v.findViewById(R.id.status_val);
        messageText = (TextView) v.findViewById(R.id.msg_descr_val);
        midText = (TextView) v.findViewById(R.id.txt_mid);
        tidText = (TextView) v.findViewById(R.id.txt_tid);
        batchNoText = (TextView) v.findViewById(R.id.txt_batch_no);
        verifiedText = (TextView) v.findViewById(R.id.txt_verified_ok);
        agreeText = (TextView) v.findViewById(R.id.txt_agree);
        toAccountText = (TextView) v.findViewById(R.id.txtToAcctno);
        ifscText = (TextView) v.findViewById(R.id.txtIfsc);
        monoText = (TextView) v.findViewById(R.id.txtmono);

        newPaymentButton = (Button) v.findViewById(R.id.btn_new_payment);
        printButton = (Button) v.findViewById(R.id.print_receipt);
        sendButton = (Button) v.findViewById(R.id.send_receipt);


        // Without arguments the fields keep their empty defaults. The amount and total must be
        // numeric strings, because both are parsed further down.
        Bundle bundle = getArguments();
        if (bundle != null) {
            from = bundle.getString("from");
            respCode = bundle.getString("respcode");
            msg = bundle.getString("msg");
            date = bundle.getString("date");
            batch = bundle.getString("batch");
            invoice = bundle.getString("invoice");
            authId = bundle.getString("authid");
            rrn = bundle.getString("rrn");
            amount = bundle.getString("amount");
            charges = bundle.getString("charges");
            gst = bundle.getString("gst");
            total = bundle.getString("total");
            mono = bundle.getString("mono");
            benAccountNo = bundle.getString("benacctno");
            beneficiaryIfsc = bundle.getString("benifsc");
            note = bundle.getString("note");


        }

        versionText.setText(app.versionName);
        Log.d("Details", " AMT : " + amount + " DT : " + date + " flag : " + from);

        // A "-" is shown whenever CommonUtils.isNullOrEmpty reports the invoice or batch as
        // missing.
        invoiceNoText.setText("Invoice No:" + (CommonUtils.isNullOrEmpty(invoice) ? "-" : invoice));
        batchNoText.setText("Batch No:" + (CommonUtils.isNullOrEmpty(batch) ? "-" : batch));

        // Any exception from these session reads is printed, and setup continues with those texts
        // left as they were.
        try {
            merchantNameText.setText(SessionPrefs.getString(getActivity().getApplicationContext(), "merchantname"));
            midText.setText("MID:" + SessionPrefs.getString(getActivity().getApplicationContext(), "mid"));
            tidText.setText("TID:" + SessionPrefs.getString(getActivity().getApplicationContext(), "tid"));
            merchantLocationText.setText(SessionPrefs.getString(getActivity().getApplicationContext(), "address1") + "\n" +
                    SessionPrefs.getString(getActivity().getApplicationContext(), "address2"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!CommonUtils.isNullOrEmpty(date)) {
            try {
                // The date is split on single spaces: "D T" shows date D and time T, and "D | T"
                // has "|" as its second token, so the time is taken from the third token. A value
                // with one token throws, the exception is caught, and both texts keep their layout
                // contents.
                String[] splitDate = date.split(" ");


                String dateString = splitDate[0];
                String timeString = splitDate[1];
                // A "|" separator shifts the time to the third token
                if (timeString.contains("|")) {
                    timeString = splitDate[2];
                }
                dateText.setText("Date:" + dateString);
                timeText.setText("Time:" + timeString);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            dateText.setText("Date:");
            timeText.setText("Time:");
        }
        monoText.setText(mono);
        toAccountText.setText(benAccountNo);
        ifscText.setText(beneficiaryIfsc);
        authCodeText.setText("AUTHCODE:" + (CommonUtils.isNullOrEmpty(authId) ? "-" : authId));
        rrnText.setText("RRN:" + (CommonUtils.isNullOrEmpty(rrn) ? "-" : rrn));

        // The "0.00" pattern gives exactly two decimals with no grouping, so "1234.5" becomes
        // "1234.50" and "150" becomes "150.00".
        DecimalFormat df = new DecimalFormat("0.00");
        String amt = df.format(Double.parseDouble(amount));
        saleAmountText.setText("INR " + amt);

        String totalAmount = df.format(Double.parseDouble(total));
        totalAmountText.setText("INR " + totalAmount);

        messageText.setText(msg);

        // Only "00" or "000" count as approved; any other code, including "0", is shown as
        // DECLINED.
        if (respCode.equalsIgnoreCase("00") || respCode.equalsIgnoreCase("000")) {
            statusText.setText("APPROVED");
        } else {
            statusText.setText("DECLINED");
        }
        messageText.setText(msg);
        setClickListeners();
        // Built once from the texts shown at this point, with date and time passed as "Date:x
        // Time:y" and the formatted total. Later changes to the views do not reach printData.
        printData = ReceiptBuilder.buildTransferReceipt(getActivity(), saleTypeText.getText().toString(),
                respCode, msg,
                dateText.getText().toString() + " " + timeText.getText().toString(),
                rrn, totalAmount, authId, batch, invoice,
                benAccountNo, beneficiaryIfsc, mono);


    }


    /**
     * Must run after the views are bound, since it sets listeners on the three buttons.
     */
    private void setClickListeners() {
        newPaymentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new payment is started by handing the back press to the activity.
                getActivity().onBackPressed();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RRNs shorter than 7 characters are refused: "12345" shows the toast, and
                // "1234567" opens the dialog.
                if (rrn.length() < 7) {
                    Toast.makeText(getActivity(), "Receipt Not Available for wrong RRN", Toast.LENGTH_LONG).show();
                } else showSendReceiptDialog();
            }
        });

        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap obtains the printer through PrinterManager and prints the printData
                // string prepared in setupViews.
                printer = new PrinterManager(getActivity()).getSelf();
                printer.print(printData);
            }
        });

    }

    /**
     * Opens a dialog without a title that cannot be dismissed by tapping outside, where the user
     * gives a mobile number, an email address or both.
     */
    public void showSendReceiptDialog() {
        Log.d("Button", "Send Click");

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.sendreceipt);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(false);

        final EditText monoText = (EditText) dialog.findViewById(R.id.txtMono);
        final EditText mail = (EditText) dialog.findViewById(R.id.txtMail);

        TextInputLayout layoutMono = (TextInputLayout) dialog.findViewById(R.id.lay_mono);
        TextInputLayout layoutMail = (TextInputLayout) dialog.findViewById(R.id.lay_mail);

        Button submitButton = (Button) dialog.findViewById(R.id.btn_submit);
        Button cancelButton = (Button) dialog.findViewById(R.id.btn_cancel);


        monoText.addTextChangedListener(new AmountTextWatcher(monoText, "flag"));
        mail.addTextChangedListener(new AmountTextWatcher(mail, "flag"));

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three cases: with both fields filled, both are checked and mode becomes ALL;
                // with the mobile field exactly empty, mode becomes MAIL, or an error is shown if
                // both are empty; otherwise mode becomes MONO. A mobile field holding only spaces
                // fails the first test (trimmed) but is not exactly empty, so it reaches MONO and
                // fails the length check.
                if (!monoText.getText().toString().trim().equals("") && !mail.getText().toString().trim().equals("")) {
                    if (monoText.getText().toString().trim().length() < 5) {
                        monoText.setError("Please enter valid mobile no");
                        monoText.requestFocus();
                    } else if (!app.isValidEmail(mail.getText().toString())) {
                        mail.setError("Please enter valid Email id");
                        mail.requestFocus();
                    } else {
                        receiptMode = "ALL";
                        dialog.cancel();
                        sendPending = false;
                        receiptTo = monoText.getText().toString().trim() + "##" + mail.getText().toString().trim();
                        receiptData = "##" + AppState.getReceiptText();
                        sendReceiptRequest();
                    }
                } else if (monoText.getText().toString().equals("")) {
                    if (mail.getText().toString().equals("")) {
                        new MessageDialog(getActivity(), "Fail", "Please enter atleast 1 field to send receipt.", "").show();
                    } else {
                        receiptMode = "MAIL";
                        if (!app.isValidEmail(mail.getText().toString())) {
                            sendPending = true;
                            mail.setError("Please enter valid Email id");
                            mail.requestFocus();
                        } else {
                            dialog.cancel();
                            sendPending = false;
                            receiptTo = mail.getText().toString().trim();
                            receiptData = "##" + AppState.getReceiptText();
                            sendReceiptRequest();
                        }
                    }
                } else {
                    receiptMode = "MONO";
                    // MONO rejects numbers shorter than 5 characters after trimming, and numbers
                    // starting with "00", so "0091234" is refused.
                    if (monoText.getText().toString().trim().length() < 5 || monoText.getText().toString().startsWith("00")) {
                        sendPending = true;
                        monoText.setError("Please enter valid Mobile no");
                        monoText.requestFocus();
                    } else {
                        dialog.cancel();
                        sendPending = false;
                        receiptTo = monoText.getText().toString().trim();
                        receiptData = "##" + AppState.getReceiptText();
                        sendReceiptRequest();
                    }

                }

            }

        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling clears the pending flag and closes the dialog without sending
                // anything.
                sendPending = false;
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void sendReceiptRequest() {
        // receiptData is set here to "M04" plus the session tid plus the RRN, and this value is
        // what goes out as the request's receipt field.
        receiptData = "M04" + SessionPrefs.getString(getActivity().getApplicationContext(), "tid") + rrn;

        ServerRequest request = new ServerRequest();
        request.setRequestcode("sendReceipt");
        request.setMerchantId(SessionPrefs.getString(getActivity().getApplicationContext(), "merchantname"));
        request.setAmt(amount);
        // The RRN is sent with a "DMT_" prefix.
        request.setRrn("DMT_" + rrn);
        request.setUsername("" + SessionPrefs.getString(getActivity().getApplicationContext(), "username"));
        request.setReceiptTo("" + receiptTo);
        request.setReceipt("" + receiptData);
        request.setOp("" + receiptMode);
        request.setImei(SessionPrefs.getString(getActivity(), "imei"));
        request.setImsi(SessionPrefs.getString(getActivity(), "imsi"));

        // Both callbacks cancel the loading dialog first. A failure, and a success with a null
        // body, show the same server error string.
        ApiClient.getInstance().sendRequest(request, new ResponseListener() {
                    @Override
                    public void onResponseFailure(Throwable throwable, LoadingDialog loading) {
                        loading.cancel();
                        new MessageDialog(getActivity(), "Fail", getActivity().getResources().getString(R.string.server_error), "").show();
                    }

                    @Override
                    public void onResponseSuccess(Response<ApiResponse> response, LoadingDialog loading) {
                        loading.cancel();
                        if (response.body() != null) {
                            Log.d("Status Msg", "" + response.body().getMsg());
                            if (response.body().getStatus()) {

                                // On a true status the server's message is shown through a
                                // LoadingDialog titled "Send Receipt".
                                LoadingDialog loadingDialog = new LoadingDialog(getActivity(), "Send Receipt", "", response.body().getMsg());
                                loadingDialog.show();
                            } else {
                                new MessageDialog(getActivity(), "Fail", response.body().getMsg(), "").show();
                            }
                        } else {
                            new MessageDialog(getActivity(), "Fail", getActivity().getResources().getString(R.string.server_error), "").show();
                        }
                    }
                }, new LoadingDialog(getActivity(), "Sending Receipt", "Loading please Wait...", "")
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the view itself.
        rootView = inflater.inflate(R.layout.fragment_dmt_receipt, container, false);

        setupViews(rootView);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Exceptions from disconnect are printed so that pausing still completes; the printer
        // field keeps its reference.
        try {
            if (printer != null) {
                printer.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
