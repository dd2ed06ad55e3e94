/*
 * Builds a payment or recharge receipt screen from fragment arguments and session values,
 * snapshots it as images, then hands off to a detail screen. onCreateView inflates the layout and
 * calls bindViews, which fills every row, chooses which card, operator and signature rows are
 * shown, and registers a one-shot layout listener. Once layout is done, that listener records file
 * paths with setCopyFile and calls captureAndLog twice. captureReceiptImage stores the customer
 * copy (1) in AppState, the label is switched, and the retailer copy (2) is stored before this
 * fragment is replaced by a TransactionDetailFragment carrying the same fields. A separate map
 * path runs onMapReady, onMapLoaded and onSnapshotReady, and ends with captureCustomerCopy storing
 * the customer copy again.
 */
package sil.com.demoyoucloud.fragments;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import sil.com.demoyoucloud.utils.state.AppState;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sil.ibizzmpos.R;

import java.io.File;
import java.text.DecimalFormat;

import sil.com.demoyoucloud.App;
import sil.com.demoyoucloud.custom_views.LoadingDialog;
import com.solrinor.utils.SignatureStore;
import sil.com.demoyoucloud.utils.session.SessionPrefs;

/**
 * Receipt fragment that is also the map's ready, loaded and snapshot callback. Its receipt fields
 * are read once from the arguments in bindViews and reused when building the next screen's
 * arguments.
 */
public class TransactionReceiptFragment2
        extends BaseFragment
        implements GoogleMap.OnMapLoadedCallback, GoogleMap.SnapshotReadyCallback,
        OnMapReadyCallback {

    TextView statusText;
    TextView messageText;
    TextView midText;
    TextView tidText;
    TextView batchText;
    TextView receiptCopyText;
    TextView verifiedText;
    TextView agreeText;
    LinearLayout signatureLayout;
    LinearLayout paymentLayout;
    LinearLayout historyLayout;
    LinearLayout voidSuccessLayout;
    LinearLayout batchInvoiceLayout;
    LinearLayout cardNoLayout;
    LinearLayout pinVerifyLayout;
    LinearLayout mobileOperatorLayout;
    ImageView signatureImage;
    ImageView cardTypeImage;
    LinearLayout tvrTsiLayout;
    LinearLayout cardTypeLayout;
    LinearLayout appIdLayout;
    LinearLayout appNameLayout;
    LinearLayout signLayout;
    TextView merchantNameText;
    TextView merchantLocationText;
    TextView dateText;
    TextView timeText;
    TextView versionText;
    TextView appIdText;
    TextView saleTypeText;
    TextView cardNoText;
    TextView tvrText;
    TextView tsiText;
    TextView cardTypeText;
    TextView saleAmountText;
    TextView totalAmountText;
    TextView appNameText;
    TextView authCodeText;
    TextView rrnText;
    TextView invoiceText;
    TextView operatorText;
    TextView mobileText;
    ImageView mapImage;
    /**
     * Set in onMapReady only while the map fragment's view is visible, and null otherwise;
     * onMapLoaded and onSnapshotReady only log when it is null.
     */
    private GoogleMap map;
    static String defaultText = "";
    ScrollView scrollView;
    /**
     * Shown at the start of bindViews and dismissed either when the retailer copy has been
     * captured or when the capture listener catches an error.
     */
    LoadingDialog loadingDialog;
    SupportMapFragment mapFragment;
    App app;
    View rootView;
    /**
     * Amount with two decimals, set in bindViews and forwarded as "amt" to the detail fragment, so
     * the next screen gets e.g. "150.50" rather than "150.5".
     */
    private String formattedAmount;
    LinearLayout mainLayout;
    LinearLayout mapLayout;
    /**
     * Static, so the last paths chosen by setCopyFile are shared by all instances; they hold only
     * paths, and no image file is written in this class.
     */
    public static File customerFile, retailerFile,  duplicateFile;
    /**
     * These empty defaults are replaced by bundle values in bindViews, and getString returns null
     * for a missing key, so after binding any of them may be null.
     */
    private String responseCode = "";
    private String source = "";
    private String amount = "";
    private String dateTime = "";
    private String authId = "";
    private String message = "";
    private String remark = "";
    private String invoiceNo = "";
    private String rrn = "";
    private String transactionType = "";
    private String statusFlag = "";
    private String operation = "";
    private String reader = "";
    private String cardNumber = "";
    private String tsi = "";
    private String tvr = "";
    private String aid = "";
    /**
     * Keeps the raw card type code from "card_type" for the visibility checks and for the next
     * screen, while cardTypeCode is overwritten with its display name.
     */
    private String cardTypeValue = "";
    private String cardTypeCode = "";
    private String appName = "";
    private String batchNo = "";
    private String posLocation = "";
    private String locationFlag = "";
    private String paymentMode = "";
    private String rechargeType = "";
    private String mobileNo = "";
    private String operatorName = "";
    double latitude = 0.0;
    double longitude = 0.0;

    /**
     * Renders a view into a new ARGB_8888 bitmap of its measured size, laying it out at the origin
     * first. Bitmap.createBitmap throws on a zero width or height, so the view must already be
     * measured; that is why captures run from the global layout listener. At four bytes per pixel,
     * a 1080 by 4000 pixel receipt takes about 17 MB.
     */
    public static Bitmap createBitmapFromView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.draw(canvas);
        return bitmap;

    }

    /**
     * Single setup pass run from onCreateView: it binds views, copies the arguments into fields,
     * fills the text rows, sets row visibility by operation, transaction type and reader, and
     * finally registers the capture listener. The arguments must supply "op", "from", "flag" and
     * "type", because these values are compared directly, and "amt" must parse as a number.
     */
    private void bindViews(View fragmentView) {
        // The dialog stays up until captureReceiptImage finishes the retailer copy or the capture
        // listener catches an error.
        loadingDialog = new LoadingDialog(getActivity(),
                "Please wait", "Generating receipt", "");
        loadingDialog.show();
        app = ((App) getActivity().getApplicationContext());
        mapLayout = (LinearLayout) fragmentView.findViewById(R.id.map_layout);
        mapImage = (ImageView) fragmentView.findViewById(R.id.map_image);
        mainLayout = (LinearLayout) fragmentView.findViewById(R.id.mainLayout);
        // These layouts start hidden; the map layout is hidden again in onSnapshotReady once a map
        // snapshot arrives.
        mapLayout.setVisibility(View.GONE);
        scrollView = (ScrollView) fragmentView.findViewById(R.id.scrollView);
        signLayout = (LinearLayout) fragmentView.findViewById(R.id.sign_lnr_layout);
        signatureLayout = (LinearLayout) fragmentView.findViewById(R.id.lnrSignature);
        paymentLayout = (LinearLayout) fragmentView.findViewById(R.id.lnrPayment);
        historyLayout = (LinearLayout) fragmentView.findViewById(R.id.lnrHistory);
        voidSuccessLayout = (LinearLayout) fragmentView.findViewById(R.id.lnrVoidSuccess);
        signatureLayout.setVisibility(View.GONE);
        paymentLayout.setVisibility(View.GONE);
        historyLayout.setVisibility(View.GONE);
        voidSuccessLayout.setVisibility(View.GONE);
        batchInvoiceLayout = (LinearLayout) fragmentView.findViewById(R.id.batch_invoice_layout);
        cardNoLayout = (LinearLayout) fragmentView.findViewById(R.id.card_no_layout);
        tvrTsiLayout = (LinearLayout) fragmentView.findViewById(R.id.tvr_tsi_layout);
        cardTypeLayout = (LinearLayout) fragmentView.findViewById(R.id.card_type_layout);
        appIdLayout = (LinearLayout) fragmentView.findViewById(R.id.application_id_identifier);
        appNameLayout = (LinearLayout) fragmentView.findViewById(R.id.application_name_layout);
        pinVerifyLayout = (LinearLayout) fragmentView.findViewById(R.id.pin_verify_txt_lay);
        invoiceText = (TextView) fragmentView.findViewById(R.id.txt_invoice_no);
        // TextView.setTextSize uses scaled pixels by default. Amounts, card number and status get
        // 20, the merchant name 19, and most other rows 17.
        invoiceText.setTextSize(17);
        merchantNameText = (TextView) fragmentView.findViewById(R.id.merchant_name);
        merchantNameText.setTextSize(19);
        merchantLocationText = (TextView) fragmentView.findViewById(R.id.merchant_location);
        merchantLocationText.setTextSize(17);
        dateText = (TextView) fragmentView.findViewById(R.id.date_txt);
        dateText.setTextSize(17);
        timeText = (TextView) fragmentView.findViewById(R.id.time_txt);
        timeText.setTextSize(17);
        receiptCopyText = (TextView) fragmentView.findViewById(R.id.receipt_copy_txt);
        saleTypeText = (TextView) fragmentView.findViewById(R.id.txt_sale_type);
        saleTypeText.setTextSize(17);
        cardNoText = (TextView) fragmentView.findViewById(R.id.txt_card_no);
        cardNoText.setTextSize(20);
        tvrText = (TextView) fragmentView.findViewById(R.id.tvr_val);
        tvrText.setTextSize(17);
        tsiText = (TextView) fragmentView.findViewById(R.id.tsi_val);
        tsiText.setTextSize(17);
        cardTypeText = (TextView) fragmentView.findViewById(R.id.card_type_val);
        cardTypeText.setTextSize(17);
        saleAmountText = (TextView) fragmentView.findViewById(R.id.sale_amt_val);
        saleAmountText.setTextSize(20);
        totalAmountText = (TextView) fragmentView.findViewById(R.id.total_amt_val);
        totalAmountText.setTextSize(20);
        appNameText = (TextView) fragmentView.findViewById(R.id.app_name_val);
        appNameText.setTextSize(17);
        authCodeText = (TextView) fragmentView.findViewById(R.id.auth_code_val);
        authCodeText.setTextSize(17);
        rrnText = (TextView) fragmentView.findViewById(R.id.rrn_val);
        rrnText.setTextSize(17);
        versionText = (TextView) fragmentView.findViewById(R.id.version_no);
        versionText.setTextSize(17);
        appIdText = (TextView) fragmentView.findViewById(R.id.app_id_val);
        appIdText.setTextSize(17);
        statusText = (TextView) fragmentView.findViewById(R.id.status_val);
        statusText.setTextSize(20);
        messageText = (TextView) fragmentView.findViewById(R.id.msg_descr_val);
        messageText.setTextSize(17);
        midText = (TextView) fragmentView.findViewById(R.id.txt_mid);
        midText.setTextSize(17);
        tidText = (TextView) fragmentView.findViewById(R.id.txt_tid);
        tidText.setTextSize(17);
        batchText = (TextView) fragmentView.findViewById(R.id.txt_batch_no);
        batchText.setTextSize(17);
        verifiedText = (TextView) fragmentView.findViewById(R.id.txt_verified_ok);
        agreeText = (TextView) fragmentView.findViewById(R.id.txt_agree);
        signatureImage = (ImageView) fragmentView.findViewById(R.id.sign_image);
        cardTypeImage = (ImageView) fragmentView.findViewById(R.id.img_card_type);
        operatorText = (TextView) fragmentView.findViewById(R.id.operator_sp_no);
        mobileText = (TextView) fragmentView.findViewById(R.id.mobile_consumer_no);
        mobileOperatorLayout = (LinearLayout) fragmentView.findViewById(R.id.mobile_operator_layout);

        versionText.setText(app.versionName);
        final Bundle bundle = this.getArguments();
        Log.d("DEVLOG", "BUNDLE : " + bundle.toString());
        if (bundle != null) {
            Log.d("DEVLOG", "BUNDLE : " + bundle.toString());
            this.operation = bundle.getString("op");
            this.amount = bundle.getString("amt");
            this.dateTime = bundle.getString("date");
            this.authId = bundle.getString("auth_id");
            this.message = bundle.getString("msg_desr");
            this.remark = bundle.getString("remark");
            this.rrn = bundle.getString("rrn");
            this.transactionType = bundle.getString("type");
            Log.d("DEVLOG", "TYPE : " + this.transactionType);
            this.source = bundle.getString("from");
            this.statusFlag = bundle.getString("flag");
            this.reader = bundle.getString("reader");
            this.cardNumber = bundle.getString("card_no");
            this.invoiceNo = bundle.getString("invoice_no");
            this.cardTypeCode = getArguments().getString("card_type");
            this.cardTypeValue = this.cardTypeCode;
            this.tvr = getArguments().getString("tvr");
            this.tsi = getArguments().getString("tsi");
            this.aid = getArguments().getString("aid");
            this.appName = getArguments().getString("app_name");
            this.batchNo = getArguments().getString("batch_no");
            this.posLocation = getArguments().getString("pos_location");
            this.locationFlag = getArguments().getString("loc_flag");
            this.responseCode = getArguments().getString("respcode");
            // For bill-payment sources, matched ignoring case, the payment mode, recharge type,
            // mobile number and operator are read. The operator row appears only when the operator
            // name is not null, not empty and not the text "null" in any case, so "NULL" keeps it
            // hidden.
            if (source.equalsIgnoreCase("DTH") || source.equalsIgnoreCase("Prepaid") ||
                    source.equalsIgnoreCase("Postpaid") || source.equalsIgnoreCase("Gas") ||
                    source.equalsIgnoreCase("Landline") || source.equalsIgnoreCase("Broadband") ||
                    source.equalsIgnoreCase("Datacard") || source.equalsIgnoreCase("Insurance") ||
                    source.equalsIgnoreCase("Electricity")) {
                this.paymentMode = getArguments().getString("modeOfPayment");
                this.rechargeType = getArguments().getString("rechargetype");
                this.mobileNo = getArguments().getString("mobileno");
                this.operatorName = getArguments().getString("operator_name");
                try {
                    if (operatorName != null && !operatorName.equalsIgnoreCase("") && !operatorName.equalsIgnoreCase("null")) {
                        mobileOperatorLayout.setVisibility(View.VISIBLE);
                        operatorText.setText("Operator: " + operatorName);
                        mobileText.setText("Mobile No: " + mobileNo);
                    }
                } catch (Exception e) {

                }
            }
            // Recharge history and wallet receipts read only the operator and mobile number, with
            // the same visibility rule. For a bill-payment source under recharge history, these
            // values are simply read a second time.
            if(operation.equalsIgnoreCase("history_recharge") || source.equalsIgnoreCase("Wallet")){
                this.operatorName = getArguments().getString("operator_name");
                this.mobileNo = getArguments().getString("mobileno");
                try {
                    if (operatorName != null && !operatorName.equalsIgnoreCase("") && !operatorName.equalsIgnoreCase("null")) {
                        mobileOperatorLayout.setVisibility(View.VISIBLE);
                        operatorText.setText("Operator: " + operatorName);
                        mobileText.setText("Mobile No: " + mobileNo);
                    }
                } catch (Exception e) {

                }
            }

            // A void operation hides the verified and agreement lines; the history branch below
            // also hides them when the transaction type itself is "Void".
            if (this.operation.equalsIgnoreCase("void")) {
                this.verifiedText.setVisibility(View.GONE);
                this.agreeText.setVisibility(View.GONE);
            }
        }
        Log.d("Details", "OP :"+operation+" AMT : "+amount+" DT : "+dateTime+
        "flag : "+statusFlag);

        // A missing key leaves the row with its layout text instead of printing "Invoice No:null".
        if(invoiceNo != null){
            invoiceText.setText("Invoice No:"+invoiceNo);
        }
        if (batchNo!= null){
            batchText.setText("Batch No:"+batchNo);
        }

        if (operation.equalsIgnoreCase("history") || operation.equalsIgnoreCase("history_recharge")){
        if(posLocation != null && !posLocation.equals("null")) {
            String[] latlong = posLocation.split("\\|");
        }
        }


        // Maps the two-digit code to a display name: "02" becomes "VISA", "06" becomes "BNB", and
        // any other value such as "07" becomes " - ". A missing code hides the card type image and
        // leaves cardTypeCode null.
        if (cardTypeCode != null) {
            if (cardTypeCode.equals("01"))
                cardTypeCode = "Rupay";
            else if (cardTypeCode.equals("02"))
                cardTypeCode = "VISA";
            else if (cardTypeCode.equals("03"))
                cardTypeCode = "MASTER";
            else if (cardTypeCode.equals("04"))
                cardTypeCode = "MAESTRO";
            else if (cardTypeCode.equals("05"))
                cardTypeCode = "BFS";
            else if (cardTypeCode.equals("06"))
                cardTypeCode = "BNB";
            else
                cardTypeCode = " - ";

        }
        else{
            this.cardTypeImage.setVisibility(View.GONE);
        }
        // Merchant name, MID, TID and the two address lines, joined by a newline, come from
        // SessionPrefs. A failure here is only printed, and the rest of the receipt is still
        // built.
        try {
            merchantNameText.setText(SessionPrefs.getString(getActivity().getApplicationContext(), "merchantname"));
            midText.setText("MID:" + SessionPrefs.getString(getActivity().getApplicationContext(), "mid"));
            tidText.setText("TID:" + SessionPrefs.getString(getActivity().getApplicationContext(), "tid"));
            merchantLocationText.setText(SessionPrefs.getString(getActivity().getApplicationContext(), "address1") + "\n" + SessionPrefs.getString(getActivity().getApplicationContext(), "address2"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Splits on single spaces: "A B" gives date A and time B. When the second token contains
        // "|", as in "A B|X C", the third token C is the time. Too few tokens throws inside the
        // try, which leaves both rows with their layout text.
        if (dateTime != null && !dateTime.equals("")) {
            try {
                String date = "";
                String time = "";
                String[] dateTimeSplit = dateTime.split(" ");
                date = dateTimeSplit[0];
                String newTime = dateTimeSplit[1];
                if (newTime.contains("|")) {
                    time = dateTimeSplit[2];
                } else {
                    time = newTime;
                }
                dateText.setText("Date:" + date);
                timeText.setText("Time:" + time);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            dateText.setText("Date:");
            timeText.setText("Time:");
        }

        // Operation names in this chain are compared case-sensitively, so only lower-case
        // "history" and "void" reach the transaction-type mapping. Other values go on to the
        // recharge and bill-source tests and finally fall back to "SALE".
        if (operation.equals("cashOnPOS")) {
            saleTypeText.setText("CASH ON POS");
        }
        else if (operation.equals("purchaseWithCashback")) {
            saleTypeText.setText("Purchase With Cashback");
        }
        else if (operation.equals("history") || operation.equals("void")) {
            Log.d("DEVLOG", "void1");
            // History and void receipts parse the same string again with trimmed tokens. Here the
            // third token is picked whenever "|" appears anywhere in the string, not only in the
            // second token.
            if (dateTime != null && !dateTime.equals("")) {
                try {
                    String s[] = dateTime.split(" ");
                    dateText.setText("Date:" + s[0].trim());
                    if (dateTime.contains("|")) {
                        timeText.setText("Time:" + s[2].trim());
                    } else {
                        timeText.setText("Time:" + s[1].trim());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                dateText.setText("Date:");
                timeText.setText("Time:");
            }

            // The transaction type, ignoring case, picks the label, and a void operation prefixes
            // it: "CASHBACK" under "void" prints "VOID-Purchase With Cashback", while under
            // "history" it prints "Purchase With Cashback". In this chain, type "Void" prints
            // "VOID-SALE" and hides the verified and agreement lines, and an unlisted type prints
            // "Wallet".
            if (transactionType.equalsIgnoreCase("SALE")) {
                saleTypeText.setText("Sale By Cash");
                if (operation.equals("void")) {
                    Log.d("DEVLOG", "void2");
                    saleTypeText.setText("VOID-SALE");
                }

            }else

                if (transactionType.equalsIgnoreCase("CASHONPOS")) {
                saleTypeText.setText("Cash On POS");
                if (operation.equals("void")) {
                    saleTypeText.setText("VOID-Cash On POS");
                }
            } else if (transactionType.equalsIgnoreCase("CASHBACK")) {
                saleTypeText.setText("Purchase With Cashback");
                if (operation.equals("void")) {
                    saleTypeText.setText("VOID-Purchase With Cashback");
                }
            } else if (transactionType.equalsIgnoreCase("CARDSALE")) {
                saleTypeText.setText("SALE");
                if (operation.equals("void")) {
                    saleTypeText.setText("VOID-SALE");
                }
            } else if (transactionType.equalsIgnoreCase("CARD")) {
                saleTypeText.setText("SALE");
                if (operation.equals("void")) {
                    saleTypeText.setText("VOID-SALE");
                }
            } else if (transactionType.equalsIgnoreCase("Void")) {
                saleTypeText.setText("VOID-SALE");
                agreeText.setVisibility(View.GONE);
                verifiedText.setVisibility(View.GONE);
            } else {
                saleTypeText.setText("Wallet");
            }
        }
        else if (operation.equals("recharge")) {
            // Recharge labels carry the source, e.g. "DTH -Wallet"; a bill-payment source outside
            // recharge gives "DTH -SALE".
            saleTypeText.setText(source + " -Wallet");
        } else if(source.equalsIgnoreCase("DTH") || source.equalsIgnoreCase("Prepaid") ||
                source.equalsIgnoreCase("Postpaid") || source.equalsIgnoreCase("Gas") ||
                source.equalsIgnoreCase("Landline") || source.equalsIgnoreCase("Broadband") ||
                source.equalsIgnoreCase("Datacard") || source.equalsIgnoreCase("Insurance") ||
                source.equalsIgnoreCase("Electricity")) {
            saleTypeText.setText(source + " -SALE");
        }
             else {
            saleTypeText.setText("SALE");
        }
        authCodeText.setText("AUTH CODE:" + authId);
        // A missing RRN, or the text "null" in any case, leaves the label empty after "RRN:".
        if (rrn != null && !rrn.equalsIgnoreCase("null")) {
            rrnText.setText("RRN:" + rrn);
        } else {
            rrnText.setText("RRN:");
        }

        // amt must be a numeric string, because Double.parseDouble throws otherwise. It is shown
        // with exactly two decimals: "150.5" becomes "150.50" and "7" becomes "7.00". The same
        // value fills both sale and total.
        DecimalFormat f = new DecimalFormat("0.00");
        formattedAmount = f.format(Double.parseDouble(amount));
        saleAmountText.setText("INR " + formattedAmount);
        totalAmountText.setText("INR " + formattedAmount);
        messageText.setText(message);
        // A flag of "success", "00" or "0", in any case, marks the receipt APPROVED; every other
        // flag gives DECLINED. On a decline, a response code of exactly "55" also replaces the
        // verified line with the PIN failure text.
        if (statusFlag.equalsIgnoreCase("success") || statusFlag.equalsIgnoreCase("00") ||
                statusFlag.equalsIgnoreCase("0")) {
            statusText.setText("APPROVED");
            messageText.setText(message);
        } else {
            statusText.setText("DECLINED");
            messageText.setText(message);
            if (responseCode != null && responseCode.equals("55")) {
                verifiedText.setText("Pin Verification Fail");
            }
        }


        // Receipts for history, void, recharge or "SC" show card rows only for card-based
        // transaction types, and each optional row only when its value is present. Other types,
        // such as wallet, hide all six card rows. The outer else branch handles live payments,
        // where the rows depend on the reader.
        if (operation.equals("SC") || operation.equals("history") ||
                operation.equalsIgnoreCase("void") || operation.equals("history_recharge") ||
                operation.equalsIgnoreCase("recharge")) {
            if (transactionType.equalsIgnoreCase("CASHONPOS") || transactionType.equalsIgnoreCase("CASHBACK")
                    || transactionType.equalsIgnoreCase("CARDSALE") || transactionType.equalsIgnoreCase("CARD")
                    || transactionType.equalsIgnoreCase("VOID")) {
                batchInvoiceLayout.setVisibility(View.VISIBLE);
                cardNoLayout.setVisibility(View.VISIBLE);
                // Here a value counts as absent when it is null, empty or the text "null"; the
                // card type row checks only its raw code for null or empty.
                if (tsi != null && !tsi.equals("") && !tsi.equals("null")) {
                    tvrTsiLayout.setVisibility(View.VISIBLE);
                } else {
                    tvrTsiLayout.setVisibility(View.GONE);
                }
                if (cardTypeValue != null && !cardTypeValue.equals("")) {
                    cardTypeLayout.setVisibility(View.VISIBLE);
                } else {
                    cardTypeLayout.setVisibility(View.GONE);
                }
                if (aid != null && !aid.equals("") && !aid.equals("null")) {
                    appIdText.setText(aid);
                    appIdLayout.setVisibility(View.VISIBLE);
                } else {
                    appIdLayout.setVisibility(View.GONE);
                }

                if (appName != null && !appName.equals("") && !appName.equals("null")) {
                    appNameText.setText(appName);
                    appNameLayout.setVisibility(View.VISIBLE);
                } else {
                    appNameLayout.setVisibility(View.GONE);
                }
                cardTypeText.setText(cardTypeCode);
                cardNoText.setText("Card No: " + cardNumber);
                // Second pass over the EMV fields. When tsi is present and either TSI or TVR is
                // non-empty, the labelled values are written. When both are empty strings, the
                // TVR/TSI, app id and app name rows are hidden, even if they were made visible
                // above.
                if (tsi != null) {
                    if (!tsi.equals("") || !tvr.equals("")) {
                        appNameText.setText("" + appName);
                        appIdText.setText(aid);
                        tsiText.setText("TSI: " + tsi);
                        tvrText.setText("TVR: " + tvr);
                    } else {
                        tvrTsiLayout.setVisibility(View.GONE);
                        appIdLayout.setVisibility(View.GONE);
                        appNameLayout.setVisibility(View.GONE);
                    }
                }
            } else {
                batchInvoiceLayout.setVisibility(View.GONE);
                cardNoLayout.setVisibility(View.GONE);
                tvrTsiLayout.setVisibility(View.GONE);
                cardTypeLayout.setVisibility(View.GONE);
                appIdLayout.setVisibility(View.GONE);
                appNameLayout.setVisibility(View.GONE);
            }
        } else {
            // Live payments always write the card type name and card number; the reader value
            // decides how the EMV rows are filled.
            cardTypeText.setText(cardTypeCode);
            cardNoText.setText("Card No: " + cardNumber);

            if (reader != null) {
                // EMV reads write TSI, TVR, app name and app id, then hide each row whose value is
                // null, empty or "null". A failure while writing is ignored and leaves the rows as
                // they were.
                if (reader.equals("EMV")) {
                    try {
                        tsiText.setText("TSI: " + tsi);
                        tvrText.setText("TVR: " + tvr);
                        appNameText.setText(appName);
                        appIdText.setText("" + aid);
                        if (tsi == null || tsi.equals("") || tsi.equals("null")) {
                            tvrTsiLayout.setVisibility(View.GONE);
                        }
                        if (aid == null || aid.equals("") || aid.equals("null")) {
                            appIdLayout.setVisibility(View.GONE);
                        }
                        if (appName == null || appName.equals("") || appName.equals("null")) {
                            appNameLayout.setVisibility(View.GONE);
                        }
                    } catch (Exception ex) {

                    }
                } else {
                    // For non-EMV readers the values are written the same way. All three EMV rows
                    // are then hidden and shown again one by one, so their final state depends
                    // only on the checks below, which also set the card type row.
                    try {
                        tsiText.setText("TSI: " + tsi);
                        tvrText.setText("TVR: " + tvr);
                        appNameText.setText(appName);
                        appIdText.setText("" + aid);
                        if (tsi == null || tsi.equals("") || tsi.equals("null")) {
                            tvrTsiLayout.setVisibility(View.GONE);
                        }
                        if (aid == null || aid.equals("") || aid.equals("null")) {
                            appIdLayout.setVisibility(View.GONE);
                        }
                        if (appName == null || appName.equals("") || appName.equals("null")) {
                            appNameLayout.setVisibility(View.GONE);
                        }
                    } catch (Exception ex) {

                    }
                    tvrTsiLayout.setVisibility(View.GONE);
                    appIdLayout.setVisibility(View.GONE);
                    appNameLayout.setVisibility(View.GONE);

                    if (tsi != null && !tsi.equals("") && !tsi.equals("null")) {
                        tvrTsiLayout.setVisibility(View.VISIBLE);
                    } else {
                        tvrTsiLayout.setVisibility(View.GONE);
                    }
                    if (cardTypeValue != null && !cardTypeValue.equals("")) {
                        cardTypeLayout.setVisibility(View.VISIBLE);
                    } else {
                        cardTypeLayout.setVisibility(View.GONE);
                    }

                    if (aid != null && !aid.equals("") && !aid.equals("null")) {
                        appIdText.setText(aid);
                        appIdLayout.setVisibility(View.VISIBLE);
                    } else {
                        appIdLayout.setVisibility(View.GONE);
                    }

                    if (appName != null && !appName.equals("") && !appName.equals("null")) {
                        appNameText.setText(appName);
                        appNameLayout.setVisibility(View.VISIBLE);
                    } else {
                        appNameLayout.setVisibility(View.GONE);
                    }
                }
            } else { //WHEN READER IS NULL
                // With no reader value, only null or empty counts as absent, so a field holding
                // the text "null" keeps its row visible.
                if (tsi != null && !tsi.equals("")) {
                    tvrTsiLayout.setVisibility(View.VISIBLE);
                } else {
                    tvrTsiLayout.setVisibility(View.GONE);
                }
                if (cardTypeValue != null && !cardTypeValue.equals("")) {
                    cardTypeLayout.setVisibility(View.VISIBLE);
                } else {
                    cardTypeLayout.setVisibility(View.GONE);
                }
                if (aid != null && !aid.equals("")) {
                    appIdText.setText(aid);
                    appIdLayout.setVisibility(View.VISIBLE);
                } else {
                    appIdLayout.setVisibility(View.GONE);
                }

                if (appName == null || appName.equals("")) {
                    appNameLayout.setVisibility(View.GONE);
                } else {
                    appNameText.setText(appName);
                    appNameLayout.setVisibility(View.VISIBLE);
                }
            }

            // Payment operations show the stored customer signature, when one exists, in place of
            // the PIN-verified line. Operations matched by neither test show the PIN-verified
            // line.
            if (operation.equals("cashOnPOS") || operation.equals("purchaseWithCashback") || operation.equals("doCardPayment")) {
                if (SignatureStore.customerSignature != null) {
                    signLayout.setVisibility(View.VISIBLE);
                    signatureImage.setImageBitmap(SignatureStore.customerSignature);
                    pinVerifyLayout.setVisibility(View.GONE);
                }
            } else if (operation.equals("history") || operation.equals("SC") ||
                    operation.equalsIgnoreCase("void") || operation.equals("history_recharge") ||
                    operation.equalsIgnoreCase("recharge")) {
                signLayout.setVisibility(View.GONE);
                pinVerifyLayout.setVisibility(View.GONE);
            } else {
                pinVerifyLayout.setVisibility(View.VISIBLE);
            }
        }
        try {
            // Capture waits for the first global layout so the views have measured sizes. The
            // listener removes itself first, so later layouts do not trigger another capture.
            scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    try {
                        scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        // The customer copy is captured first, then the copy label is switched to
                        // the retailer string before the second capture, so each image carries its
                        // own label. The second capture also dismisses the dialog and replaces
                        // this fragment, so it must stay last.
                        setCopyFile(1, "RRN" + rrn);
                        captureAndLog(1);
                        receiptCopyText.setText(R.string.retailer_copy);
                        setCopyFile(2, "RRN" + rrn);
                        captureAndLog(2);
                    } catch (Exception ex) {
                        try {
                            loadingDialog.dismiss();
                        } catch (Exception exc) {
                            ex.printStackTrace();
                        }
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            try {
                loadingDialog.dismiss();
            } catch (Exception exc) {
                ex.printStackTrace();
            }
            ex.printStackTrace();
        }
    }

    /**
     * Snapshots mainLayout and stores it in AppState under copyType. After the retailer copy (2),
     * the last of the two, it closes the loading dialog and opens a TransactionDetailFragment
     * carrying the same receipt fields in place of this screen. A copyType other than 1, 2 or 3 is
     * drawn but not stored.
     */
    public Bitmap captureReceiptImage(int copyType) {
        Log.i("TransResceipt", "In side getScreenBitmap!!");
        // Captures the whole mainLayout found under rootView, not just the part visible on screen,
        // because the bitmap uses the layout's measured size inside the ScrollView.
        LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.mainLayout);
        Bitmap mainImage = createBitmapFromView(linearLayout);

        /** Copy type for 1 for customer copy, type for 2 for retailer copy and type for 3 for duplicate copy*/
        Log.i("TransResceipt", "SCREEN SHOT CAPTURED..!!!");
        if (copyType == 1) {
            AppState.setCustomerCopy(mainImage);
        } else if (copyType == 2) {
            AppState.setRetailerCopy(mainImage);
        }else if (copyType == 3) {
            AppState.setDuplicateCopy(mainImage);
        }
        // Customer and duplicate copies return here; only the retailer copy moves on to the next
        // screen.
        if (copyType != 2) {
            return mainImage;
        }

        TransactionDetailFragment fragment = new TransactionDetailFragment();
        loadingDialog.dismiss();
        // The arguments mirror the keys read in bindViews, with some changes: "from" now marks the
        // detail screen, the original source moves to "recharge_from", "amt" carries the formatted
        // amount, and "card_type" carries the raw code.
        Bundle b = new Bundle();
        b.putString("from","transaction_detail_frag");
        b.putString("recharge_from", source);
        b.putString("op", this.operation);
        b.putString("flag", ""+statusFlag);
        b.putString("amt", ""+formattedAmount);
        b.putString("type", ""+ transactionType);
        b.putString("rrn", rrn);
        b.putString("remark", remark);
        b.putString("date", dateTime);
        b.putString("auth_id", authId);
        b.putString("msg_desr", message);
        b.putString("invoice_no", invoiceNo);
        b.putString("card_type", cardTypeValue);
        b.putString("card_no", cardNumber);
        b.putString("batch_no",batchNo);
        b.putString("pos_location", posLocation);
        b.putString("respcode",responseCode);
        b.putString("reader", reader);
        b.putString("tsi",tsi);
        b.putString("tvr",tvr);
        b.putString("aid",aid);
        b.putString("app_name",appName);
        b.putString("loc_flag",locationFlag);
        b.putString("operator_name", operatorName);
        b.putString("mobileno", mobileNo);
        fragment.setArguments(b);

        // The operation picks the target container and tab list: "history" uses the history tab,
        // "history_recharge" in any case uses the account tab, and everything else uses the
        // payment tab. commitAllowingStateLoss lets the commit go through even after the activity
        // has saved its state.
        if (operation.equals("history")) {
            AppState.historyTabFragments.add(fragment);
            getFragmentManager().beginTransaction().remove(this).add(R.id.fragment_history, fragment).commitAllowingStateLoss();
        } else if(operation.equalsIgnoreCase("history_recharge")){
            AppState.accountTabFragments.add(fragment);
            getFragmentManager().beginTransaction().remove(this).add(R.id.fragment_account, fragment).commitAllowingStateLoss();
        } else
        {
            AppState.paymentTabFragments.add(fragment);
            getFragmentManager().beginTransaction().remove(this).add(R.id.fragment_mainLayout, fragment).commitAllowingStateLoss();
        }

        return mainImage;
    }
    /**
     * Builds the DCIM path for a copy and makes sure the directory exists; it writes no image.
     * Type 1 with "RRN123" gives ".../Customer_RRN123.png" and type 2 gives
     * ".../Retailer_RRN123.png". Type 3 gives ".../Duplicate_Copy.png" and ignores rrnNo, and
     * other types set no field. A null rrn becomes the text "null" in the name.
     */
    public void setCopyFile(int type, String rrnNo) {
        File direct = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (type == 1) {
            customerFile = new File(direct.toString() + "/Customer_" + rrnNo + ".png");
        } else if (type == 2) {
            retailerFile = new File(direct.toString() + "/Retailer_" + rrnNo + ".png");
        } else if (type == 3) {
            duplicateFile = new File(direct.toString() + "/Duplicate_Copy" + ".png");
        }

        try {
            // The directory is created only when missing. Errors are logged, and the File fields
            // keep their new paths either way.
            if (!direct.exists()) {
                direct.mkdirs();
                Log.i("TransResceipt", "Directory Created ");
            }
        } catch (Exception e) {
            Log.i("TransResceipt", "ERROR in Creating Picture Directory " + e.getMessage());
        }
    }

    /**
     * Called after a map snapshot to capture the customer copy again. It passes the bare RRN, so
     * its file name lacks the "RRN" prefix used by the layout listener.
     */
    public void captureCustomerCopy()
    {
        setCopyFile(1, "" + rrn);
        captureAndLog(1);
    }

    /**
     * Runs captureReceiptImage for its side effects and logs the bitmap's toString; copy type 2
     * also navigates away.
     */
    public void captureAndLog(int type) {
        Log.d("capture bitmap", captureReceiptImage(type).toString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // bindViews runs before the view is attached, so it only registers the capture listener;
        // the capture itself happens later, when layout completes.
        rootView = inflater.inflate(R.layout.fragment_transaction_detail, container, false);
        Log.d("DEVLOG", "GETRECEIPT");
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onMapLoaded() {
        // The snapshot is requested only after the map reports it has loaded; the result comes
        // back to onSnapshotReady on this fragment.
        if (map != null) {
            Log.d("MapDebug", "Map loaded");
            map.snapshot(this);
        } else {
            Log.d("MapDebug", "Map is null");
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Sets up the map only while the map fragment's view is visible; otherwise map is cleared
        // so the load and snapshot callbacks skip their work. The map is kept still for the
        // snapshot: scroll gestures are off, and the camera zooms to level 17 on a single marker
        // at latitude and longitude.
        if (mapFragment.getView().getVisibility() == View.VISIBLE) {
            if (operation.equals("history") || operation.equals("history_recharge")) {
                if (!posLocation.equalsIgnoreCase("null")) {
                    String location = posLocation;
                }
            }

            map = googleMap;
            map.setOnMapLoadedCallback(this);
            map.getUiSettings().setScrollGesturesEnabled(false);

            LatLng latLng = new LatLng(latitude, longitude);
            map.addMarker(new MarkerOptions().position(latLng)).showInfoWindow();
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
        } else {
            map = null;
        }
    }

    @Override
    public void onSnapshotReady(Bitmap bitmap) {
        // Shows the snapshot in mapImage, hides the map layout, passes the bitmap to
        // SignatureStore.setSignature, and then captures the customer copy again after these view
        // changes.
        if (map != null) {
            mapImage.setVisibility(View.VISIBLE);
            Log.d("Map bitmap", bitmap.toString());
            mapImage.setImageBitmap(bitmap);
            mapLayout.setVisibility(View.GONE);
            SignatureStore.setSignature(bitmap);
            Log.d("Map is invisible", "Not displaying");
            captureCustomerCopy();
        } else {
            Log.d("MapDebug", "Map is null");
        }
    }

}
