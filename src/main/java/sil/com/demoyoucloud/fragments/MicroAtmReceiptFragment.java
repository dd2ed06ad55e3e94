/*
 * Shows the outcome of a micro ATM cash withdrawal or balance enquiry as an on-screen receipt, and
 * lets the user print it or send it to a mobile number and/or email address. onCreateView inflates
 * the layout and hands it to bindViews. bindViews reads the fragment arguments, fills the views
 * from them and from session preferences, wires the buttons, and builds the receiptData text that
 * the print button sends to the printer. The send button opens showSendDialog, which checks the
 * input, stores the recipient and mode in fields, and then calls sendReceipt to post them to the
 * server. A printer is created only on a print click, and onPause disconnects it.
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

public class MicroAtmReceiptFragment extends BaseFragment {


    View rootView;
    TextView merchantNameView, merchantLocationView, dateView, timeView, saleTypeView, cardNoView, authCodeView, rrnView,
            versionView, statusView, msgDescrView, cardTypeView, pinVerifyView, amountView, midView, tidView, invoiceNoView, batchNoView,
            receiptCopyView, verifiedOkView, agreeView, ledgerBalView, availBalView;
    Button newPaymentButton, printButton, sendButton;
    LinearLayout paymentLayout, mainLayout, amountLayout, batchInvoiceLayout;
    App app;

    ScrollView scrollView;

    PrinterManager printer;

    /**
     * Recipient string for sendReceipt: one mobile number, one email, or "mobile##email" when both
     * are given.
     */
    String receiptTo = "";
    /**
     * Delivery mode sent as the request's op. showSendDialog sets it to "MONO", "MAIL" or "ALL"
     * before each send.
     */
    String receiptMode = "MONO";

    String receiptText = "";

    boolean inputInvalid = true;

    String respCode = "";
    String fromScreen = "";

    String amount = "";
    String txnDate = "";
    String authId = "";
    String msgDescr = "";
    String remark = "";
    String invoiceNo = "";
    String rrn = "";
    String txnType = "";
    String flag = "";
    String op = "";
    String reader = "";

    String cardNo = "";
    String tsi = "";
    String tvr = "";
    String aid = "";
    String cardTypeCopy = "";
    String cardType = "";
    String balance = "";
    String appName = "";
    String batchNo = "";

    String posLocation = "";
    String locFlag = "";

    /**
     * The " - " placeholder contains a dash, so the formatting step in bindViews keeps it as text
     * and never parses it as a number when no balance argument arrives.
     */
    String ledgerBalance = " - ";
    String availBalance = " - ";

    String transType = "";
    String isHistory = "";

    String receiptData = "";
    /**
     * Two-letter transaction code passed to ReceiptBuilder: "CW" for a withdrawal and "BE" for
     * anything else.
     */
    String txnCode = "";
    public MicroAtmReceiptFragment() {
        // Required empty public constructor
    }

    /**
     * Runs once per view creation. It needs the fragment attached to an activity, because it reads
     * the App instance, the arguments and the session preferences. It ends by building
     * receiptData, so the print button always prints what this pass displayed.
     */
    private void bindViews(View v) {
        app = (App) getActivity().getApplicationContext();
        mainLayout = (LinearLayout) v.findViewById(R.id.mainLayout);
        scrollView = (ScrollView) v.findViewById(R.id.scrollView);

        paymentLayout = (LinearLayout) v.findViewById(R.id.lnrPayment);
        amountLayout = (LinearLayout) v.findViewById(R.id.lay_amt);
        batchInvoiceLayout = (LinearLayout) v.findViewById(R.id.batch_invoice_layout);
        invoiceNoView = (TextView) v.findViewById(R.id.txt_invoice_no);

        merchantNameView = (TextView) v.findViewById(R.id.merchant_name);
        merchantLocationView = (TextView) v.findViewById(R.id.merchant_location);
        dateView = (TextView) v.findViewById(R.id.date_txt);
        timeView = (TextView) v.findViewById(R.id.time_txt);

        receiptCopyView= (TextView) v.findViewById(R.id.receipt_copy_txt);

        saleTypeView = (TextView) v.findViewById(R.id.txt_sale_type);
        cardNoView = (TextView) v.findViewById(R.id.txt_card_no);

        ledgerBalView= (TextView) v.findViewById(R.id.ledger_bal);
        availBalView= (TextView) v.findViewById(R.id.avail_bal);

        amountView = (TextView) v.findViewById(R.id.txt_amt);
        authCodeView = (TextView) v.findViewById(R.id.auth_code_val);
        rrnView = (TextView) v.findViewById(R.id.rrn_val);
        versionView = (TextView) v.findViewById(R.id.version_no);
        statusView = (TextView) v.findViewById(R.id.status_val);
        msgDescrView = (TextView) v.findViewById(R.id.msg_descr_val);
        midView = (TextView) v.findViewById(R.id.txt_mid);
        tidView = (TextView) v.findViewById(R.id.txt_tid);
        batchNoView = (TextView) v.findViewById(R.id.txt_batch_no);

        verifiedOkView = (TextView) v.findViewById(R.id.txt_verified_ok);
        agreeView = (TextView) v.findViewById(R.id.txt_agree);

        cardTypeView = (TextView) v.findViewById(R.id.txtCardType);
        pinVerifyView = (TextView) v.findViewById(R.id.txt_pinverify);

        newPaymentButton = (Button) v.findViewById(R.id.btn_new_payment);
        printButton = (Button) v.findViewById(R.id.print_receipt);
        sendButton = (Button) v.findViewById(R.id.send_receipt);

        // The amount row stays hidden unless op is a withdrawal. It is shown again further down,
        // once the amount is formatted.
        amountLayout.setVisibility(View.GONE);

        Bundle bundle = getArguments();

        Log.d("ReceiptDebug", "BUNDLE : " + bundle);

        // Every argument is read with getString. A key that is absent leaves its field null, which
        // replaces the "" default.
        if (bundle != null) {

            Log.d("ReceiptDebug", "BUNDLE : " + bundle.toString());
            op = bundle.getString("op");
            amount = bundle.getString("amt");
            txnDate = bundle.getString("date");

            authId = bundle.getString("auth_id");
            msgDescr = bundle.getString("msg_desr");
            remark = bundle.getString("remark");
            rrn = bundle.getString("rrn");
            txnType = bundle.getString("type");


            Log.d("ReceiptDebug", "TYPE : " + txnType);


            fromScreen = bundle.getString("from");
            flag = bundle.getString("flag");
            reader = bundle.getString("reader");
            cardNo = bundle.getString("card_no");

            invoiceNo = bundle.getString("invoice_no");

            cardType = getArguments().getString("card_type");
            // Keeps the raw card type code, because cardType itself is later replaced by a display
            // name.
            cardTypeCopy = cardType;
            tvr = getArguments().getString("tvr");
            tsi = getArguments().getString("tsi");
            aid = getArguments().getString("aid");


            appName = getArguments().getString("app_name");
            batchNo = getArguments().getString("batch_no");
            posLocation = getArguments().getString("pos_location");
            locFlag = getArguments().getString("loc_flag");

            respCode = getArguments().getString("respcode");
            balance = getArguments().getString("balance");
            transType = getArguments().getString("trans_type");
            isHistory = getArguments().getString("ishistory");
        }

        // balance is sent as "ledger#available"
        if (balance != null && balance.contains("#")) {

            // For example, "1500#1450.75" gives ledger "1500" and available "1450.75".
            String[] split = balance.split("#");
            ledgerBalance = split[0];
            // An empty available part ("1200.00#") leaves it absent.
            if (split.length > 1)
                availBalance = split[1];
        }

        // Any op other than "microCashWithdraw" is treated as a balance enquiry, and the agreement
        // text is hidden for it.
        if (op.equalsIgnoreCase("microCashWithdraw")) {
            saleTypeView.setText("Micro ATM - Withdrawal");

            txnCode = "CW";
        } else {
            saleTypeView.setText("Micro ATM - Balance Enquiry");

            txnCode = "BE";

            agreeView.setVisibility(View.GONE);
        }


        versionView.setText("Version : "+app.versionName);
        Log.d("Details", " AMT : " + amount + " DT : " + txnDate + " flag : " + fromScreen);
        // Null or empty invoice and batch numbers are shown as "-".
        invoiceNoView.setText("Invoice No:" + (CommonUtils.isNullOrEmpty(invoiceNo)?"-":invoiceNo));
        batchNoView.setText("Batch No:" + (CommonUtils.isNullOrEmpty(batchNo)?"-":batchNo));

        // The merchant details come from session preferences. A failure here is only logged, so
        // the rest of the receipt is still filled in.
        try {
            merchantNameView.setText(SessionPrefs.getString(getActivity().getApplicationContext(), "merchantname"));
            midView.setText("MID:" + SessionPrefs.getString(getActivity().getApplicationContext(), "mid"));
            tidView.setText("TID:" + SessionPrefs.getString(getActivity().getApplicationContext(), "tid"));
            merchantLocationView.setText(SessionPrefs.getString(getActivity().getApplicationContext(), "address1") + "\n"
                    + SessionPrefs.getString(getActivity().getApplicationContext(), "address2"));

        } catch (Exception e) {
            e.printStackTrace();
        }

        // txnDate is split on spaces. The first token is the date and the second is the time. If
        // the second token holds a "|", the third token is used as the time instead, as in "<date>
        // | <time>". If there are too few tokens, the exception is caught and the views keep their
        // layout text.
        if (!CommonUtils.isNullOrEmpty(txnDate)) {
            String date = "";
            String time = "";

            try {
                date = txnDate.split(" ")[0];
                time = txnDate.split(" ")[1];

                if (time.contains("|")) {
                    time = txnDate.split(" ")[2];
                }

                dateView.setText("Date:" + date);
                timeView.setText("Time:" + time);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            dateView.setText("Date:" );
            timeView.setText("Time:");
        }

        authCodeView.setText("AUTHCODE:" + (CommonUtils.isNullOrEmpty(authId)?"-":authId));
        rrnView.setText("RRN:" + (CommonUtils.isNullOrEmpty(rrn)?"-":rrn));


        // "0.00" always gives two decimals, so "1500" is shown as "1500.00" and "12.5" as "12.50".
        DecimalFormat df = new DecimalFormat("0.00");

        String ledgerFormat = " - ";
        // Any ledger value that contains "-" stays " - " and is not parsed. That includes the
        // placeholder.
        if(!ledgerBalance.contains("-"))
            ledgerFormat = df.format(Double.parseDouble(ledgerBalance));

        ledgerBalView.setText("INR "+ledgerFormat);

        // The available balance starts from the formatted ledger value. If it still holds a dash,
        // it shows the same text as the ledger line.
        String availFormat = ledgerFormat;
        if(!availBalance.contains("-"))
            availFormat = df.format(Double.parseDouble(availBalance));

        availBalView.setText("INR "+availFormat);



        if (op.equalsIgnoreCase("microCashWithdraw")) {


            amountLayout.setVisibility(View.VISIBLE);
            // The amount is parsed only for withdrawals. For example, "500" is displayed as "INR
            // 500.00".
            String amountFormat = df.format(Double.parseDouble(amount));
            amountView.setText("INR " + amountFormat);
        }


        // Maps the two-digit card type code to a display name: "01" is Rupay through "06" is BNB.
        // A null code or any other code is shown as " - ". The mapped name, not the code, is what
        // goes into receiptData.
        if (cardType != null) {
            if (cardType.equals("01")) {
                cardType = "Rupay";
            } else if (cardType.equals("02")) {
                cardType = "VISA";
            } else if (cardType.equals("03")) {
                cardType = "MASTER";
            } else if (cardType.equals("04")) {
                cardType = "MAESTRO";
            } else if (cardType.equals("05")) {
                cardType = "BFS";
            } else if (cardType.equals("06")) {
                cardType = "BNB";
            } else {
                cardType = " - ";
            }
        } else {
            cardType = " - ";
        }

        cardTypeView.setText("" + cardType);
        cardNoView.setText("" + cardNo);

        // The flag is checked without regard to case. "success", "00" and "0" show APPROVED, and
        // every other value shows DECLINED.
        if (flag.equalsIgnoreCase("success") || flag.equalsIgnoreCase("00") || flag.equalsIgnoreCase("0")) {
            statusView.setText("APPROVED");
        } else {
            statusView.setText("DECLINED");
        }

        msgDescrView.setText("" + msgDescr);

        // Response code "55" adds the PIN failure line. Otherwise the pinVerifyView keeps its
        // layout text.
        if (respCode != null && respCode.equalsIgnoreCase("55")) {
            pinVerifyView.setText("PIN Verification FAIL");
        }

        setButtonListeners();


        // The date argument is taken from the views, so it carries their labels, for example
        // "Date:<date> Time:<time>". The mapped card type and the raw ledger and available strings
        // are passed, not the formatted ones.
        receiptData = ReceiptBuilder.buildMicroAtmReceipt(getActivity()
                , txnCode, respCode, msgDescr
                , dateView.getText().toString() + " " + timeView.getText().toString(),
                rrn, cardNo , amount, tvr, tsi, aid, appName, cardType, authId,
                batchNo, invoiceNo, ledgerBalance, availBalance);


    }


    /**
     * Wires the three receipt buttons. New payment pops back through the activity's back handling,
     * send checks the RRN first, and print uses receiptData.
     */
    private void setButtonListeners() {

        newPaymentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });


        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing RRN or one shorter than 7 characters blocks sending. The RRN is also part of the
                // receipt key built in sendReceipt.
                if (CommonUtils.isNullOrEmpty(rrn) || rrn.length() < 7) {
                    Toast.makeText(getActivity(), "Receipt Not Available for wrong RRN", Toast.LENGTH_LONG).show();
                } else {
                    showSendDialog();
                }
            }
        });

        printButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A PrinterManager is obtained on each click and kept in the printer field, so
                // onPause can disconnect the last one used.
                printer = new PrinterManager(getActivity()).getSelf();
                printer.print(receiptData);
            }
        });
    }

    /**
     * Builds a modal send dialog that touching outside does not close. Submit either shows field
     * errors and keeps the dialog open, or closes it and calls sendReceipt once the recipient
     * fields are set.
     */
    public void showSendDialog() {
        Log.d("Button", "Send Click");
        final Dialog dialog = new Dialog(getActivity());

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.sendreceipt);

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(false);

        final EditText monoInput = (EditText) dialog.findViewById(R.id.txtMono);
        final EditText mailInput = (EditText) dialog.findViewById(R.id.txtMail);

        final TextInputLayout monoLayout = (TextInputLayout) dialog.findViewById(R.id.lay_mono);
        final TextInputLayout mailLayout = (TextInputLayout) dialog.findViewById(R.id.lay_mail);

        Button btnSubmit = (Button) dialog.findViewById(R.id.btn_submit);

        Button cancelBtn = (Button) dialog.findViewById(R.id.btn_cancel);

        // Both inputs use AmountTextWatcher with the "flag" argument.
        monoInput.addTextChangedListener(new AmountTextWatcher(monoInput, "flag"));
        mailInput.addTextChangedListener(new AmountTextWatcher(mailInput, "flag"));

        btnSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Both fields filled means mode "ALL". The mobile number must be at least five
                // characters after trimming, and the email must pass app.isValidEmail. Both values
                // are joined with "##".
                if (!monoInput.getText().toString().trim().equals("") && !mailInput.getText().toString().trim().equals("")) {
                    if (monoInput.getText().toString().trim().length() < 5) {
                        monoInput.setError("Please enter valid mobile no");
                        monoInput.requestFocus();
                    } else if (!app.isValidEmail(mailInput.getText().toString())) {
                        mailInput.setError("Please enter valid Email id");
                        mailInput.requestFocus();
                    } else {
                        receiptMode = "ALL";
                        dialog.cancel();
                        inputInvalid = false;
                        receiptTo = monoInput.getText().toString().trim() + "##" + mailInput.getText().toString().trim();

                        // For withdrawals, sendReceipt replaces this receiptText with its own
                        // receipt key before building the request.
                        receiptText = "##" + sil.com.demoyoucloud.utils.state.AppState.getReceiptText();
                        sendReceipt();
                    }
                } else if (monoInput.getText().toString().equals("")) {
                    if (mailInput.getText().toString().equals("")) {

                        // Both fields are empty. The dialog stays open and a message asks for at
                        // least one value.
                        MessageDialog  dialog=new MessageDialog(getActivity(), "Fail" ,"Please enter atleast 1 field to send receipt.", "");
                        dialog.show();
                    } else {

                        // Only the email is given. If it fails validation, the send dialog stays
                        // open with an error on that field.
                        receiptMode = "MAIL";
                        if (!app.isValidEmail(mailInput.getText().toString())) {
                            inputInvalid = true;
                            mailInput.setError("Please enter valid Email id");
                            mailInput.requestFocus();
                        } else {
                            dialog.cancel();
                            inputInvalid = false;
                            receiptTo = mailInput.getText().toString().trim();

                            receiptText = "##" + sil.com.demoyoucloud.utils.state.AppState.getReceiptText();
                            sendReceipt();
                        }
                    }
                } else {

                    // Only the mobile number is given. It is rejected if it is shorter than five
                    // characters after trimming, or if it starts with "00".
                    receiptMode = "MONO";
                    if (monoInput.getText().toString().trim().length() < 5 || monoInput.getText().toString().startsWith("00")) {
                        inputInvalid = true;
                        monoInput.setError("Please enter valid Mobile no");
                        monoInput.requestFocus();
                    } else {
                        dialog.cancel();
                        inputInvalid = false;
                        receiptTo = monoInput.getText().toString().trim();
                        receiptText = "##" + sil.com.demoyoucloud.utils.state.AppState.getReceiptText();
                        sendReceipt();
                    }
                }
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel closes the dialog without setting a recipient or sending anything.
                inputInvalid = false;
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Sends receipts only for withdrawals. A balance enquiry shows a failure message and no
     * request is made. It depends on receiptTo and receiptMode having been set by showSendDialog
     * just before the call.
     */
    public void sendReceipt() {
        if (op.equalsIgnoreCase("microCashWithdraw")) {
            // The receipt key is "M03" followed by the terminal TID and the RRN.
            receiptText = "M03" + SessionPrefs.getString(getActivity().getApplicationContext(), "tid")
                    + rrn;

            ServerRequest sr = new ServerRequest();
            sr.setRequestcode("sendReceipt");
            sr.setMerchantId(SessionPrefs.getString(getActivity().getApplicationContext(), "merchantname"));
            sr.setAmt("" + amount);
            // The RRN is sent with a "MICRO_" prefix, while the receipt key uses the bare RRN.
            sr.setRrn("MICRO_" + rrn);
            sr.setUsername("" + SessionPrefs.getString(getActivity().getApplicationContext(), "username"));
            sr.setReceiptTo("" + receiptTo);
            sr.setReceipt("" + receiptText);
            sr.setOp("" + receiptMode);
            sr.setImei(SessionPrefs.getString(getActivity(), "imei"));
            sr.setImsi(SessionPrefs.getString(getActivity(), "imsi"));

            // ApiClient is given the listener and a new LoadingDialog. Each callback gets that
            // loader back and cancels it before showing its own result dialog.
            ApiClient.getInstance().sendRequest(sr, new ResponseListener() {
                @Override
                public void onResponseFailure(Throwable t, LoadingDialog Loaderdialog) {
                    // A transport failure shows the generic server_error string instead of details
                    // from the Throwable.
                    Loaderdialog.cancel();
                    MessageDialog dialog = new MessageDialog(getActivity(), "Fail", getActivity().getResources().getString(R.string.server_error), "");
                    dialog.show();

                }

                @Override
                public void onResponseSuccess(Response<ApiResponse> response, LoadingDialog Loaderdialog) {
                    Loaderdialog.cancel();
                    // A body whose status is true shows the server's message in a LoadingDialog
                    // titled "Send Receipt". A status of false shows the server's message as a
                    // failure, and a null body shows server_error.
                    if (response.body()!=null) {
                        Log.d("Status Msg", "" + response.body().getMsg());
                        if (response.body().getStatus()) {
                            LoadingDialog dialog = new LoadingDialog(getActivity(), "Send Receipt", "", response.body().getMsg());
                            dialog.show();

                        } else {
                            MessageDialog dialog = new MessageDialog(getActivity(), "Fail", response.body().getMsg(), "");
                            dialog.show();
                        }
                    }else {

                        MessageDialog dialog = new MessageDialog(getActivity(), "Fail", getActivity().getResources().getString(R.string.server_error), "");
                        dialog.show();
                    }
                }
            }, new LoadingDialog(getActivity(), "Sending Receipt", "Loading please Wait...", ""));

        } else {
            MessageDialog dialog = new MessageDialog(getActivity(), "Fail", "Balance Enquiry Receipt not available for sending", "");
            dialog.show();
        }

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView =  inflater.inflate(R.layout.fragment_microatm_receipt, container, false);
        // The views are bound and filled before the view is returned, so every view is populated
        // the first time it is shown.
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // A printer exists only if print was pressed. Errors while disconnecting are logged and do
        // not stop the pause.
        try {
            if (printer != null) {
                this.printer.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
