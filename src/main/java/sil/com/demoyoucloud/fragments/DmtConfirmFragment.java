/*
 * Reads transfer details from the arguments into string fields, shows them, and makes the proceed
 * button call sendTransactionRequest. That method builds the "dmtTx" request from SessionPrefs and
 * those fields, reading prefs through the static context that bindViews stores, so bindViews must
 * run first. On success it builds the receipt fragment's bundle from server and local values,
 * records the fragment in AppState.paymentTabFragments and adds it to the main layout.
 */
package sil.com.demoyoucloud.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sil.ibizzmpos.R;

import retrofit2.Response;

import sil.com.demoyoucloud.custom_views.LoadingDialog;
import sil.com.demoyoucloud.custom_views.MessageDialog;
import sil.com.demoyoucloud.network.ApiClient;
import sil.com.demoyoucloud.network.ApiResponse;
import sil.com.demoyoucloud.network.ResponseListener;
import sil.com.demoyoucloud.network.ServerRequest;
import sil.com.demoyoucloud.utils.session.SessionPrefs;
import sil.com.demoyoucloud.utils.state.AppState;

/**
 * Confirmation screen for a money transfer. It shows the values passed in the arguments. Proceed
 * sends a "dmtTx" request and, on any response body, opens DmtReceiptFragment.
 */
public class DmtConfirmFragment extends BaseFragment {

    Button proceedButton;

    /**
     * These views are static, so all instances share them. Each bindViews call rebinds them to the
     * newest inflated view.
     */
    static TextView senderNameText,receiverNameText, amountText,
            noteText, monoText, accountNumberText, ifscText, chargesText,gstText,
            totalText, bankNameText, paymentTypeText;

    /**
     * Static and set in bindViews. sendTransactionRequest reads SessionPrefs through it, so it
     * reflects the most recently bound instance.
     */
    static Context context;

    /**
     * The "" defaults hold only when there are no arguments. A bundle lacking a key replaces the
     * default with null, because Bundle.getString returns null for absent keys.
     */
    String amount = "", charges = "", gst = "", total = "", mono = "", beneficiaryAccountNo = "", beneficiaryIfsc = "",
            note = "", receiverName = "", senderName = "", bankName = "", paymentType = "";

    private void bindViews(View view) {
        proceedButton = (Button) view.findViewById(R.id.btnProceed);

        amountText = (TextView) view.findViewById(R.id.txtAmt);

        noteText = (TextView) view.findViewById(R.id.txtNote);

        monoText = (TextView) view.findViewById(R.id.txtMono);

        accountNumberText = (TextView) view.findViewById(R.id.txtAcctNo);

        ifscText = (TextView) view.findViewById(R.id.txtIfsc);

        chargesText = (TextView) view.findViewById(R.id.txtCharges);

        gstText = (TextView) view.findViewById(R.id.txtGst);

        totalText= (TextView) view.findViewById(R.id.txtTotal);

        senderNameText= (TextView) view.findViewById(R.id.txtSendName);

        receiverNameText= (TextView) view.findViewById(R.id.txtRecName);

        bankNameText= (TextView) view.findViewById(R.id.txtBank);

        paymentTypeText= (TextView) view.findViewById(R.id.txtPayType);


        context = getActivity();


        Bundle b1 = getArguments();
        if (b1 != null) {
            amount = b1.getString("amount");
            charges = b1.getString("charges");
            gst = b1.getString("gst");
            total = b1.getString("total");
            mono = b1.getString("mono");
            beneficiaryAccountNo = b1.getString("benacctno");
            beneficiaryIfsc = b1.getString("benifsc");
            note = b1.getString("note");
            senderName  = b1.getString("sender");
            receiverName  = b1.getString("receiver");
            bankName = b1.getString("bankname");
            paymentType = b1.getString("type");
        }

        accountNumberText.setText(beneficiaryAccountNo);
        amountText.setText(amount);
        chargesText.setText(charges);
        gstText.setText(gst);
        ifscText.setText(beneficiaryIfsc);
        monoText.setText(mono);
        noteText.setText(note);
        totalText.setText(total);

        senderNameText.setText(senderName);
        receiverNameText.setText(receiverName);
        bankNameText.setText(bankName);
        // Concatenating with "" turns a null type into the visible text "null".
        paymentTypeText.setText(""+paymentType);




        // Each tap sends a new request built from the values read when the view was bound.
        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendTransactionRequest();
            }
        });


    }

    @Override
    public void onComplete() {
    }

    public void sendTransactionRequest() {

        ServerRequest request = new ServerRequest();
        request.setRequestcode("dmtTx");
        // Concatenating with "" turns null values into the literal text "null". For example, a
        // missing "note" argument sends the remark "null".
        request.setImei(""+ SessionPrefs.getString(context.getApplicationContext(),"imei"));
        request.setImsi(""+ SessionPrefs.getString(context.getApplicationContext(),"imsi"));
        request.setUsername(""+ SessionPrefs.getString(context.getApplicationContext(),"username"));
        request.setMid(""+ SessionPrefs.getString(context.getApplicationContext(),"mid"));
        request.setAmt(""+ amount);
        request.setMobileno(""+ mono);
        request.setRemark(""+ note);
        request.setBenAcctNo("" + beneficiaryAccountNo);
        request.setBenIfsc(""+ beneficiaryIfsc);
        // Sender and receiver are joined with "##". For example, "A" and "B" become "A##B".
        request.setFname(""+ senderName +"##"+ receiverName);
        // Op is passed without concatenation, so a missing "type" argument sends null here.
        request.setOp(paymentType);
        ApiClient.getInstance().sendRequest(request, new ResponseListener() {
            @Override
            public void onResponseFailure(Throwable t, LoadingDialog loadingDialog) {
                // Every transport failure is reported as a connection problem, whatever the
                // Throwable is.
                loadingDialog.dismiss();
                new MessageDialog(getActivity(), "Fail", "Check Internet Connection", "").show();
            }

            @Override
            public void onResponseSuccess(Response<ApiResponse> response, LoadingDialog loadingDialog) {
                // The loading dialog is dismissed before the body check, so it closes on both
                // paths.
                loadingDialog.dismiss();
                if (response.body() != null) {
                    Log.d("Tracer", "RESP : " + new Gson().toJson(response.body()));

                    // The receipt bundle takes respcode, msg, date, batch, invoice, authid, rrn,
                    // amount, charges, gst and total from the server. Mobile, account, IFSC and
                    // note come from this screen. Names, bank and type are not passed, and "from"
                    // is fixed to "TX". A null getter result becomes "null" through the ""
                    // concatenation.
                    android.support.v4.app.Fragment fragment = new DmtReceiptFragment();
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("from", "TX");
                    bundle1.putString("respcode", "" + response.body().getRespCode());
                    bundle1.putString("msg", "" + response.body().getMsg());
                    bundle1.putString("date", "" + response.body().getDate());
                    bundle1.putString("batch", "" + response.body().getBatchNo());
                    bundle1.putString("invoice", "" + response.body().getInvoiceNo());
                    bundle1.putString("authid", "" + response.body().getAuthid());
                    bundle1.putString("rrn", "" + response.body().getRrn());
                    bundle1.putString("amount", "" + response.body().getAmt());
                    bundle1.putString("charges", "" + response.body().getServicecharge());
                    bundle1.putString("gst", "" + response.body().getGovtax());
                    bundle1.putString("total", "" + response.body().getTotal());
                    bundle1.putString("mono", "" + mono);
                    bundle1.putString("benacctno", "" + beneficiaryAccountNo);
                    bundle1.putString("benifsc", "" + beneficiaryIfsc);
                    bundle1.putString("note", "" + note);
                    fragment.setArguments(bundle1);
                    // Recorded in AppState.paymentTabFragments before the transaction is
                    // committed.
                    AppState.paymentTabFragments.add(fragment);
                    // The fragment is added rather than replaced, so this confirmation screen
                    // stays underneath the receipt in fragment_mainLayout.
                    getFragmentManager().beginTransaction().add(R.id.fragment_mainLayout, fragment).commit();


                } else {
                    new MessageDialog(getActivity(), "Fail...", "No Response from server", "").show();
                }
            }
        }, new LoadingDialog(getContext(), "Transaction Validation", "Validating your transaction", ""));


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dmt_confirm, container, false);
        // Binding here sets the static context and the argument fields before the proceed button
        // can be tapped.
        bindViews(rootView);
        return rootView;
    }

}
