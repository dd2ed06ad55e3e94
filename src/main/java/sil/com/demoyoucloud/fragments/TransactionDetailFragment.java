/*
 * Shows the full details of one card payment, void, history entry or recharge that arrives as
 * fragment arguments, and lets the user print it, send it, or void it. onCreateView inflates the
 * layout and calls bindViews, which copies every argument string into a field and starts a
 * background receipt upload for fresh transactions. It then fills the texts and sets row and
 * button visibility in several passes, where each later pass overrides the earlier ones. Last,
 * bindClickListeners wires the buttons. The buttons lead to printReceipt, to showSendReceiptDialog
 * and then sendReceiptRequest, and to requestVoid, and all of them read the fields that bindViews
 * set. When the void call gets a response body, it pushes a TransactionReceiptFragment2 onto
 * AppState.paymentTabFragments and adds it to the main container.
 */
package sil.com.demoyoucloud.fragments;

import android.app.Dialog;
import android.content.Intent;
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
import android.widget.Toast;

import java.text.DecimalFormat;

import retrofit2.Response;

import sil.com.demoyoucloud.utils.state.AppState;
import com.sil.ibizzmpos.R;
import com.solrinor.utils.AmountTextWatcher;
import sil.com.demoyoucloud.utils.session.SessionPrefs;
import com.solrinor.utils.SignatureStore;
import sil.com.demoyoucloud.App;
import sil.com.demoyoucloud.custom_views.LoadingDialog;
import sil.com.demoyoucloud.custom_views.MessageDialog;
import sil.com.demoyoucloud.network.ApiClient;
import sil.com.demoyoucloud.network.ApiResponse;
import sil.com.demoyoucloud.network.ResponseListener;
import sil.com.demoyoucloud.network.ServerRequest;
import sil.com.demoyoucloud.services.SendReceiptInBackground;
import sil.com.demoyoucloud.utils.printer.PrinterManager;
import com.solrinor.utils.ReceiptBuilder;

/**
 * All state is held in instance fields that bindViews fills once for each created view. The button
 * handlers read those fields afterwards, so they see the values of the last bind.
 */
public class TransactionDetailFragment extends BaseFragment {

    /**
     * The receipt value labels. Only bindViews writes them, except that the date, time, sale type
     * and status texts are read back by printReceipt.
     */
    TextView rrnText,authCodeText,saleTypeText,saleAmountText,totalAmountText,versionText,statusText;
    TextView messageText,merchantIdText,terminalIdText,merchantNameText,merchantLocationText,dateText,timeText;
    TextView batchNoText,cardNoText,tvrValText,tsiValText,cardTypeValText,appIdValText,appNameValText,invoiceNoText;
    TextView verifiedOkText,agreeText,operatorSpNoText,mobileConsumerNoText;

    /**
     * These row containers are shown or hidden by bindViews according to the operation, pay type,
     * reader type and source screen. printReceipt uses the visibility of cardNoLayout to choose
     * the receipt format.
     */
    LinearLayout paymentLayout,historyLayout,signatureLayout,batchInvoiceLayout,mobileOperatorLayout;
    LinearLayout signLayout,voidSuccessLayout,cardNoLayout,tvrTsiLayout,cardTypeLayout;
    LinearLayout applicationIdLayout,applicationNameLayout,pinVerifyLayout,mapLayout;
    Button printReceiptButton,sendReceiptButton,newPaymentButton,voidButton,sendReceiptHistoryButton,printHistoryButton;
    boolean loaded=false;
    ImageView signImage;
    ImageView cardTypeImage,mapImage;
    int counter =0;

    /**
     * These default to empty strings, but bindViews replaces them with Bundle.getString results,
     * which are null for any missing key. operation, rechargeFrom, payType, fromScreen, resultFlag
     * and amount are dereferenced without null checks, so callers must always supply them.
     */
    private String operation="";
    private String amount="";
    private String dateTime="";
    private String authId="";
    private String msgDescr="";
    private String remark="";
    private String rrn="";
    private String payType= "";
    private String fromScreen= "";
    private String respCode= "";
    private String resultFlag= "";
    private String extraValue= "";
    private String readerType= "";
    private String cardNo="";
    private String tsi="",tvr="",aid="",locFlag="";
    private String invoiceNo="";
    private String cardType="";
    private String cardTypeName="";
    private String formattedAmount="";
    private String appName="";
    private String batchNo="";
    private String posLocation="";
    private String modeOfPayment="";
    private String rechargeType="";
    private String mobileNo="";
    private String operatorName="";
    private String rechargeFrom="";

    /**
     * Set from the application context at the start of bindViews and read there for versionName.
     */
    App app;

    /**
     * Set false when a send starts or the dialog is cancelled, and true when mobile or mail
     * validation fails.
     */
    boolean sendAllowed=true;
    /**
     * The send-receipt dialog fills these fields before sendReceiptRequest reads them. receiptOp
     * is "MONO", "MAIL" or "ALL". sendReceiptRequest replaces receiptData with the receipt's id.
     */
    String receiptTo="",receiptOp="MONO",receiptData="",receiptExtra="";

    /**
     * Runs once per inflated view and does all of the screen's setup in order: find views, read
     * arguments, upload the receipt, fill texts, set visibility, bind listeners. Many steps depend
     * on fields set by earlier steps, so the order matters.
     */
    private void bindViews(View view)
    {
        // getActivity is only non-null while the fragment is attached, which holds here because
        // this runs from onCreateView.
        app = (App) getActivity().getApplicationContext();

        signatureLayout=(LinearLayout) view.findViewById(R.id.lnrSignature);
        signLayout=(LinearLayout) view.findViewById(R.id.sign_lnr_layout);
        historyLayout=(LinearLayout)view.findViewById(R.id.lnrHistory);
        paymentLayout=(LinearLayout)view.findViewById(R.id.lnrPayment);
        voidSuccessLayout=(LinearLayout)view.findViewById(R.id.lnrVoidSuccess);
        batchInvoiceLayout=(LinearLayout)view.findViewById(R.id.batch_invoice_layout);
        pinVerifyLayout=(LinearLayout)view.findViewById(R.id.pin_verify_txt_lay);
        mapLayout=(LinearLayout)view.findViewById(R.id.map_layout);

        newPaymentButton=(Button)view.findViewById(R.id.btn_new_payment);
        printReceiptButton=(Button)view.findViewById(R.id.print_receipt);
        sendReceiptButton=(Button)view.findViewById(R.id.send_receipt);
        sendReceiptHistoryButton=(Button)view.findViewById(R.id.send_receipt_history);
        printHistoryButton=(Button)view.findViewById(R.id.print_history);
        voidButton=(Button) view.findViewById(R.id.btnVoid);
        cardNoLayout=(LinearLayout)view.findViewById(R.id.card_no_layout);
        tvrTsiLayout=(LinearLayout)view.findViewById(R.id.tvr_tsi_layout);
        cardTypeLayout=(LinearLayout)view.findViewById(R.id.card_type_layout);
        applicationIdLayout=(LinearLayout)view.findViewById(R.id.application_id_identifier);
        applicationNameLayout=(LinearLayout)view.findViewById(R.id.application_name_layout);

        invoiceNoText=(TextView)view.findViewById(R.id.txt_invoice_no);
        merchantNameText=(TextView)view.findViewById(R.id.merchant_name);
        merchantLocationText=(TextView)view.findViewById(R.id.merchant_location);
        dateText=(TextView)view.findViewById(R.id.date_txt);
        timeText=(TextView)view.findViewById(R.id.time_txt);
        saleTypeText=(TextView)view.findViewById(R.id.txt_sale_type);
        cardNoText=(TextView)view.findViewById(R.id.txt_card_no);
        tvrValText=(TextView)view.findViewById(R.id.tvr_val);
        tsiValText=(TextView)view.findViewById(R.id.tsi_val);
        cardTypeValText=(TextView)view.findViewById(R.id.card_type_val);
        saleAmountText=(TextView)view.findViewById(R.id.sale_amt_val);
        totalAmountText=(TextView)view.findViewById(R.id.total_amt_val);
        appNameValText=(TextView)view.findViewById(R.id.app_name_val);
        authCodeText=(TextView)view.findViewById(R.id.auth_code_val);
        rrnText=(TextView)view.findViewById(R.id.rrn_val);
        versionText=(TextView)view.findViewById(R.id.version_no);
        appIdValText=(TextView)view.findViewById(R.id.app_id_val);
        statusText=(TextView)view.findViewById(R.id.status_val);
        messageText=(TextView)view.findViewById(R.id.msg_descr_val);
        merchantIdText=(TextView)view.findViewById(R.id.txt_mid);
        terminalIdText=(TextView)view.findViewById(R.id.txt_tid);
        // The version text is filled right after its view is found. It is the only label set
        // before the arguments are read.
        versionText.setText(app.versionName);
        signImage=(ImageView)view.findViewById(R.id.sign_image);
        cardTypeImage=(ImageView)view.findViewById(R.id.img_card_type);
        mapImage=(ImageView)view.findViewById(R.id.map_image);
        batchNoText=(TextView)view.findViewById(R.id.txt_batch_no);
        verifiedOkText=(TextView)view.findViewById(R.id.txt_verified_ok);
        agreeText=(TextView)view.findViewById(R.id.txt_agree);
        operatorSpNoText =(TextView)view.findViewById(R.id.operator_sp_no);
        mobileConsumerNoText=(TextView)view.findViewById(R.id.mobile_consumer_no);
        mobileOperatorLayout=(LinearLayout)view.findViewById(R.id.mobile_operator_layout);
        // The map row starts hidden. The later code only sets it GONE again and never makes it
        // visible.
        mapLayout.setVisibility(View.GONE);
        // Every transaction value comes from these arguments. The caller must set them before the
        // fragment is added.
        Bundle bundle = getArguments();
        Log.d("TXN_LOG", "BUNDLE : " + bundle.toString());
        if(bundle != null)
        {
            Log.d("TXN_LOG", "BUNDLE : " + bundle.toString());
            // Each key is copied as-is. A key the caller left out becomes null here and replaces
            // the empty-string default.
            operation		= getArguments().getString("op");
            amount			= getArguments().getString("amt");
            dateTime		= getArguments().getString("date");
            authId			= getArguments().getString("auth_id");
            msgDescr		= getArguments().getString("msg_desr");
            remark			= getArguments().getString("remark");
            rrn				= getArguments().getString("rrn");
            payType			= getArguments().getString("type");
            fromScreen		= getArguments().getString("from");
            rechargeFrom	= getArguments().getString("recharge_from");
            resultFlag		= getArguments().getString("flag");
            readerType		= getArguments().getString("reader");

            cardNo			= getArguments().getString("card_no");
            aid				= getArguments().getString("aid");
            tsi			    = getArguments().getString("tsi");
            tvr				= getArguments().getString("tvr");
            appName			= getArguments().getString("app_name");
            invoiceNo		= getArguments().getString("invoice_no");
            cardType		= getArguments().getString("card_type");
            // cardTypeName starts as the raw code and is turned into a scheme name further down.
            // cardType keeps the raw code.
            cardTypeName	= cardType;
            batchNo			= getArguments().getString("batch_no");
            posLocation		= getArguments().getString("pos_location");
            locFlag			= getArguments().getString("loc_flag");
            respCode        = getArguments().getString("respcode");

            // These are the nine bill and recharge categories. The same list decides the sale type
            // label below, and requestVoid checks it against fromScreen rather than rechargeFrom.
            if(rechargeFrom.equalsIgnoreCase("DTH") || rechargeFrom.equalsIgnoreCase("Prepaid") || rechargeFrom.equalsIgnoreCase("Postpaid") || rechargeFrom.equalsIgnoreCase("Gas") || rechargeFrom.equalsIgnoreCase("Landline") || rechargeFrom.equalsIgnoreCase("Broadband") || rechargeFrom.equalsIgnoreCase("Datacard") || rechargeFrom.equalsIgnoreCase("Insurance") || rechargeFrom.equalsIgnoreCase("Electricity"))
            {
                // The recharge extras are read only for these categories. Otherwise modeOfPayment
                // and rechargeType keep their empty defaults, and operatorName and mobileNo stay
                // empty unless the block below reads them.
                modeOfPayment= getArguments().getString("modeOfPayment");
                rechargeType= getArguments().getString("rechargetype");
                mobileNo= getArguments().getString("mobileno");
                operatorName= getArguments().getString("operator_name");
                try
                {
                    // The operator row is shown only when operatorName is present and not the
                    // literal "null". mobileNo is not checked, so a null number is concatenated as
                    // "Mobile No: null".
                    if(operatorName!=null && !operatorName.equalsIgnoreCase("") && !operatorName.equalsIgnoreCase("null"))
                    {
                        mobileOperatorLayout.setVisibility(View.VISIBLE);
                        operatorSpNoText.setText("Operator: "+operatorName);
                        mobileConsumerNoText.setText("Mobile No: "+mobileNo);
                    }
                }
                catch(Exception e)
                {}
            }

            // History recharges and wallet recharges read the same operator keys. This covers
            // entries whose rechargeFrom is not in the category list above.
            if(operation.equalsIgnoreCase("history_recharge") || rechargeFrom.equalsIgnoreCase("Wallet"))
            {
                operatorName= getArguments().getString("operator_name");
                mobileNo= getArguments().getString("mobileno");

                try
                {
                    if(operatorName!=null && !operatorName.equalsIgnoreCase("") && !operatorName.equalsIgnoreCase("null"))
                    {
                        mobileOperatorLayout.setVisibility(View.VISIBLE);
                        operatorSpNoText.setText("Operator: "+operatorName);
                        mobileConsumerNoText.setText("Mobile No: "+mobileNo);
                    }
                }
                catch(Exception e)
                {}

            }

            // A void result hides the verified and agree texts. The payType "Void" branch below
            // does the same for history entries.
            if(operation.equalsIgnoreCase("void"))
            {
                verifiedOkText.setVisibility(View.GONE);
                agreeText.setVisibility(View.GONE);
            }
        }

        // The upload is skipped for any operation that contains "history" (history and
        // history_recharge) and for dovoid. Every other operation uploads only when rrn has at
        // least 7 characters. A null rrn throws inside the try block and is only logged.
        if(operation.contains("history")) {
            Log.d("TXN_LOG", "History Receipt Not Uploaded");
        }else {
            try {
                if (operation.equalsIgnoreCase("dovoid")) {
                    Log.d("TXN_LOG", "dovoid Receipt Not Uploaded");
                }else
                {
                    if (rrn.length() >= 7) {
                        Log.d("TXN_LOG", "Receipt Uploading...");
                        // The service takes its activity and rrn through static fields. These must
                        // be assigned before startService, or the service would read the previous
                        // transaction's values.
                        SendReceiptInBackground.activity = getActivity();
                        SendReceiptInBackground.rrn = rrn;
                        Intent i = new Intent(getActivity(), SendReceiptInBackground.class);
                        getActivity().startService(i);
                    }else
                    {
                        Log.d("TXN_LOG", "blank rrn Receipt Not Uploaded");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A null invoice or batch number leaves the layout's text, while an empty string shows the
        // bare label, such as "Invoice No:".
        if(invoiceNo!=null)
        {
            invoiceNoText.setText("Invoice No:"+invoiceNo);
        }

        if(batchNo!=null)
        {
            batchNoText.setText("Batch No:"+batchNo);
        }

        // Map the card type code to its scheme name and logo
        if(cardTypeName!=null)
        {
            if (cardTypeName.equals("01"))
            {
                cardTypeName = "Rupay";
                cardTypeImage.setVisibility(View.VISIBLE);
                cardTypeImage.setImageResource(R.drawable.rupay);
            } else if (cardTypeName.equals("02"))
            {
                cardTypeName = "VISA";
                cardTypeImage.setVisibility(View.VISIBLE);
                cardTypeImage.setImageResource(R.drawable.visa);
            }
            else if (cardTypeName.equals("03"))
            {
                cardTypeName = "MASTER";
                cardTypeImage.setVisibility(View.VISIBLE);
                cardTypeImage.setImageResource(R.drawable.mastercard);
            }
            else if (cardTypeName.equals("04"))
            {
                cardTypeName = "MAESTRO";
                cardTypeImage.setVisibility(View.VISIBLE);
                cardTypeImage.setImageResource(R.drawable.maestro);
            }
            else if (cardTypeName.equals("05"))
            {
                cardTypeName = "BFS";
                cardTypeImage.setVisibility(View.VISIBLE);
                cardTypeImage.setImageResource(R.drawable.homecard);
            }
            else if (cardTypeName.equals("06"))
            {
                cardTypeName = "BNB";
                cardTypeImage.setVisibility(View.VISIBLE);
                cardTypeImage.setImageResource(R.drawable.homecard);
            }
            else
                {
                // Any other non-null code, including "", becomes " - " and leaves the logo's
                // visibility as the layout set it. For example, code "07" shows " - " in the card
                // type row.
                cardTypeName=" - ";
            }
        }
        else
        {
            // A null code keeps cardTypeName null, which the later card-row checks treat as having
            // no card type.
            cardTypeImage.setVisibility(View.GONE);
        }

        // The merchant header comes from stored session values. If any lookup throws, the rest of
        // the header is skipped and the exception is only logged.
        try{
            merchantNameText.setText(SessionPrefs.getString(getActivity().getApplicationContext(), "merchantname"));
            merchantIdText.setText("MID:"+SessionPrefs.getString(getActivity().getApplicationContext(), "mid"));
            terminalIdText.setText("TID:"+SessionPrefs.getString(getActivity().getApplicationContext(), "tid"));
            // The two address values are joined with a newline, so the location takes two lines.
            merchantLocationText.setText(SessionPrefs.getString(getActivity().getApplicationContext(), "address1")+"\n"+SessionPrefs.getString(getActivity().getApplicationContext(), "address2"));
        }catch(Exception e){
            e.printStackTrace();
        }

        // The first parse for all operations splits on single spaces: the first token is the date
        // and the second is the time. If the second token contains "|", the third token is used.
        // For example, "D | T" gives date D and time T. A value with no space throws and is
        // logged, which leaves the layout's texts.
        if(dateTime!=null && !dateTime.equals("") && !dateTime.equalsIgnoreCase("null"))
        {
            try
            {
                String[] str=dateTime.split(" ");
                String dt=str[0];
                String tm=str[1];
                if(tm.contains("|"))
                {
                    tm=str[2];
                }

                dateText.setText("Date:"+dt);
                timeText.setText("Time:"+tm);
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
        else
        {
            // Null, empty and literal "null" values all show the bare "Date:" and "Time:" labels.
            dateText.setText("Date:");
            timeText.setText("Time:");
        }

        // The sale type is chosen from operation first. cashOnPOS and purchaseWithCashback get
        // fixed labels. history and void map payType and re-parse the date. recharge and the bill
        // categories get prefixed labels. Everything else shows "SALE".
        if (operation.equals("cashOnPOS"))
        {
            saleTypeText.setText("CASH ON POS");
        }
        else if (operation.equals("purchaseWithCashback"))
        {
            saleTypeText.setText("Purchase With Cashback");
        }
        else if(operation.equals("history") || operation.equals("void"))
        {
            // This second parse trims each token and checks for "|" in the whole string rather
            // than in the second token. A literal "null" passes the check, gives a single token,
            // and the missing time token is caught and logged.
            if(dateTime != null && !dateTime.equals(""))
            {
                try
                {
                    String[] str=dateTime.split(" ");

                    dateText.setText("Date:"+str[0].trim());
                    if(dateTime.contains("|"))
                    {
                        timeText.setText("Time:"+str[2].trim());
                    }
                    else
                    {
                        timeText.setText("Time:"+str[1].trim());
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                dateText.setText("Date:");
                timeText.setText("Time:");
            }

            Log.d("TXN_LOG", "str_pay_type:"+payType);
            // payType must be non-null here. Examples: "CASHBACK" gives "Purchase With Cashback",
            // "CARDSALE" with operation "void" gives "VOID-SALE" and hides the card type row, and
            // any unlisted value gives "Wallet".
            if(payType.equalsIgnoreCase("SALE"))
            {
                saleTypeText.setText("Sale By Cash");
                mapLayout.setVisibility(View.GONE);
                if(operation.equals("icon_void"))
                {
                    saleTypeText.setText("VOID-SALE");
                }
            }
            else if(payType.equalsIgnoreCase("CASHONPOS"))
            {
                saleTypeText.setText("Cash On POS");
                mapLayout.setVisibility(View.GONE);
                if(operation.equals("icon_void"))
                {
                    saleTypeText.setText("VOID-Cash On POS");
                }
            }
            else if(payType.equalsIgnoreCase("CASHBACK"))
            {
                saleTypeText.setText("Purchase With Cashback");
                mapLayout.setVisibility(View.GONE);
                if(operation.equals("icon_void"))
                {
                    saleTypeText.setText("VOID-Purchase With Cashback");
                }
            }
            else if(payType.equalsIgnoreCase("CARDSALE"))
            {
                saleTypeText.setText("SALE");
                if(operation.equals("void")) {
                    cardTypeLayout.setVisibility(View.GONE);
                    saleTypeText.setText("VOID-SALE");
                }
            }
            else if(payType.equalsIgnoreCase("CARD"))
            {
                saleTypeText.setText("SALE");
                if(operation.equals("void")) {
                    saleTypeText.setText("VOID-SALE");
                }
            }
            else if(payType.equalsIgnoreCase("Void"))
            {
                saleTypeText.setText("VOID-SALE");
                agreeText.setVisibility(View.GONE);
                verifiedOkText.setVisibility(View.GONE);
            }
            else
            {
                saleTypeText.setText("Wallet");
            }
        }
        else if(operation.equals("recharge"))
        {
            // A recharge operation shows its category with a wallet suffix. For example,
            // rechargeFrom "DTH" shows "DTH -Wallet".
            saleTypeText.setText(rechargeFrom+" -Wallet");
        }
        else if(rechargeFrom.equalsIgnoreCase("DTH") || rechargeFrom.equalsIgnoreCase("Prepaid") || rechargeFrom.equalsIgnoreCase("Postpaid") || rechargeFrom.equalsIgnoreCase("Gas") || rechargeFrom.equalsIgnoreCase("Landline") || rechargeFrom.equalsIgnoreCase("Broadband") || rechargeFrom.equalsIgnoreCase("Datacard") || rechargeFrom.equalsIgnoreCase("Insurance") || rechargeFrom.equalsIgnoreCase("Electricity"))
        {
            // This is reached only when operation is none of the values above, so a bill category
            // paid another way shows, for example, "Gas -SALE".
            saleTypeText.setText(rechargeFrom+" -SALE");
        }
        else
        {
            saleTypeText.setText("SALE");
        }


        // dovoid turns the screen into a void prompt. The payment buttons are hidden, and the
        // history row shows only the void button because its print and send buttons are hidden.
        if(operation.equalsIgnoreCase("dovoid"))
        {
            voidButton.setVisibility(View.VISIBLE);
            paymentLayout.setVisibility(View.GONE);
            historyLayout.setVisibility(View.VISIBLE);
            printHistoryButton.setVisibility(View.GONE);
            sendReceiptHistoryButton.setVisibility(View.GONE);
        }

        // After a void, the payment row is shown with its button relabelled "Home". The button
        // still calls onBackPressed.
        if(operation.equalsIgnoreCase("void"))
        {
            paymentLayout.setVisibility(View.VISIBLE);
            newPaymentButton.setText("Home");
        }

        // authId is concatenated directly, so a missing value shows "AUTH CODE:null".
        authCodeText.setText("AUTH CODE:"+authId);
        // A null rrn or the literal string "null" shows the bare "RRN:" label.
        if(rrn!=null && !rrn.equalsIgnoreCase("null"))
        {
            rrnText.setText("RRN:"+rrn);
        }
        else
        {
            rrnText.setText("RRN:");
        }

        // The amount is parsed as a double and shown with "0.00" formatting: "150" shows as
        // "150.00" and "987654.32" as "987654.32". A null or non-numeric "amt" throws out of bindViews
        // and out of onCreateView.
        DecimalFormat format = new DecimalFormat("0.00");

        formattedAmount = format.format(Double.parseDouble(amount));
        // The sale and total rows always show the same formatted amount, prefixed with "INR" and
        // two spaces. printReceipt reuses formattedAmount.
        saleAmountText.setText("INR  "+formattedAmount);
        totalAmountText.setText("INR  "+formattedAmount);

        messageText.setText(msgDescr);

        // Only "success", "00" or "0", in any case, count as approved. Any other value, including
        // an empty string, shows DECLINED. printReceipt later reads this status text back.
        if(resultFlag.equalsIgnoreCase("success") || resultFlag.equalsIgnoreCase("00") || resultFlag.equalsIgnoreCase("0"))
        {
            statusText.setText("APPROVED");
            messageText.setText(msgDescr);
        }
        else
        {
            statusText.setText("DECLINED");
            messageText.setText(msgDescr);

            // On a decline, respCode "55" replaces the verified text with "Pin Verification Fail".
            // Other codes leave it unchanged.
            if(respCode!=null && respCode.equals("55"))
            {
                verifiedOkText.setText("Pin Verification Fail");
            }
        }
        // Card rows for live payments and voids are filled here. The excluded operations (SC,
        // history, dovoid, history_recharge, and recharge in any case) fall to the else branch,
        // which decides by payType instead.
        if (!operation.equals("SC") && !operation.equals("history") && !operation.equals("dovoid") && !operation.equals("history_recharge") && !operation.equalsIgnoreCase("recharge"))
        {
            cardTypeValText.setText(cardTypeName);
            cardNoText.setText("Card No: " + cardNo);
            // With a reader type, the EMV branch fills the EMV texts and only hides rows whose
            // value is null, empty or "null". Any other reader fills the texts, then hides all
            // three rows and shows them again one by one.
            if(readerType!=null)
            {
                if(readerType.equals("EMV"))
                {
                    try {
                        tsiValText.setText("TSI: " + tsi);
                        tvrValText.setText("TVR: " + tvr);
                        appNameValText.setText(appName);
                        appIdValText.setText("" + aid);
                        if(tsi==null || tsi.equals("") || tsi.equals("null"))
                        {
                            tvrTsiLayout.setVisibility(View.GONE);
                        }
                        if(aid==null || aid.equals("") || aid.equals("null"))
                        {
                            applicationIdLayout.setVisibility(View.GONE);
                        }
                        if(appName==null || appName.equals("") || appName.equals("null"))
                        {
                            applicationNameLayout.setVisibility(View.GONE);
                        }
                    }catch (Exception e){
                    }
                }
                else
                {
                    try {
                        tsiValText.setText("TSI: " + tsi);
                        tvrValText.setText("TVR: " + tvr);
                        appNameValText.setText(appName);
                        appIdValText.setText("" + aid);
                        if(tsi==null || tsi.equals("") || tsi.equals("null"))
                        {
                            tvrTsiLayout.setVisibility(View.GONE);
                        }
                        if(aid==null || aid.equals("") || aid.equals("null"))
                        {
                            applicationIdLayout.setVisibility(View.GONE);
                        }
                        if(appName==null || appName.equals("") || appName.equals("null"))
                        {
                            applicationNameLayout.setVisibility(View.GONE);
                        }
                    }catch (Exception e){

                    }
                    // Hiding all three rows first means the checks below alone decide what shows,
                    // whatever the try block did.
                    tvrTsiLayout.setVisibility(View.GONE);
                    applicationIdLayout.setVisibility(View.GONE);
                    applicationNameLayout.setVisibility(View.GONE);

                    // Only tsi decides the TSI/TVR row, so a tvr value with an empty tsi stays
                    // hidden.
                    if(tsi!=null && !tsi.equals("") && !tsi.equals("null"))
                    {
                        tvrTsiLayout.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        tvrTsiLayout.setVisibility(View.GONE);
                    }

                    // A non-null cardTypeName is never empty after the mapping above, because ""
                    // becomes " - ". In practice this row is hidden only when the card type
                    // argument was missing.
                    if(cardTypeName!=null && !cardTypeName.equals(""))
                    {
                        cardTypeLayout.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        cardTypeLayout.setVisibility(View.GONE);
                    }

                    if(aid!=null && !aid.equals("") && !aid.equals("null"))
                    {
                        appIdValText.setText(aid);
                        applicationIdLayout.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        applicationIdLayout.setVisibility(View.GONE);
                    }

                    if(appName==null || appName.equals("") || appName.equals("null"))
                    {
                        applicationNameLayout.setVisibility(View.GONE);
                    }
                    else
                    {
                        appNameValText.setText(appName);
                        applicationNameLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
            else
            {
                // Without a reader type, these checks do not treat the literal "null" as empty, so
                // such a value is shown as text.
                if(tsi!=null && !tsi.equals(""))
                {
                    tvrTsiLayout.setVisibility(View.VISIBLE);
                }
                else
                {
                    tvrTsiLayout.setVisibility(View.GONE);
                }

                if(cardTypeName!=null && !cardTypeName.equals(""))
                {
                    cardTypeLayout.setVisibility(View.VISIBLE);
                }
                else
                {
                    cardTypeLayout.setVisibility(View.GONE);
                }

                if(aid!=null && !aid.equals(""))
                {
                    appIdValText.setText(aid);
                    applicationIdLayout.setVisibility(View.VISIBLE);
                }
                else
                {
                    applicationIdLayout.setVisibility(View.GONE);
                }

                if(appName==null || appName.equals(""))
                {
                    applicationNameLayout.setVisibility(View.GONE);
                }
                else
                {
                    appNameValText.setText(appName);
                    applicationNameLayout.setVisibility(View.VISIBLE);
                }
            }

            // For payment operations with a stored signature bitmap, the signature is shown and
            // the PIN-verify row is hidden. The block at the end of bindViews decides these rows
            // again and wins.
            if(operation.equals("cashOnPOS") || operation.equals("purchaseWithCashback") || operation.equals("doCardPayment"))
            {
                if(SignatureStore.customerSignature!=null)
                {
                    signLayout.setVisibility(View.VISIBLE);
                    signImage.setImageBitmap(SignatureStore.customerSignature);
                    pinVerifyLayout.setVisibility(View.GONE);
                }
            }
            else
            {
                if (operation.equals("history") || operation.equals("SC") || operation.equalsIgnoreCase("void") || operation.equals("history_recharge") || operation.equalsIgnoreCase("recharge"))
                {
                    signLayout.setVisibility(View.GONE);
                    pinVerifyLayout.setVisibility(View.GONE);
                }
                else
                {
                    pinVerifyLayout.setVisibility(View.VISIBLE);
                }
            }
        }
        else
        {
            // For history-type operations, only card pay types get card rows. They are all shown
            // first and then narrowed by value. Other pay types hide the card number row, which
            // also makes printReceipt use the sale receipt.
            if(payType.equalsIgnoreCase("CASHONPOS") || payType.equalsIgnoreCase("CASHBACK") || payType.equalsIgnoreCase("CARDSALE") || payType.equalsIgnoreCase("Void"))
            {
                batchInvoiceLayout.setVisibility(View.VISIBLE);
                cardNoLayout.setVisibility(View.VISIBLE);
                tvrTsiLayout.setVisibility(View.VISIBLE);
                cardTypeLayout.setVisibility(View.VISIBLE);
                applicationIdLayout.setVisibility(View.VISIBLE);
                applicationNameLayout.setVisibility(View.VISIBLE);

                if(tsi!=null && !tsi.equals("") && !tsi.equals("null"))
                {
                    tvrTsiLayout.setVisibility(View.VISIBLE);
                }
                else
                {
                    tvrTsiLayout.setVisibility(View.GONE);
                }

                if(cardTypeName!=null && !cardTypeName.equals(""))
                {
                    cardTypeLayout.setVisibility(View.VISIBLE);
                }
                else
                {
                    cardTypeLayout.setVisibility(View.GONE);
                }

                if(aid!=null && !aid.equals("") && !aid.equals("null"))
                {
                    appIdValText.setText(aid);
                    applicationIdLayout.setVisibility(View.VISIBLE);
                }
                else
                {
                    applicationIdLayout.setVisibility(View.GONE);
                }

                if(appName==null || appName.equals("") || appName.equals("null"))
                {
                    applicationNameLayout.setVisibility(View.GONE);
                }
                else
                {
                    appNameValText.setText(appName);
                    applicationNameLayout.setVisibility(View.VISIBLE);
                }

                cardTypeValText.setText(cardTypeName);
                cardNoText.setText("Card No: "+cardNo);

                // If tsi or tvr is non-empty, the four EMV texts are refilled. If both are empty,
                // all EMV rows are hidden. For example, tsi "" and tvr "" hide the application id
                // row even when aid was present and had just been shown.
                if(tsi!=null)
                {
                    if(!tsi.equals("") || !tvr.equals(""))
                    {
                        appNameValText.setText(""+appName);
                        appIdValText.setText(aid);
                        tsiValText.setText("TSI: "+tsi);
                        tvrValText.setText("TVR: "+tvr);
                    }
                    else
                    {
                        // No EMV data at all: hide the EMV rows
                        tvrTsiLayout.setVisibility(View.GONE);
                        applicationIdLayout.setVisibility(View.GONE);
                        applicationNameLayout.setVisibility(View.GONE);
                    }
                }
            }
            else
            {
                // Wallet and cash history entries show no card, batch or invoice details.
                batchInvoiceLayout.setVisibility(View.GONE);
                cardNoLayout.setVisibility(View.GONE);
                tvrTsiLayout.setVisibility(View.GONE);
                cardTypeLayout.setVisibility(View.GONE);
                applicationIdLayout.setVisibility(View.GONE);
                applicationNameLayout.setVisibility(View.GONE);
            }
        }

        // fromScreen must be non-null. It picks the closing layout: PairedDeviceFragment shows the
        // signature and payment rows, VoidSuccess shows the void-success row, and
        // transaction_detail_frag runs the repeated pass below.
        if(fromScreen.equalsIgnoreCase("PairedDeviceFragment"))
        {
            signatureLayout.setVisibility(View.VISIBLE);
            paymentLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            if(fromScreen.equalsIgnoreCase("VoidSuccess"))
            {
                voidSuccessLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                // This repeats the history date parsing and the dovoid/void button setup, but only
                // for screens opened from "transaction_detail_frag". It runs later, so its text
                // and visibility replace the earlier values. A dateTime without a time token leaves
                // the time as set above.
                if(fromScreen.equalsIgnoreCase("transaction_detail_frag"))
                {
                    signatureLayout.setVisibility(View.GONE);
                    paymentLayout.setVisibility(View.VISIBLE);

                    // History entries opened from the detail list get the payment row and lose the
                    // void button and the history row.
                    if(operation.equals("history") || operation.equals("void") || operation.equals("history_recharge"))
                    {
                        paymentLayout.setVisibility(View.VISIBLE);
                        voidButton.setVisibility(View.GONE);
                        historyLayout.setVisibility(View.GONE);
                        if(dateTime != null && !dateTime.equals(""))
                        {
                            Log.d("date and time",dateTime);
                            String str[]=dateTime.split(" ");
                            dateText.setText("Date:"+str[0].trim());

                            if(dateTime.contains("|") && str.length > 2)
                            {
                                timeText.setText("Time:"+str[2].trim());
                            }
                            else if(str.length > 1)
                            {
                                timeText.setText("Time:"+str[1].trim());
                            }
                        }
                        else
                        {
                            dateText.setText("Date:");
                            timeText.setText("Time:");
                        }
                    }
                    if(operation.equalsIgnoreCase("dovoid"))
                    {
                        voidButton.setVisibility(View.VISIBLE);
                        paymentLayout.setVisibility(View.GONE);
                        historyLayout.setVisibility(View.VISIBLE);
                        printHistoryButton.setVisibility(View.GONE);
                        sendReceiptHistoryButton.setVisibility(View.GONE);
                    }

                    if(operation.equalsIgnoreCase("void"))
                    {
                        paymentLayout.setVisibility(View.VISIBLE);
                        newPaymentButton.setText("Home");
                    }
                }
            }
        }

        // This is the final signature pass, and it overrides the one above. If the signature
        // setting is on, payment operations show the signature row even without a bitmap.
        // Otherwise, for example, operation "void" is not in the list at the next check, so its
        // PIN-verify row becomes visible.
        if((operation.equals("cashOnPOS") || operation.equals("purchaseWithCashback") || operation.equals("doCardPayment")) && AppState.signatureEnabled)
        {
            signLayout.setVisibility(View.VISIBLE);
            if(SignatureStore.customerSignature!=null)
            {
                signImage.setImageBitmap(SignatureStore.customerSignature);
            }
        }
        else
            {
            if(operation.equals("history") || operation.equals("SC") || operation.equals("icon_void") || operation.equals("history_recharge") || operation.equalsIgnoreCase("recharge"))
            {
                signLayout.setVisibility(View.GONE);
                pinVerifyLayout.setVisibility(View.GONE);
            }
            else
            {
                pinVerifyLayout.setVisibility(View.VISIBLE);
            }
        }

        // The listeners are bound last, once every button field has been found.
        bindClickListeners();
    }

    /**
     * newPaymentButton goes back. Both send buttons share one rrn check and open the same dialog.
     * Both print buttons call printReceipt, and the void button calls requestVoid.
     */
    private void bindClickListeners()
    {
        newPaymentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // This goes back whether the button shows its layout label or "Home".
                getActivity().onBackPressed();
            }
        });

        sendReceiptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Here, as in the background upload, a receipt needs an rrn of at least 7
                // characters. Shorter values only show a toast, and the dialog does not open.
                if(rrn.length() < 7)
                {
                    Toast.makeText(getActivity(), "Receipt Not Available for wrong RRN", Toast.LENGTH_LONG).show();
                    return;
                }

                showSendReceiptDialog();
            }
        });

        sendReceiptHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The history send button applies the same 7-character rrn rule as the payment
                // send button.
                if(rrn.length() < 7)
                {
                    Toast.makeText(getActivity(), "Receipt Not Available for wrong RRN", Toast.LENGTH_LONG).show();
                    return;
                }

                showSendReceiptDialog();
            }
        });

        printReceiptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                printReceipt();
            }
        });

        printHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                printReceipt();
            }
        });

        voidButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestVoid();
            }
        });
    }

    /**
     * Prints the receipt this screen shows: a card operation (its card rows shown) as the card
     * receipt, a wallet or recharge entry as the sale receipt headed by its sale type.
     */
    private void printReceipt()
    {
        // The time stamp is built from the displayed labels, so it keeps their prefixes, for
        // example "Date:D Time:T".
        String when = dateText.getText().toString() + " " + timeText.getText().toString();
        String receipt;
        // The receipt format follows cardNoLayout's visibility. That row is only changed for
        // history-type operations, so for others the layout's default decides.
        if(cardNoLayout.getVisibility() == View.VISIBLE)
        {
            // The card receipt gets the displayed sale type and status, the raw respCode, and the
            // mapped card type name (a scheme name or " - ").
            receipt = ReceiptBuilder.buildPinReceipt(getActivity(), saleTypeText.getText().toString(), respCode,
                    statusText.getText().toString(), msgDescr, when, rrn, cardNo, formattedAmount, tvr, tsi, aid,
                    appName, cardTypeName, authId, batchNo, invoiceNo);
        }
        else
        {
            // The sale receipt's code is "00" when the status reads APPROVED, otherwise respCode
            // concatenated to a string. A null respCode becomes "null".
            receipt = ReceiptBuilder.buildSaleReceipt(getActivity(), saleTypeText.getText().toString(), statusText.getText().toString().equals("APPROVED") ? "00" : "" + respCode,
                    msgDescr, when, rrn, formattedAmount, authId);
        }
        // A new PrinterManager is created for each print, using the current activity.
        new PrinterManager(getActivity()).print(receipt);
    }

    /**
     * The dialog cannot be dismissed by touching outside it. Submit picks one of three cases: both
     * fields filled, mail only, or mobile only. A valid entry sets receiptOp and receiptTo, closes
     * the dialog and calls sendReceiptRequest.
     */
    public void showSendReceiptDialog()
    {
        Log.d("Button", "Send Click");
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.sendreceipt);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(false);

        final EditText monoInput = (EditText) dialog.findViewById(R.id.txtMono);
        final EditText mailInput = (EditText) dialog.findViewById(R.id.txtMail);
        TextInputLayout lay_mobile = (TextInputLayout) dialog.findViewById(R.id.lay_mono);
        TextInputLayout lay_mail = (TextInputLayout) dialog.findViewById(R.id.lay_mail);
        Button btn_submit = (Button) dialog.findViewById(R.id.btn_submit);
        Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);

        monoInput.addTextChangedListener(new AmountTextWatcher(monoInput, "flag"));
        mailInput.addTextChangedListener(new AmountTextWatcher(mailInput, "flag"));

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields filled (after trimming) needs a trimmed mobile of at least 5
                // characters and a mail that App.isValidEmail accepts. The target is then "M##E",
                // the mobile and mail joined by "##".
                if (!monoInput.getText().toString().trim().equals("") && !mailInput.getText().toString().trim().equals(""))
                {
                    if (monoInput.getText().toString().trim().length() < 5) {
                        monoInput.setError("Please enter valid mobile no");
                        monoInput.requestFocus();
                    } else if (!App.isValidEmail(mailInput.getText().toString())) {
                        mailInput.setError("Please enter valid Email id");
                        mailInput.requestFocus();
                    } else {
                        receiptOp = "ALL";
                        // The dialog is closed before the request, so only the request's loading
                        // dialog remains on screen.
                        dialog.cancel();
                        sendAllowed = false;
                        receiptTo = monoInput.getText().toString().trim() + "##" + mailInput.getText().toString().trim();
                        receiptData = "##" + AppState.getReceiptText();
                        sendReceiptRequest();
                    }
                } else if (monoInput.getText().toString().equals("")) {
                    if (!mailInput.getText().toString().equals("")) {
                            // receiptOp becomes MAIL before validation, so a rejected mail still
                            // leaves MAIL set until the next submit.
                            receiptOp = "MAIL";
                            if (!App.isValidEmail(mailInput.getText().toString())) {
                                sendAllowed = true;
                                mailInput.setError("Please enter valid Email id");
                                mailInput.requestFocus();
                            } else {
                                dialog.cancel();
                                sendAllowed = false;
                                receiptTo = mailInput.getText().toString().trim();
                                receiptData = "##" + AppState.getReceiptText();
                                sendReceiptRequest();
                            }
                    } else {
                        // With both fields empty, a message dialog appears over the send dialog,
                        // which stays open.
                        new MessageDialog(getActivity(), "Fail", "Please enter atleast 1 field to send receipt.", "").show();
                    }

                } else {
                    // The mobile-only case needs at least 5 trimmed characters and no leading
                    // "00". For example, "12345" is accepted and "0012345" is rejected.
                    receiptOp = "MONO";
                    if (monoInput.getText().toString().trim().length() < 5 || monoInput.getText().toString().startsWith("00")) {
                        sendAllowed = true;
                        monoInput.setError("Please enter valid Mobile no");
                        monoInput.requestFocus();
                    } else {
                        dialog.cancel();
                        sendAllowed = false;
                        receiptTo = monoInput.getText().toString().trim();
                        receiptData = "##" + AppState.getReceiptText();
                        sendReceiptRequest();
                    }
                }
            }
        });

        // Cancel only closes the dialog and sends nothing.
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendAllowed = false;
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * The request is built from the fields the dialog set. Its merchant id field carries the
     * stored "merchantname" preference value, not the "mid" value. The receipt is named by its id,
     * "M00" + TID + RRN, as on the other receipt screens.
     */
    public void sendReceiptRequest()
    {
        receiptData = "M00" + SessionPrefs.getString(getActivity().getApplicationContext(), "tid") + rrn;
        // The amount is the raw argument string, not formattedAmount. receiptTo and receiptOp come
        // from the last valid submit in the dialog.
        ServerRequest request = new ServerRequest();
        request.setRequestcode("sendReceipt");
        request.setMerchantId(SessionPrefs.getString(getActivity().getApplicationContext(), "merchantname"));
        request.setAmt(amount);
        request.setRrn(rrn);
        request.setUsername("" + SessionPrefs.getString(getActivity().getApplicationContext(), "username"));
        request.setReceiptTo("" + receiptTo);
        request.setReceipt("" + receiptData);
        request.setOp("" + receiptOp);
        request.setImei(SessionPrefs.getString(getActivity(), "imei"));
        request.setImsi(SessionPrefs.getString(getActivity(), "imsi"));

        // Each callback receives the LoadingDialog passed as the last argument, and cancels it
        // before showing a result.
        ApiClient.getInstance().sendRequest(request, new ResponseListener() {
            @Override
            public void onResponseSuccess(Response<ApiResponse> response, LoadingDialog loadingDialog) {
                loadingDialog.cancel();
                if (response.body() != null) {
                    Log.d("Status Msg", "" + response.body().getMsg());
                    // A true status shows the server message in a LoadingDialog titled "Send
                    // Receipt". A false status shows a failure dialog, which includes the code
                    // only for "CD01".
                    if (response.body().getStatus()) {
                        new LoadingDialog(getActivity(), "Send Receipt", "", response.body().getMsg()).show();
                    } else {
                        MessageDialog messageDialog = null;
                        if (response.body().getRespCode() != null && response.body().getRespCode().equalsIgnoreCase("CD01")) {
                                messageDialog = new MessageDialog(getActivity(), "Fail...", "" + response.body().getMsg(), "" + response.body().getRespCode());
                        } else {
                                messageDialog = new MessageDialog(getActivity(), "Fail", response.body().getMsg(), "");
                        }

                        messageDialog.show();
                    }
                }
                else
                    {
                        // A response with no body shows the generic server error text.
                        new MessageDialog(getActivity(), "Fail", getActivity().getResources().getString(R.string.server_error), "").show();
                    }
            }

            @Override
            public void onResponseFailure(Throwable throwable, LoadingDialog loadingDialog) {
                loadingDialog.cancel();
                // A transport failure shows the same server error text as a missing body.
                new MessageDialog(getActivity(), "Fail", getActivity().getResources().getString(R.string.server_error), "").show();
            }
        }, new LoadingDialog(getActivity(), "Sending Receipt", "Loading please Wait...", ""));
    }

    /**
     * This sends a void for this transaction's amount, invoice number and rrn, with an empty op.
     * Success and failure both open TransactionReceiptFragment2 with the same arguments apart from
     * "flag". The only exception is a "CD01" failure, which shows a dialog and does not navigate.
     */
    public void requestVoid()
    {
        // The void uses this screen's amount, invoice number and rrn, with the merchant field set
        // from the "merchantname" preference, as in sendReceiptRequest.
        ServerRequest request = new ServerRequest();
        request.setRequestcode("void");
        request.setImei("" + SessionPrefs.getString(getActivity(), "imei"));
        request.setImsi("" + SessionPrefs.getString(getActivity(), "imsi"));
        request.setUsername(SessionPrefs.getString(getActivity(), "username"));
        request.setMerchantId(SessionPrefs.getString(getActivity().getApplicationContext(), "merchantname"));
        request.setAmt(amount);
        request.setInvoiceNo(invoiceNo);
        // Concatenating with "" turns a null rrn into the string "null" before it is sent.
        request.setRrn("" + rrn);
        request.setOp("");

        ApiClient.getInstance().sendRequest(request, new ResponseListener() {
            @Override
            public void onResponseSuccess(Response<ApiResponse> response, LoadingDialog loadingDialog) {
                loadingDialog.cancel();

                // The rrn, date, auth id, card number, invoice, card type and batch passed on come
                // from the void response, not from this screen. tvr, tsi and aid are passed as
                // empty strings.
                if (response.body() != null) {
                    TransactionReceiptFragment2 paymentResultFragment = new TransactionReceiptFragment2();
                    Bundle bundle = new Bundle();
                    if (response.body().getStatus()) {
                        bundle.putString("flag", "success");
                        bundle.putString("op", "void");
                        bundle.putString("from", "" + fromScreen);
                        bundle.putString("amt", "" + amount);
                        bundle.putString("reader", "" + readerType);
                        bundle.putString("type", "CARD");
                        bundle.putString("rrn", response.body().getRrn());
                        bundle.putString("remark", remark);
                        bundle.putString("date", response.body().getDate());
                        bundle.putString("auth_id", response.body().getAuthid());
                        bundle.putString("msg_desr", response.body().getMsg());
                        bundle.putString("card_no", response.body().getCardno());
                        bundle.putString("invoice_no", response.body().getInvoiceNo());
                        bundle.putString("card_type", response.body().getCardType());
                        bundle.putString("batch_no", response.body().getBatchNo());
                        bundle.putString("loc_flag", locFlag);
                        bundle.putString("tvr", "");
                        bundle.putString("tsi", "");
                        bundle.putString("aid", "");
                        // This category check uses fromScreen, whereas bindViews tests
                        // rechargeFrom. For a bill category, op is replaced by the category name
                        // and the recharge extras are added.
                        if(!fromScreen.equalsIgnoreCase("DTH") && !fromScreen.equalsIgnoreCase("Prepaid") && !fromScreen.equalsIgnoreCase("Postpaid") && !fromScreen.equalsIgnoreCase("Gas") && !fromScreen.equalsIgnoreCase("Landline") && !fromScreen.equalsIgnoreCase("Broadband") && !fromScreen.equalsIgnoreCase("Datacard") && !fromScreen.equalsIgnoreCase("Insurance") && !fromScreen.equalsIgnoreCase("Electricity"))
                        {
                            paymentResultFragment.setArguments(bundle);
                            // The new fragment is pushed onto AppState.paymentTabFragments before the
                            // transaction runs, which keeps the stack in step with what is shown.
                            AppState.paymentTabFragments.add(paymentResultFragment);
                            // add rather than replace leaves this fragment underneath the result
                            // screen in the container.
                            getFragmentManager().beginTransaction().add(R.id.fragment_mainLayout, paymentResultFragment).commit();
                        }
                        else
                            {
                            bundle.putString("op", "" + fromScreen);
                            bundle.putString("modeOfPayment", modeOfPayment);
                            bundle.putString("rechargetype", rechargeType);
                            bundle.putString("mobileno", mobileNo);
                            bundle.putString("operator_name", operatorName);
                            paymentResultFragment.setArguments(bundle);
                            AppState.paymentTabFragments.add(paymentResultFragment);
                            getFragmentManager().beginTransaction().add(R.id.fragment_mainLayout, paymentResultFragment).commit();
                        }
                    } else {
                        MessageDialog messageDialog = null;
                        // A "CD01" failure shows its code in a dialog and stays on this screen.
                        // Every other failure navigates with "flag" set to "fail".
                        if (response.body().getRespCode() != null && response.body().getRespCode().equalsIgnoreCase("CD01")) {
                            messageDialog = new MessageDialog(getActivity(), "Fail...", "" + response.body().getMsg(), "" + response.body().getRespCode());
                            messageDialog.show();
                        } else {
                            bundle.putString("flag", "fail");
                            bundle.putString("op", "void");
                            bundle.putString("from", "" + fromScreen);
                            bundle.putString("amt", "" + amount);
                            bundle.putString("reader", "" + readerType);
                            bundle.putString("type", "CARD");
                            bundle.putString("rrn", response.body().getRrn());
                            bundle.putString("remark", remark);
                            bundle.putString("date", response.body().getDate());
                            bundle.putString("auth_id", response.body().getAuthid());
                            bundle.putString("msg_desr", response.body().getMsg());
                            bundle.putString("card_no", response.body().getCardno());
                            bundle.putString("invoice_no", response.body().getInvoiceNo());
                            bundle.putString("card_type", response.body().getCardType());
                            bundle.putString("batch_no", response.body().getBatchNo());
                            bundle.putString("loc_flag", locFlag);
                            bundle.putString("tvr", "");
                            bundle.putString("tsi", "");
                            bundle.putString("aid", "");
                            if (!fromScreen.equalsIgnoreCase("DTH") && !fromScreen.equalsIgnoreCase("Prepaid") && !fromScreen.equalsIgnoreCase("Postpaid") && !fromScreen.equalsIgnoreCase("Gas") && !fromScreen.equalsIgnoreCase("Landline") && !fromScreen.equalsIgnoreCase("Broadband") && !fromScreen.equalsIgnoreCase("Datacard") && !fromScreen.equalsIgnoreCase("Insurance") && !fromScreen.equalsIgnoreCase("Electricity")) {
                                paymentResultFragment.setArguments(bundle);
                                AppState.paymentTabFragments.add(paymentResultFragment);
                                getFragmentManager().beginTransaction().add(R.id.fragment_mainLayout, paymentResultFragment).commit();
                            } else {
                                bundle.putString("op", "" + fromScreen);
                                bundle.putString("modeOfPayment", modeOfPayment);
                                bundle.putString("rechargetype", rechargeType);
                                bundle.putString("mobileno", mobileNo);
                                bundle.putString("operator_name", operatorName);
                                paymentResultFragment.setArguments(bundle);
                                AppState.paymentTabFragments.add(paymentResultFragment);
                                getFragmentManager().beginTransaction().add(R.id.fragment_mainLayout, paymentResultFragment).commit();
                            }
                        }
                    }
                    // A response with a body ends here. Only a missing body reaches the server
                    // error dialog below.
                    return;
                }else
                    {
                        new MessageDialog(getActivity(), "Fail", getActivity().getResources().getString(R.string.server_error), "").show();
                    }
            }

            @Override
            public void onResponseFailure(Throwable throwable, LoadingDialog loadingDialog) {
                loadingDialog.cancel();
                // A transport failure leaves this screen in place and shows only the server error.
                new MessageDialog(getActivity(), "Fail", getActivity().getResources().getString(R.string.server_error), "").show();
            }
        }, new LoadingDialog(getActivity(), "Reversal", "Loading please Wait...", ""));
    }

    /**
     * The view is inflated without attaching it, and bindViews runs before it is returned. Any
     * exception bindViews throws, such as a non-numeric amount, propagates out of onCreateView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transaction_detail, container, false);

        bindViews(view);

        return view;
    }

}
