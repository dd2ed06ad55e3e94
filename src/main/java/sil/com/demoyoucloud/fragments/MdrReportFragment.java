/*
 * Shows the MDR report as three switchable lists (card, void and UPI transactions) in one
 * RecyclerView. On view creation it binds an empty card list, wires the three tab buttons and
 * requests the report from the server. The response replaces the three list fields, filters each
 * list, and shows the card list. Each tab button highlights itself, puts a new MdrReportAdapter
 * over its list and sets the title, adding "No Record Found" when that list is null or empty. The
 * list fields are shared by the fetch callback and the click handlers, so a tab clicked before the
 * response arrives shows an empty list.
 */
package sil.com.demoyoucloud.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sil.ibizzmpos.R;

import java.util.ArrayList;

import retrofit2.Response;

import sil.com.demoyoucloud.adapters.MdrReportAdapter;
import sil.com.demoyoucloud.custom_views.LoadingDialog;
import sil.com.demoyoucloud.custom_views.MessageDialog;
import sil.com.demoyoucloud.model.MdrTransactionModel;
import sil.com.demoyoucloud.model.TransactionBatch;
import sil.com.demoyoucloud.network.ApiClient;
import sil.com.demoyoucloud.network.ApiResponse;
import sil.com.demoyoucloud.network.ResponseListener;
import sil.com.demoyoucloud.network.ServerRequest;
import sil.com.demoyoucloud.utils.session.SessionPrefs;

public class MdrReportFragment extends Fragment {

    /**
     * Static, so every instance shares it and each view creation overwrites it; the fetch failure
     * dialog and the LoadingDialog use it.
     */
    static Context context;
    TextView titleText;
    private TextView cardRepButton;
    private TextView voidRepButton;
    private TextView upiRepButton;
    RecyclerView historyList;
    RecyclerView.LayoutManager layoutManager;
    MdrReportAdapter adapter;
    /**
     * Starts non-null because the success callback logs this field before reassigning it.
     */
    TransactionBatch mainMdrReport=new TransactionBatch();
    /**
     * All three lists start empty and are swapped out entirely for the lists in the response,
     * which may be null.
     */
    ArrayList<MdrTransactionModel> cardTransactions=new ArrayList<MdrTransactionModel>();
    ArrayList<MdrTransactionModel> voidTransactions=new ArrayList<MdrTransactionModel>();
    ArrayList<MdrTransactionModel> upiTransactions=new ArrayList<MdrTransactionModel>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_mdrreport, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {

        context = getActivity();
        titleText=(TextView)view.findViewById(R.id.txtTitle);
        cardRepButton = (TextView)view.findViewById(R.id.txtCardRep);
        voidRepButton = (TextView)view.findViewById(R.id.txtVoidRep);
        upiRepButton = (TextView)view.findViewById(R.id.txtUpiRep);
        historyList = (RecyclerView) view.findViewById(R.id.recHistory);

        layoutManager = new LinearLayoutManager(getActivity());
        // The first adapter wraps the still-empty card list; fetchMdrReport installs a new adapter
        // once data arrives.
        adapter = new MdrReportAdapter(getActivity(),getFragmentManager(),cardTransactions);
        historyList.setLayoutManager(layoutManager);
        historyList.setAdapter(adapter);
        setupTabListeners();
        fetchMdrReport();
    }

    private void setupTabListeners(){
        cardRepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cardRepButton.setBackgroundResource(R.drawable.rounded_performance);
                voidRepButton.setBackgroundResource(R.drawable.rounded_light_blugray);
                upiRepButton.setBackgroundResource(R.drawable.rounded_light_blugray);
                // A null or empty list is replaced with a new empty list, so the adapter is never
                // built over null and the title shows "No Record Found".
                if(cardTransactions!=null && cardTransactions.size()>=1){
                    titleText.setText("Card Transaction Report");
                    // A new adapter is built on every click instead of updating the old one;
                    // setAdapter then rebinds the RecyclerView.
                    adapter = new MdrReportAdapter(getActivity(),getFragmentManager(),cardTransactions);
                }else{
                    titleText.setText("Card Transaction Report \n\n No Record Found");
                    cardTransactions=new ArrayList<MdrTransactionModel>();
                    adapter = new MdrReportAdapter(getActivity(),getFragmentManager(),cardTransactions);
                }
                historyList.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        });

        voidRepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cardRepButton.setBackgroundResource(R.drawable.rounded_light_blugray);
                voidRepButton.setBackgroundResource(R.drawable.rounded_performance);
                upiRepButton.setBackgroundResource(R.drawable.rounded_light_blugray);
                if(voidTransactions!=null && voidTransactions.size()>=1){
                    titleText.setText("Void Transaction Report");
                    adapter = new MdrReportAdapter(getActivity(),getFragmentManager(),voidTransactions);
                }else{
                    titleText.setText("Void Transaction Report \n\n No Record Found");
                    voidTransactions=new ArrayList<MdrTransactionModel>();
                    adapter = new MdrReportAdapter(getActivity(),getFragmentManager(),voidTransactions);
                }
                historyList.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        });

        upiRepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cardRepButton.setBackgroundResource(R.drawable.rounded_light_blugray);
                voidRepButton.setBackgroundResource(R.drawable.rounded_light_blugray);
                upiRepButton.setBackgroundResource(R.drawable.rounded_performance);
                // Exceptions thrown while switching to the UPI list are printed and not rethrown.
                try {
                    if (upiTransactions != null && upiTransactions.size() >= 1) {
                        titleText.setText("UPI Transaction Report");
                        adapter = new MdrReportAdapter(getActivity(), getFragmentManager(), upiTransactions);
                        historyList.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    } else {
                        titleText.setText("UPI Transaction Report \n\n No Record Found");
                        upiTransactions = new ArrayList<MdrTransactionModel>();
                        adapter = new MdrReportAdapter(getActivity(), getFragmentManager(), upiTransactions);
                        historyList.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        });

    }

    /**
     * Sends a "getMDRReport" request with the session IMEI, IMSI and username. The reply is
     * handled asynchronously while a LoadingDialog is shown.
     */
    public void fetchMdrReport(){
        ServerRequest request = new ServerRequest();
        request.setRequestcode("getMDRReport");
        request.setImei(SessionPrefs.getString(getActivity(), "imei"));
        request.setImsi(SessionPrefs.getString(getActivity(), "imsi"));
        request.setUsername(SessionPrefs.getString(getActivity(), "username"));
        // Logs the request serialized as JSON by Gson under the tag "request to server".
        Log.d("request to server",new Gson().toJson(request));

        ApiClient.getInstance().sendRequest(request, new ResponseListener() {
            @Override
            public void onResponseFailure(Throwable t, LoadingDialog dialog) {
                dialog.dismiss();
                Log.e("serviceFail", t.toString());
                new MessageDialog(context, "Fail", "Check Internet Connection", "").show();
            }

            @Override
            public void onResponseSuccess(Response<ApiResponse> response, LoadingDialog loadingDialog) {
                // Dismissed before any parsing, so the dialog closes even if the code below
                // throws.
                loadingDialog.dismiss();
                try {
                    if (response.body() != null) {
                        // A false status goes to the response-code branch below; a null body is
                        // reported as "Null Response".
                        if (response.body().getStatus()) {
                            Log.d("JDOE", "MAIN RESP : " + mainMdrReport.toString());
                            mainMdrReport=response.body().getMainMDRReportModel();
                            if(mainMdrReport!=null){
                                // Drop rows whose transaction count is the 99999999 marker
                                cardTransactions=mainMdrReport.getCardTx();
                                // A null list from the response skips filtering and stays null;
                                // the click handlers later replace it with an empty list.
                                if(cardTransactions!=null){
                                    // remove(i--) steps the index back after a removal, because
                                    // the next row shifts into slot i and the loop's i++ must
                                    // revisit it. For counts [99999999, 99999999, 5], i=0 removes
                                    // the first row, returns to 0, removes the second, returns to
                                    // 0 and keeps 5, leaving one row.
                                    for(int i = 0; i<cardTransactions.size();i++){
                                       if(cardTransactions.get(i).getNoOfTx()==99999999){
                                           cardTransactions.remove(i--);
                                       }
                                    }
                                }
                                voidTransactions=mainMdrReport.getVoidTx();
                                if(voidTransactions!=null){
                                    for(int i = 0; i<voidTransactions.size();i++){
                                        if(voidTransactions.get(i).getNoOfTx()==99999999){
                                            voidTransactions.remove(i--);
                                        }
                                    }
                                }
                                upiTransactions=mainMdrReport.getUpiTx();
                                if(upiTransactions!=null){
                                    for(int i = 0; i<upiTransactions.size();i++){
                                        if(upiTransactions.get(i).getNoOfTx()==99999999){
                                            upiTransactions.remove(i--);
                                        }
                                    }
                                }
                            }
                            // Only the card list is displayed after the fetch; the void and UPI
                            // lists appear when their tabs are clicked. If the card list is empty,
                            // the first adapter stays and only the title changes.
                            if (cardTransactions!=null && cardTransactions.size()>=1) {
                                adapter = new MdrReportAdapter(getActivity(), getFragmentManager(), cardTransactions);
                                historyList.setAdapter(adapter);
                            } else {
                                titleText.setText("Card Transaction Report \n\n No Record Found");
                            }
                        } else {
                            // A "CD01" response code is passed to MessageDialog as its fourth
                            // argument; other failures pass "back".
                            if (response.body().getRespCode() != null && response.body().getRespCode().equalsIgnoreCase("CD01")) {
                                new MessageDialog(getActivity(), "Fail...", "" + response.body().getMsg(), "" + response.body().getRespCode()).show();
                            } else
                                new MessageDialog(getActivity(), "Fail", response.body().getMsg() + "", "back").show();
                        }
                    } else {
                        new MessageDialog(getActivity(), "Fail", "Null Response", "back").show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, new LoadingDialog(context,"MDR Calculation","Getting MDR Report. Please wait...",""));
    }
}
