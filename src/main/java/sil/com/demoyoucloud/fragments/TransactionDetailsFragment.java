/*
 * Shows the outcome of a card sale or reversal as an on-screen receipt. The data comes from string
 * arguments passed to the fragment and from merchant details read through SessionPrefs.
 * onCreateView inflates the layout, and bindViews then fills every view, picks which rows and
 * buttons are shown, wires the buttons and builds the printable receipt text once. From there the
 * buttons print that text, open a dialog that sends a receipt request to a phone number and/or
 * email, or send a void request. A successful void pushes a new instance of this fragment showing
 * the reversal, and any printer opened for printing is disconnected when the fragment pauses.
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
import com.solrinor.utils.ReceiptBuilder;
import sil.com.demoyoucloud.utils.printer.PrinterManager;
import sil.com.demoyoucloud.utils.session.SessionPrefs;
import sil.com.demoyoucloud.utils.ui_utils.CommonUtils;

/**
 * Keeps view references and the transaction fields as instance state. bindViews, the button
 * listeners and the two network calls all share this state.
 */
public class TransactionDetailsFragment extends android.support.v4.app.Fragment {

    View rootView;
    ScrollView receiptScroll;

    //Receipt print
    PrinterManager printer;

    TextView merchantNameText, merchantLocationText, dateText, timeText, authCodeText, invoiceNoText, tidText, midText, batchNoText,
            saleTypeText, cardNoText, tvrText, tsiText, appIdText, appNameText, cardTypeText, saleAmountText, versionText, totalAmountText, rrnText, statusText, messageText;
    TextView verifiedOkText, agreeText, receiptCopyText, mobileConsumerNoText, operatorNoText;

    ImageView signImage, cardTypeImage;

    Button voidButton, newPaymentButton, sendReceiptButton, printReceiptButton;

    LinearLayout mobileOperatorLayout, signLayout, cardNoLayout, tvrTsiLayout, cardTypeLayout, emvLayout, pinVerifyLayout, appIdLayout, appNameLayout, paymentLayout, batchInvoiceLayout;

    /**
     * The application object, used here for versionName and isValidEmail.
     */
    App app;
    LoadingDialog loadingDialog;

    /**
     * Two-decimal text of the amount argument. It feeds both amount rows and the prebuilt receipt.
     */
    private String formattedAmount;
    /**
     * Each field starts as an empty string and is overwritten from the arguments in bindViews.
     * Bundle.getString returns null for a missing key, so after that step any of these can be
     * null, and most display code checks them with CommonUtils.isNullOrEmpty.
     */
    private String fromSource = "", amount = "", date = "", authId = "", messageDescription = "", remark = "", invoiceNo = "", rrn = "", transactionType = "", statusFlag = "", operation = "", cardNo = "",
            tsi = "", tvr = "", aid = "", cardType = "", appName = "", batchNo = "", locationFlag = "", reader = "";
    /**
     * Read from "respcode" and null-checked before it is compared with "55".
     */
    private String responseCode = "";
    boolean sendPending = true;
    /**
     * Its format depends on receiptMode: a trimmed phone number for MONO, a trimmed email for
     * MAIL, or both joined by "##" for ALL, for example "12345##" followed by the email.
     */
    String receiptRecipient = "";
    /**
     * Takes one of "MONO", "MAIL" or "ALL" and goes out as the op field of the sendReceipt
     * request. The send dialog sets it before each send attempt.
     */
    String receiptMode = "MONO";
    /**
     * Filled by the send dialog, then replaced at the start of sendReceipt before the request is
     * built.
     */
    String receiptData = "";
    /**
     * Receipt text built once at the end of bindViews from the texts the views hold at that
     * moment. The print button sends exactly this text, so later view changes do not reach the
     * printout.
     */
    String receiptPayload = "";

    /**
     * Does all screen setup in one pass. It binds views, reads the arguments into fields, formats
     * and shows them, toggles optional rows, attaches listeners and builds receiptPayload. The
     * order matters because the payload is read back from view texts set earlier in this method.
     */
    private void bindViews(View view) {
        loadingDialog = new LoadingDialog(getActivity(), "Please wait", "Generating receipt", "");
        // Casting the application context requires the app's Application class to be App.
        app = (App) getActivity().getApplicationContext();

        receiptScroll = (ScrollView) view.findViewById(R.id.scrollView);
        signLayout = (LinearLayout) view.findViewById(R.id.sign_lnr_layout);
        emvLayout = (LinearLayout) view.findViewById(R.id.lay_emv);
        paymentLayout = (LinearLayout) view.findViewById(R.id.lnrPayment);
        batchInvoiceLayout = (LinearLayout) view.findViewById(R.id.batch_invoice_layout);
        cardNoLayout = (LinearLayout) view.findViewById(R.id.card_no_layout);
        tvrTsiLayout = (LinearLayout) view.findViewById(R.id.tvr_tsi_layout);
        cardTypeLayout = (LinearLayout) view.findViewById(R.id.card_type_layout);
        appIdLayout = (LinearLayout) view.findViewById(R.id.application_id_identifier);
        appNameLayout = (LinearLayout) view.findViewById(R.id.application_name_layout);
        pinVerifyLayout = (LinearLayout) view.findViewById(R.id.pin_verify_txt_lay);

        invoiceNoText = (TextView) view.findViewById(R.id.txt_invoice_no);
        merchantNameText = (TextView) view.findViewById(R.id.merchant_name);
        merchantLocationText = (TextView) view.findViewById(R.id.merchant_location);
        dateText = (TextView) view.findViewById(R.id.date_txt);
        timeText = (TextView) view.findViewById(R.id.time_txt);
        receiptCopyText = (TextView) view.findViewById(R.id.receipt_copy_txt);
        saleTypeText = (TextView) view.findViewById(R.id.txt_sale_type);
        cardNoText = (TextView) view.findViewById(R.id.txt_card_no);
        tvrText = (TextView) view.findViewById(R.id.tvr_val);
        tsiText = (TextView) view.findViewById(R.id.tsi_val);
        cardTypeText = (TextView) view.findViewById(R.id.card_type_val);
        saleAmountText = (TextView) view.findViewById(R.id.sale_amt_val);
        totalAmountText = (TextView) view.findViewById(R.id.total_amt_val);
        appNameText = (TextView) view.findViewById(R.id.app_name_val);
        authCodeText = (TextView) view.findViewById(R.id.auth_code_val);
        rrnText = (TextView) view.findViewById(R.id.rrn_val);
        versionText = (TextView) view.findViewById(R.id.version_no);
        appIdText = (TextView) view.findViewById(R.id.app_id_val);
        statusText = (TextView) view.findViewById(R.id.status_val);
        messageText = (TextView) view.findViewById(R.id.msg_descr_val);
        midText = (TextView) view.findViewById(R.id.txt_mid);
        tidText = (TextView) view.findViewById(R.id.txt_tid);
        batchNoText = (TextView) view.findViewById(R.id.txt_batch_no);
        verifiedOkText = (TextView) view.findViewById(R.id.txt_verified_ok);
        agreeText = (TextView) view.findViewById(R.id.txt_agree);
        signImage = (ImageView) view.findViewById(R.id.sign_image);
        cardTypeImage = (ImageView) view.findViewById(R.id.img_card_type);
        newPaymentButton = (Button) view.findViewById(R.id.btn_new_payment);
        printReceiptButton = (Button) view.findViewById(R.id.print_receipt);
        sendReceiptButton = (Button) view.findViewById(R.id.send_receipt);
        voidButton = (Button) view.findViewById(R.id.btn_void);

        operatorNoText = (TextView) view.findViewById(R.id.operator_sp_no);
        mobileConsumerNoText = (TextView) view.findViewById(R.id.mobile_consumer_no);
        mobileOperatorLayout = (LinearLayout) view.findViewById(R.id.mobile_operator_layout);

        versionText.setText("Version : " + app.versionName);

        // The same Bundle is read through both bundle and getArguments() below. Keys missing from
        // it leave the matching field null.
        Bundle bundle = getArguments();
        Log.d("TXN_DETAILS", "BUNDLE : " + bundle.toString());
        if (bundle != null) {
            Log.d("TXN_DETAILS", "BUNDLE : " + bundle.toString());
            operation = bundle.getString("op");
            amount = bundle.getString("amt");
            date = bundle.getString("date");
            authId = bundle.getString("auth_id");
            messageDescription = bundle.getString("msg_desr");
            remark = bundle.getString("remark");
            rrn = bundle.getString("rrn");
            transactionType = bundle.getString("type");
            Log.d("TXN_DETAILS", "TYPE : " + transactionType);
            fromSource = bundle.getString("from");
            statusFlag = bundle.getString("flag");
            cardNo = bundle.getString("card_no");
            invoiceNo = bundle.getString("invoice_no");
            cardType = getArguments().getString("card_type");
            tvr = getArguments().getString("tvr");
            tsi = getArguments().getString("tsi");
            aid = getArguments().getString("aid");
            appName = getArguments().getString("app_name");
            batchNo = getArguments().getString("batch_no");
            locationFlag = getArguments().getString("loc_flag");
            responseCode = getArguments().getString("respcode");
            reader = bundle.getString("reader");
        }

        // Debug log of the main arguments before they are formatted.
        Log.d("Details", "OP :" + operation + " AMT : " + amount + " DT : " + date + " flag : " + statusFlag + " Card Type : " + cardType);

        // An empty or null invoice or batch number shows as "-" after its label.
        invoiceNoText.setText("Invoice No:" + (CommonUtils.isNullOrEmpty(invoiceNo) ? "-" : invoiceNo));
        batchNoText.setText("Batch No:" + (CommonUtils.isNullOrEmpty(batchNo) ? "-" : batchNo));

        // Map the card scheme code to its display name
        if (!CommonUtils.isNullOrEmpty(cardType)) {
            // Example: "02" becomes "VISA". Any other non-empty code, such as "07", becomes " - ",
            // which is still non-empty, so the card type row stays visible with " - ".
            cardType = cardType.equals("01") ? "Rupay" : cardType.equals("02") ? "VISA" : cardType.equals("03") ? "MASTER" : cardType.equals("04") ? "MAESTRO" : " - ";
        } else {
            // The scheme image is hidden only when no card type code was passed.
            cardTypeImage.setVisibility(View.GONE);
        }
        // If reading a session value throws, the remaining merchant fields in this block keep
        // their layout text, and the rest of bindViews still runs.
        try {
            merchantNameText.setText(SessionPrefs.getString(getActivity().getApplicationContext(), "merchantname"));
            midText.setText("MID:" + SessionPrefs.getString(getActivity().getApplicationContext(), "mid"));
            tidText.setText("TID:" + SessionPrefs.getString(getActivity().getApplicationContext(), "tid"));
            merchantLocationText.setText(SessionPrefs.getString(getActivity().getApplicationContext(), "address1") + "\n" + SessionPrefs.getString(getActivity().getApplicationContext(), "address2"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A date with no space in it makes arr[1] throw, which is caught here. The date and time
        // views then keep their layout text instead of the empty labels.
        if (!CommonUtils.isNullOrEmpty(date)) {
            try {
                // Date and time are space separated; a "|" token may sit between them
                String[] arr = date.split(" ");
                // This local shadows the field of the same name, so the field keeps the full
                // string.
                String date = arr[0];
                String time = arr[1];
                if (time.contains("|")) {
                    // Example: with tokens "d", "|" and "t", arr[1] is "|", so the time is taken
                    // from arr[2] instead.
                    time = arr[2];
                }
                dateText.setText("Date:" + date);
                timeText.setText("Time:" + time);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // With no date, only the bare labels are shown.
            dateText.setText("Date:");
            timeText.setText("Time:");
        }

        // The first matching branch wins. "void" is checked case-insensitively here, so the later
        // "void" check never matches; "history" and "dovoid" show a sale that can be voided.
        if (operation.equalsIgnoreCase("void")) {
            Log.d("TXN_DETAILS", "Request Type : " + operation);
            saleTypeText.setText("VOID-SALE");
            voidButton.setVisibility(View.GONE);
        } else if (operation.equals("doCardPayment")) {
            Log.d("TXN_DETAILS", "Request Type : " + operation);
            saleTypeText.setText("SALE");
            voidButton.setVisibility(View.GONE);
        } else if (operation.equals("void")) {
            Log.d("TXN_DETAILS", "Request Type : " + operation);
            saleTypeText.setText("VOID-SALE");
            voidButton.setVisibility(View.GONE);
        } else if (operation.equals("history") || operation.equals("dovoid")) {
            Log.d("TXN_DETAILS", "Request Type : " + operation);
            saleTypeText.setText("SALE");
        } else {
            voidButton.setVisibility(View.GONE);
            Log.d("TXN_DETAILS", "Request Type : " + operation);
            saleTypeText.setText("SALE");
        }

        // Auth code and RRN fall back to "-" when empty, the same way as invoice and batch
        // numbers.
        authCodeText.setText("AUTHCODE:" + (CommonUtils.isNullOrEmpty(authId) ? "-" : authId));
        rrnText.setText("RRN:" + (CommonUtils.isNullOrEmpty(rrn) ? "-" : rrn));


        // The amount must parse as a number, because Double.parseDouble is not guarded here. The
        // pattern always gives two decimals: "150" becomes "150.00" and "12.5" becomes "12.50".
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        formattedAmount = decimalFormat.format(Double.parseDouble(amount));

        // Sale and total show the same formatted value, prefixed with "INR ".
        saleAmountText.setText("INR " + formattedAmount);
        totalAmountText.setText("INR " + formattedAmount);

        messageText.setText(messageDescription);

        // Only "success", "00" or "0", in any letter case, count as approved. Example: "SUCCESS"
        // shows APPROVED, while "05" or an empty flag shows DECLINED.
        if (statusFlag.equalsIgnoreCase("success") || statusFlag.equalsIgnoreCase("00") || statusFlag.equalsIgnoreCase("0")) {
            statusText.setText("APPROVED");
            messageText.setText(messageDescription);
        } else {
            statusText.setText("DECLINED");
            messageText.setText(messageDescription);
            if (responseCode != null) {
                // On a declined transaction, response code "55" replaces the verification line
                // text with "Pin Verification Fail".
                if (responseCode.equals("55"))
                    verifiedOkText.setText("Pin Verification Fail");
            }
        }

        // The batch/invoice and card number rows are always shown, with "-" standing in for a
        // missing card number.
        batchInvoiceLayout.setVisibility(View.VISIBLE);
        cardNoLayout.setVisibility(View.VISIBLE);
        cardNoText.setText("Card No: " + (CommonUtils.isNullOrEmpty(cardNo) ? "-" : cardNo));
        // cardType is empty here only when no code was passed, because any non-empty code was
        // mapped to a name or " - " above.
        if (CommonUtils.isNullOrEmpty(cardType)) {
            cardTypeLayout.setVisibility(View.GONE);
        } else {
            cardTypeLayout.setVisibility(View.VISIBLE);
            cardTypeText.setText(CommonUtils.isNullOrEmpty(cardType) ? "-" : cardType);
        }

        // The EMV section is shown only when both TVR and TSI are non-empty. Application name and
        // id fall back to "-" independently.
        if (!CommonUtils.isNullOrEmpty(tvr) && !CommonUtils.isNullOrEmpty(tsi)) {
            emvLayout.setVisibility(View.VISIBLE);
            tsiText.setText("TSI: " + tsi);
            tvrText.setText("TVR: " + tvr);
            appNameText.setText(CommonUtils.isNullOrEmpty(appName) ? "-" : appName);
            appIdText.setText(CommonUtils.isNullOrEmpty(aid) ? "-" : aid);
        } else {
            emvLayout.setVisibility(View.GONE);
        }
        // Listeners read rrn, amount, invoiceNo and receiptPayload when clicked, not at this
        // point.
        setListeners();

        // Arguments are taken from view texts where one exists. The date therefore arrives as
        // "Date:... Time:...", and the card type is whatever cardTypeText holds, which is only set
        // when a card type was passed.
        receiptPayload = ReceiptBuilder.buildPinReceipt(getActivity(),
                saleTypeText.getText().toString(),
                responseCode,
                statusText.getText().toString(),
                messageDescription,
                dateText.getText().toString()+" "+timeText.getText().toString(),
                rrn,
                cardNo,
                formattedAmount,
                tvr,
                tsi,
                aid,
                appName,
                cardTypeText.getText().toString(),
                authId,
                batchNo,
                invoiceNo);

    }

    /**
     * Attaches the four button actions. Each one uses fields filled in by bindViews.
     */
    private void setListeners() {
        newPaymentButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Starting a new payment just triggers the activity's back handling.
                getActivity().onBackPressed();
            }
        });

        sendReceiptButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A receipt can only be sent when the RRN is at least 7 characters; shorter values
                // show a toast instead of the dialog.
                if (rrn.length() < 7) {
                    Toast.makeText(getActivity(), "Receipt Not Available for wrong RRN", Toast.LENGTH_LONG).show();
                } else {
                    showSendDialog();
                }
            }
        });
        printReceiptButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new PrinterManager is made on every click and kept in the field so that
                // onPause can disconnect the most recent one.
                printer = new PrinterManager(getActivity()).getSelf();
                // Prints the text built once in bindViews.
                printer.print(receiptPayload);
            }
        });
        voidButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The void request is sent straight away, with no confirmation step.
                sendVoidRequest();
            }
        });
    }

    /**
     * Returns the inflated layout after bindViews has filled it, so all content exists before the
     * view is attached.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_transaction_details_new, container, false);
        bindViews(rootView);
        return rootView;
    }

    /**
     * Collects a phone number, an email or both, and validates them according to which fields are
     * filled. On valid input it closes the dialog, sets receiptMode and receiptRecipient, then
     * calls sendReceipt. On invalid input it marks the bad field and keeps the dialog open.
     */
    public void showSendDialog() {
        Log.d("Button", "Send Click");
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.sendreceipt);
        // The transparent window background lets the layout's own shape show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Only the submit or cancel buttons close the dialog, because touching outside it does
        // nothing.
        dialog.setCanceledOnTouchOutside(false);

        final EditText mobileInput = (EditText) dialog.findViewById(R.id.txtMono);
        final EditText emailInput = (EditText) dialog.findViewById(R.id.txtMail);
        final TextInputLayout monoLayout = (TextInputLayout) dialog.findViewById(R.id.lay_mono);
        final TextInputLayout mailLayout = (TextInputLayout) dialog.findViewById(R.id.lay_mail);
        final Button submitButton = (Button) dialog.findViewById(R.id.btn_submit);
        final Button cancelButton = (Button) dialog.findViewById(R.id.btn_cancel);

        mobileInput.addTextChangedListener(new AmountTextWatcher(mobileInput, "flag"));
        emailInput.addTextChangedListener(new AmountTextWatcher(emailInput, "flag"));

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must be non-blank after trimming for the ALL path. The phone needs
                // at least 5 trimmed characters and the email must pass app.isValidEmail.
                if (!mobileInput.getText().toString().trim().equals("") && !emailInput.getText().toString().trim().equals("")) {
                    if (mobileInput.getText().toString().trim().length() < 5) {
                        mobileInput.setError("Please enter valid mobile no");
                        mobileInput.requestFocus();
                    } else if (!app.isValidEmail(emailInput.getText().toString())) {
                        emailInput.setError("Please enter valid Email id");
                        emailInput.requestFocus();
                    } else {
                        receiptMode = "ALL";
                        dialog.cancel();
                        sendPending = false;
                        // Joins phone and email with "##", the format expected for mode ALL.
                        receiptRecipient = mobileInput.getText().toString().trim() + "##" + emailInput.getText().toString().trim();
                        // This value does not reach the server, because sendReceipt replaces
                        // receiptData first.
                        receiptData = "##" + AppState.getReceiptText();
                        sendReceipt();
                    }
                } else if (mobileInput.getText().toString().equals("")) {
                    if (emailInput.getText().toString().equals("")) {
                        // Both fields empty: a message dialog is shown and nothing is sent.
                        new MessageDialog(getActivity(), "Fail", "Please enter atleast 1 field to send receipt.", "").show();
                    } else {
                        // The mode is set to MAIL before validation, so it stays MAIL even when
                        // the email is rejected.
                        receiptMode = "MAIL";
                        if (!app.isValidEmail(emailInput.getText().toString())) {
                            sendPending = true;
                            emailInput.setError("Please enter valid Email id");
                            emailInput.requestFocus();
                        } else {
                            dialog.cancel();
                            sendPending = false;
                            receiptRecipient = emailInput.getText().toString().trim();
                            receiptData = "##" + AppState.getReceiptText();
                            sendReceipt();
                        }
                    }

                } else {
                    // The phone is rejected when it has fewer than 5 trimmed characters or starts
                    // with "00". For example, "00123" is rejected and "12345" is accepted.
                    receiptMode = "MONO";
                    if (mobileInput.getText().toString().trim().length() < 5 || mobileInput.getText().toString().startsWith("00")) {
                        sendPending = true;
                        mobileInput.setError("Please enter valid Mobile no");
                        mobileInput.requestFocus();
                    } else {
                        dialog.cancel();
                        sendPending = false;
                        receiptRecipient = mobileInput.getText().toString().trim();
                        receiptData = "##" + AppState.getReceiptText();
                        sendReceipt();
                    }
                }
            }
        });

        // Cancel closes the dialog without sending and leaves receiptMode and receiptRecipient as
        // they were.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendPending = false;
                dialog.dismiss();

            }
        });

        dialog.show();
    }

    /**
     * Sends the receipt request built from session values, amount, rrn, receiptRecipient and
     * receiptMode. The outcome is shown in a dialog, and no fields of this fragment change.
     */
    public void sendReceipt() {
        // Overwrites whatever the dialog put in receiptData with "M00", the session tid and the
        // rrn joined together.
        receiptData = "M00" + SessionPrefs.getString(getActivity().getApplicationContext(), "tid") + rrn;
        final ServerRequest request = new ServerRequest();
        request.setRequestcode("sendReceipt");
        request.setMerchantId(SessionPrefs.getString(getActivity().getApplicationContext(), "merchantname"));
        request.setAmt(amount);
        request.setRrn(rrn);
        request.setUsername("" + SessionPrefs.getString(getActivity().getApplicationContext(), "username"));
        request.setReceiptTo("" + receiptRecipient);
        request.setReceipt("" + receiptData);
        request.setOp("" + receiptMode);
        request.setImei(SessionPrefs.getString(getActivity(), "imei"));
        request.setImsi(SessionPrefs.getString(getActivity(), "imsi"));

        // The LoadingDialog given as the last argument is handed back to both callbacks, and each
        // callback cancels it before showing a result.
        ApiClient.getInstance().sendRequest(request, new ResponseListener() {
            @Override
            public void onResponseFailure(Throwable throwable, LoadingDialog loadingDialog) {
                loadingDialog.cancel();
                MessageDialog messageDialog = new MessageDialog(getActivity(), "Fail", getActivity().getResources().getString(R.string.server_error), "");
                messageDialog.show();
            }

            @Override
            public void onResponseSuccess(Response<ApiResponse> response, LoadingDialog loadingDialog) {
                loadingDialog.cancel();
                // A response with no body is reported with the same server error text as a network
                // failure.
                if (response.body() != null) {
                    Log.d("Status Msg", "" + response.body().getMsg());
                    // When the status is true, the server's message is shown in a LoadingDialog
                    // titled "Send Receipt". Otherwise it is shown in a "Fail" message dialog.
                    if (response.body().getStatus()) {

                        LoadingDialog loadingDialog1 = new LoadingDialog(getActivity(), "Send Receipt", "", response.body().getMsg());
                        loadingDialog1.show();


                    } else {
                        MessageDialog messageDialog = new MessageDialog(getActivity(), "Fail", response.body().getMsg(), "");
                        messageDialog.show();
                    }

                } else {

                    MessageDialog messageDialog = new MessageDialog(getActivity(), "Fail", getActivity().getResources().getString(R.string.server_error), "");
                    messageDialog.show();

                }

            }
        }, new LoadingDialog(getActivity(), "Sending Receipt", "Loading please Wait...", ""));
    }


    /**
     * Asks the server to reverse this transaction, identified by amount, invoice number and RRN
     * plus session identity values. Success opens a new details screen for the reversal, and
     * failure shows a message dialog.
     */
    public void sendVoidRequest() {
        final ServerRequest serverRequest = new ServerRequest();
        serverRequest.setRequestcode("void");
        serverRequest.setImei("" + SessionPrefs.getString(getActivity(), "imei"));
        serverRequest.setImsi("" + SessionPrefs.getString(getActivity(), "imsi"));
        serverRequest.setUsername(SessionPrefs.getString(getActivity(), "username"));
        serverRequest.setMerchantId(SessionPrefs.getString(getActivity().getApplicationContext(), "merchantname"));
        serverRequest.setAmt(amount);
        serverRequest.setInvoiceNo(invoiceNo);
        serverRequest.setRrn("" + rrn);
        // The void request carries an empty op value.
        serverRequest.setOp("");
        ApiClient.getInstance().sendRequest(serverRequest, new ResponseListener() {
            @Override
            public void onResponseFailure(Throwable throwable, LoadingDialog loadingDialog) {
                loadingDialog.cancel();
                // The failure dialog is skipped when the fragment is no longer attached to an
                // activity.
                if (getActivity() != null)
                    new MessageDialog(getActivity(), "Fail", getActivity().getResources().getString(R.string.server_error), "").show();
            }

            @Override
            public void onResponseSuccess(Response<ApiResponse> response, LoadingDialog loadingDialog) {
                loadingDialog.cancel();
                // A screen left before the reply came has no activity to show the result in.
                if (getActivity() == null)
                    return;
                if (response.body() != null) {
                    // The new screen is fed from the response plus amount, remark, reader, from
                    // and loc_flag carried over from this one. Because op is "void" it shows
                    // VOID-SALE with no void button, and because flag is "success" it shows
                    // APPROVED.
                    TransactionDetailsFragment transactionFragment = new TransactionDetailsFragment();
                    Bundle b = new Bundle();

                    if (response.body().getStatus()) {
                        b.putString("flag", "success");
                        b.putString("op", "void");
                        b.putString("from", "" + fromSource);
                        b.putString("amt", "" + amount);
                        b.putString("type", "CARD");
                        b.putString("rrn", response.body().getRrn());
                        b.putString("remark", remark);
                        b.putString("reader", reader);
                        b.putString("date", response.body().getDate());
                        b.putString("auth_id", response.body().getAuthid());
                        // The message line of the new screen is fixed to "Reversal Sent" rather
                        // than taken from the response.
                        b.putString("msg_desr", "Reversal Sent");
                        // The "" prefix makes the value a string whatever type getRespCode
                        // returns.
                        b.putString("respcode", "" + response.body().getRespCode());
                        b.putString("card_no", response.body().getCardno());
                        b.putString("invoice_no", response.body().getInvoiceNo());
                        b.putString("card_type", response.body().getCardType());
                        b.putString("batch_no", response.body().getBatchNo());
                        b.putString("loc_flag", locationFlag);
                        b.putString("tvr", "" + response.body().getTvr());
                        b.putString("tsi", "" + response.body().getTsi());
                        b.putString("aid", "" + response.body().getAid());
                        b.putString("app_name", "" + response.body().getApplName());
                        transactionFragment.setArguments(b);
                        // The fragment is pushed onto AppState.paymentTabFragments before the
                        // transaction is committed, so the shared stack lists it together with the
                        // screen shown.
                        AppState.paymentTabFragments.add(transactionFragment);
                        // Using add rather than replace stacks the new screen over this one in
                        // fragment_mainLayout, so this fragment stays underneath it.
                        getFragmentManager().beginTransaction().add(R.id.fragment_mainLayout, transactionFragment).commit();
                    } else {

                        // A false status shows the server's message, and no new screen is opened.
                        new MessageDialog(getActivity(), "Fail", "" + response.body().getMsg(), "").show();
                    }
                } else {
                    new MessageDialog(getActivity(), "Fail", getActivity().getResources().getString(R.string.server_error), "").show();
                }
            }
        }, new LoadingDialog(getActivity(), "Reversal", "Loading please Wait...", ""));


    }

    /**
     * Disconnects the last printer opened by the print button each time the fragment pauses. Any
     * exception from disconnect is only logged, so the pause still completes.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            if (printer != null)
                printer.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
