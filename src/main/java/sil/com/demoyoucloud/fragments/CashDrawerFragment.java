/*
 * Lets the user confirm a start-of-day or end-of-day cash drawer amount and passes it on to
 * CashDrawerFragment3. bindViews runs when the view is created and again each time the fragment
 * becomes visible. Each run reads the "from" and "op" arguments, labels the screen, wires the
 * Proceed button and asks the server for the stored drawer amounts. The server reply fills in the
 * start or end total depending on "from", while "op" picks the confirmation text. Confirming adds
 * a new fragment, carrying the typed amount and the operation code, to the fragment_account
 * container.
 */
package sil.com.demoyoucloud.fragments;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import sil.com.demoyoucloud.utils.state.AppState;
import com.sil.ibizzmpos.R;

import com.solrinor.utils.AmountTextWatcher;
import sil.com.demoyoucloud.utils.session.SessionPrefs;
import sil.com.demoyoucloud.custom_views.LoadingDialog;
import sil.com.demoyoucloud.custom_views.MessageDialog;
import sil.com.demoyoucloud.network.ApiClient;
import sil.com.demoyoucloud.network.ApiResponse;
import sil.com.demoyoucloud.network.ResponseListener;
import sil.com.demoyoucloud.network.ServerRequest;

import retrofit2.Response;

public class CashDrawerFragment extends Fragment {


    private EditText amountInput;
    private Button proceedButton;
     private TextView totalAmountView;
    View rootView;
    /**
     * Compared case-insensitively with "Start Cash Drawer" to choose between the start and end
     * views; it keeps its empty default only when no arguments Bundle was set.
     */
    private String fromScreen = "";
    /**
     * operationCode holds the "op" argument, matched against "SD" or "ED". The two drawer amounts
     * are the sd and ed values from the last successful server reply.
     */
    private String operationCode = "", startDrawerAmount = "", endDrawerAmount = "";
    private TextView drawerLabel;


    public CashDrawerFragment() {
        // Required empty public constructor
    }


    /**
     * Runs on every visibility change as well as on creation, so each call re-reads the arguments,
     * replaces the Proceed click listener and sends a fresh getDrawerAmount request.
     */
    private void bindViews(View vw) {
        amountInput = (EditText) vw.findViewById(R.id.edtDrawerAmt);
        proceedButton = (Button) vw.findViewById(R.id.btnProceed);
         totalAmountView = (TextView) vw.findViewById(R.id.total_amt);
        drawerLabel = (TextView) vw.findViewById(R.id.drawer_label);


        Bundle bundle = getArguments();
        if (bundle != null) {
            fromScreen = bundle.getString("from");
            operationCode = bundle.getString("op");

        }

        // Any value other than "Start Cash Drawer", including an empty one, falls through to the
        // End Drawer label.
        if (fromScreen.equalsIgnoreCase("Start Cash Drawer")) {

            amountInput.setHint("Enter Amount");
            drawerLabel.setText("Start Drawer");
        } else {
            drawerLabel.setText("End Drawer");
        }

        setProceedListener();
        fetchDrawerAmount();

    }


    private void setProceedListener() {
        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showConfirmDialog();
            }
        });
    }

    /**
     * Builds a transparent, title-less full-screen dialog whose question depends on operationCode;
     * with 500 typed in the amount field and op "SD", it asks "Start the Day with an amount of INR
     * 500 in the cash drawer?".
     */
    public void showConfirmDialog() {
        final Dialog dialog = new Dialog(getActivity());
        // The no-title feature must be requested before setContentView, because Android rejects
        // feature requests once content has been added to the window.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_cash_drawer);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        TextView txtContent = (TextView) dialog.findViewById(R.id.txtDialogTitle);
        TextView btnCancel = (TextView) dialog.findViewById(R.id.btnCancel);
        TextView btnConfirm = (TextView) dialog.findViewById(R.id.btnConfirm);

        // Codes other than SD and ED leave the title text as defined in the dialog layout.
        if (operationCode.equalsIgnoreCase("SD")) {
            txtContent.setText("Start the Day with an amount of INR " + amountInput.getText().toString() + " in the cash drawer?");

        } else if (operationCode.equalsIgnoreCase("ED")) {
            txtContent.setText("Record the current amount in the cash drawer for the End of the day?");
        }
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The new fragment is added rather than replacing this one and is not put on the
                // back stack, so this screen stays underneath it.
                Fragment frag = new CashDrawerFragment3();
                Bundle bundle = new Bundle();
                bundle.putString("amount", "" + amountInput.getText().toString());
                bundle.putString("op", operationCode);
                frag.setArguments(bundle);

                // The fragment is tracked in AppState.accountTabFragments before it is added to the
                // fragment_account container.
                AppState.accountTabFragments.add(frag);
                getFragmentManager().beginTransaction().add(R.id.fragment_account, frag).commit();
            }
        });
        dialog.show();
    }

    /**
     * Sends a getDrawerAmount request identified by the IMEI, IMSI and username kept in
     * SessionPrefs, passing a LoadingDialog that every callback branch dismisses before showing
     * any result or message.
     */
    public void fetchDrawerAmount() {
        ServerRequest servObject = new ServerRequest();
        servObject.setRequestcode("getDrawerAmount");
        servObject.setImei(SessionPrefs.getString(getActivity(), "imei"));
        servObject.setImsi(SessionPrefs.getString(getActivity(), "imsi"));
        servObject.setUsername(SessionPrefs.getString(getActivity(), "username"));
        ApiClient.getInstance().sendRequest(servObject, new ResponseListener() {
            @Override
            public void onResponseFailure(Throwable t, LoadingDialog dialog) {
                dialog.dismiss();
                new MessageDialog(getActivity(), "Fail", "Check Internet Connection", "").show();
            }

            @Override
            public void onResponseSuccess(Response<ApiResponse> response, LoadingDialog dialog) {
                // There are three outcomes. A null response asks the user to retry later, a false
                // status shows the server message, and a true status stores both amounts and shows
                // the one matching fromScreen.
                if (response != null) {
                    if (response.body().getStatus()) {
                        dialog.dismiss();
                        startDrawerAmount = response.body().getSd();
                        endDrawerAmount = response.body().getEd();
                        if(fromScreen.equalsIgnoreCase("Start Cash Drawer")){
                            totalAmountView.setText("INR " + startDrawerAmount);
                        }else{
                            totalAmountView.setText("INR " + endDrawerAmount);
                        }
                    } else {
                    	dialog.dismiss();
                        // Response code CD01 gets a "Fail..." title with the code passed into the
                        // message dialog; any other or missing code gets a plain "Fail" with the
                        // message alone.
                        if (response.body().getRespCode() != null && response.body().getRespCode().equalsIgnoreCase("CD01")) {
                        	new MessageDialog(getActivity(), "Fail...",""+response.body().getMsg(), ""+response.body().getRespCode()).show();
                        } else {
                        	new MessageDialog(getActivity(), "Fail",  response.body().getMsg(), "").show();
                        }
                    }
                } else {
                    dialog.dismiss();
                    new MessageDialog(getActivity(), "Fail", "Please try again later", "").show();
                }
            }
        }, new LoadingDialog(getActivity(), "Please wait", "Drawer intializing...", ""));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Puts the whole activity window in pan mode, so the keyboard shifts the screen up to keep
        // the focused amount field visible instead of resizing the layout.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_cash_drawer, container, false);

        bindViews(rootView);
        // Attached once per view creation rather than in bindViews, which runs repeatedly and
        // would otherwise stack several watchers on the same field.
        amountInput.addTextChangedListener(new AmountTextWatcher(amountInput, ""));
        return rootView;
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Before onCreateView has run, rootView is null and nothing is rebound; afterwards each
        // switch to visible refreshes the screen and the server amounts.
        if (this.rootView != null && menuVisible) {
            bindViews(rootView);
        }
    }
}
