/*
 * Collects a recharge or bill-payment request for one service type, sends it to the server and
 * shows the result. onCreateView builds the form through initViews, whose spinner listener copies
 * the chosen biller's code, flags and name into fields that validateInputs and submitTransaction
 * later read. The proceed button runs validateInputs, then either asks the server to validate
 * first (partial pay "N") or shows a confirmation dialog with the typed amount. A confirm leads to
 * submitTransaction with op "payment", whose reply becomes a CashTransSuccessFragment laid over
 * this one.
 */
package sil.com.demoyoucloud.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import sil.com.demoyoucloud.utils.state.AppState;
import com.sil.ibizzmpos.R;

import java.util.ArrayList;

import retrofit2.Response;

import sil.com.demoyoucloud.App;
import sil.com.demoyoucloud.adapters.OperatorAdapter;
import sil.com.demoyoucloud.custom_views.LoadingDialog;
import sil.com.demoyoucloud.custom_views.MessageDialog;
import sil.com.demoyoucloud.model.Biller;
import sil.com.demoyoucloud.network.ApiClient;
import sil.com.demoyoucloud.network.ApiResponse;
import sil.com.demoyoucloud.network.ResponseListener;
import sil.com.demoyoucloud.network.ServerRequest;
import sil.com.demoyoucloud.utils.session.SessionPrefs;

public class RechargeFragment extends BaseFragment {
    EditText mobileNumberInput, amountInput,noteInput,billerGroupInput,billerUnitInput;
    Button proceedButton;
    ImageView spinnerImage;

    /**
     * The billers come from this static list, which must be filled before the view is created,
     * because both the spinner adapter and its selection listener read it.
     */
    public static ArrayList<Biller> operators;
    LinearLayout mobileLayout,billerGroupLayout,billerUnitLayout,cashGivenLayout;
    TextView labelView;
    Spinner operatorSpinner;
    OperatorAdapter operatorAdapter;
    App app;
    /**
     * partialPay starts as "Y", so until a biller is picked the amount check in validateInputs
     * applies and the proceed button goes straight to the confirmation dialog; an empty
     * operatorCode makes validation stop with the "select Operator" toast.
     */
    String address="",operatorFormattedName="", operatorCode="", billerGroupFlag="",billerType="", categoryCode="", partialPay="Y";
    /**
     * serviceType starts empty; initViews overwrites it from the "from" argument, and the hint,
     * label and validation branches all switch on it.
     */
    String serviceType = "", posLocation="";

    /**
     * Shows a modal yes/no dialog that only its buttons can close, because touches outside are
     * ignored. Cancel drops the request; confirm dismisses first and then sends the payment with
     * the amount captured here, which is either the typed amount or, after a validate step, the
     * amount the server returned.
     */
    private void showConfirmDialog(Context context, String title, String msg, final String amount) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirm);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(false);

        Button cancelButton = (Button) dialog.findViewById(R.id.button3);
        Button confirmButton = (Button) dialog.findViewById(R.id.button4);
        LinearLayout linearLayout = (LinearLayout) dialog.findViewById(R.id.relativeLayout1);
        TextView text = (TextView) dialog.findViewById(R.id.textView1);
        TextView msg_view = (TextView) dialog.findViewById(R.id.textView26);
        ImageView imglogo = (ImageView) dialog.findViewById(R.id.imglogo);

        text.setText(title);
        msg_view.setText(msg);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                submitTransaction("payment",amount);
            }
        });

        if(dialog!=null)
            dialog.show();
    }

    private void initViews(View view) {
        mobileNumberInput = (EditText) view.findViewById(R.id.txt_mobile_number);
        mobileLayout = (LinearLayout) view.findViewById(R.id.mobile_layout);
        amountInput = (EditText) view.findViewById(R.id.txt_amt);
        labelView = (TextView) view.findViewById(R.id.txtLabel);
        noteInput = (EditText)view.findViewById(R.id.txtNote);
        billerGroupInput = (EditText)view.findViewById(R.id.txtbillrgrp);
        billerUnitInput = (EditText)view.findViewById(R.id.txtbillrunit);
        proceedButton = (Button) view.findViewById(R.id.btnProceed);
        spinnerImage = (ImageView) view.findViewById(R.id.spinner_img);

        billerGroupLayout = (LinearLayout) view.findViewById(R.id.billergrp_layout);
        billerUnitLayout = (LinearLayout) view.findViewById(R.id.billerunit_layout);
        cashGivenLayout = (LinearLayout) view.findViewById(R.id.cash_given_layout);

        operatorSpinner = (Spinner) view.findViewById(R.id.select_operator_spinner);

        // The arguments give the service type ("from"), the biller type and the category code; the
        // category code later travels in tag55 of the request.
        Bundle bundle;
        if((bundle= getArguments())!=null){
            serviceType = bundle.getString("from");
            billerType = bundle.getString("billerType");
            categoryCode= bundle.getString("catCode");
        }


        // Each known type sets its own hint; Prepaid and Postpaid also cap input at 10 characters,
        // so together with the length check in validateInputs their number must be exactly 10
        // characters. Insurance switches the field to plain text input.
        boolean knownServiceType = true;
        if (serviceType.equalsIgnoreCase("DTH")){
            mobileNumberInput.setHint("Enter Customer Id");
        }else if(serviceType.equalsIgnoreCase("Prepaid")){
            mobileNumberInput.setHint("Enter Mobile Number");
            mobileNumberInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(10)});
        }else if(serviceType.equalsIgnoreCase("Postpaid")){
            mobileNumberInput.setHint("Enter Mobile number");
            mobileNumberInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(10)});
        }else if(serviceType.equalsIgnoreCase("Gas")){
            mobileNumberInput.setHint("Enter Customer Number");
        }else if(serviceType.equalsIgnoreCase("Landline")){
            mobileNumberInput.setHint("Enter number");
        }else if (serviceType.equalsIgnoreCase("Broadband")){
            mobileNumberInput.setHint("Enter Customer Id");
        }else if (serviceType.equalsIgnoreCase("Datacard")){
            mobileNumberInput.setHint("Enter datacard Number");
        }else if (serviceType.equalsIgnoreCase("Insurance")){
            mobileNumberInput.setInputType(InputType.TYPE_CLASS_TEXT);
            mobileNumberInput.setHint("Enter Insurance Number");
        }else if (serviceType.equalsIgnoreCase("Electricity")){
            mobileNumberInput.setHint("Enter Customer Number");
        }else{
            knownServiceType = false;
        }

        // The label is only shown for known service types
        if (knownServiceType)
            labelView.setText(serviceType);

        // The listener below reads the same operators list by spinner position, so the adapter and
        // the list must stay in the same order.
        operatorAdapter = new OperatorAdapter(getActivity(), operators);
        operatorSpinner.setAdapter(operatorAdapter);

        operatorSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            public void onItemSelected(android.widget.AdapterView<?> adapterView, View view, int position, long id) {
                view.setBackgroundColor(getActivity().getResources().getColor(R.color.colorLightBlue));
                // Picking a biller clears the amount, group and unit inputs, so values typed for a
                // previous biller are not sent with the new biller's code.
                amountInput.setText("");
                billerUnitInput.setText("");
                billerGroupInput.setText("");

                // operatorCode takes the biller's getOperatorName value; it is what the request
                // sends as operator and what the check below compares.
                operatorCode = operators.get(position).getOperatorName();
                billerGroupFlag = operators.get(position).getBillergroup();
                operatorFormattedName = operators.get(position).getFormattedName();
                partialPay = operators.get(position).getPartialPay();

                // With "N" the server supplies the amount, so the cash-given section is hidden and
                // validateInputs skips the amount check.
                if(partialPay.equalsIgnoreCase("N"))
                    cashGivenLayout.setVisibility(View.GONE);
                else
                    cashGivenLayout.setVisibility(View.VISIBLE);


                if (billerGroupFlag.trim().equalsIgnoreCase("Y")) {
                    billerGroupLayout.setVisibility(View.VISIBLE);
                } else {
                    billerGroupLayout.setVisibility(View.GONE);
                }

                // This operator needs both a biller group and a unit, so both layouts are shown
                // even when its biller group flag is not "Y". For any other operator the unit
                // layout is hidden and its input stays empty after the reset above.
                if(operatorCode.equalsIgnoreCase("msedc_limited")){
                    billerGroupLayout.setVisibility(View.VISIBLE);
                    billerUnitLayout.setVisibility(View.VISIBLE);

                }else{
                    billerUnitLayout.setVisibility(View.GONE);
                }
            }

            public void onNothingSelected(android.widget.AdapterView<?> adapterView) {
                Toast.makeText(getActivity(), "Please select operator", Toast.LENGTH_LONG).show();
            }
        });


        address = SessionPrefs.getString(getActivity(), "address1")+" "+
                SessionPrefs.getString(getActivity(),"merchantlocation")+" "+
                SessionPrefs.getString(getActivity(),"address2");


        bindProceedButton();
    }

    private void bindProceedButton() {
        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With partial pay "N" the amount is not known yet, so a validate request is sent
                // with an empty amount and the confirmation waits for the server's figure;
                // otherwise the typed amount is confirmed at once.
                if (validateInputs()) {
                    if(partialPay.equalsIgnoreCase("N"))
                        submitTransaction("validate","");
                    else
                        showConfirmDialog(getActivity(), "Confirmation", "Are You sure you want to do Recharge/Bill Payment transaction of Rs. " + amountInput.getText().toString() + " for " + mobileNumberInput.getText().toString(),""+amountInput.getText().toString());
                }
            }
        });
    }

    /**
     * Builds one "recharge" request from the session identity and the current form, then sends it
     * through ApiClient with a loading dialog that each callback dismisses. op chooses how the
     * reply is handled: "validate" leads to a confirmation with the server's amount, and any other
     * value is treated as the payment and shown in a result fragment.
     */
    public void submitTransaction(final String op,final String amount) {

        ServerRequest serverRequest = new ServerRequest();
        serverRequest.setRequestcode("recharge");
        serverRequest.setImei("" + SessionPrefs.getString(getActivity(), "imei"));
        serverRequest.setImsi("" + SessionPrefs.getString(getActivity(), "imsi"));
        serverRequest.setUsername(SessionPrefs.getString(getActivity(), "username"));
        // The three inputs are joined with "|" even when empty, so number 9876543210 with no group
        // or unit is sent as "9876543210||".
        serverRequest.setMobileno(mobileNumberInput.getText().toString()+"|"+billerGroupInput.getText().toString()+"|"+billerUnitInput.getText().toString());
        serverRequest.setAmt(amount);
        serverRequest.setOperator(operatorCode);
        // For example category code "ELEC" with partial pay "Y" is sent as "ELEC|Y".
        serverRequest.setTag55(categoryCode+"|"+partialPay); // Category code and partial-pay flag
        serverRequest.setRemark(""+noteInput.getText().toString().trim());
        serverRequest.setPosLocation(posLocation);
        serverRequest.setOp(op); //Validate or payment

        LoadingDialog loadingDialog = new LoadingDialog(getContext(), "Transaction", "Transaction in Progress","");

        ApiClient.getInstance().sendRequest(serverRequest, new ResponseListener() {
            @Override
            public void onResponseSuccess(Response<ApiResponse> response, LoadingDialog loadingDialog) {
                loadingDialog.dismiss();
                Bundle bundle;
                // A reply without a body is reported as a generic failure, whatever op was.
                if(response.body()!=null){
                    if(op.equalsIgnoreCase("validate")){
                        if(response.body().isStatus()){
                            // The server's amount, not the typed one, is shown and handed on, so
                            // the later payment request uses it.
                            showConfirmDialog(getActivity(), "Confirmation", "Bill Payment Amount : "+response.body().getAmt()+"\n\nAre You sure you want to do Recharge/Bill Payment transaction of Rs. " + response.body().getAmt() + " for " + mobileNumberInput.getText().toString(),""+response.body().getAmt());
                        }else{
                            new MessageDialog(getActivity(), "Fail...", ""+response.body().getMsg(), "").show();
                        }
                    }else{
                        // The two branches differ only in the "flag" value. Keep their keys in
                        // step, because CashTransSuccessFragment reads the same set either way.
                        CashTransSuccessFragment resultFragment;
                        // Both outcomes build the same fragment with the same keys; only the
                        // "flag" value tells it success or fail.
                        if(response.body().isStatus()){
                            resultFragment = new CashTransSuccessFragment();
                            bundle = new Bundle();
                            bundle.putString("op", "");
                            bundle.putString("amt", "" + amount);
                            bundle.putString("flag", "success");
                            bundle.putString("type", "Wallet");
                            bundle.putString("rrn", "" + response.body().getRrn());
                            bundle.putString("remark", "" + noteInput.getText().toString());
                            bundle.putString("date", "" + response.body().getDate());
                            bundle.putString("auth_id", "" + response.body().getAuthid());
                            bundle.putString("msg_desr", "" + response.body().getMsg());
                            bundle.putString("invoice_no", "" + response.body().getInvoiceNo());
                            bundle.putString("batch_no", "" + response.body().getBatchNo());
                            bundle.putString("respcode", "" + response.body().getRespCode());
                            bundle.putString("mobileno", ""+mobileNumberInput.getText().toString());
                            bundle.putString("opname", ""+operatorFormattedName);
                        }else{
                            resultFragment = new CashTransSuccessFragment();
                            bundle = new Bundle();
                            bundle.putString("op", "");
                            bundle.putString("amt", "" + amount);
                            bundle.putString("flag", "fail");
                            bundle.putString("type", "Wallet");
                            bundle.putString("rrn", "" + response.body().getRrn());
                            bundle.putString("remark", "" + noteInput.getText().toString());
                            bundle.putString("date", "" + response.body().getDate());
                            bundle.putString("auth_id", "" + response.body().getAuthid());
                            bundle.putString("msg_desr", "" + response.body().getMsg());
                            bundle.putString("invoice_no", "" + response.body().getInvoiceNo());
                            bundle.putString("batch_no", "" + response.body().getBatchNo());
                            bundle.putString("respcode", "" + response.body().getRespCode());
                            bundle.putString("mobileno", ""+mobileNumberInput.getText().toString());
                            bundle.putString("opname", ""+operatorFormattedName);

                        }
                        resultFragment.setArguments(bundle);
                        // The fragment is recorded in AppState.paymentTabFragments and added on
                        // top of fragment_mainLayout rather than replacing it, so this form stays
                        // underneath.
                        AppState.paymentTabFragments.add(resultFragment);
                        getFragmentManager().beginTransaction().add(R.id.fragment_mainLayout, resultFragment).commit();
                    }
                }else{
                    new MessageDialog(getActivity(), "Fail...", "Something went wrong, please try again later", "").show();
                }
            }

            @Override
            public void onResponseFailure(Throwable throwable, LoadingDialog loadingDialog) {
                loadingDialog.dismiss();
                MessageDialog messageDialog = new MessageDialog(getActivity(), "Fail", "Check Internet Connection", "");
                messageDialog.show();
            }
        },loadingDialog);
    }

    /**
     * Checks run as a chain: operator, amount and biller group are only tested once every earlier
     * check passed, and an untested check counts as valid, so at most one error is flagged per
     * tap. The result is true only when all four checks hold.
     */
    public boolean validateInputs() {
        boolean isAccountNoValid,isOperatorValid,isAmountValid, isBillerGrpValid;
        // For each known type an empty entry or one starting with "00" fails; Prepaid and Postpaid
        // also need at least 10 characters, so "98765" fails and "9876543210" passes.
        if (serviceType.equalsIgnoreCase("DTH")){
            if(mobileNumberInput.getText().toString().trim().equalsIgnoreCase("") || mobileNumberInput.getText().toString().startsWith("00")){
                mobileNumberInput.setError("Please Enter Valid Customer Id");
                isAccountNoValid = false;
            }else{
                isAccountNoValid = true;
            }
        }else if(serviceType.equalsIgnoreCase("Prepaid")){
            if(mobileNumberInput.getText().toString().trim().equalsIgnoreCase("") || mobileNumberInput.getText().toString().startsWith("00") || mobileNumberInput.getText().toString().length()<10){
                mobileNumberInput.setError("Please Enter Valid Mobile No");
                isAccountNoValid = false;
            }else{
                isAccountNoValid = true;
            }
        }else if(serviceType.equalsIgnoreCase("Postpaid")){
            if(mobileNumberInput.getText().toString().trim().equalsIgnoreCase("") || mobileNumberInput.getText().toString().startsWith("00") || mobileNumberInput.getText().toString().length()<10){
                mobileNumberInput.setError("Please Enter Valid Mobile No");
                isAccountNoValid = false;
            }else{
                isAccountNoValid = true;
            }
        }else if(serviceType.equalsIgnoreCase("Gas")){
            if(mobileNumberInput.getText().toString().trim().equalsIgnoreCase("") || mobileNumberInput.getText().toString().startsWith("00")){
                mobileNumberInput.setError("Please Enter Valid Customer No");
                isAccountNoValid = false;
            }else{
                isAccountNoValid = true;
            }
        }else if(serviceType.equalsIgnoreCase("Landline")){
            if(mobileNumberInput.getText().toString().trim().equalsIgnoreCase("") || mobileNumberInput.getText().toString().startsWith("00")){
                mobileNumberInput.setError("Please Enter Valid Landline No");
                isAccountNoValid = false;
            }else{
                isAccountNoValid = true;
            }
        }else if(serviceType.equalsIgnoreCase("Broadband")){
            if(mobileNumberInput.getText().toString().trim().equalsIgnoreCase("") || mobileNumberInput.getText().toString().startsWith("00")){
                mobileNumberInput.setError("Please Enter Valid Customer No");
                isAccountNoValid = false;
            }else{
                isAccountNoValid = true;
            }
        } else if(serviceType.equalsIgnoreCase("Datacard")){
            if(mobileNumberInput.getText().toString().trim().equalsIgnoreCase("") || mobileNumberInput.getText().toString().startsWith("00")){
                mobileNumberInput.setError("Please Enter Valid Datacard No");
                isAccountNoValid = false;
            }else{
                isAccountNoValid = true;
            }
        }
        else if(serviceType.equalsIgnoreCase("Insurance")){
            if(mobileNumberInput.getText().toString().trim().equalsIgnoreCase("") || mobileNumberInput.getText().toString().startsWith("00")){
                mobileNumberInput.setError("Please Enter Valid Insurance No");
                isAccountNoValid = false;
            }else{
                isAccountNoValid = true;
            }
        }
        else if(serviceType.equalsIgnoreCase("Electricity")){
            if(mobileNumberInput.getText().toString().trim().equalsIgnoreCase("") || mobileNumberInput.getText().toString().startsWith("00")){
                mobileNumberInput.setError("Please Enter Valid Customer No");
                isAccountNoValid = false;
            }else {
                isAccountNoValid = true;
            }
        }
        else{
            // Unknown service types are never valid
            isAccountNoValid = false;
        }

        // An empty operatorCode means no biller has been selected yet.
        if(isAccountNoValid && operatorCode.equalsIgnoreCase("")) {
            Toast.makeText(getActivity(),"Please select Operator",Toast.LENGTH_LONG).show();
            isOperatorValid = false;
        } else {
            isOperatorValid = true;
        }

        // The amount is only required when partial pay is "Y"; it must be non-empty and at least
        // 10, so "9.99" fails and "10" passes.
        if(isAccountNoValid && isOperatorValid && partialPay.equalsIgnoreCase("Y") && ((amountInput.getText().toString().trim().equalsIgnoreCase("") ||  Double.parseDouble(""+amountInput.getText().toString())<10))) {
            amountInput.setError("Please enter valid amount");
            isAmountValid = false;
        } else {
            isAmountValid = true;
        }
        // The biller group input is required when the selected biller's flag is "Y", ignoring
        // spaces around the flag.
        if(isAccountNoValid && isOperatorValid && isAmountValid && billerGroupFlag.trim().equalsIgnoreCase("Y") && billerGroupInput.getText().toString().trim().equalsIgnoreCase("")) {
            billerGroupInput.setError("Please enter valid biller grounp");
            isBillerGrpValid = false;
        } else {
            isBillerGrpValid = true;
        }


        return isAccountNoValid && isAmountValid && isBillerGrpValid && isOperatorValid;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates the form; initViews needs this root view and a filled operators list.
        View rootView = inflater.inflate(R.layout.mobile_recharge_layout, container, false);
        app = (App) getActivity().getApplicationContext();
        initViews(rootView);
        return rootView;
    }
}
