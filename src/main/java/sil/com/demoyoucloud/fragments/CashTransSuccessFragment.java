/*
 * Shows the result of a wallet payment from its arguments and opens a detailed receipt on request.
 * onCreateView inflates the layout, then bindViews reads the transaction fields from the arguments
 * Bundle into string fields and fills the views. It also registers a Details button that copies
 * those fields into a new ReceiptFragment2. The screen keeps its layout's default image and status
 * text unless the flag argument is "fail".
 */
package sil.com.demoyoucloud.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import sil.com.demoyoucloud.utils.state.AppState;
import com.sil.ibizzmpos.R;

import sil.com.demoyoucloud.utils.session.SessionPrefs;

public class CashTransSuccessFragment extends Fragment {


    private TextView transIdView;
    private TextView payTypeView;
    private TextView remarkView;
    private TextView amountView;
    ImageView statusImage;
    LinearLayout paymentTypeLayout;
    private TextView statusView;
    private TextView merchantNameView;
    /**
     * Each field holds the Bundle value under a matching key; keys such as "amt", "msg_desr" and
     * "respcode" are reused unchanged when building the receipt arguments.
     */
    String flag = "", op = "", msgDesc = "", authId = "", date = "", amount = "", rrn = "", remark = "", mobileNo = "", invoiceNo = "", batchNo = "", opName = "", respCode = "";
    private Button detailsButton;
    private View rootView;

    public CashTransSuccessFragment() {

    }

    private void bindViews() {
        transIdView = (TextView) rootView.findViewById(R.id.txtTransId);
        payTypeView = (TextView) rootView.findViewById(R.id.txtpaytype);
        merchantNameView = (TextView) rootView.findViewById(R.id.txtMercName);
        remarkView = (TextView) rootView.findViewById(R.id.txtRemark);
        detailsButton = (Button) rootView.findViewById(R.id.btnDetails);
        statusImage = (ImageView) rootView.findViewById(R.id.imgsuccess);
        amountView = (TextView) rootView.findViewById(R.id.txtAED);
        statusView = (TextView) rootView.findViewById(R.id.txt_trans_status);
        paymentTypeLayout = (LinearLayout) rootView.findViewById(R.id.payment_type);

        Bundle bundle = getArguments();
        if (bundle != null) {
            Log.d("KESTREL", "TRANS STATUS DETAILS : " + bundle.toString());
            op = bundle.getString("op");
            flag = bundle.getString("flag");
            msgDesc = bundle.getString("msg_desr");
            date = bundle.getString("date");
            mobileNo = bundle.getString("mobileno");
            opName = bundle.getString("opname");
            amount = bundle.getString("amt");
            rrn = bundle.getString("rrn");
            invoiceNo = bundle.getString("invoice_no");
            batchNo = bundle.getString("batch_no");
            remark = bundle.getString("remark");
            authId = bundle.getString("auth_id");
            respCode = bundle.getString("respcode");

        }

        payTypeView.setText("Wallet");

        // Only the exact lowercase "fail" switches to the declined image and text; any other flag
        // keeps the layout's default state.
        if (flag.equals("fail")) {
            statusImage.setImageResource(R.drawable.ic_void_success);
            statusView.setText("Transaction Declined");
        }

        transIdView.setText(rrn);

        // Treats null, the literal text "null" and an empty string alike, so a missing remark
        // shows as blank instead of the word null.
        if (remark != null && !remark.equalsIgnoreCase("null") && !remark.equalsIgnoreCase("")) {
            remarkView.setText("" + remark);
        } else {
            remarkView.setText("");
        }

        // The amount is shown exactly as received with an "INR " prefix, so "250.00" becomes "INR
        // 250.00".
        amountView.setText("INR " + amount);


        // The merchant name comes from SessionPrefs through the application context, not from the
        // arguments.
        merchantNameView.setText(SessionPrefs.getString(getActivity().getApplicationContext(), "merchantname"));

        detailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The receipt arguments repeat this screen's fields and add fixed values: paytype
                // "WALLET", an empty from, and trans_type "Recharge & Bill Payment".
                Fragment frag = new ReceiptFragment2();
                Bundle bundle = new Bundle();
                bundle.putString("op", op);
                bundle.putString("flag", "" + flag);
                bundle.putString("amt", "" + amount);
                bundle.putString("rrn", rrn);
                bundle.putString("date", date);
                bundle.putString("msg_desr", msgDesc);
                bundle.putString("auth_id", authId);
                bundle.putString("invoice_no", invoiceNo);
                bundle.putString("paytype", "WALLET");
                bundle.putString("from", "");
                bundle.putString("mobileno", mobileNo);
                bundle.putString("batch_no", batchNo);
                bundle.putString("respcode", respCode);
                bundle.putString("trans_type", "Recharge & Bill Payment");
                bundle.putString("opname", opName);

                frag.setArguments(bundle);

                // The receipt is tracked in AppState.paymentTabFragments before the transaction adds it
                // to fragment_mainLayout.
                AppState.paymentTabFragments.add(frag);
                // The receipt is added over fragment_mainLayout with a back-stack entry, so
                // pressing back removes it and shows this screen again.
                getFragmentManager()
                        .beginTransaction()
                        .add(R.id.fragment_mainLayout, frag)
                        .addToBackStack(null)
                        .commit();
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_cash_trans_success, container, false);
        bindViews();

        return rootView;
    }
}
