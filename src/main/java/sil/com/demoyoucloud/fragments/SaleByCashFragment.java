/*
 * Collects an amount for one of several payment flows, picked by the "from" argument, then checks
 * it and either confirms and records a cash sale or passes it to a follow-on screen. initViews,
 * run from onCreateView, reads the device position once, starts an asynchronous lookup of the
 * merchant's stored address and sets the static opCode and the field layout for the flow. The
 * proceed button checks the fields per flow and then calls either showConfirmDialog, whose OK
 * button runs the distance check and then sendCashPayment, or openNextFragment. Every new screen
 * is added into R.id.fragment_mainLayout and recorded in AppState.paymentTabFragments.
 */
package sil.com.demoyoucloud.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sil.ibizzmpos.R;

import java.text.DecimalFormat;

import retrofit2.Response;

import sil.com.demoyoucloud.utils.state.AppState;
import com.solrinor.utils.AmountTextWatcher;
import sil.com.demoyoucloud.utils.session.SessionPrefs;
import sil.com.demoyoucloud.utils.ui_utils.CommonUtils;
import sil.com.demoyoucloud.App;
import sil.com.demoyoucloud.custom_views.LoadingDialog;
import sil.com.demoyoucloud.custom_views.MessageDialog;
import sil.com.demoyoucloud.network.ApiClient;
import sil.com.demoyoucloud.network.ApiResponse;
import sil.com.demoyoucloud.network.ResponseListener;
import sil.com.demoyoucloud.network.ServerRequest;
import sil.com.demoyoucloud.services.AddressGeocoder;
import sil.com.demoyoucloud.services.LocationTracker;

/**
 * The geocoded merchant position, the GPS device position and the entered fields all meet at the
 * cash confirm step, where isWithinRange compares the two positions before sendCashPayment runs.
 */
public class SaleByCashFragment extends BaseFragment {

    /**
     * These views are static, so every instance of the fragment shares them and the newest
     * initViews call sets them; sendCashPayment and openNextFragment read them from here.
     */
    static EditText amountField, noteField, cashGivenField,tipAmountField;
    Button proceedButton;
    TextView currencyLabel;
    TextView titleLabel;
    LinearLayout cashGivenLayout,tipLayout,noteLayout;
    /**
     * Holds the "from" argument; every per-flow branch in initViews, the click handler and
     * openNextFragment compares it case-insensitively against fixed labels.
     */
    private String source="";
    /**
     * Static operation code sent as "op" to the server and to follow-on screens; initViews sets it
     * per flow, and when no flow label matches it keeps the value set earlier.
     */
    static String opCode="";
    /**
     * Static tip sent by sendCashPayment; only the cash branch of the click handler assigns it.
     */
    static String tipAmount="";
    /**
     * Filled from the amount field once the shared amount check passes; sendCashPayment copies it
     * into the receipt arguments as "amt".
     */
    double amount=-1;
    /**
     * Characters the note filter blocks; the filter tests whether the inserted text appears inside
     * this string.
     */
    private String forbiddenChars = "<>%{}()";
    /**
     * Both positions start at latitude 0, longitude 0; merchantLocation changes only when
     * AddressLookupHandler parses a result, and deviceLocation only in initViews.
     */
    Location merchantLocation=new Location("");
    Location deviceLocation=new Location("");
    String address="";
    double deviceLatitude=0,deviceLongitude=0;
    /**
     * Static activity reference that sendCashPayment uses to read the stored device and user
     * values.
     */
    static Context context;
    double merchantLatitude=0,merchantLongitude=0;
    /**
     * Kept so sendCashPayment can check again whether a position is available before it attaches
     * one to the request.
     */
    LocationTracker gpsTracker;
    App app;

    public SaleByCashFragment() {
    }


    /**
     * Inflates the layout and wires every view, listener and location step through initViews
     * before returning the view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sale_by_cash, container, false);
        initViews(view);
        return view;
    }


    /**
     * Follows the InputFilter contract: returning "" throws away the typed or pasted text, and
     * returning null keeps it. A single typed "<" is found in forbiddenChars and dropped, while
     * pasting "a<" is kept because that two-character text does not appear in the string.
     */
    private InputFilter forbiddenCharFilter = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (source != null && forbiddenChars.contains(("" + source))) {
                return "";
            }
            return null;
        }
    };


    /**
     * Runs once per inflated view, so the device position and the geocoding request are taken when
     * the screen opens, not when the payment is sent.
     */
    private void initViews(View view) {


        // The application object supplies maxDistanceMetres for isWithinRange.
        app = (App)getActivity().getApplicationContext();
        proceedButton = (Button) view.findViewById(R.id.btnProceed);
        currencyLabel = (TextView) view.findViewById(R.id.txtcurrency);
        amountField = (EditText) view.findViewById(R.id.txtAmt);
        noteField = (EditText) view.findViewById(R.id.txtNote);
        cashGivenField =(EditText) view.findViewById(R.id.txt_cash_given);
        titleLabel=(TextView)view.findViewById(R.id.txtLabel);
        tipAmountField =(EditText) view.findViewById(R.id.txtTipAmt);
        cashGivenLayout=(LinearLayout)view.findViewById(R.id.cash_given_layout);
        tipLayout=(LinearLayout)view.findViewById(R.id.tip_amount_layout);
        noteLayout=(LinearLayout)view.findViewById(R.id.note_layout);

        // Stored in the static field that sendCashPayment reads later.
        context=getActivity();
        noteField.setFilters(new InputFilter[]{forbiddenCharFilter});

        // Without arguments, source stays "", so none of the flow branches below match and the
        // click handler falls through to openNextFragment's last branch.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            source = bundle.getString("from");
        }
        // Device coordinates are read once; if no position is available they stay 0,0 and
        // deviceLocation keeps those values.
        gpsTracker=new LocationTracker(getActivity());
        if(gpsTracker.canGetLocation()){
            deviceLatitude=gpsTracker.getLatitude();
            deviceLongitude=gpsTracker.getLongitude();
        }
        deviceLocation.setLatitude(deviceLatitude);
        deviceLocation.setLongitude(deviceLongitude);


        // The merchant address is the stored "address1", "merchantlocation" and "address2" values
        // joined by single spaces, and it is what gets geocoded.
        address = SessionPrefs.getString(getActivity(), "address1") + " " + SessionPrefs.getString(getActivity(), "merchantlocation") + " " + SessionPrefs.getString(getActivity(), "address2");
        // Geocoding runs only with location permission granted and unless "check_location" is "N";
        // otherwise merchantLocation stays at 0,0 until a later lookup. Lacking permission, the
        // system prompt is shown and the result arrives in onRequestPermissionsResult.
        if (hasLocationPermission())
        {
            if(!SessionPrefs.getString(getActivity().getApplicationContext(),"check_location").equalsIgnoreCase("N"))
            {
                if(CommonUtils.isNetworkAvailable(getActivity())) {
                    final AddressGeocoder addressGeocoder = new AddressGeocoder();
                    addressGeocoder.getLatLngFromAddress(address, getActivity(), new AddressLookupHandler());
                }
                else
                {
                    new MessageDialog(getActivity(),"Internet Connection","Please connect to internet and try again later","payment_error").show();
                }
            }

        }
        else
        {
            requestLocationPermission();
        }




        // Each flow label sets the title, hides fields the flow does not use and fixes the opCode
        // that the request or the next screen receives.
        if(source.equalsIgnoreCase("Sale By Card"))
        {
            titleLabel.setText("Pay with Card");
            cashGivenLayout.setVisibility(View.GONE);
            opCode="doCardPayment";
        }
        else if(source.equalsIgnoreCase("Micro ATM"))
        {
            titleLabel.setText("Micro ATM");
            cashGivenLayout.setVisibility(View.GONE);
            opCode="microCashWithdraw";
        }
        else if(source.equalsIgnoreCase("Sale By Cash"))
        {

            opCode="SC";
            titleLabel.setText("Pay with Cash");
        }
        else if(source.equalsIgnoreCase("Cash On POS"))
        {
            opCode="cashOnPOS";
            titleLabel.setText("Cash On POS");
            noteLayout.setVisibility(View.GONE);
            cashGivenLayout.setVisibility(View.GONE);
        }
        else if(source.equalsIgnoreCase("Purchase With Cashback"))
        {
            titleLabel.setText("Purchase With Cashback");
            cashGivenField.setHint("Enter Cashback Amount");
            noteLayout.setVisibility(View.GONE);
            opCode="purchaseWithCashback";
        }
        else if(source.equalsIgnoreCase("Void"))
        {
            titleLabel.setText("Void");
            cashGivenField.setHint("Enter Invoice Number");
            // For Void the second field holds an invoice number of at most 6 characters rather
            // than a cash amount.
            InputFilter[] FilterArray =new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(6);
            cashGivenField.setFilters(FilterArray);
            noteLayout.setVisibility(View.GONE);
            opCode="void";
        }
        else if(source.equalsIgnoreCase("UPI Payment"))
        {
            titleLabel.setText("UPI Payment");
            cashGivenLayout.setVisibility(View.GONE);
            noteLayout.setVisibility(View.VISIBLE);
            opCode="";
        }

        // The tip row appears only when the stored "ismenutip" flag is true; when hidden, the cash
        // branch finds an empty tip and uses "0".
        if(SessionPrefs.getBoolean(getActivity(),"ismenutip"))
        {
            tipLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            tipLayout.setVisibility(View.GONE);
        }


        // AmountTextWatcher formats the amount as it is typed; the plain watcher added below only
        // clears the error.
        amountField.addTextChangedListener(new AmountTextWatcher(amountField, ""));
        // Every path either returns after navigating or opening the confirm dialog, or falls
        // through to the final setError, which marks label with errorString.
        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                EditText label=amountField;
                String errorString="Please Enter Valid Amount";
                // Shared check for all flows: the amount must be non-empty, at least 1 and below
                // 10000000. For example 0.5 and 10000000 are rejected, while 1 and 9999999.99
                // pass.
                if ((!amountField.getText().toString().trim().equalsIgnoreCase("")) && (!(Double.parseDouble(amountField.getText().toString())<1) && !(amountField.getText().toString().length() == 0)) && !(Double.parseDouble(amountField.getText().toString())>=10000000))
                {
                    amount = Double.parseDouble(amountField.getText().toString().trim());
                    // The cash flow checks the amount again, then requires at least 1 in cash
                    // given, then picks the tip from the tip field, or "0" when the field is empty
                    // or ".".
                    if (source.equalsIgnoreCase("Sale By Cash"))
                    {
                        // The request carries the entered tip, "0" with the tip field empty
                        tipAmount="0";
                        if ((amountField.getText().toString().trim().equals("") )|| (Double.parseDouble(amountField.getText().toString().trim())<1) || (amountField.getText().toString().trim().equals(".")) )
                        {
                            label=amountField;
                            errorString="Please Enter Valid Amount";
                        }
                        else  if ((cashGivenField.getText().toString().trim().equals(""))|| (cashGivenField.getText().toString().trim().equals(".")) || (Double.parseDouble(cashGivenField.getText().toString().trim())<1) )
                        {

                            label=cashGivenField;
                            errorString="Please Enter Cash Given";
                        }
                        else if(tipAmountField.getText().toString().equalsIgnoreCase(".")|| (tipAmountField.getText().toString().equalsIgnoreCase("")))
                        {
                            String tip="0";
                            // Cash given must cover amount plus tip; for amount 250 with no tip,
                            // cash given 240 marks the cash field, while 300 moves on to the
                            // confirm dialog.
                            if ((Double.parseDouble(cashGivenField.getText().toString()) < (Double.parseDouble(amountField.getText().toString())+Double.parseDouble(tip))))
                            {
                                label=cashGivenField;
                                errorString="Please Enter Valid Amount";
                            }
                            else
                            {
                                // The change shown is cash given minus amount plus tip, formatted
                                // to two decimals: amount 250, cash given 300 gives "50.00".
                                String amt="INR 0.00";

                                if(cashGivenField.getText().toString().equalsIgnoreCase(".")|| (cashGivenField.getText().toString().equalsIgnoreCase("")))
                                {

                                }
                                else
                                {
                                    DecimalFormat format=new DecimalFormat("0.00");
                                    amt=format.format((Double.parseDouble(cashGivenField.getText().toString()) - (Double.parseDouble(amountField.getText().toString())+Double.parseDouble(tip))));
                                }

                                DecimalFormat df = new DecimalFormat("0.00");
                                // The confirm text uses the amount plus tip, formatted to two
                                // decimals, e.g. "Confirm Payment in Amount of INR 250.00?".
                                String msg="Confirm Payment in Amount of INR "+df.format((Float.parseFloat(amountField.getText().toString()))+Float.parseFloat(tip))+"?";
                                showConfirmDialog(msg,amt);
                                return;
                            }

                        }
                        else
                        {
                            // With a tip entered, it is stored in the static tipAmount so
                            // sendCashPayment sends it; amount 250, tip 20, cash given 300 gives
                            // total 270.00 and change 30.00.
                            String tip=tipAmountField.getText().toString().trim();
                            tipAmount=tip;
                            if ((Double.parseDouble(cashGivenField.getText().toString()) < (Double.parseDouble(amountField.getText().toString())+Double.parseDouble(tip))))
                            {
                                label=cashGivenField;
                                errorString="Please Enter Valid Amount";
                            }
                            else
                            {

                                String amt="INR 0.00";
                                if(cashGivenField.getText().toString().equalsIgnoreCase(".")|| (cashGivenField.getText().toString().equalsIgnoreCase("")))
                                {

                                }
                                else
                                {
                                    DecimalFormat format=new DecimalFormat("0.00");
                                    amt= format.format((Double.parseDouble(cashGivenField.getText().toString()) - (Double.parseDouble(amountField.getText().toString())+Double.parseDouble(tip))));
                                }

                                DecimalFormat df = new DecimalFormat("0.00");
                                String msg="Confirm Payment in Amount of INR "+df.format((Float.parseFloat(amountField.getText().toString()))+Float.parseFloat(tip))+"?";
                                showConfirmDialog(msg,amt);
                                return;
                            }
                        }
                    }
                    else if(opCode.equalsIgnoreCase("microCashWithdraw"))
                    {
                        // Micro ATM amounts must divide by 100 exactly: 500 goes on to
                        // openNextFragment, while 550 marks the amount field.
                        if ((Double.parseDouble(amountField.getText().toString())%100) == 0) {
                            openNextFragment(0, source);
                            return;
                        }
                        else
                        {
                            amountField.requestFocus();
                            label=amountField;
                            errorString="Please Enter Valid Amount multiple of 100";
                        }
                    }
                    else if(source.equalsIgnoreCase("Purchase With Cashback"))
                    {
                        // An empty field, a literal "0" or a lone "." counts as no cashback.
                        if(cashGivenField.getText().toString().equals("")|| cashGivenField.getText().toString().equals("0") || cashGivenField.getText().toString().equals("."))
                        {
                            label=cashGivenField;
                            errorString="Please Enter Cashback Amount";
                        }
                        else
                        {
                            // The value passed on is the amount plus cashback: amount 400 with
                            // cashback 100 gives 500.0, which openNextFragment sends as the
                            // "amount" text "500.0".
                            double amt=0;
                            String cashbackAmount=cashGivenField.getText().toString();
                            double cashback=Double.parseDouble(cashbackAmount);
                            amt=Double.parseDouble(amountField.getText().toString())+cashback;
                            openNextFragment(amt, source);
                            return;
                        }
                    }
                    else if(source.equalsIgnoreCase("Void"))
                    {
                        // Void and UPI skip further checks here; openNextFragment reads the field
                        // texts itself, so the 0 passed in is not used for them.
                        openNextFragment(0, source);
                        return;
                    }
                    else if(source.equalsIgnoreCase("UPI Payment"))
                    {
                        openNextFragment(0, source);
                        return;
                    }
                    else {
                        openNextFragment(0, source);
                        return;
                    }
                }
                else {
                    amountField.requestFocus();
                    label=amountField;
                    errorString="Please Enter Valid Amount";
                }
                // Reached only when no branch returned; label defaults to the amount field with
                // the generic message unless a branch changed them.
                label.setError(errorString);
            }
        });
        amountField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clears the amount error as soon as the field holds a single character again, for
                // example after the user starts typing over it.
                if (amountField.getText().toString().length() == 1) {
                    amountField.setError(null);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    /**
     * Each target fragment is pushed onto AppState.paymentTabFragments before the transaction is
     * committed.
     */
    private void openNextFragment(double amt, String from) {
        // Every branch that does not return assigns transaction, so the commit below always has a
        // transaction to run.
        FragmentTransaction transaction = null;
        // Only the cashback flow sends the summed total and the separate "cash_back_amt"; the
        // other flows send the raw amount field text.
        if(from.equalsIgnoreCase("Purchase With Cashback"))
        {
            PairedDeviceFragment newFragment = new PairedDeviceFragment();
            Bundle args = new Bundle();
            args.putString("from", from);
            args.putString("amount",amt+"");
            args.putString("cash_back_amt",""+cashGivenField.getText().toString());
            args.putString("remark", "" + noteField.getText().toString().trim());
            args.putString("op",""+opCode);
            newFragment.setArguments(args);
            AppState.paymentTabFragments.add(newFragment);
            transaction = getFragmentManager().beginTransaction().add(R.id.fragment_mainLayout, newFragment);
        }
        else if(from.equalsIgnoreCase("Void"))
       {
           VoidHistoryFragment newFragment= new VoidHistoryFragment();
           Bundle args=new Bundle();
           args.putString("amount",""+amountField.getText().toString());
           args.putString("invoice_no",cashGivenField.getText().toString().trim());
           newFragment.setArguments(args);
           AppState.paymentTabFragments.add(newFragment);
           transaction = getFragmentManager().beginTransaction().add(R.id.fragment_mainLayout, newFragment);
       }
       else if(from.equalsIgnoreCase("UPI Payment"))
       {
           // UPI and the default branch need location permission; without it the permission prompt
           // is shown and no screen opens, so the user must press proceed again once it is
           // granted.
           if (hasLocationPermission())
           {

           }
           else
           {
               requestLocationPermission();
               return;
           }

           UpiQrFragment newFragment = new UpiQrFragment();
           Bundle args = new Bundle();
           args.putString("from", from);
           args.putString("amount", "" + amountField.getText().toString());
           args.putString("remark", "" + noteField.getText().toString());
           newFragment.setArguments(args);

           AppState.paymentTabFragments.add(newFragment);
           transaction = getFragmentManager().beginTransaction().add(R.id.fragment_mainLayout, newFragment);
       }
       else
        {

            if (hasLocationPermission())
            {

            }
            else
            {
                requestLocationPermission();
                return;
            }


            // This default branch handles card payment, Micro ATM and Cash On POS, and also any
            // unmatched label; it is the only branch that sets "loc_flag" to "yes".
            PairedDeviceFragment newFragment = new PairedDeviceFragment();
            Bundle args = new Bundle();
            args.putString("loc_flag", "yes");
            args.putString("from", from);
            args.putString("amount", "" + amountField.getText().toString());
            args.putString("remark", "" + noteField.getText().toString().trim());
            args.putString("op",""+opCode);
            newFragment.setArguments(args);

            AppState.paymentTabFragments.add(newFragment);
            transaction = getFragmentManager().beginTransaction().add(R.id.fragment_mainLayout, newFragment);
        }
        transaction.commit();
    }

    @Override
    public void onComplete() {
    }

    /**
     * Builds a full-screen, untitled dialog from confirm_cash_dialog, shows msg as its title and
     * change prefixed with "INR ", and leaves the payment to the OK button.
     */
    public void showConfirmDialog(String msg,String change) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.confirm_cash_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        TextView txtDialogTitle = (TextView) dialog
                .findViewById(R.id.txtDialogTitle);
        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
        TextView txtChangeAmount = (TextView) dialog.findViewById(R.id.txtChange);
        TextView txtrefno = (TextView) dialog.findViewById(R.id.refno);

        txtDialogTitle.setText(msg);
        txtChangeAmount.setText("INR "+change);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                // Unless checks are off, the payment goes ahead only when the device is within
                // app.maxDistanceMetres of the merchant.
                if (!SessionPrefs.getString(getActivity(),"check_location").equalsIgnoreCase("N"))
                {
                    // isWithinRange compares against merchantLocation, which holds 0,0 until
                    // AddressLookupHandler has parsed a result, so the outcome depends on that
                    // lookup having finished.
                    if(isWithinRange())
                    {
                        sendCashPayment();
                    }
                    else
                    {
                        new MessageDialog(getActivity(),"Location","Your location is not found within 1 Kilometer","payment_error").show();
                        return;
                    }
                }
                else
                {
                    sendCashPayment();
                }


            }
        });
        dialog.show();
    }

    /**
     * Sends the trimmed amount-field text, the static tipAmount, which the cash path sets to the
     * entered tip ("0" when empty), and the static opCode.
     */
    public void sendCashPayment()
    {
        // The request always uses code "saleByCash"; the flow is told apart only by opCode, along
        // with the amount text, the tip and the trimmed note.
        ServerRequest request = new ServerRequest();
        request.setRequestcode("saleByCash");
        request.setImei("" + SessionPrefs.getString(context.getApplicationContext(), "imei"));
        request.setImsi("" + SessionPrefs.getString(context.getApplicationContext(), "imsi"));
        request.setUsername(SessionPrefs.getString(context.getApplicationContext(), "username"));
        request.setAmt(amountField.getText().toString().trim());
        request.setTipamt(tipAmount);
        request.setRemark("" + noteField.getText().toString().trim());
        request.setOp(opCode);
        // The position goes as "latitude|longitude", e.g. "19.07|72.87", taken from the values
        // read in initViews, and only when the tracker reports a position is available.
        if(gpsTracker.canGetLocation()){
            request.setPosLocation(String.valueOf(deviceLatitude)+"|"+String.valueOf(deviceLongitude));
        }

        ApiClient.getInstance().sendRequest(request, new ResponseListener() {
            @Override
            public void onResponseFailure(Throwable throwable, LoadingDialog loadingDialog) {
                loadingDialog.dismiss();
                new MessageDialog(getActivity(),"Fail","Check Internet Connection","").show();
            }

            @Override
            public void onResponseSuccess(Response<ApiResponse> response, LoadingDialog loadingDialog) {
                // A null body is treated as a failure and shows response.message(); otherwise a
                // BarcodeReceiptFragment is built from the body for both success and failure.
                if (response.body() != null)
                {
                    loadingDialog.dismiss();
                    BarcodeReceiptFragment newFragment = new BarcodeReceiptFragment();
                    Bundle args = new Bundle();
                    // On success the receipt gets the server's reference, date, auth id and
                    // message, with respcode fixed at "00" and loc_flag "no".
                    if(response.body().getStatus())
                    {
                        args.putString("flag", "success");
                        args.putString("op", ""+opCode);
                        args.putString("from", "" + source);
                        args.putString("amt", "" + amount );
                        args.putString("type",""+response.body().getPaymenttype());
                        args.putString("rrn",response.body().getRrn());
                        args.putString("remark","" + noteField.getText().toString().trim());
                        args.putString("date",response.body().getDate());
                        args.putString("auth_id",response.body().getAuthid());
                        args.putString("msg_desr", response.body().getMsg());
                        args.putString("loc_flag", "no");
                        args.putString("respcode","00");
                    }
                    else
                    {
                        loadingDialog.dismiss();

                        // Response code "CD01" shows its own dialog and returns without opening
                        // the receipt; any other failure opens the receipt with flag "fail", op
                        // "SC" and the server's response code.
                        if (response.body().getRespCode() != null && response.body().getRespCode().equalsIgnoreCase("CD01")) {
                            MessageDialog messageDialog = new MessageDialog(getActivity(), "Fail...", "" + response.body().getMsg(), "CD01");
                            messageDialog.show();
                            return;
                        } else {
                            args.putString("flag", "fail");
                            args.putString("op", "SC");
                            args.putString("from", source);
                            args.putString("amt", "" + amount);
                            args.putString("type", "" + response.body().getPaymenttype());
                            args.putString("rrn", response.body().getRrn());
                            args.putString("remark", "" + noteField.getText().toString().trim());
                            args.putString("date", response.body().getDate());
                            args.putString("auth_id", response.body().getAuthid());
                            args.putString("msg_desr", response.body().getMsg());
                            args.putString("loc_flag", "no");
                            args.putString("respcode", "" + response.body().getRespCode());
                        }
                    }
                    newFragment.setArguments(args);
                    FragmentTransaction transaction = getFragmentManager().beginTransaction().add(R.id.fragment_mainLayout, newFragment);
                    transaction.commit();
                    // Here the receipt is added to AppState.paymentTabFragments after the commit,
                    // while openNextFragment adds its screens before committing.
                    AppState.paymentTabFragments.add(newFragment);
                }
                else
                {
                    loadingDialog.dismiss();
                    MessageDialog messageDialog = new MessageDialog(getActivity(),"Fail...",""+response.message(),"");
                    messageDialog.show();
                }
            }
        }, new LoadingDialog(getContext(), "Transaction in Progress", "Recording cash transaction", ""));
    }

    /**
     * Request code 99 ties this request to the matching case in onRequestPermissionsResult.
     */
    private void requestLocationPermission()
    {
        ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 99);
    }

    /**
     * True only when fine location is granted; openNextFragment and initViews both use it.
     */
    public boolean hasLocationPermission()
    {
        return ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Receives the geocoder's answer on the Handler's thread and, unless "check_location" is "N",
     * shows an error or stores the parsed merchant coordinates that isWithinRange later compares.
     */
    public class AddressLookupHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            String result = null;
            // Only message.what 1 carries a result, read from the "address" entry of the message
            // data; any other code leaves result null.
            switch (message.what) {
                case 1:
                    Bundle bundle = message.getData();
                    result = bundle.getString("address");
                    break;
                default:
                    result = null;
            }
            Log.d("Latlong for address", result);

            if(!SessionPrefs.getString(getActivity(),"check_location").equalsIgnoreCase("N"))
            {
                // A result containing "Unable" means no coordinates were found; the dialog is
                // posted to the UI thread and merchantLocation keeps its earlier value.
                if(result.contains("Unable"))
                {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            new MessageDialog(getActivity(),"Location","Merchant Location not found, Please try again later","payment_error").show();

                        }
                    });
                    return;
                }
                else
                {
                    // Result comes as "latitude~longitude"
                    String[] array=result.split("~");
                    // For a result "19.07~72.87", latitude becomes 19.07 and longitude 72.87.
                    merchantLatitude=Double.parseDouble(array[0]);
                    merchantLongitude=Double.parseDouble(array[1]);
                    merchantLocation.setLatitude(merchantLatitude);
                    merchantLocation.setLongitude(merchantLongitude);
                }
            }
        }
    }

    /**
     * True when the straight-line distance between the two stored positions is no more than
     * app.maxDistanceMetres, the equal case included.
     */
    public boolean isWithinRange()
    {
        // Location.distanceTo gives the distance in metres, the same unit as maxDistanceMetres.
        float distance=merchantLocation.distanceTo(deviceLocation);
        if(distance<= app.maxDistanceMetres)
        {
            return true;
        }
        return false;
    }


    /**
     * Handles only request code 99 and only shows a toast for the first result; it does not
     * restart the geocoding or navigation that the missing permission stopped.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,int[] grantResults) {
        switch (requestCode)
        {
            case 99:
                if (grantResults.length > 0)
                {
                    boolean locationPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;

                    if (locationPermission )
                    {

                        Toast.makeText(getActivity(), "Permission Granted", Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        Toast.makeText(getActivity(), "Permission Denied", Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

}
