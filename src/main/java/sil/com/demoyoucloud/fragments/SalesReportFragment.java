/*
 * Shows a sales performance report for a date range the user picks, split across three tabs:
 * report, summary and success counts. initViews sets both ends of the range to today and calls
 * fetchReport. fetchReport posts a getPerformanceReport request built from the yyyyMMdd strings
 * fromDateValue and toDateValue plus values from the session. On a successful reply, the success
 * and sales totals go into text views and the daily summary list is parsed with Gson. Two pie
 * charts are then drawn from computePercentages, one showing each day's cash share and one each
 * day's card share. Picking a to-date or pressing the go button checks the order of the two
 * displayed dates before fetching again.
 */
package sil.com.demoyoucloud.fragments;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sil.ibizzmpos.R;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Response;
import sil.com.demoyoucloud.custom_views.LoadingDialog;
import sil.com.demoyoucloud.custom_views.MessageDialog;
import sil.com.demoyoucloud.model.CardSummary;
import sil.com.demoyoucloud.model.CashSummary;
import sil.com.demoyoucloud.model.DailySummary;
import sil.com.demoyoucloud.network.ApiClient;
import sil.com.demoyoucloud.network.ApiResponse;
import sil.com.demoyoucloud.network.ResponseListener;
import sil.com.demoyoucloud.network.ServerRequest;
import sil.com.demoyoucloud.utils.session.SessionPrefs;

public class SalesReportFragment extends Fragment {
    /**
     * currentSalesPieChart plots each day's cash share and yesterdaySalesPieChart each day's card
     * share, as drawn by drawCurrentChart and drawYesterdayChart.
     */
    PieChart currentSalesPieChart, yesterdaySalesPieChart;
    private View rootView;
    View salesReportLayout,salesSummaryLayout,successReportLayout;
    private TextView reportTab,summaryTab,successTab,fromDateText,toDateText;
    private TextView cashTotalText,cardTotalText,successText,failText,upiText;
    Button goButton;
    /**
     * Dates sent to the server, as eight-digit yyyyMMdd strings; initViews sets them to today and
     * the date listeners replace them.
     */
    String fromDateValue = "", toDateValue = "";
    /**
     * Daily rows from the last successful reply; fetchReport replaces the whole list with the Gson
     * result, and both chart methods read it.
     */
    ArrayList<DailySummary> salesSummaries=new ArrayList<>();
    boolean fromDateSelected = false, toDateSelected = false;
    /**
     * Parsed from the displayed text by the date listeners and again by loadReport; toDateListener
     * only checks them for null before comparing the texts.
     */
    Date fromDate = null, toDate = null;
    SimpleDateFormat displayFormat = new SimpleDateFormat("MM/dd/yyyy");
    /**
     * Rebuilt on every computePercentages call with one entry per summary in the same order, so
     * the chart methods can index them with the positions of the percentage lists.
     */
    ArrayList<CardSummary> cardEntries;
    ArrayList<CashSummary> cashEntries;
    /**
     * Label views for the first three days only; later days get a slice but no label.
     */
    TextView[] cashSalesViews = new TextView[3];
    TextView[] cardSalesViews = new TextView[3];
    TextView cashText,cardText,totalText;
    /**
     * Today as dd/MM/yyyy for display, and as yyyyMMdd for the request.
     */
    String todayText = "";
    String todayValue = "";
    DatePickerDialog.OnDateSetListener fromDateListener =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int y, int m,
                                      int d) {
                    // Builds yyyyMMdd by left-padding each part with zeros. DatePicker months are
                    // zero-based, so m is increased by one: month index 2 and day 5 become 03 and
                    // 05, after the four-digit year.
                    fromDateValue = String.format("%4s",y + "").replace(' ',
                            '0') + String
                            .format("%2s",(m + 1) + "")
                            .replace(' ', '0')
                            + String.format("%2s", d + "").
                            replace(' ', '0');

                    // The display text is day/month/year without padding, the field order that
                    // isDateAfter parses.
                    fromDateText.setText(d + "/" + (m + 1) + "/" + y);
                    fromDateSelected = true;
                    try {
                        // A parse failure is only logged and leaves fromDate at its previous
                        // value.
                        fromDate = displayFormat.parse(fromDateText.getText().toString());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            };

    DatePickerDialog.OnDateSetListener toDateListener =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int y, int m,
                                      int d) {
                    // Same zero-padded yyyyMMdd building as the from listener.
                    toDateValue = String.format("%4s", y + "").replace(' ',
                            '0') + String
                            .format("%2s", (m + 1) + "")
                            .replace(' ', '0')
                            + String.format("%2s",(d + ""))
                            .replace(' ', '0');

                    toDateText.setText(d + "/" + (m + 1) + "/" + y);
                    toDateSelected = true;
                    try {
                        toDate = displayFormat.parse(toDateText.getText().toString());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // Picking a to-date triggers a fetch at once, while the from listener never
                    // does. When either Date field is null the order check is skipped and the
                    // report is fetched; otherwise a from-date strictly later than the to-date
                    // shows a toast and nothing is sent.
                    if (fromDate != null && toDate != null
                            && isDateAfter(fromDateText.getText().toString().trim(),
                            toDateText.getText().toString().trim())) {
                        Toast.makeText(getActivity(),
                                "Date 2 Is less than date 1", Toast.LENGTH_LONG).show();
                    } else {
                        fetchReport();
                    }
                }
            };

    // Splits the summaries into cash and card entries and returns each day's share
    // of the total in percent: index 0 holds cash, index 1 holds card.
    private ArrayList<ArrayList<String>> computePercentages(ArrayList<DailySummary> salesSummaries){
        cardEntries = new ArrayList<>();
        cashEntries = new ArrayList<>();
        ArrayList<ArrayList<String>> percentageList=new ArrayList<>();

        float cashTotal=0;
        float cardTotal=0;

        ArrayList<String> cashPercentages=new ArrayList<>();
        ArrayList<String> cardPercentages=new ArrayList<>();
        // An empty list shows totals of 0 and returns two empty lists.
        for(int k=0;k<salesSummaries.size();k++){

            CardSummary cardSummary=new CardSummary();
            CashSummary cashSummary=new CashSummary();

            cardSummary.setCardAmount(salesSummaries.get(k).getCardAmount());
            cardSummary.setDate(salesSummaries.get(k).getEntryDate());
            cardEntries.add(cardSummary);

            cashSummary.setCashamount(salesSummaries.get(k).getCashAmount());
            cashSummary.setDate(salesSummaries.get(k).getEntryDate());
            cashEntries.add(cashSummary);

            // Float.parseFloat throws on a null or non-numeric amount; the exception leaves this
            // method before either total is shown, with the entry lists only partly filled.
            cashTotal=cashTotal+Float.parseFloat(salesSummaries.get(k).getCashAmount());
            cardTotal=cardTotal+Float.parseFloat(salesSummaries.get(k).getCardAmount());

        }
        // Totals are shown as plain float strings, so a total of 40 appears as 40.0.
        cashTotalText.setText(""+cashTotal);
        cardTotalText.setText(""+cardTotal);
        for(int i=0;i<cashEntries.size();i++){
            // Each day's share of its own column total. For example, cash amounts 30 and 10 give a
            // total of 40 and shares of 75 and 25. A total of 0 gives shares of 0.
            cashPercentages.add((cashTotal==0 ? 0 : ((Float.parseFloat(cashEntries.get(i).getCashamount()))/cashTotal)*100)+"");
        }
        percentageList.add(cashPercentages);
        // Card shares follow the same rule against cardTotal.
        for(int j=0;j<cardEntries.size();j++){
            cardPercentages.add((cardTotal==0 ? 0 : ((Float.parseFloat(cardEntries.get(j).getCardAmount()))/cardTotal)*100)+"");
        }
        percentageList.add(cardPercentages);
        return percentageList;

    }
    private void showDatePicker(String fromOrTo) {
        // The picker opens on today's date, passed in the year, month and day arguments, with the
        // month left zero-based as Calendar gives it.
        DatePickerFragment date = new DatePickerFragment();
        Calendar calender = Calendar.getInstance();
        Bundle args = new Bundle();
        args.putInt("year", calender.get(Calendar.YEAR));
        args.putInt("month", calender.get(Calendar.MONTH));
        args.putInt("day", calender.get(Calendar.DAY_OF_MONTH));
        date.setArguments(args);
        // Only the exact string from selects the from listener; any other value, including to,
        // selects the to listener.
        if (fromOrTo.equals("from")) {
            date.setOnDateSetListener(fromDateListener);
        } else {
            date.setOnDateSetListener(toDateListener);
        }
        date.show(getActivity().getFragmentManager(), "Date Picker");
    }
    /**
     * Returns true only when the start date is strictly later than the end date, both read as
     * dd/MM/yyyy. Equal dates give false, so a one-day range passes. Text that fails to parse also
     * gives false, which lets the fetch go ahead.
     */
    public static boolean isDateAfter(String startDate, String endDate) {
        try {
            String myFormatString = "dd/MM/yyyy";
            SimpleDateFormat df = new SimpleDateFormat(myFormatString);
            Date dateOne = df.parse(startDate);
            Date dateTwo = df.parse(endDate);
            if (dateOne.compareTo(dateTwo) > 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception pe) {

        }
        return false;
    }

    /**
     * Binds every view, resets both dates to today, fetches the report and attaches the listeners.
     * It runs on view creation and again from setMenuVisibility, so each return to the page
     * discards picked dates and fetches today's report again.
     */
    private void initViews()
    {
        currentSalesPieChart = (PieChart) rootView.findViewById(R.id.currentSalesPieChart);
        yesterdaySalesPieChart = (PieChart) rootView.findViewById(R.id.yesterdaySalesPieChart);


        salesReportLayout=rootView.findViewById(R.id.layout_sales_report);
        salesSummaryLayout=rootView.findViewById(R.id.layout_sales_summary);
        successReportLayout=rootView.findViewById(R.id.layout_sales_success_report);
        reportTab=(TextView) rootView.findViewById(R.id.txtReport);
        summaryTab=(TextView) rootView.findViewById(R.id.txtSummary);
        successTab=(TextView) rootView.findViewById(R.id.txtSuccess);
        goButton=(Button)rootView.findViewById(R.id.btn_go);
        upiText=(TextView)rootView.findViewById(R.id.txt_upi);

        failText=(TextView)rootView.findViewById(R.id.txtfail);
        successText=(TextView)rootView.findViewById(R.id.txtsuccess);

        cardTotalText=(TextView)rootView.findViewById(R.id.card_total_amt);
        cashTotalText=(TextView)rootView.findViewById(R.id.cash_total_amt);
        cashText=(TextView)rootView.findViewById(R.id.txtCash);
        cardText=(TextView)rootView.findViewById(R.id.txtCard);
        totalText=(TextView)rootView.findViewById(R.id.txtTotal);
        fromDateText=(TextView)rootView.findViewById(R.id.txtFromDate);
        toDateText=(TextView)rootView.findViewById(R.id.txtToDate);
        cardSalesViews[0] = (TextView)rootView.findViewById(R.id.tvcardSales1);
        cardSalesViews[1] = (TextView)rootView.findViewById(R.id.tvcardSales2);
        cardSalesViews[2] = (TextView)rootView.findViewById(R.id.tvcardSales3);

        cashSalesViews[0] = (TextView)rootView.findViewById(R.id.tvCashSales1);
        cashSalesViews[1] = (TextView)rootView.findViewById(R.id.tvCashSales2);
        cashSalesViews[2] = (TextView)rootView.findViewById(R.id.tvCashSales3);
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        // Formatting today as dd/MM/yyyy and parsing it back gives todayValue in yyyyMMdd, the
        // form the request uses.
        todayText=df.format(c.getTime());
        fromDateText.setText(todayText);
        toDateText.setText(todayText);

        SimpleDateFormat sourceFormat = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat destFormat = new SimpleDateFormat("yyyyMMdd");
        try {
            Date sourceDate = sourceFormat.parse(todayText);
            this.todayValue = destFormat.format(sourceDate);
        } catch (ParseException e) {

            e.printStackTrace();
        }
        // The request strings must be set before fetchReport, which reads them.
        fromDateValue=todayValue;
        toDateValue=todayValue;
        fetchReport();
        setListeners();
    }
    private void setListeners()
    {
        // Each tab highlights itself, dims the other two and shows only its own layout.
        reportTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                reportTab.setBackgroundResource(R.drawable.rounded_performance);
                summaryTab.setBackgroundResource(R.drawable.rounded_light_blugray);
                successTab.setBackgroundResource(R.drawable.rounded_light_blugray);
                salesReportLayout.setVisibility(View.VISIBLE);
                salesSummaryLayout.setVisibility(View.GONE);
                successReportLayout.setVisibility(View.GONE);
            }
        });

        summaryTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                reportTab.setBackgroundResource(R.drawable.rounded_light_blugray);
                summaryTab.setBackgroundResource(R.drawable.rounded_performance);
                successTab.setBackgroundResource(R.drawable.rounded_light_blugray);
                salesReportLayout.setVisibility(View.GONE);
                salesSummaryLayout.setVisibility(View.VISIBLE);
                successReportLayout.setVisibility(View.GONE);
            }
        });
        successTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                reportTab.setBackgroundResource(R.drawable.rounded_light_blugray);
                summaryTab.setBackgroundResource(R.drawable.rounded_light_blugray);
                successTab.setBackgroundResource(R.drawable.rounded_performance);
                salesReportLayout.setVisibility(View.GONE);
                salesSummaryLayout.setVisibility(View.GONE);
                successReportLayout.setVisibility(View.VISIBLE);
            }
        });

        fromDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker("from");
            }
        });
        toDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker("to");
            }
        });
        // The go button checks the displayed dates again through loadReport before fetching.
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                loadReport();
            }
        });
        // Each watcher clears its field's error only when the text becomes exactly one character
        // long.
        fromDateText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(fromDateText.getText().toString().length()==1)
                    fromDateText.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        toDateText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(toDateText.getText().toString().length()==1)
                    toDateText.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    private void drawCurrentChart(){

        // computePercentages also rebuilds cashEntries and cardEntries, which the loop below reads
        // by index, so it must run first.
        ArrayList<ArrayList<String>> percentageList=computePercentages(salesSummaries);


        ArrayList<Entry> dateAmountValue = new ArrayList<>();
        ArrayList<String> dateValue = new ArrayList<>();
        // Each slice value is a cash percentage and its label is the matching entry date; the
        // second Entry argument is the slice index.
        for (int len = 0; len < percentageList.get(0).size(); len++) {
            dateAmountValue.add(new Entry(Float.parseFloat(percentageList.get(0).get(len)), len));
            dateValue.add(cashEntries.get(len).getDate());
            // Only the first three days have a label.
            if (len < cashSalesViews.length)
                cashSalesViews[len].setText(cashEntries.get(len).getDate());
        }
        PieDataSet dataset = new PieDataSet(dateAmountValue, "");
        PieData data = new PieData(dateValue, dataset);
        // PercentFormatter adds a percent sign to the values, which are already percentages.
        data.setValueFormatter(new PercentFormatter());
        currentSalesPieChart.setData(data);
        currentSalesPieChart.setDescription("");
        currentSalesPieChart.setDrawHoleEnabled(false);
        currentSalesPieChart.setTransparentCircleRadius(58f);

        int[] pieChartColors=new int[]{Color.parseColor("#FED200"),Color.parseColor("#0077be"),Color.parseColor("#004f7e")};
        dataset.setColors(pieChartColors);
        data.setValueTextSize(6f);
        data.setValueTextColor(Color.WHITE);
        currentSalesPieChart.getLegend().setEnabled(false);
        currentSalesPieChart.invalidate();



    }
    private void drawYesterdayChart(){
        // Calls computePercentages a second time, rebuilding both entry lists from the same
        // summaries, then draws the card list at index 1 the same way as the cash chart.
        ArrayList<ArrayList<String>> percentageList=computePercentages(salesSummaries);


        ArrayList<Entry> dateAmountValue = new ArrayList<>();
        ArrayList<String> dateValue = new ArrayList<>();
        for (int len = 0; len < percentageList.get(1).size(); len++) {
            dateAmountValue.add(new Entry(Float.parseFloat(percentageList.get(1).get(len)), len));
            dateValue.add(cardEntries.get(len).getDate());
            if (len < cardSalesViews.length)
                cardSalesViews[len].setText(cardEntries.get(len).getDate());
        }
        PieDataSet dataset = new PieDataSet(dateAmountValue, "");
        PieData data = new PieData(dateValue, dataset);
        data.setValueFormatter(new PercentFormatter());
        yesterdaySalesPieChart.setData(data);
        yesterdaySalesPieChart.setDescription("");
        yesterdaySalesPieChart.setDrawHoleEnabled(false);
        yesterdaySalesPieChart.setTransparentCircleRadius(58f);
        int[] pieChartColors=new int[]{Color.parseColor("#FED200"),Color.parseColor("#0077be"),Color.parseColor("#004f7e")};
        dataset.setColors(pieChartColors);
        data.setValueTextSize(6f);
        data.setValueTextColor(Color.WHITE);
        yesterdaySalesPieChart.getLegend().setEnabled(false);
        yesterdaySalesPieChart.invalidate();

    }
    /**
     * Handles the go button. The Date fields are parsed with MM/dd/yyyy, and any failure is only
     * logged. An empty from or to text gets an inline error and stops there. Otherwise the same
     * order check as in the to listener runs on the displayed dd/MM/yyyy text before fetching.
     */
    public void loadReport() {
        try {

            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
            fromDate = sdf.parse(fromDateText.getText().toString());
            toDate = sdf.parse(toDateText.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (fromDateText.getText().toString().equalsIgnoreCase("")) {
            fromDateText.setError("Select From Date");
        }else if (toDateText.getText().toString().equalsIgnoreCase("")) {
            toDateText.setError("Select To Date");
        } else {
            Log.d("date1", fromDateValue);
            Log.d("date2", toDateValue);

            if (isDateAfter(fromDateText.getText().toString().trim(),
                    toDateText.getText().toString().trim())) {
                Toast.makeText(getActivity(),
                        "To date Is less than from date", Toast.LENGTH_LONG).show();
            } else {

                fetchReport();
            }

        }
    }
    /**
     * Sends one getPerformanceReport request with the current yyyyMMdd range and the session's
     * imei, imsi and username. ApiClient receives a LoadingDialog, and every callback path below
     * cancels it.
     */
    public void fetchReport() {
        ServerRequest sr = new ServerRequest();
        sr.setRequestcode("getPerformanceReport");
        sr.setFromdate(fromDateValue + "");
        sr.setTodate(toDateValue + "");
        sr.setImei(SessionPrefs.getString(getActivity(), "imei"));
        sr.setImsi(SessionPrefs.getString(getActivity(), "imsi"));
        sr.setUsername(SessionPrefs.getString(getActivity(), "username"));

        ApiClient.getInstance().sendRequest(sr, new ResponseListener() {
            @Override
            public void onResponseFailure(Throwable t, LoadingDialog loadingDialog) {
                // On a transport failure only a connection message is shown; the date errors are
                // not cleared on this path.
                Log.e("", t.toString());
                loadingDialog.cancel();

                new MessageDialog(getActivity(), "Error!", "Check your internet connection", "").show();
            }

            @Override
            public void onResponseSuccess(Response<ApiResponse> rspns, LoadingDialog loadingDialog) {
                if (rspns.body() != null)
                {
                    // When the status is false, a CD01 response code is shown in a Fail dialog
                    // together with the code, and any other reply as a generic error.
                    if (rspns.body().getStatus())
                    {
                        loadingDialog.cancel();
                        salesSummaries.clear();
                        try
                        {
                            // Both reports are turned into strings and parsed as JSON objects. A
                            // missing key or bad JSON is only logged: fields set before the error
                            // keep their new text and later ones keep the old.
                            JSONObject successReport=new JSONObject(""+rspns.body().getSuccessReport());
                            JSONObject salesReport=new JSONObject(""+rspns.body().getSalesReport());

                            failText.setText(""+successReport.getString("fail"));
                            successText.setText(""+successReport.getString("success"));

                            cashText.setText(""+salesReport.getString("cash"));
                            cardText.setText(""+salesReport.getString("card"));
                            upiText.setText(""+salesReport.getString("upi"));
                            totalText.setText(""+salesReport.getString("total"));

                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        Gson gson = new Gson();
                        Type listType = new TypeToken<List<DailySummary>>(){}.getType();
                        // The parsed list replaces salesSummaries before both charts are drawn
                        // from it.
                        salesSummaries = gson.fromJson(rspns.body().getSalesSummary(), listType);
                        drawCurrentChart();
                        drawYesterdayChart();
                        Log.d("LIST SIZE::", salesSummaries.size() + "");
                    }
                    else {
                        loadingDialog.cancel();
                        if(rspns.body().getRespCode()!=null && rspns.body().getRespCode().equalsIgnoreCase("CD01")){
                            new MessageDialog(getActivity(), "Fail...", rspns.body().getMsg()+"",
                                    rspns.body().getRespCode()+"").show();
                        }else{
                            new MessageDialog(getActivity(), "Error!",
                                    rspns.body().getMsg(), "").show();
                        }

                    }
                }
                else {
                    loadingDialog.cancel();
                    new MessageDialog(getActivity(), "Error!", "Check your internet connection", "").show();
                }

                // Inline date errors are cleared after every reply that reaches this callback,
                // whatever its status.
                fromDateText.setError(null);
                toDateText.setError(null);

            }
        }, new LoadingDialog(getActivity(),
                "Performance Report", "Loading please Wait...", ""));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // initViews needs rootView to be set, since every lookup goes through it.
        rootView = inflater.inflate(R.layout.fragment_sales_report, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        // Rebuilds only once the view exists; before onCreateView the call changes nothing here.
        if (rootView != null && visible) {
            initViews();
        }
    }

}
