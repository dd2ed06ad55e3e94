/*
 * Passbook screen. It shows the balance stored in the session at once, then fetches the last 30
 * days of statement; on success it replaces the balance with the server's figure and fills the
 * list. Each row of the reply's transhistory is copied into a TransactionRecord. CD01 signs the
 * merchant out, and every other failure shows No Record Found.
 */
package sil.com.demoyoucloud.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sil.ibizzmpos.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import retrofit2.Response;

import sil.com.demoyoucloud.adapters.WalletStatementAdapter;
import sil.com.demoyoucloud.custom_views.LoadingDialog;
import sil.com.demoyoucloud.custom_views.MessageDialog;
import sil.com.demoyoucloud.model.TransactionRecord;
import sil.com.demoyoucloud.network.ApiClient;
import sil.com.demoyoucloud.network.ApiResponse;
import sil.com.demoyoucloud.network.ResponseListener;
import sil.com.demoyoucloud.network.ServerRequest;
import sil.com.demoyoucloud.utils.session.SessionKeys;
import sil.com.demoyoucloud.utils.session.SessionPrefs;

/**
 * "Passbook": the wallet balance and the wallet statement, one WalletStatementAdapter row per
 * entry the server returns.
 */
public class PassbookHomeFragment extends BaseFragment {
    TextView balanceText;
    ListView statementList;
    /**
     * Created with the fragment and reused, and cleared before each refill so that a repeated
     * fetch does not duplicate rows.
     */
    ArrayList<TransactionRecord> statementItems = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_passbook_home, container, false);
        balanceText = (TextView) rootView.findViewById(R.id.txtPassbookBalance);
        statementList = (ListView) rootView.findViewById(R.id.lstWalletStmt);
        // The stored balance gives the screen a value before the reply arrives, and a successful
        // fetch overwrites it.
        balanceText.setText("Wallet Balance: " + SessionPrefs.getString(getActivity(), SessionKeys.WALLET_BALANCE_KEY));
        fetchStatement();
        return rootView;
    }

    void fetchStatement() {
        ServerRequest request = new ServerRequest();
        request.setRequestcode("walletStatement");
        request.setImei(SessionPrefs.getString(getActivity(), "imei"));
        request.setImsi(SessionPrefs.getString(getActivity(), "imsi"));
        request.setUsername(SessionPrefs.getString(getActivity(), "username"));
        // The statement covers the last 30 days, today included.
        DateFormat serverDateFormat = new SimpleDateFormat("yyyyMMdd");
        Calendar calendar = Calendar.getInstance();
        // todate is formatted first, and then the same calendar is moved back 30 days for
        // fromdate, so these lines must stay in this order.
        request.setTodate(serverDateFormat.format(calendar.getTime()));
        calendar.add(Calendar.DAY_OF_MONTH, -30);
        request.setFromdate(serverDateFormat.format(calendar.getTime()));
        ApiClient.getInstance().sendRequest(request, new ResponseListener() {
            @Override
            public void onResponseFailure(Throwable t, LoadingDialog dialog) {
                dialog.dismiss();
                new MessageDialog(getActivity(), "Fail", "Check Internet Connection", "").show();
            }

            @Override
            public void onResponseSuccess(Response<ApiResponse> response, LoadingDialog dialog) {
                dialog.dismiss();
                if (response.body() != null && response.body().getStatus()) {
                    statementItems.clear();
                    balanceText.setText("Wallet Balance: " + response.body().getWalletBalance());
                    ArrayList<ApiResponse> rows = response.body().getTranshistory();
                    for (int i = 0; i < rows.size(); i++) {
                        // Narration, type, date, balance after the entry, DR/CR and status are the
                        // columns WalletStatementAdapter shows.
                        TransactionRecord record = new TransactionRecord();
                        // Each value has "" appended, so a missing field is stored as the text
                        // "null" and never as null.
                        record.setCustVPA(rows.get(i).getReason() + "");
                        record.setPaymentType(rows.get(i).getTranstype() + "");
                        record.setDateTime(rows.get(i).getTransdate() + "");
                        record.setTotal(rows.get(i).getWalletBalance() + "");
                        // The record's fields are named differently from the reply's: reason fills
                        // custVPA, walletBalance fills total, transtype fills paymentType and
                        // paymenttype fills status.
                        record.setStatus(rows.get(i).getPaymenttype() + "");
                        record.setRespCode(rows.get(i).getRespCode() + "");
                        statementItems.add(record);
                    }
                    // Each successful fetch sets a new adapter over the refilled list.
                    statementList.setAdapter(new WalletStatementAdapter(statementItems, getActivity()));
                } else if (response.body() != null && response.body().getRespCode() != null
                        && response.body().getRespCode().equalsIgnoreCase("CD01")) {
                    new MessageDialog(getActivity(), "Fail...", "" + response.body().getMsg(), "" + response.body().getRespCode()).show();
                } else {
                    // A null body and a refusal without CD01 both end here with the same text, so
                    // an HTTP error also reads as No Record Found.
                    new MessageDialog(getActivity(), "Fail", "No Record Found", "").show();
                }
            }
        }, new LoadingDialog(getActivity(), "Please wait", "Gathering statement", ""));
    }
}
