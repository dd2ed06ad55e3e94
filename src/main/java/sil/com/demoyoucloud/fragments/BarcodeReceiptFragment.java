/*
 * Shows the result screen for a cash sale and lets the user print or send that receipt.
 * onCreateView calls initViews, which fills the labels from the fragment arguments and
 * SessionPrefs, formats the amount, sets APPROVED or DECLINED, wires the buttons and builds
 * receiptText once. Both print buttons pass that same text to a PrinterManager kept in a field.
 * Both send buttons open one dialog that checks a mobile number and/or email, sets sendMode and
 * receiptRecipient, then calls sendReceiptRequest. The new-payment button leaves the screen and
 * resets the shared AppState, and onPause disconnects any printer still held.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import sil.com.demoyoucloud.utils.session.SessionPrefs;
import com.solrinor.utils.ReceiptBuilder;
import sil.com.demoyoucloud.utils.printer.PrinterManager;
import sil.com.demoyoucloud.utils.ui_utils.CommonUtils;
import sil.com.demoyoucloud.utils.state.AppState;

public class BarcodeReceiptFragment extends android.support.v4.app.Fragment {


    //variable Declaration
    Button newPaymentButton;
    Button printReceiptButton;
    Button sendReceiptButton;
    Button sendHistoryButton;
    Button printHistoryButton;
    LinearLayout paymentLayout;
    LinearLayout historyLayout;
    ImageView mapImage;
    LinearLayout mapLayout;

    /**
     * Holds the printer from the latest print click. It is replaced on each click and disconnected
     * when it is replaced or when onPause runs.
     */
    PrinterManager receiptPrinter;

    View rootView;
    TextView saleTypeText;
    TextView authText;
    TextView amountLabel;
    TextView merchantNameText;
    TextView merchantLocationText;
    TextView dateText;
    TextView timeText;
    TextView midText;
    TextView tidText;
    TextView batchNoText;
    TextView invoiceNoText;
    TextView totalAmountText;
    TextView statusText;
    TextView messageText;
    TextView rrnText;
    TextView custVpaText;
    TextView versionText;
    TextView totalLabel;

    App app;
    String operation = "";
    String amount = "";
    String date = "";
    String batchNo = "";
    String invoiceNo = "";
    String message = "";
    String rrn = "";
    String flag = "";
    String auth = "";
    String customerVpa = "";
    String formattedAmount = "";
    String authId = "";
    String responseCode = "";
    String receiptRecipient = "";
    /**
     * Sent as the request op. The dialog overwrites it with "ALL", "MAIL" or "MONO" before each
     * send.
     */
    String sendMode = "MONO";
    String receiptData = "";
    /**
     * Set false once a send starts or the dialog is cancelled. Set true when a single-field check
     * fails; a failed check in the both-fields branch leaves it unchanged.
     */
    boolean receiptPending = true;
    /**
     * Built once at the end of initViews and reused unchanged by every print click.
     */
    String receiptText = "";

    //Init method
    private void initViews(View rootView) {
        // The cast needs the application object to be App, which supplies versionName here and
        // isValidEmail in the send dialog.
        app = (App) getActivity().getApplicationContext();
        merchantNameText = (TextView) rootView.findViewById(R.id.merchant_name);
        merchantLocationText = (TextView) rootView.findViewById(R.id.merchant_location);
        dateText = (TextView) rootView.findViewById(R.id.date_txt);
        timeText = (TextView) rootView.findViewById(R.id.time_txt);
        midText = (TextView) rootView.findViewById(R.id.txt_mid);
        tidText = (TextView) rootView.findViewById(R.id.txt_tid);
        batchNoText = (TextView) rootView.findViewById(R.id.txt_batch_no);
        invoiceNoText = (TextView) rootView.findViewById(R.id.txt_invoice_no);
        totalAmountText = (TextView) rootView.findViewById(R.id.total_amt_val);
        statusText = (TextView) rootView.findViewById(R.id.status_val);
        messageText = (TextView) rootView.findViewById(R.id.msg_descr_val);
        rrnText = (TextView) rootView.findViewById(R.id.rrn_val);
        authText = (TextView) rootView.findViewById(R.id.txtrrn);
        saleTypeText = (TextView) rootView.findViewById(R.id.txt_sale_type);
        custVpaText = (TextView) rootView.findViewById(R.id.cust_vpa_val);
        totalLabel = (TextView) rootView.findViewById(R.id.textView25);
        amountLabel = (TextView) rootView.findViewById(R.id.cust_vpa);
        versionText = (TextView) rootView.findViewById(R.id.version_no);
        mapImage = (ImageView) rootView.findViewById(R.id.map_image);
        mapLayout = (LinearLayout) rootView.findViewById(R.id.map_layout);
        newPaymentButton = (Button) rootView.findViewById(R.id.btn_new_payment);
        printReceiptButton = (Button) rootView.findViewById(R.id.print_receipt);
        sendReceiptButton = (Button) rootView.findViewById(R.id.send_receipt);
        sendHistoryButton = (Button) rootView.findViewById(R.id.send_receipt_history);
        printHistoryButton = (Button) rootView.findViewById(R.id.print_history);
        paymentLayout = (LinearLayout) rootView.findViewById(R.id.lnrPayment);
        historyLayout = (LinearLayout) rootView.findViewById(R.id.lnrHistory);

        versionText.setText("Version : " + app.versionName);
        mapLayout.setVisibility(View.GONE);
        mapImage.setVisibility(View.GONE);
        batchNoText.setVisibility(View.GONE);
        invoiceNoText.setVisibility(View.GONE);

        // With no bundle, every string field keeps its "" default. When a bundle is present but
        // lacks a key, Bundle.getString returns null for that field instead.
        Bundle bundle = getArguments();
        if (bundle != null) {
            Log.d("Tracer", bundle.toString() + "");
            operation = bundle.getString("op");
            amount = bundle.getString("amt");
            date = bundle.getString("date");
            message = bundle.getString("msg_desr");
            rrn = bundle.getString("rrn");
            flag = bundle.getString("flag");
            authId = bundle.getString("auth_id");

            // Only "respcode" decides the status label set below.
            responseCode = bundle.getString("respcode");
        }

        saleTypeText.setText("Sale By Cash");
        amountLabel.setText("Sale Amount");
        totalLabel.setText("Total");
        paymentLayout.setVisibility(View.VISIBLE);


        if (!CommonUtils.isNullOrEmpty(date)) {
            try {
                String dateOnly = "";
                String timeOnly = "";
                // The value is split on single spaces: "D T" gives time T. "D | T" splits into
                // ["D","|","T"], so the "|" check picks the third part. A value with no space
                // throws an index exception, which is caught, and both labels keep whatever the
                // layout set.
                String[] dateTimeArray = date.split(" ");
                dateOnly = dateTimeArray[0];
                timeOnly = dateTimeArray[1];
                if (timeOnly.contains("|")) {
                    timeOnly = dateTimeArray[2];
                }
                dateText.setText("Date:" + dateOnly);
                timeText.setText("Time:" + timeOnly);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            dateText.setText("Date:");
            timeText.setText("Time:");
        }
        merchantNameText.setText(SessionPrefs.getString(getActivity().getApplicationContext(), "merchantname"));
        midText.setText("MID: " + SessionPrefs.getString(getActivity().getApplicationContext(), "mid"));
        tidText.setText("TID: " + SessionPrefs.getString(getActivity().getApplicationContext(), "tid"));
        // Two session address lines are shown as one label, separated by a newline.
        merchantLocationText.setText("" + SessionPrefs.getString(getActivity().getApplicationContext(), "address1") + "\n" + SessionPrefs.getString(getActivity().getApplicationContext(), "address2"));
        rrnText.setText("RRN:" + rrn);
        authText.setText("Auth:" + authId);
        // "amt" must parse as a number, or this throws and the view is never returned. The result
        // always has two decimals: "150.5" becomes "150.50" and "7" becomes "7.00".
        formattedAmount = new DecimalFormat("0.00").format(Double.parseDouble(amount));
        totalAmountText.setText("INR " + formattedAmount);
        custVpaText.setText("INR " + formattedAmount);
        // Only "00", in any letter case, counts as approved. A null code or any other code,
        // including "0", shows DECLINED.
        if (responseCode != null && responseCode.equalsIgnoreCase("00")) {
            statusText.setText("APPROVED");
        } else {
            statusText.setText("DECLINED");
        }
        messageText.setText(message);
        setClickListeners();
        // The receipt takes its date and time from the labels just set, so it includes the "Date:"
        // and "Time:" prefixes. It uses formattedAmount rather than the raw "amt" argument.
        receiptText = ReceiptBuilder.buildSaleReceipt(getActivity(), "Sale By Cash", responseCode, message, dateText.getText().toString() + " " + timeText.getText().toString(), rrn, formattedAmount, authId);
    }

    //Setting onclick events
    private void setClickListeners() {
        newPaymentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AppState is static shared state. Clearing it right after going back means the
                // next payment starts from empty values, a zero payment mode and a zero total.
                getActivity().onBackPressed();
                clearSessionData();
            }
        });
        sendReceiptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSendReceiptDialog();
            }
        });
        // The history send and print buttons run the same actions as the payment send and print
        // buttons.
        sendHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSendReceiptDialog();
            }
        });

        printReceiptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new PrinterManager is connected on every click and replaces the field; the one
                // it replaces is disconnected first, and onPause disconnects the last one.
                if (receiptPrinter != null)
                    receiptPrinter.disconnect();
                receiptPrinter = new PrinterManager(getActivity()).connect();
                receiptPrinter.print(receiptText);

            }
        });

        printHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (receiptPrinter != null)
                    receiptPrinter.disconnect();
                receiptPrinter = new PrinterManager(getActivity()).connect();
                receiptPrinter.print(receiptText);
            }
        });
    }

    /**
     * Puts every listed AppState value back to "", 0, false or null. The signature, items and the
     * three receipt copies are dropped entirely.
     */
    private void clearSessionData() {
        AppState.setPaymentMode(0);
        AppState.setTid("");
        AppState.setMid("");
        AppState.setMerchantName("");
        AppState.setCustomerVpa("");
        AppState.setMono("");
        AppState.setBatchNo("");
        AppState.setInvoiceNo("");
        AppState.setAuthId("");
        AppState.setSignature(null);
        AppState.setItems(null);
        AppState.sessionTag = "";
        AppState.setAmount("");
        AppState.setRrn("");
        AppState.setDate("");
        AppState.setTime("");
        AppState.setStatus("");
        AppState.setOperation("");
        AppState.setMessage("");
        AppState.setRespCode("");
        AppState.setTotal(0);
        AppState.setCardNo("");
        AppState.setReceiptText("");
        AppState.setCustomerCopy(null);
        AppState.setRetailerCopy(null);
        AppState.setDuplicateCopy(null);
        AppState.setRefNo("");
        AppState.setFormattedAmount("");
        AppState.setTxnCode((short) 0);
        AppState.message = "";
        AppState.mapLoaded = false;
        AppState.receiptSaved = false;
        AppState.printDone = false;
        AppState.cashMode = false;
    }

    //Custom Dialog box for the receipt recipient
    public void showSendReceiptDialog() {
        Log.d("Button", "Send Click");
        final Dialog dialog;
        // A new dialog is built on each click, so typed text does not carry over between opens.
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.sendreceipt);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Tapping outside does not close the dialog. Only a valid submit or the cancel button
        // closes it.
        dialog.setCanceledOnTouchOutside(false);

        final EditText monoEditText = (EditText) dialog.findViewById(R.id.txtMono);
        final EditText mailEditText = (EditText) dialog.findViewById(R.id.txtMail);
        TextInputLayout tilMono = (TextInputLayout) dialog.findViewById(R.id.lay_mono);
        TextInputLayout tilMail = (TextInputLayout) dialog.findViewById(R.id.lay_mail);
        Button submitButton = (Button) dialog.findViewById(R.id.btn_submit);
        Button cancelButton = (Button) dialog.findViewById(R.id.btn_cancel);
        monoEditText.addTextChangedListener(new AmountTextWatcher(monoEditText, "flag"));
        mailEditText.addTextChangedListener(new AmountTextWatcher(mailEditText, "flag"));
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!monoEditText.getText().toString().trim().equals("") && !mailEditText.getText().toString().trim().equals("")) {
                    if (monoEditText.getText().toString().trim().length() < 10){
                        monoEditText.setError("Please enter valid mobile no");
                        monoEditText.requestFocus();
                        return;
                    }

                    if (app.isValidEmail(mailEditText.getText().toString()) == false) {
                        mailEditText.setError("Please enter valid Email id");
                        mailEditText.requestFocus();
                        return;
                    }
                    sendMode = "ALL";
                    dialog.cancel();
                    receiptPending = false;
                    receiptRecipient = monoEditText.getText().toString().trim() + "##" + mailEditText.getText().toString().trim();
                    receiptData = "##" + AppState.getReceiptText();
                    sendReceiptRequest();
                } else if (monoEditText.getText().toString().equals("")) {
                    if (mailEditText.getText().toString().equals("")) {
                        new MessageDialog(getActivity(), "Fail", "Please enter atleast 1 field to send receipt.", "").show();
                    } else {
                        // Email only: the mode is set to "MAIL" even if the address then fails the
                        // check, and in that case the dialog stays open for correction.
                        sendMode = "MAIL";
                        if (app.isValidEmail(mailEditText.getText().toString()) == false) {
                            receiptPending = true;
                            mailEditText.setError("Please enter valid Email id");
                            mailEditText.requestFocus();
                            return;
                        } else {
                            dialog.cancel();
                            receiptPending = false;
                            receiptRecipient = mailEditText.getText().toString().trim();
                            receiptData = "##" + AppState.getReceiptText();
                            sendReceiptRequest();
                        }
                    }
                } else {
                    sendMode = "MONO";
                    // Mobile filled and email empty or blank: the number is rejected when its
                    // trimmed length is under 10 or its raw text starts with "00". For example,
                    // "0012345678" fails even though it has 10 digits.
                    if (monoEditText.getText().toString().trim().length() < 10 || monoEditText.getText().toString().startsWith("00")) {
                        receiptPending = true;
                        monoEditText.setError("Please enter valid Mobile no");
                        monoEditText.requestFocus();
                    } else {

                        dialog.cancel();
                        receiptPending = false;
                        receiptRecipient = monoEditText.getText().toString().trim();
                        receiptData = "##" + AppState.getReceiptText();
                        sendReceiptRequest();
                    }
                }
            }
        });

        // Cancel clears receiptPending and closes the dialog without sending anything.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                receiptPending = false;
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    //send reciept API request
    public void sendReceiptRequest() {
        // The receipt field is rebuilt here from "M02", the session "tid" and rrn, replacing the
        // value the dialog set. This is what the request carries.
        receiptData = "M02" + SessionPrefs.getString(getActivity().getApplicationContext(), "tid") + rrn;

        // The request uses requestcode "sendReceipt". The merchant id is filled from the
        // "merchantname" pref, amt is the raw "amt" argument, and the recipient and op come from
        // the dialog.
        ServerRequest request = new ServerRequest();
        request.setRequestcode("sendReceipt");
        request.setImei(SessionPrefs.getString(getActivity(), "imei"));
        request.setImsi(SessionPrefs.getString(getActivity(), "imsi"));
        request.setMerchantId(SessionPrefs.getString(getActivity().getApplicationContext(), "merchantname"));
        request.setAmt(amount);
        request.setRrn("" + rrn);
        request.setUsername("" + SessionPrefs.getString(getActivity().getApplicationContext(), "username"));
        request.setReceiptTo("" + receiptRecipient);
        request.setReceipt("" + receiptData);
        request.setOp("" + sendMode);

        // ApiClient receives the LoadingDialog passed as the last argument, and every listener
        // branch cancels it before showing the outcome.
        ApiClient.getInstance().sendRequest(request, new ResponseListener() {
            @Override
            public void onResponseFailure(Throwable t, LoadingDialog loadingDialog) {
                loadingDialog.cancel();
                new MessageDialog(getActivity(), "Fail", getActivity().getResources().getString(R.string.server_error), "").show();
            }

            @Override
            public void onResponseSuccess(Response<ApiResponse> response, LoadingDialog loadingDialog) {
                if (response != null) {
                    Log.d("Status Msg", "" + response.body().getMsg());
                    // A status of true shows the server message in a LoadingDialog titled "Send
                    // Receipt". False shows it in a "Fail" MessageDialog.
                    if (response.body().getStatus()) {
                        loadingDialog.cancel();
                        new LoadingDialog(getActivity(), "Send Receipt", "", response.body().getMsg()).show();
                    } else {
                        loadingDialog.cancel();
                        new MessageDialog(getActivity(), "Fail", response.body().getMsg(), "").show();
                    }

                } else {
                    // A null response gets the same generic server_error message as a transport
                    // failure.
                    loadingDialog.cancel();
                    new MessageDialog(getActivity(), "Fail", getActivity().getResources().getString(R.string.server_error), "").show();
                }
            }
        }, new LoadingDialog(getActivity(), "Sending Receipt", "Loading please Wait...", ""));


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.barcode_receipt_image_fragment, container, false);
        // initViews must run before the view is returned, because it reads the arguments, fills
        // the labels and wires every button.
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Exceptions from disconnecting are printed and swallowed, so onPause always completes.
        try {
            if (receiptPrinter != null) {
                receiptPrinter.disconnect();
            }
        } catch (Exception exx) {
            exx.printStackTrace();
        }
    }

}
