/*
 * Shows the transaction history for one chosen transaction type over a chosen date range.
 * initViews binds the views, hides type buttons whose flag in the session service string is '0',
 * preselects the first enabled type, sets both dates to today and installs an empty adapter; it
 * runs on every onResume and whenever the page becomes visible. Type buttons empty the list and
 * reset the dates, the date labels open pickers that fill both a dd/MM/yyyy label and a yyyyMMdd
 * request value, and Go checks the range before fetchHistory sends a transactionHistory request.
 * The returned rows, minus those with a null or "000" RRN, become TransactionRecords shown through
 * a new HistoryAdapter.
 */
package sil.com.demoyoucloud.fragments;

import android.app.DatePickerDialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sil.ibizzmpos.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import retrofit2.Response;
import sil.com.demoyoucloud.adapters.HistoryAdapter;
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
 * Handles clicks from the eight type buttons itself through onClick; the date labels and Go use
 * their own anonymous listeners.
 */
public class HistoryFragment extends BaseFragment implements View.OnClickListener {


    TextView fromDateView, toDateView;
    RecyclerView historyList;

    Button goButton, cashButton, cardButton, upiButton, walletButton, voidButton, allButton, microButton, dmtButton;
    HistoryAdapter adapter;
    View rootView;
    DatePickerDialog datePicker;
    /**
     * List shared with each HistoryAdapter built here: clearing it and then calling refreshData
     * empties the shown rows, and fetchHistory refills it before attaching a new adapter.
     */
    ArrayList<TransactionRecord> items = new ArrayList<>();
    /**
     * fromDateValue and toDateValue are the yyyyMMdd strings sent to the server, kept apart from
     * the dd/MM/yyyy label text; transactionType is the upper-cased label of the selected type
     * button, or MICRO or DMT.
     */
    String fromDateValue = "", toDateValue = "", transactionType = "";
    Date fromDate = null;
    Date toDate = null;
    /**
     * today holds the current date as dd/MM/yyyy and is set in initViews before resetDatesToToday
     * reads it; todayFormatted is the same date as yyyyMMdd.
     */
    String today = "";
    String todayFormatted = "";
    private ViewPager viewPager;
    public RelativeLayout relMain;
    /**
     * Fallback flag string, used when the session holds none; only positions 0, 1, 2, 3, 5 and 6
     * are read.
     */
    String serviceBin = "01000000000000000000000000000000000000000000000000";

    DatePickerDialog.OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {
            // %4s and %2s right-align the number in spaces and replace turns that padding into
            // zeros, giving yyyyMMdd; monthOfYear is zero-based, so March arrives as 2 and becomes
            // 03, and day 5 becomes 05.
            fromDateValue = String.format("%4s", year + "").replace(' ', '0') + String.format("%2s", (monthOfYear + 1) + "").replace(' ', '0') + String.format("%2s", dayOfMonth + "").replace(' ', '0');
            int m = monthOfYear + 1;
            // Label uses dd/MM/yyyy, the pattern isFromDateAfter parses.
            fromDateView.setText(String.format("%02d", dayOfMonth) + "/" + String.format("%02d", m) + "/" + String.format("%02d", year));
        }
    };

    /**
     * Same conversion as the from-date listener, writing toDateValue and the to-date label.
     */
    DatePickerDialog.OnDateSetListener toDateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {
            toDateValue = String.format("%4s", year + "").replace(' ', '0') + String.format("%2s", (monthOfYear + 1) + "").replace(' ', '0') + String.format("%2s", dayOfMonth + "").replace(' ', '0');
            int m = monthOfYear + 1;
            toDateView.setText(String.format("%02d", dayOfMonth) + "/" + String.format("%02d", m) + "/" + String.format("%02d", year));
        }
    };

    /**
     * Rebuilds the screen state from scratch each time it runs, so the list, adapter, selected
     * type and dates are all reset; it needs rootView from onCreateView.
     */
    private void initViews(View rootView) {
        relMain = (RelativeLayout) rootView.findViewById(R.id.relMain);
        fromDateView = (TextView) rootView.findViewById(R.id.txtFromDate);
        toDateView = (TextView) rootView.findViewById(R.id.txtToDate);
        historyList = (RecyclerView) rootView.findViewById(R.id.recHistory);
        goButton = (Button) rootView.findViewById(R.id.btnGo);
        cashButton = (Button) rootView.findViewById(R.id.cash_btn);
        cardButton = (Button) rootView.findViewById(R.id.card_btn);
        voidButton = (Button) rootView.findViewById(R.id.void_btn);
        upiButton = (Button) rootView.findViewById(R.id.upi_btn);
        microButton = (Button) rootView.findViewById(R.id.btn_micro);
        dmtButton = (Button) rootView.findViewById(R.id.btn_dmt);
        walletButton = (Button) rootView.findViewById(R.id.wallet_btn);
        allButton = (Button) rootView.findViewById(R.id.all_btn);

        cashButton.setOnClickListener(this);
        cardButton.setOnClickListener(this);
        walletButton.setOnClickListener(this);
        allButton.setOnClickListener(this);
        upiButton.setOnClickListener(this);
        voidButton.setOnClickListener(this);
        microButton.setOnClickListener(this);
        dmtButton.setOnClickListener(this);
        // A new list object, so the adapter built below does not share a list with an adapter from
        // an earlier call.
        items = new ArrayList<>();
        // Provisional type; the service-flag checks below replace it.
        transactionType = cashButton.getText().toString().toUpperCase();
        DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        today = df.format(Calendar.getInstance().getTime());

        historyList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // One gap decoration per list, however often the views are set up again.
        if (historyList.getItemDecorationCount() == 0)
            historyList.addItemDecoration(new ItemSpacingDecoration(5));
        // Built over the empty list, so the screen stays blank until Go returns results.
        adapter = new HistoryAdapter(getActivity(), getFragmentManager(), relMain, transactionType, items, "");
        historyList.setAdapter(adapter);

        // Every type button starts dimmed; at most one is highlighted by the selection below.
        cardButton.setBackgroundResource(R.drawable.rounded_orange_light);
        cashButton.setBackgroundResource(R.drawable.rounded_orange_light);
        walletButton.setBackgroundResource(R.drawable.rounded_orange_light);
        allButton.setBackgroundResource(R.drawable.rounded_orange_light);
        upiButton.setBackgroundResource(R.drawable.rounded_orange_light);
        voidButton.setBackgroundResource(R.drawable.rounded_orange_light);
        microButton.setBackgroundResource(R.drawable.rounded_orange_light);
        dmtButton.setBackgroundResource(R.drawable.rounded_orange_light);
        //each position flags a service: 0 card (and void), 1 cash, 2 void, 3 UPI, 5 micro ATM, 6 DMT
        //a '0' at a position disables that service
        serviceBin = SessionPrefs.getString(getActivity(), SessionKeys.SERVICE_BIN_KEY);


        // Covers a missing preference, an empty one and the literal text "null"; the charAt calls
        // below need a string of at least seven characters.
        if (serviceBin == null || serviceBin.equalsIgnoreCase("") || serviceBin.equalsIgnoreCase("null")) {
            serviceBin = "01000000000000000000000000000000000000000000000000";
        }
        Log.d("ALEX", "SERVICE BIN : " + serviceBin);

        // Position 2 is never checked for hiding, so the void button's visibility follows the card
        // flag only; the wallet and all buttons are never hidden here.
        if (serviceBin.charAt(0) == '0') {
            cardButton.setVisibility(View.GONE);
            voidButton.setVisibility(View.GONE);
        }

        if (serviceBin.charAt(1) == '0') {
            cashButton.setVisibility(View.GONE);
        }

        if (serviceBin.charAt(3) == '0') {
            upiButton.setVisibility(View.GONE);
        }

        if (serviceBin.charAt(5) == '0') {
            microButton.setVisibility(View.GONE);
        }

        if (serviceBin.charAt(6) == '0') {
            dmtButton.setVisibility(View.GONE);
        }


        // Picks the first enabled service in the order 0, 1, 2, 3, 5, 6 as the default type and
        // highlights its button; with the fallback string only position 1 is '1', so card and void
        // are hidden and cash is chosen.
        if (serviceBin.charAt(0) == '1') {
            transactionType = cardButton.getText().toString().toUpperCase();
            cardButton.setBackgroundResource(R.drawable.orangerounded);
        } else if (serviceBin.charAt(1) == '1') {
            transactionType = cashButton.getText().toString().toUpperCase();
            cashButton.setBackgroundResource(R.drawable.orangerounded);
        } else if (serviceBin.charAt(2) == '1') {
            transactionType = voidButton.getText().toString().toUpperCase();
            voidButton.setBackgroundResource(R.drawable.orangerounded);
        } else if (serviceBin.charAt(3) == '1') {
            transactionType = upiButton.getText().toString().toUpperCase();
            upiButton.setBackgroundResource(R.drawable.orangerounded);
        } else if (serviceBin.charAt(5) == '1') {
            transactionType = microButton.getText().toString().toUpperCase();
            microButton.setBackgroundResource(R.drawable.orangerounded);
        } else if (serviceBin.charAt(6) == '1') {
            transactionType = dmtButton.getText().toString().toUpperCase();
            dmtButton.setBackgroundResource(R.drawable.orangerounded);
        } else {
            // No flag set: no button is highlighted and an empty op would go into the request.
            transactionType = "";
        }


        // Must follow the assignment of today above, since it copies that value into both labels.
        resetDatesToToday();
        setDateClickListeners();

    }


    /**
     * Parses both strings as dd/MM/yyyy and returns true only when the first is strictly later;
     * equal dates give false, so a single-day range passes, while day 10 against day 9 of the same
     * month and year gives true.
     */
    public static boolean isFromDateAfter(String sDate1, String sDate2) {
        try {
            SimpleDateFormat dates = new SimpleDateFormat("dd/MM/yyyy");
            Date date1 = dates.parse(sDate1);
            Date date2 = dates.parse(sDate2);
            if (date1.compareTo(date2) > 0) {
                return true;
            }
            return false;
        } catch (Exception e) {
            // unparseable dates are treated as not after
        }
        return false;
    }


    /**
     * When relMain is disabled, shows and re-enables it; otherwise moves the activity's ViewPager,
     * looked up by id, back to its first page.
     */
    @Override
    public void onComplete() {
        if (relMain.isEnabled() == false) {
            relMain.setVisibility(View.VISIBLE);
            relMain.setEnabled(true);
        } else {
            viewPager = (ViewPager) this.getActivity().findViewById(R.id.viewPager);
            viewPager.setCurrentItem(0);
        }
    }

    /**
     * Called from initViews after the views are found, so each rebuild attaches fresh listeners.
     */
    void setDateClickListeners() {
        fromDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Get Current Date
                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR);
                int mMonth = c.get(Calendar.MONTH);
                int mDay = c.get(Calendar.DAY_OF_MONTH);
                // The picker opens on the current date, and setMaxDate below keeps future days out
                // of reach.
                datePicker = new DatePickerDialog(getActivity(),
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // Clears any "Select From Date" marker left by validateAndSearch.
                                fromDateView.setError(null);
                                fromDateValue = String.format("%4s", year + "").replace(' ', '0') + String.format("%2s", (monthOfYear + 1) + "").replace(' ', '0') + String.format("%2s", dayOfMonth + "").replace(' ', '0');
                                int m = monthOfYear + 1;
                                // The year here is written as the plain number rather than through
                                // the padded format.
                                fromDateView.setText(String.format("%02d", dayOfMonth) + "/" + String.format("%02d", m) + "/" + year);
                            }
                        }, mYear, mMonth, mDay);

                datePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePicker.show();
            }
        });

        toDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Get Current Date
                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR);
                int mMonth = c.get(Calendar.MONTH);
                int mDay = c.get(Calendar.DAY_OF_MONTH);
                // Mirrors the from-date picker, writing toDateValue and the to-date label.
                datePicker = new DatePickerDialog(getActivity(),
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // Clears any "Select To Date" marker left by validateAndSearch.
                                toDateView.setError(null);
                                toDateValue = String.format("%4s", year + "").replace(' ', '0') + String.format("%2s", (monthOfYear + 1) + "").replace(' ', '0') + String.format("%2s", dayOfMonth + "").replace(' ', '0');
                                int m = monthOfYear + 1;
                                toDateView.setText(String.format("%02d", dayOfMonth) + "/" + String.format("%02d", m) + "/" + year);
                            }
                        }, mYear, mMonth, mDay);


                datePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePicker.show();
            }
        });

        // Empties the shown list before searching, so old rows do not stay on screen when the
        // search is rejected or fails.
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                items.clear();
                adapter.refreshData();
                validateAndSearch();
            }
        });
    }

    /**
     * Requires both labels to hold text and the from date not to be after the to date, then calls
     * fetchHistory; an empty label gets an error marker and a reversed range gets a toast. A parse
     * failure in the try block is only printed.
     */
    public void validateAndSearch() {
        try {
            SimpleDateFormat dfDate = new SimpleDateFormat("MM/dd/yyyy");
            fromDate = dfDate.parse(fromDateView.getText().toString());
            toDate = dfDate.parse(toDateView.getText().toString());

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (fromDateView.getText().toString().equalsIgnoreCase("")) {
            fromDateView.setError("Select From Date");
        } else if (toDateView.getText().toString().equalsIgnoreCase("")) {
            toDateView.setError("Select To Date");
        } else {

            Log.d("date1", fromDateValue);
            Log.d("date2", toDateValue);

            // Compares the dd/MM/yyyy label text, while the request itself uses the yyyyMMdd
            // fields.
            if (isFromDateAfter(fromDateView.getText().toString().trim(), toDateView.getText().toString().trim())) {
                Toast.makeText(getActivity(), "To date Is less than from date", Toast.LENGTH_LONG).show();
            } else {
                fetchHistory();
            }


        }
    }

    /**
     * Builds the request from the selected type, the yyyyMMdd range and the imei, imsi and
     * username stored in SessionPrefs, and hands ApiClient the LoadingDialog built at the end,
     * which every callback branch dismisses itself.
     */
    public void fetchHistory() {
        ServerRequest request = new ServerRequest();
        request.setRequestcode("transactionHistory");
        // Concatenating with "" turns a null into the text "null" instead of passing null.
        request.setOp("" + transactionType);
        request.setFromdate("" + fromDateValue);
        request.setTodate("" + toDateValue);
        request.setImei(SessionPrefs.getString(getActivity(), "imei"));
        request.setImsi(SessionPrefs.getString(getActivity(), "imsi"));
        request.setUsername(SessionPrefs.getString(getActivity(), "username"));

        ApiClient.getInstance().sendRequest(request, new ResponseListener() {
            @Override
            public void onResponseFailure(Throwable throwable, LoadingDialog loadingDialog) {

                loadingDialog.dismiss();
                // A transport failure is always reported as a connection problem, whatever the
                // throwable holds.
                new MessageDialog(getActivity(), "Fail", "Check Internet Connection", "").show();
            }

            @Override
            public void onResponseSuccess(Response<ApiResponse> response, LoadingDialog loadingDialog) {
                // A null body is reported as a retry message, and a body with a false status as no
                // records.
                if (response.body() != null) {
                    Log.d("Status", response.body().getStatus() + "");
                    // Cleared on every response with a body, so a false status also leaves the
                    // list empty.
                    items.clear();
                    if (response.body().getStatus()) {
                        ArrayList<ApiResponse> transhistory = response.body().getTranshistory();

                        for (int i = 0; i < transhistory.size(); i++) {
                            // Rows whose RRN is null or exactly "000" are skipped.
                            if (transhistory.get(i).getRrn() != null && !transhistory.get(i).getRrn().equals("000")) {

                                // Each value is concatenated with "" so nulls become "null";
                                // getRespCode fills two argument slots and the tax and charge
                                // slots get fixed labels.
                                TransactionRecord record = new TransactionRecord(transhistory.get(i).getMid() + "",
                                        transhistory.get(i).getTransdate() + "",
                                        transhistory.get(i).getTranstype() + "",
                                        transhistory.get(i).getAddr1() + "",
                                        transhistory.get(i).getRrn() + "",
                                        transhistory.get(i).getOperator() + "",
                                        transhistory.get(i).getRespCode() + "",
                                        "Gov tax",
                                        "Service charge",
                                        transhistory.get(i).getAmt() + "",
                                        transhistory.get(i).getPosLocation() + "",
                                        transhistory.get(i).getRespCode() + "",
                                        transhistory.get(i).getReason() + "",
                                        transhistory.get(i).getCardno() + "",
                                        transhistory.get(i).getPosId() + "",
                                        transhistory.get(i).getPrintmsg() + "",
                                        transhistory.get(i).getAuthid() + "",
                                        transhistory.get(i).getInvoiceNumber() + "",
                                        transhistory.get(i).getAid() + "",
                                        transhistory.get(i).getApplName() + "",
                                        transhistory.get(i).getTvr() + "",
                                        transhistory.get(i).getTsi() + "",
                                        transhistory.get(i).getCardType() + "",
                                        transhistory.get(i).getBatchNo() + "",
                                        transhistory.get(i).getMsg() + "");
                                items.add(record);
                            }
                        }
                        // The dialog is dismissed before the list is rebuilt.
                        loadingDialog.dismiss();
                        historyList.setLayoutManager(new LinearLayoutManager(getActivity()));
                        if (historyList.getItemDecorationCount() == 0)
                            historyList.addItemDecoration(new ItemSpacingDecoration(5));
                        // A new adapter over the refilled list replaces the old one rather than
                        // notifying it; the decoration check above keeps exactly one spacing
                        // decoration.
                        adapter = new HistoryAdapter(getActivity(), getFragmentManager(), relMain, transactionType, items, "");
                        historyList.setAdapter(adapter);
                    } else {
                        loadingDialog.dismiss();
                        new MessageDialog(getActivity(), "Fail", "No Record Found", "").show();
                    }
                } else {
                    loadingDialog.dismiss();
                    new MessageDialog(getActivity(), "Fail", "Please try again later", "").show();
                }

            }
        }, new LoadingDialog(getContext(), "Please wait", "Gathering history items", ""));
    }

    /**
     * Puts today's dd/MM/yyyy text in both labels and derives the request values by reparsing it,
     * so 05/03/YYYY becomes YYYY0305. If parsing fails, todayFormatted keeps its earlier value,
     * which is "" before the first success.
     */
    void resetDatesToToday() {
        fromDateView.setText(today);
        toDateView.setText(today);

        DateFormat sourceDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        DateFormat targetDateFormat = new SimpleDateFormat("yyyyMMdd");

        try {
            todayFormatted = targetDateFormat.format(sourceDateFormat.parse(today));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        fromDateValue = todayFormatted;
        toDateValue = todayFormatted;
    }

    /**
     * Each type case stores its type, highlights its own button and dims the other seven, then
     * falls to the shared tail; the card case does the tail's work itself and returns. Micro and
     * DMT store fixed text instead of their button labels, and an unknown id returns with nothing
     * changed.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.card_btn:
                transactionType = cardButton.getText().toString().toUpperCase();
                cardButton.setBackgroundResource(R.drawable.orangerounded);
                cashButton.setBackgroundResource(R.drawable.rounded_orange_light);
                walletButton.setBackgroundResource(R.drawable.rounded_orange_light);
                allButton.setBackgroundResource(R.drawable.rounded_orange_light);
                upiButton.setBackgroundResource(R.drawable.rounded_orange_light);
                voidButton.setBackgroundResource(R.drawable.rounded_orange_light);
                microButton.setBackgroundResource(R.drawable.rounded_orange_light);
                dmtButton.setBackgroundResource(R.drawable.rounded_orange_light);
                items.clear();
                adapter.refreshData();
                resetDatesToToday();
                return;

            case R.id.cash_btn:
                transactionType = cashButton.getText().toString().toUpperCase();
                cashButton.setBackgroundResource(R.drawable.orangerounded);
                cardButton.setBackgroundResource(R.drawable.rounded_orange_light);
                walletButton.setBackgroundResource(R.drawable.rounded_orange_light);
                allButton.setBackgroundResource(R.drawable.rounded_orange_light);
                upiButton.setBackgroundResource(R.drawable.rounded_orange_light);
                voidButton.setBackgroundResource(R.drawable.rounded_orange_light);
                microButton.setBackgroundResource(R.drawable.rounded_orange_light);
                dmtButton.setBackgroundResource(R.drawable.rounded_orange_light);
                break;

            case R.id.upi_btn:
                transactionType = upiButton.getText().toString().toUpperCase();
                upiButton.setBackgroundResource(R.drawable.orangerounded);
                cardButton.setBackgroundResource(R.drawable.rounded_orange_light);
                cashButton.setBackgroundResource(R.drawable.rounded_orange_light);
                allButton.setBackgroundResource(R.drawable.rounded_orange_light);
                walletButton.setBackgroundResource(R.drawable.rounded_orange_light);
                voidButton.setBackgroundResource(R.drawable.rounded_orange_light);
                microButton.setBackgroundResource(R.drawable.rounded_orange_light);
                dmtButton.setBackgroundResource(R.drawable.rounded_orange_light);
                break;

            case R.id.void_btn:
                transactionType = voidButton.getText().toString().toUpperCase();
                walletButton.setBackgroundResource(R.drawable.rounded_orange_light);
                cardButton.setBackgroundResource(R.drawable.rounded_orange_light);
                cashButton.setBackgroundResource(R.drawable.rounded_orange_light);
                allButton.setBackgroundResource(R.drawable.rounded_orange_light);
                upiButton.setBackgroundResource(R.drawable.rounded_orange_light);
                voidButton.setBackgroundResource(R.drawable.orangerounded);
                microButton.setBackgroundResource(R.drawable.rounded_orange_light);
                dmtButton.setBackgroundResource(R.drawable.rounded_orange_light);
                break;

            case R.id.wallet_btn:
                transactionType = walletButton.getText().toString().toUpperCase();
                walletButton.setBackgroundResource(R.drawable.orangerounded);
                cardButton.setBackgroundResource(R.drawable.rounded_orange_light);
                cashButton.setBackgroundResource(R.drawable.rounded_orange_light);
                allButton.setBackgroundResource(R.drawable.rounded_orange_light);
                upiButton.setBackgroundResource(R.drawable.rounded_orange_light);
                voidButton.setBackgroundResource(R.drawable.rounded_orange_light);
                microButton.setBackgroundResource(R.drawable.rounded_orange_light);
                dmtButton.setBackgroundResource(R.drawable.rounded_orange_light);
                break;

            case R.id.all_btn:
                transactionType = allButton.getText().toString().toUpperCase();
                allButton.setBackgroundResource(R.drawable.orangerounded);
                cardButton.setBackgroundResource(R.drawable.rounded_orange_light);
                cashButton.setBackgroundResource(R.drawable.rounded_orange_light);
                walletButton.setBackgroundResource(R.drawable.rounded_orange_light);
                upiButton.setBackgroundResource(R.drawable.rounded_orange_light);
                voidButton.setBackgroundResource(R.drawable.rounded_orange_light);
                microButton.setBackgroundResource(R.drawable.rounded_orange_light);
                dmtButton.setBackgroundResource(R.drawable.rounded_orange_light);
                break;

            case R.id.btn_micro:
                transactionType = "MICRO";
                walletButton.setBackgroundResource(R.drawable.rounded_orange_light);
                cardButton.setBackgroundResource(R.drawable.rounded_orange_light);
                cashButton.setBackgroundResource(R.drawable.rounded_orange_light);
                allButton.setBackgroundResource(R.drawable.rounded_orange_light);
                upiButton.setBackgroundResource(R.drawable.rounded_orange_light);
                voidButton.setBackgroundResource(R.drawable.rounded_orange_light);
                microButton.setBackgroundResource(R.drawable.orangerounded);
                dmtButton.setBackgroundResource(R.drawable.rounded_orange_light);
                break;

            case R.id.btn_dmt:
                transactionType = "DMT";
                walletButton.setBackgroundResource(R.drawable.rounded_orange_light);
                cardButton.setBackgroundResource(R.drawable.rounded_orange_light);
                cashButton.setBackgroundResource(R.drawable.rounded_orange_light);
                allButton.setBackgroundResource(R.drawable.rounded_orange_light);
                upiButton.setBackgroundResource(R.drawable.rounded_orange_light);
                voidButton.setBackgroundResource(R.drawable.rounded_orange_light);
                microButton.setBackgroundResource(R.drawable.rounded_orange_light);
                dmtButton.setBackgroundResource(R.drawable.orangerounded);
                break;

            default:
                return;
        }

        // Switching type discards results for the previous type and restarts the range at today.
        resetDatesToToday();
        items.clear();
        adapter.refreshData();
    }

    /**
     * Adds a fixed bottom offset, in pixels, under every row; the value 5 used here gives a
     * 5-pixel gap.
     */
    public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public ItemSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = spacing;
        }
    }

    /**
     * Only inflates and keeps the root view; binding happens in initViews, called from onResume
     * and setUserVisibleHint.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_history_base, container, false);
        return rootView;
    }

    /**
     * Runs initViews on every resume, so coming back to this screen drops shown results and the
     * type choice; the resetDatesToToday call repeats the one initViews already made.
     */
    @Override
    public void onResume() {
        super.onResume();
        initViews(rootView);
        resetDatesToToday();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


    }

    /**
     * Called as the hosting pager changes pages; becoming visible rebuilds the screen the same way
     * onResume does.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            initViews(rootView);
            resetDatesToToday();
        }

    }
}
