/*
 * Shows a date-ranged recharge transaction report. The spinner sets the recharge type, and the two
 * date fields set the range. Each field holds a dd/MM/yyyy display string plus a yyyyMMdd request
 * parameter, and both default to today. Pressing Go clears the list, checks the range and sends a
 * "rechargeHistory" request. A successful response is converted into TransactionRecord rows, and a
 * new adapter is attached to the RecyclerView. All state lives in fields shared between the view
 * setup, the click listeners and the network callback, so setupViews must run before any listener
 * fires.
 */
package sil.com.demoyoucloud.fragments;

import android.app.DatePickerDialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.sil.ibizzmpos.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

import retrofit2.Response;
import sil.com.demoyoucloud.adapters.RechargeHistoryAdapter;
import sil.com.demoyoucloud.custom_views.LoadingDialog;
import sil.com.demoyoucloud.custom_views.MessageDialog;
import sil.com.demoyoucloud.model.TransactionRecord;
import sil.com.demoyoucloud.network.ApiClient;
import sil.com.demoyoucloud.network.ApiResponse;
import sil.com.demoyoucloud.network.ResponseListener;
import sil.com.demoyoucloud.network.ServerRequest;
import sil.com.demoyoucloud.utils.session.SessionPrefs;

public class RechargeReportFragment extends BaseFragment {

    Spinner rechargeTypeSpinner;
    /**
     * Request-side dates in yyyyMMdd form. They are kept separately from the dd/MM/yyyy text shown
     * in the date views and are updated together with that text by initDates and the picker
     * callbacks.
     */
    String fromDateParam = "", toDateParam = "";
    Date fromDateValue = null, toDateValue = null;
    String todayText = "";
    /**
     * Today's date in yyyyMMdd form, computed once by initDates and copied into both request
     * parameters.
     */
    String apiDate = "";
    /**
     * The spinner's current item text, stored by the selection listener. It is sent as both the op
     * and the rechargetype request fields and passed to each adapter that is created.
     */
    String rechargeType = "";

    /**
     * Backing list for the report rows. It is cleared on Go and on each successful response, then
     * refilled from the response.
     */
    ArrayList<TransactionRecord> historyItems = new ArrayList<>();
    TextView fromDateView, toDateView;
    RelativeLayout mainLayout;
    Button goButton;
    DatePickerDialog datePickerDialog;
    RecyclerView reportList;
    RechargeHistoryAdapter historyAdapter;

    /**
     * Binds the views and wires the spinner, list and date fields. The order matters: todayText
     * must be formatted before initDates writes it into the date views and request parameters.
     */
    private void setupViews(View view) {

        reportList = (RecyclerView) view.findViewById(R.id.recReport);
        rechargeTypeSpinner = (Spinner) view.findViewById(R.id.select_recharge_type);
        fromDateView = (TextView) view.findViewById(R.id.txtFromDate);
        toDateView = (TextView) view.findViewById(R.id.txtToDate);
        mainLayout = (RelativeLayout) view.findViewById(R.id.relMain);
        goButton = (Button) view.findViewById(R.id.btnGo);

        // The adapter is installed before the listener, so the spinner has items to report once
        // selection callbacks start.
        setupSpinnerAdapter();
        setupRechargeTypeSpinner();
        historyItems = new ArrayList<>();
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        Calendar calobj = Calendar.getInstance();
        todayText = df.format(calobj.getTime());

        reportList.setLayoutManager(new LinearLayoutManager(getActivity()));
        reportList.addItemDecoration(new SpacingItemDecoration(5));

        // The adapter is built with the current, possibly empty, rechargeType and an empty list.
        // The last argument is "account" only when this fragment's container id is
        // fragment_account.
        historyAdapter = new RechargeHistoryAdapter(getActivity(), getFragmentManager(), mainLayout, rechargeType, historyItems, getId() == R.id.fragment_account ? "account" : "");
        reportList.setAdapter(historyAdapter);

        initDates();
        setupDatePickers();
    }

    /**
     * Compares two dd/MM/yyyy strings as dates. If either string fails to parse, the exception is
     * swallowed and the result is false, so the caller treats the range as valid.
     */
    public static boolean isFromDateAfter(String from_date, String to_date) {
        boolean flag = false;
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        try {
            // Equal dates compare to 0 and count as not after, so a single-day range such as
            // 18/04/2017 to 18/04/2017 is accepted.
            if (format.parse(from_date).compareTo(format.parse(to_date)) > 0) {
                flag = true;
            } else {
                flag = false;
            }
        } catch (Exception ex) {

        }
        return flag;
        // from_date = 18/04/2017
        // to_date = 19/04/2017 --> false
        // to_date = 17/04/2017 --> true
    }

    /**
     * Puts today's date into both date views and both request parameters, so Go works without any
     * picker interaction.
     */
    private void initDates() {
        fromDateView.setText(todayText);
        toDateView.setText(todayText);

        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat apiFormatter = new SimpleDateFormat("yyyyMMdd");

        try {
            // The display string is parsed back and reformatted, e.g. "18/04/2017" becomes
            // "20170418". On a parse failure, apiDate keeps its previous value.
            Date date = formatter.parse(todayText);

            apiDate = apiFormatter.format(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        fromDateParam = apiDate;
        toDateParam = apiDate;
    }

    /**
     * Attaches the click listeners for both date fields and the Go button.
     */
    private void setupDatePickers() {
        fromDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR); // current year
                int mMonth = c.get(Calendar.MONTH); // current month
                int mDay = c.get(Calendar.DAY_OF_MONTH); // current day
                // date picker dialog
                datePickerDialog = new DatePickerDialog(getActivity(),
                        new DatePickerDialog.OnDateSetListener() {

                            // The picker gives a zero-based month, hence the +1. For year 2017,
                            // month index 3 and day 9, the parameter becomes "20170409" and the
                            // view shows "09/04/2017". Padding with spaces and then replacing them
                            // with '0' gives fixed-width fields.
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // set day of month , month and year value in
                                // the edit text

                                fromDateView.setError(null);

                                // request date as yyyyMMdd
                                fromDateParam = String.format("%4s", "" + year).replace(' ', '0') + String.format("%2s", "" + (monthOfYear + 1)).replace(' ', '0') + String.format("%2s", "" + dayOfMonth).replace(' ', '0');
                                fromDateView.setText(String.format("%02d", dayOfMonth) + "/" + String.format("%02d", (monthOfYear + 1)) + "/" + year);
                            }
                        }, mYear, mMonth, mDay);
                // Dates after the current moment cannot be picked. Each dialog opens on today, not
                // on the previously chosen date.
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.show();

            }
        });

        toDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR); // current year
                int mMonth = c.get(Calendar.MONTH); // current month
                int mDay = c.get(Calendar.DAY_OF_MONTH); // current day
                // date picker dialog
                datePickerDialog = new DatePickerDialog(getActivity(),
                        new DatePickerDialog.OnDateSetListener() {

                            // Same conversion as the from-date picker, writing toDateParam and the
                            // to-date view instead.
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // set day of month , month and year value in
                                // the edit text

                                toDateView.setError(null);
                                // request date as yyyyMMdd
                                toDateParam = String.format("%4s", "" + year).replace(' ', '0') + String.format("%2s", "" + (monthOfYear + 1)).replace(' ', '0') + String.format("%2s", "" + dayOfMonth).replace(' ', '0');
                                toDateView.setText(String.format("%02d", dayOfMonth) + "/" + String.format("%02d", (monthOfYear + 1)) + "/" + year);

                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.show();

            }
        });

        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list given to the adapter is emptied and a change is signalled before
                // validation, so the old rows are cleared even when the range is rejected.
                historyItems.clear();
                historyAdapter.notifyDataSetChanged();
                validateInputs();
            }
        });
    }

    /**
     * Checks that both date texts are present and in order, and only then starts the request. A
     * reversed range shows a toast and sends nothing.
     */
    private void validateInputs() {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
            fromDateValue = sdf.parse(fromDateView.getText().toString());
            toDateValue = sdf.parse(toDateView.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The views start filled with today's date, so these errors only show if the text has been
        // emptied.
        if (fromDateView.getText().toString().equalsIgnoreCase("")) {
            fromDateView.setError("Select From Date");
        } else if (toDateView.getText().toString().equalsIgnoreCase("")) {
            toDateView.setError("Select To Date");
        } else {
            Log.d("date1", fromDateParam);
            Log.d("date2", toDateParam);
            // The comparison uses the dd/MM/yyyy display text, not the yyyyMMdd parameters. Both
            // are updated together, so they describe the same range.
            if (isFromDateAfter(fromDateView.getText().toString().trim(), toDateView.getText().toString().trim())) {
                Toast.makeText(getActivity(), "To date Is less than from date", Toast.LENGTH_LONG).show();
            } else {
                fetchRechargeHistory();
            }
        }
    }

    /**
     * Builds the history request from the date parameters, the recharge type and the stored
     * session values, then sends it through the shared ApiClient. The outcome is handled in the
     * listener.
     */
    private void fetchRechargeHistory() {
        ServerRequest req = new ServerRequest();
        req.setRequestcode("rechargeHistory");
        req.setOp(""+rechargeType);
        req.setFromdate(""+fromDateParam);
        req.setTodate(""+toDateParam);
        req.setRechargetype(""+rechargeType);
        // The device identifiers and username are read from SessionPrefs under the keys "imei",
        // "imsi" and "username".
        req.setImei(SessionPrefs.getString(getActivity(),"imei"));
        req.setImsi(SessionPrefs.getString(getActivity(),"imsi"));
        req.setUsername(SessionPrefs.getString(getActivity(),"username"));

        // The loading dialog is handed to sendRequest and comes back in each callback. Every
        // branch below dismisses the dialog it receives.
        LoadingDialog dialog = new LoadingDialog(getContext(), "Please wait", "Gathering history items", "");
        ApiClient.getInstance().sendRequest(req, new ResponseListener() {
            @Override
            public void onResponseFailure(Throwable t, LoadingDialog dialog) {
                // A transport failure dismisses the loading dialog and shows a connection message.
                // The list is left as Go cleared it.
                dialog.dismiss();
                MessageDialog dia = new MessageDialog(getActivity(), "Fail", "Check Internet Connection", "");
                dia.show();
            }

            @Override
            public void onResponseSuccess(Response<ApiResponse> response, LoadingDialog dialog) {
                // A null body shows a generic retry message. A body with a false status shows "No
                // Record Found". Only a true status fills the list.
                if (response.body() != null) {
                    Log.d("Status", "" + response.body().getStatus() + "");
                    // Clearing here, as well as on Go, keeps rows from a previous response out of
                    // the new result.
                    historyItems.clear();
                    if (response.body().getStatus()) {
                        ArrayList<ApiResponse> dataObj = response.body().getTranshistory();

                        for (int i = 0; i < dataObj.size(); i++) {
                            // Each history entry is copied into a TransactionRecord. The tax and
                            // service-charge positions get the fixed texts "Gov tax" and "Service
                            // charge", and many numeric getters are turned into strings by
                            // concatenating with "".
                            TransactionRecord rec = new TransactionRecord("" + dataObj.get(i).getMid(), dataObj.get(i).getTransdate(), "" + dataObj.get(i).getTranstype(), dataObj.get(i).getAddr1(), "" + dataObj.get(i).getRrn(),
                                    "" + dataObj.get(i).getOperator(), "" + dataObj.get(i).getRespCode(), "Gov tax", "Service charge", "" + dataObj.get(i).getAmt(),
                                    "" + dataObj.get(i).getPosLocation(), dataObj.get(i).getRespCode(),""+dataObj.get(i).getReason(),
                                    dataObj.get(i).getCardno(),dataObj.get(i).getPosId(),dataObj.get(i).getPrintmsg(),dataObj.get(i).getAuthid(),
                                    dataObj.get(i).getInvoiceNumber(),dataObj.get(i).getAid(),dataObj.get(i).getApplName(),
                                    dataObj.get(i).getTvr(),dataObj.get(i).getTsi(),dataObj.get(i).getCardType(),
                                    dataObj.get(i).getBatchNo(),""+dataObj.get(i).getMsg());
                            historyItems.add(rec);
                        }
                        Log.d("OBJ:::::", "" + dataObj.toString());

                        // A response may also carry a single record, held as an object whose
                        // toString is parsed as JSON. It is appended after the list entries.
                        if (response.body().getSingle() != null) {
                            Log.d("Jordan>>", "Single Record");
                            try {
                                JSONObject obj = new JSONObject("" + response.body().getSingle().toString());
                                // Keys are read with getString, so a missing key throws. The catch
                                // then drops only this extra record. Fields this object does not
                                // supply are filled with empty strings.
                                TransactionRecord rec = new TransactionRecord(obj.getString("mid"), ""+obj.getString("transdate"), ""+obj.getString("transtype"), "", ""+obj.getString("rrn"),
                                        "" +obj.getString("operator"), "" + obj.getString("respCode"), "Gov tax", "Service charge", "" + obj.getString("amt"),
                                        "", ""+obj.getString("respCode"), ""+obj.getString("reason"),obj.getString("cardno"),obj.getString("posId"),"" + obj.getString("printmsg"),""+obj.getString("authid"),
                                        "","","","","","","",
                                        ""+obj.getString("msg"));
                                historyItems.add(rec);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // On success, the dialog is dismissed before the list is rebuilt.
                        dialog.dismiss();
                        reportList.setLayoutManager(new LinearLayoutManager(getActivity()));
                        // setupViews already added a spacing decoration. The count check stops
                        // each new response from adding another one, which would pile up the
                        // bottom gap.
                        if (reportList.getItemDecorationCount() == 0)
                            reportList.addItemDecoration(new SpacingItemDecoration(5));

                        // A new adapter is created so it picks up the rechargeType current at
                        // response time, not the value from setup.
                        historyAdapter = new RechargeHistoryAdapter(getActivity(), getFragmentManager(), mainLayout, rechargeType, historyItems, getId() == R.id.fragment_account ? "account" : "");
                        reportList.setAdapter(historyAdapter);
                    } else {
                        dialog.dismiss();
                        MessageDialog dia = new MessageDialog(getActivity(), "Fail", "No Record Found", "");
                        dia.show();
                    }
                } else {
                    dialog.dismiss();
                    new MessageDialog(getActivity(), "Fail", "Please try again later", "").show();
                }
            }
        }, dialog);
    }

    /**
     * Adds a fixed bottom offset, in pixels, below every row of the report list. It is used with
     * 5.
     */
    public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpacingItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            outRect.bottom = spacing;
        }
    }

    /**
     * Registers a listener that stores the selected item's text in rechargeType. The returned
     * value is whatever rechargeType holds at registration, not a later selection.
     */
    public String setupRechargeTypeSpinner() {
        rechargeTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // This runs for the spinner's initial selection as well as user changes, so
                // rechargeType becomes the first item's text without any user action.
                rechargeType = rechargeTypeSpinner.getItemAtPosition(position).toString();

                if (rechargeType.equals("Select Transaction type")) {
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {


            }
        });
        return rechargeType;
    }

    /**
     * Fills the spinner with a fixed list of nine recharge categories, using the platform's simple
     * item and dropdown layouts.
     */
    public void setupSpinnerAdapter() {
        String[] list = new String[]{"Prepaid", "Postpaid", "DTH", "Electricity", "Gas", "Landline", "Broadband","Datacard","Insurance"};
        ArrayAdapter adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        rechargeTypeSpinner.setAdapter(adapter);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sets the hosting activity's window to pan for the soft keyboard rather than resize. This
        // affects the whole window, not just this fragment.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        View contentView = inflater.inflate(R.layout.recharge_report_main_layout, container, false);

        setupViews(contentView);

        return contentView;
    }
}
