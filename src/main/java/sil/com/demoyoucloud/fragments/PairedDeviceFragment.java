/*
 * Runs a card payment on a Bluetooth card reader inside a support Fragment. onCreateView calls
 * initTransactionView, which copies the arguments into fields, builds the progress dialog, reads a
 * location, starts geocoding the merchant address and binds two buttons. One button reuses the
 * saved reader and calls startTransaction, after a distance check unless check_location is "N".
 * The other lists bonded devices, queries the chosen one and saves it to preferences.
 * startTransaction configures a TransactionConfig and starts a CardReaderController on a
 * background thread; its listener turns reader events into a one-letter txStatus for
 * handleTransactionResult, which shows a dialog, a signature pad or a receipt fragment, or calls
 * startReversal, with state shared through fields and static AppState values.
 */
package sil.com.demoyoucloud.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.TreeMap;

import retrofit2.Response;

import com.sil.ibizzmpos.R;
import com.pos.sdk.ByteCodec;
import com.cardreader.sdk.LogManager;
import com.solrinor.utils.Logger;
import com.cardreader.sdk.ReaderEvent;
import com.cardreader.sdk.ReaderListener;
import sil.com.demoyoucloud.utils.tlv.TlvParser;
import sil.com.demoyoucloud.utils.state.AppState;
import com.cardreader.sdk.device.DeviceInfo;
import com.cardreader.sdk.device.ReaderSession;
import com.a.a.c.message.DeviceRequest;
import com.cardreader.sdk.mdm.MdmManager;
import com.pos.sdk.config.AmountConfig;
import com.ucube.sdk.payment.CardReaderController;
import com.ucube.sdk.payment.TransactionConfig;
import com.ucube.sdk.payment.TransactionResult;

import sil.com.demoyoucloud.App;
import sil.com.demoyoucloud.custom_views.LoadingDialog;
import sil.com.demoyoucloud.custom_views.MessageDialog;
import sil.com.demoyoucloud.custom_views.SignaturePad;
import sil.com.demoyoucloud.network.ApiClient;
import sil.com.demoyoucloud.network.ApiResponse;
import sil.com.demoyoucloud.network.ResponseListener;
import sil.com.demoyoucloud.network.ServerRequest;
import sil.com.demoyoucloud.services.AddressGeocoder;
import sil.com.demoyoucloud.services.LocationTracker;
import sil.com.demoyoucloud.services.Update5513;
import sil.com.demoyoucloud.tasks.TransactionTask;
import com.solrinor.utils.SignatureStore;
import sil.com.demoyoucloud.utils.session.SessionPrefs;
import sil.com.demoyoucloud.utils.ui_utils.CommonUtils;
import sil.com.demoyoucloud.youtransact.BluetoothManager;
import sil.com.demoyoucloud.youtransact.UCubeHelper;
import sil.com.demoyoucloud.youtransact.reader.ReaderCallback;
import sil.com.demoyoucloud.youtransact.reader.ReaderMessages;
import sil.com.demoyoucloud.youtransact.reader.ReaderType;
import org.apache.commons.lang3.StringUtils;

/**
 * The lint suppression covers dateFormat, which is built from a pattern with no explicit Locale.
 * The class registers itself as a preference listener in initTransactionView, but its callback at
 * the end does nothing.
 */
@SuppressLint("SimpleDateFormat")
public class PairedDeviceFragment extends android.support.v4.app.Fragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Set only by the device picker. saveDevicePrefs writes its address and name only while it is
     * non-null, so pressing the old-device button before picking keeps whatever address is already
     * in preferences.
     */
    private BluetoothDevice selectedDevice;

    /**
     * Filled from the DeviceInfo returned by the device query on SUCCESS and both set to null on
     * FAILED; the serial also goes to the session key "sr_no", which startTransaction logs.
     */
    private String serialNumber, deviceModel;
    /**
     * Starts from the "NFC_enabled_device" preference, is replaced by the query result (true when
     * the NFC module state is nonzero) and is written back to the same key by saveDevicePrefs.
     */
    private boolean nfcEnabled;


    /**
     * Assigned to the activity in initTransactionView; onResume, onPause and onDestroy use it to
     * register and unregister receivers, so they rely on onCreateView having run first.
     */
    Context context;
    TextView merchantNameView,merchantRefView,payTypeView,remarkView, amountView;

    /**
     * Replaced by a new controller on every startTransaction call. startReversal reads the key
     * serial number from its session, so a reversal needs a controller from an earlier
     * startTransaction.
     */
    CardReaderController cardReader;

    /**
     * Day/month/year with a 24-hour time, e.g. "05/03/2020 - 14:07:09"; only used when a date is
     * set on the transaction.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy - HH:mm:ss");
    /**
     * Message bundle for the reader, loaded from a raw resource in initTransactionView. If loading
     * throws, the error is logged and the field stays null when passed to the transaction.
     */
    private ResourceBundle uCubeMessages;
    /**
     * Holds the background thread started by the latest startTransaction; a retry from the
     * listener starts a new one and overwrites this reference.
     */
    Thread readerThread;
    /**
     * Created in initTransactionView with a title that depends on fromType. It is shown in
     * startTransaction, handed to TransactionTask, updated by deviceStatusReceiver and dismissed
     * in handleTransactionResult.
     */
    public LoadingDialog progressDialog;

    Button connectOldButton, connectNewButton;
    /**
     * Holds the single custom broadcast action that deviceStatusReceiver handles; it is registered
     * in onResume.
     */
    private IntentFilter statusFilter;

    /**
     * Start as empty strings and are replaced from the fragment arguments. amount is normalised to
     * Java double notation before use.
     */
    private String fromType = "",amount = "",remark = "", ignoredValue = "";
    /**
     * tipAmount is only set here, so every total equals the amount plus 0. txStatus holds the
     * result code read by handleTransactionResult: "Y" approved, "D" declined or timed out, "N"
     * failed, "R" reversal.
     */
    String tipAmount = "0", currencyName = "", currencyCode = "", txType = "", txStatus = "", cashBackAmount = "",
            cvmValue = "" , locationFlag = "", modeOfPayment ="" , rechargeType ="" , mobileNumber="", operatorName = "", operatorCode = "";

    /**
     * Created once per view in initTransactionView and reconfigured by each startTransaction call,
     * so a retry reuses the same object and its status.
     */
    TransactionConfig transaction;
    /**
     * A per-fragment manager registered for Bluetooth adapter state changes and unregistered in
     * onDestroy. It is separate from the BluetoothManager singleton that initDevices and the
     * picker configure.
     */
    BluetoothManager deviceManager;

    /**
     * Counts reader events across the transaction and is mirrored into AppState. Reaching exactly
     * 2 triggers the wait for the server response in the listener.
     */
    int attemptCount = 0;
    /**
     * originLocation is the geocoded merchant address and gpsLocation the device fix. A Location
     * built this way starts at latitude 0 and longitude 0, and keeps those values if no fix or
     * geocode result arrives.
     */
    Location originLocation = new Location(""), gpsLocation = new Location("");
    LocationTracker locationTracker;
    /**
     * latitude and longitude stay 0 unless the location tracker reports that it can get a location
     * when the view is initialised.
     */
    double latitude = 0, longitude = 0, spareLatitude = 0, spareLongitude = 0 ;
    /**
     * Built from three session values joined with single spaces and sent to the geocoder.
     */
    String merchantAddress = "";
    /**
     * The application object; isWithinRadius reads its maxDistanceMetres threshold.
     */
    App demoApp;
    /**
     * Created anew each time the signature dialog opens; the dialog's two button listeners read
     * and clear it through this field.
     */
    SignaturePad signatureView;
    /**
     * Receives status text broadcast under the custom action in statusFilter while the fragment is
     * resumed, and forwards it to the progress dialog and the transaction log.
     */
    private BroadcastReceiver deviceStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("Broadcast From Service:", "got resp");
            String action = intent.getAction();

            // action is compared with equals on the intent's action, so an intent without an
            // action would reach this line with null; only the one registered action is expected.
            if (action.equals("com.truiton.broadcast.string")) {
                String msg = intent.getStringExtra("msg");
                if (msg != null) {
                    Log.d("Broadcast From Service:", msg);
                    // The message replaces the progress dialog's text as-is, line breaks included.
                    progressDialog.setMessage(msg);
                    // Line breaks are removed only for the log copy, so each status message stays
                    // one log entry.
                    Logger.log(getActivity(), msg.replaceAll("\n", ""));
                }
            }
        }
    };

    /**
     * Prepares the reader stack before a connection. It initialises logging, loads the saved
     * device preferences into the BluetoothManager singleton, initialises the MDM manager and
     * finally points the reader session at that singleton. Both buttons call it on each click, so
     * preferences saved by the picker are reloaded before use.
     */
    public static void initDevices(Context context) {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // initialize log manager
        LogManager.init(context);
        BluetoothManager.getInstance().loadPreferences(prefs);
        MdmManager.getInstance().init(context);
        // Done last, so the session gets a connector that has already loaded the saved device
        // address.
        ReaderSession.getInstance().setConnector(BluetoothManager.getInstance());
    }

    /**
     * Runs once from onCreateView with the inflated layout. It reads the arguments, picks the
     * progress dialog, reads the location and starts geocoding. It then registers for Bluetooth
     * state, loads preferences, binds the views, loads the message bundle and finally attaches the
     * button listeners. Everything the buttons use is set before setClickListeners is called.
     */
    private void initTransactionView(View view){

        Logger.log(getActivity(), "**************Card Tx**************");
        Logger.log(getActivity(), "Date Time : " + CommonUtils.getCurrentDateTime());

        // Set first because the dialog, location tracker and device manager built below all need
        // it.
        context = getActivity();
        demoApp = (App) context.getApplicationContext();

        statusFilter = new IntentFilter();
        // The transaction object is created here, before any button can call startTransaction.
        transaction = new TransactionConfig();

        statusFilter.addAction("com.truiton.broadcast.string");

        // Without arguments, every field keeps its empty default and the string checks below
        // compare against "".
        Bundle b = getArguments();
        if(b!=null)
        {
            fromType = b.getString("from");
            amount = b.getString("amount");
            remark = b.getString("remark");
            txType = b.getString("op");
            cashBackAmount = b.getString("cash_back_amt");
            locationFlag = b.getString("loc_flag");
            // Normalises the amount through a double, e.g. "100" becomes "100.0" and "50.5" stays
            // "50.5". A non-numeric amount throws NumberFormatException here, before the view is
            // built.
            amount = ""+Double.parseDouble(amount);

            // The same nine bill and recharge types are tested again when building the server
            // request, both receipt argument sets and the reversal receipt; a change to the list
            // has to be made in every place.
            if (fromType.equalsIgnoreCase("DTH") || fromType.equalsIgnoreCase("Prepaid") ||
                    fromType.equalsIgnoreCase("Postpaid") || fromType.equalsIgnoreCase("Gas")
                    ||fromType.equalsIgnoreCase("Landline") ||fromType.equalsIgnoreCase("Broadband") ||
                    fromType.equalsIgnoreCase("Datacard") ||fromType.equalsIgnoreCase("Insurance") ||
                    fromType.equalsIgnoreCase("Electricity")) {
                // These extra arguments are read only for the bill and recharge types; for other
                // types they keep their empty defaults.
                modeOfPayment = b.getString("modeOfPayment");
                rechargeType = b.getString("rechargetype");
                mobileNumber = b.getString("mobileno");
                operatorName = b.getString("operator_name");
                operatorCode = b.getString("operator_code");
            }

        }

        // "card" is the wallet recharge flow, so its dialog says the wallet balance is being
        // updated; every other flow shows a connecting message.
        if (fromType.equalsIgnoreCase("card"))
        {
            progressDialog = new LoadingDialog(context, "Please wait", "Updating wallet Balance", "");
        }else {
            progressDialog = new LoadingDialog(context, "Transaction in Progress", "Connecting Device", "");
        }

        // Example: address1 "12 Main Rd", merchantlocation "Sector 4" and address2 "Pune" give "12
        // Main Rd Sector 4 Pune".
        merchantAddress = SessionPrefs.getString(getActivity(), "address1") +
                " " + SessionPrefs.getString(getActivity(), "merchantlocation") +
                " " + SessionPrefs.getString(getActivity(), "address2");

        // The fix is read once here; isWithinRadius later compares against this snapshot, not a
        // fresh reading.
        locationTracker = new LocationTracker(getActivity());
        // check if GPS enabled
        if (locationTracker.canGetLocation()) {
            latitude = locationTracker.getLatitude();
            longitude = locationTracker.getLongitude();
        }

        // With no location available, gpsLocation stays at 0,0.
        gpsLocation.setLatitude(latitude);
        gpsLocation.setLongitude(longitude);
        // isWithinRadius measures from originLocation: the merchant address, geocoded ("lat~lng").
        if (!SessionPrefs.getString(getActivity(), "check_location").equalsIgnoreCase("N"))
            new AddressGeocoder().getLatLngFromAddress(merchantAddress, getActivity(), new Handler() {
                // The handler applies the result only when the string splits into exactly two
                // parts, e.g. "18.52~73.85" sets latitude 18.52 and longitude 73.85. Any other
                // shape leaves originLocation at 0,0. A part that is not a number throws on parse.
                @Override
                public void handleMessage(Message message) {
                    String[] latLng = message.getData().getString("address").split("~");
                    if (latLng.length == 2) {
                        originLocation.setLatitude(Double.parseDouble(latLng[0]));
                        originLocation.setLongitude(Double.parseDouble(latLng[1]));
                    }
                }
            });



        // txType, read from the "op" argument, decides the reader transaction type, the server
        // request code and the receipt fragment.
        Logger.log(getActivity(), "Tx Type : " + txType);

        // create device manager
        deviceManager = new BluetoothManager();

        // register to receive bluetooth state change events
        IntentFilter btFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Paired with the unregister call in onDestroy.
        deviceManager.register(context, btFilter);

        // get preferences
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        // Defaults to false until a device query or an earlier save stores a value.
        nfcEnabled = prefs.getBoolean("NFC_enabled_device", false);
        // currencyCode is parsed as an integer in startTransaction, so it must hold digits;
        // currencyName is passed to the amount config as text.
        currencyName = SessionPrefs.getString(getActivity().getApplicationContext(), "currency_name");
        currencyCode = SessionPrefs.getString(getActivity().getApplicationContext(), "currency_code");
        //init views
        connectOldButton = (Button) view.findViewById(R.id.btn_connect_old);
        connectNewButton = (Button) view.findViewById(R.id.btn_connect_new);

        remarkView = (TextView) view.findViewById(R.id.txt_remark);
        merchantRefView = (TextView) view.findViewById(R.id.merchant_ref);
        payTypeView = (TextView) view.findViewById(R.id.pay_type);
        amountView = (TextView) view.findViewById(R.id.txtAmt);
        merchantNameView = (TextView) view.findViewById(R.id.merchant_name);
        // Mini statement and balance enquiry carry no amount, so the amount view is hidden.
        if (txType.equalsIgnoreCase("microMiniStmt") || txType.equalsIgnoreCase("microBalEnq"))
        {
            amountView.setVisibility(View.GONE);
        }

        // The "INR " prefix is fixed and does not use currencyName.
        amountView.setText("INR "+ amount);
        remarkView.setText(remark);

        // fromType has already been dereferenced when the dialog was chosen, so it is non-null
        // here; the first operand is false and the else branch labels the payment "CARD".
        if(fromType==null && !fromType.equals("Purchase"))
        {
            if(fromType.equals("UPI Payment"))
            {
                payTypeView.setText("UPI Payment");
            }else if(fromType.equals("MR"))
            {
                payTypeView.setText("Mobile Recharge");
            }
        }else
        {
            payTypeView.setText("CARD");
        }

        // Merchant name and merchant id are read from the session store for display only.
        merchantNameView.setText(SessionPrefs.getString(getActivity().getApplicationContext(), "merchantname"));
        merchantRefView.setText(SessionPrefs.getString(getActivity().getApplicationContext(), "mid"));

        // If the raw resource cannot be read or parsed, the exception is logged and startup
        // continues with a null bundle.
        try {
            // initialize message bundle
            uCubeMessages = new PropertyResourceBundle(getActivity().getApplicationContext().getResources().
                    openRawResource(R.raw.ucube_strings));
        } catch (Exception exc) {
            LogManager.error(ReaderMessages.class.getSimpleName(), "Unable to load uCube message bundle", exc);
        }
        // register to receive preference change events
        prefs.registerOnSharedPreferenceChangeListener(this);

        // Attached last, so no click can run before the fields above are set.
        setClickListeners();
    }


    /**
     * Binds both buttons. Each click first calls initDevices so the reader stack reloads the
     * current preferences.
     */
    private void setClickListeners(){

        // Connects to the previously saved reader and starts the payment.
        connectOldButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                initDevices(getActivity());

                try {
                    // A 500 ms pause between initialising the reader stack and starting the
                    // transaction; it runs on the UI thread, and an interruption is only printed.
                    Thread.sleep(500);
                } catch (Exception e){
                    e.printStackTrace();
                }

                // The distance check applies unless the session value is "N"; any other value,
                // including an empty one, enables it.
                if(!SessionPrefs.getString(getActivity(), "check_location").equalsIgnoreCase("N"))
                {
                    if (isWithinRadius())
                    {
                        startTransaction();
                    }else {
                        // The text names one kilometre, but the actual limit is
                        // demoApp.maxDistanceMetres, compared in isWithinRadius.
                        new MessageDialog(getActivity(), "Location", "Your location is not found within 1 Kilometer", "payment_error").show();
                    }
                }else {
                    startTransaction();
                }

            }
        });

        // Lets the user choose a different bonded reader. Nothing is started here; the old-device
        // button then uses the saved choice.
        connectNewButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                initDevices(getActivity());
                showDevicePicker();
            }
        });
    }


    /**
     * Persists the picked reader and the fixed reader-management settings, then reloads the
     * BluetoothManager singleton so later connections use them. apply writes to disk in the
     * background but updates the in-memory preferences at once, so the reload below already sees
     * the new values.
     */
    private void saveDevicePrefs() {
        SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();

        // save device data to preferences
        if (selectedDevice != null) {
            // The MAC address is what the old-device button later connects to through the reloaded
            // singleton.
            editor.putString("BT_deviceMacAddr", selectedDevice.getAddress());

            // When the name is blank, the MAC address is stored instead.
            String deviceName = selectedDevice.getName();
            if (StringUtils.isBlank(deviceName)) deviceName = selectedDevice.getAddress();
            editor.putString("BT_deviceName", deviceName);

        }

        // update MDM preferences
        editor.putString("MDM.serverUrl", "https://mdm.youtransactor.com");
        // Called right after the query thread starts, so this may still store the previous flag;
        // the query's SUCCESS branch writes the queried value to the same key itself.
        editor.putBoolean("NFC_enabled_device", nfcEnabled);
        // Serial and part number preferences are cleared on every save.
        editor.putString("MDM.deviceSerial", "");
        editor.putString("MDM.devicePartNUmber", "");
        // Turns logging on in the stored preferences on every save.
        editor.putBoolean("LogManager.state", true);
        editor.apply();

        // update bluetooth manager with new preferences
        BluetoothManager.getInstance().loadPreferences(PreferenceManager.
                getDefaultSharedPreferences(getActivity()));
    }



    /**
     * Builds a dialog listing bonded Bluetooth devices. A choice records the device, queries it on
     * a background thread and saves it to preferences.
     */
    private void showDevicePicker() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        builder.setTitle("Select uCube device");
        // Only already bonded devices are offered; no discovery is started here.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // sort bonded devices by device name
        final List<BluetoothDevice> devices = new ArrayList<>(adapter.getBondedDevices());
        // Sorts case-insensitively by name, using the address when the name is blank. Example:
        // "reader B" and "Reader a" sort as "Reader a", then "reader B".
        Collections.sort(devices, new Comparator<BluetoothDevice>() {
            @Override
            public int compare(BluetoothDevice d1, BluetoothDevice d2) {
                String d1Name = d1.getName();
                if (StringUtils.isBlank(d1Name)) d1Name = d1.getAddress();

                String d2Name = d2.getName();
                if (StringUtils.isBlank(d2Name)) d2Name = d2.getAddress();

                return d1Name.compareToIgnoreCase(d2Name);
            }
        });

        // create list of device names
        String[] items = new String[devices.size()];
        // Labels follow the sorted order, so the clicked index maps straight back into devices. A
        // whitespace-only name is shown as-is here, though it was sorted by its address.
        for (int i = 0; i < devices.size(); ++i) {
            items[i] = devices.get(i).getName();
            if (StringUtils.isEmpty(items[i])) items[i] = devices.get(i).getAddress();
        }

        builder.setItems(items,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // which is the row index, matching devices because both lists share one order.
                selectedDevice = devices.get(which);
                // The singleton gets the address before the query, so the request below goes to
                // the chosen device.
                BluetoothManager.getInstance().setDeviceAddress(selectedDevice.getAddress());
                UCubeHelper.showProgress(getActivity(), "Check device model");

                // The query runs off the UI thread; its results are posted back with
                // runOnUiThread.
                Thread getDeviceModel = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        new DeviceRequest(195, 194, 237).execute(new ReaderListener() {
                            @Override
                            public void onEvent(final ReaderEvent event, final Object... params) {
                                // Progress events are ignored, so the progress view is hidden only
                                // by a final event.
                                if (event == ReaderEvent.PROGRESS) return;

                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        switch (event) {
                                            case SUCCESS:
                                                // params[0] is the request itself, and its response
                                                // bytes are parsed into DeviceInfo.
                                                byte[] response = ((DeviceRequest) params[0]).getResponseData();
                                                DeviceInfo devInfo = new DeviceInfo(response);
                                                // NFC counts as available when the reported module
                                                // state is nonzero; the value is stored straight
                                                // away so later loads see it.
                                                nfcEnabled = devInfo != null &&
                                                        devInfo.getNfcModuleState() != 0;
                                                //Update the preferences
                                                PreferenceManager.getDefaultSharedPreferences(getActivity())
                                                        .edit().putBoolean("NFC_enabled_device", nfcEnabled)
                                                        .apply();
                                                serialNumber = devInfo.getSerial();
                                                SessionPrefs.putString(context, "sr_no",
                                                        serialNumber);
                                                deviceModel = devInfo.getPartNumber();
                                                Logger.log(getActivity(), "Connected to Device: " + SessionPrefs.getString(getActivity(), "sr_no"));
                                                break;
                                            // On a failed query, NFC is turned off and the serial
                                            // and model are cleared, so no stale device data
                                            // remains.
                                            case FAILED:
                                                nfcEnabled = false;
                                                serialNumber = deviceModel = null;
                                                Logger.log(getActivity(), "Error in Connecting Device");
                                                UCubeHelper.showError(getActivity(), "Unable to connect to device !" +
                                                        "\nNFC will be disabled.");
                                                break;
                                        }

                                        // Reached for every event except PROGRESS, so the progress
                                        // view is hidden whether or not the query succeeded.
                                        UCubeHelper.hideProgress();
                                    }
                                });
                            }
                        });
                    }
                });
                getDeviceModel.start();


                // Runs immediately after the thread starts, without waiting for the query; the
                // address is saved even if the query later fails.
                saveDevicePrefs();
            }
        });


        // Cancel only closes the dialog; selectedDevice and preferences stay unchanged.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * Configures the shared TransactionConfig and runs the reader on a new thread. It relies on
     * initTransactionView having set the amount, currency, messages, location tracker and progress
     * dialog. The listener can call it again for a retry, which reuses the same config and fields.
     */
    public void startTransaction()
    {
        Logger.log(getActivity(), "Connecting to device\n"+SessionPrefs.getString(getActivity(), "sr_no"));

        // Shown on the calling thread before the work starts, so this method must be called from
        // the UI thread.
        progressDialog.show();

        // If either amount or tip fails to parse, totalAmount stays -1.
        double totalAmount = -1;
        try {
          // Example: amount "100.0" and tip "0" give 100.0, formatted below as "100.00"; if either
          // parse throws, the total stays -1 and is sent as "-1.00".
          totalAmount = Double.parseDouble(amount) + Double.parseDouble(tipAmount);
        }catch (Exception e){

        }

        // The currency code must be numeric text, e.g. "356" becomes 356; the 2 is the number of
        // decimal places.
        AmountConfig amountConfig = new AmountConfig(Integer.parseInt(currencyCode), 2, ""+currencyName);

        // Formats with exactly two decimals, e.g. 75.5 becomes "75.50".
        DecimalFormat decFormat = new DecimalFormat("0.00");
        String formattedAmount = decFormat.format(totalAmount);

        // Cashback is sent to the reader only when txType is exactly "purchaseWithCashback"
        // (case-sensitive); otherwise "0".
        transaction.setCashBackAmount(txType.equals("purchaseWithCashback")?cashBackAmount:"0");
        transaction.setAmount(formattedAmount);
        transaction.setCurrency(amountConfig);
        transaction.setLanguages(Arrays.asList("en"));

        try {
            transaction.setDate(dateFormat.parse(""));
        }
        catch (Exception e) {
        }

        transaction.setMessages(uCubeMessages);
        // Magnetic stripe and chip are added in that order, which is also the order of the codes
        // given to the controller.
        final List<ReaderType> readerTypes = new ArrayList<>();
        readerTypes.add(ReaderType.MSR);
        readerTypes.add(ReaderType.ICC);

        transaction.setRequiredTags(new int[]{0xdf62});
        transaction.setOptionalTags(new int[]{0xdf61, 0x5f34, 0x9f09, 0x9f1a, 0x9f1e, 0x9f35, 0x9f37, 0x9f22, 0x8f,
                0x9f08, 0x9f36, 0x9f34, 0x9f33, 0x9f10, 0x5f2a, 0x95, 0x9f27, 0x9a, 0x9f26, 0x9f41, 0x9f02, 0x9f03,
                0x82, 0x84, 0x91, 0x9c, 0x9b, 0xdf03, 0x9f06});

        // enable/disable fallback option
        transaction.setAllowFallback(false);

        List<byte[]> tags = new ArrayList<>();
        tags.add(new byte[]{(byte) 0x95});
        tags.add(new byte[]{(byte) 0x9B});

        // Maps txType (case-insensitive) to the byte the reader receives; any unlisted type falls
        // back to the same 0x00 as doCardPayment.
        if(txType.equalsIgnoreCase("doCardPayment")){
            transaction.setTransactionType((byte) 0x00);
        }else if(txType.equalsIgnoreCase("cashOnPOS") || txType.equalsIgnoreCase("microCashWithdraw")){
            transaction.setTransactionType((byte) 0x01);
        }else if(txType.equalsIgnoreCase("purchaseWithCashback")){
            transaction.setTransactionType((byte) 0x09);
        }else {
            transaction.setTransactionType((byte) 0x00);
        }

        // With no reader type the method stops before the dialog state or thread changes, leaving
        // the progress dialog shown.
        if (readerTypes.isEmpty()) {
            Toast.makeText(getActivity().getApplicationContext(), "No reader activated", Toast.LENGTH_LONG).show();
            return;
        }

        // Set up the card reader and its listener on a background thread
        readerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Converts each reader type to its byte code in list order for the controller
                // constructor.
                byte[] rdrArray = new byte[readerTypes.size()];
                for (int i = 0; i < rdrArray.length; ++i) rdrArray[i] = readerTypes.get(i).getCode();

                // Each call makes a new controller and stores it in the field that startReversal
                // later reads.
                cardReader = new CardReaderController(context, transaction, rdrArray);

                // The timeout comes from the session as text; a missing or non-numeric value
                // throws inside this thread and the reader is not started.
                cardReader.setSessionTimeout(Integer.valueOf(SessionPrefs.
                        getString(getActivity()
                                .getApplicationContext(),
                                "sessiontimeout")));
                cardReader.setCallback(new ReaderCallback(getActivity()));

                ServerRequest serverRequest = new ServerRequest();
                // Every flow except "card" uses txType as the request code; the wallet recharge
                // flow sends its own fixed code and recharge type.
                if(!fromType.equalsIgnoreCase("card")){
                    serverRequest.setRequestcode(txType);
                }else {
                    serverRequest.setRequestcode("rechargeWalletWithCard");
                    serverRequest.setRechargetype("bhjsf");
                }
                // Concatenating with "" turns a null session value into the text "null" instead of
                // passing null.
                serverRequest.setImei(SessionPrefs.getString(getActivity(), "imei")+"");
                serverRequest.setImsi(SessionPrefs.getString(getActivity(), "imsi")+"");
                serverRequest.setUsername(SessionPrefs.getString(getActivity(), "username")+"");
                serverRequest.setCompanyid(SessionPrefs.getString(getActivity(), "companyid")+"");
                serverRequest.setAmt(amount+"");
                serverRequest.setTipamt(tipAmount +"");
                serverRequest.setRemark(remark);
                // Sent as "latitude|longitude", e.g. "18.52|73.85", and only when the tracker can
                // get a location.
                if(locationTracker.canGetLocation()){
                    serverRequest.setPosLocation(latitude + "|" + longitude);
                }
                // This check uses fromType "Purchase With Cashback", while the reader-side
                // cashback above depends on txType "purchaseWithCashback".
                serverRequest.setCashBackAmt(fromType.equalsIgnoreCase("Purchase With Cashback")?cashBackAmount+"":"0.0");

                if (fromType.equalsIgnoreCase("DTH") || fromType.equalsIgnoreCase("Prepaid") ||
                        fromType.equalsIgnoreCase("Postpaid") || fromType.equalsIgnoreCase("Gas")
                        ||fromType.equalsIgnoreCase("Landline") ||fromType.equalsIgnoreCase("Broadband") ||
                        fromType.equalsIgnoreCase("Datacard") ||fromType.equalsIgnoreCase("Insurance") ||
                        fromType.equalsIgnoreCase("Electricity")) {
                    serverRequest.setModeOfPayment(modeOfPayment);
                    serverRequest.setRechargetype(fromType);
                    serverRequest.setMobileno(mobileNumber);
                    serverRequest.setOperator(operatorCode);
                    // Last write wins: recharge types send request code "recharge", every other
                    // type keeps the code set above.
                    serverRequest.setRequestcode("recharge");
                }

                Log.d("Check>>>>>","HELLO");
                Log.d("TRACE","ACTION#"+ AppState.getAction());


                // The task gets the request, the controller, the progress dialog and fromType; the
                // controller is given it before the listener is set.
                cardReader.setTask(new TransactionTask(getActivity(), serverRequest, cardReader,
                        progressDialog,fromType));

                // Events arrive on reader threads, and each one is handled on the UI thread
                // through runOnUiThread.
                cardReader.setListener(new ReaderListener()
                {
                    @Override
                    public void onEvent(ReaderEvent event, Object... params)
                    {
                        getActivity().runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                                // Incremented for every event before the switch, including
                                // PROGRESS and unhandled ones, so the count reflects events, not
                                // card attempts. Example: one PROGRESS then one SUCCESS event
                                // brings it to 2 and triggers the wait below.
                                attemptCount = attemptCount+1;
                                AppState.setAttemptCount(attemptCount);

                                switch (event) {
                                    // Progress only returns early, so it never reaches the wait or
                                    // handleTransactionResult.
                                    case PROGRESS: {
                                        switch (transaction.getStatus()) {
                                            case SWIPE_CARD:
                                                break;
                                            case CHIP_REQUIRED:
                                                break;
                                        }


                                        return;
                                    }
                                    // A failed start or status read is reported as "N" with a
                                    // connection message, which handleTransactionResult shows in
                                    // the failure dialog.
                                    case FAILED: {
                                        // On error in getting transaction status / starting transaction.
                                        txStatus="N";

                                        AppState.setMessage("Device not Connected, Please try again");
                                        Logger.log(getActivity(), "Device not Connected, Please try again");


                                        break;
                                    }
                                    // The final status is read from the shared TransactionConfig
                                    // and mapped to txStatus and an AppState message.
                                    case SUCCESS: {

                                        // On transaction Status
                                        Logger.log(getActivity(), ""+ AppState.getMessage());
                                        switch (transaction.getStatus()) {
                                            case APPROVED:
                                                Logger.log(getActivity(), "Transation Approved");

                                                Log.d("SSS5513:",""+ AppState.getField5513());

                                                txStatus="Y";
                                                break;
                                            // The decline message already in AppState is kept; "D"
                                            // leads to the receipt screen with a fail flag rather
                                            // than a failure dialog.
                                            case DECLINED:
                                                Logger.log(getActivity(), AppState.getMessage());

                                                txStatus="D";

                                                break;
                                            case ERROR:
                                                txStatus="N";
                                                AppState.setMessage("Declined by terminal");
                                                Logger.log(getActivity(), "Declined by terminal");
                                                break;
                                            case CANCELLED:
                                                txStatus="N";
                                                AppState.setMessage("Transaction cancelled");
                                                Logger.log(getActivity(), "Transaction cancelled");
                                                break;
                                            case UNSUPPORTED_CARD:
                                                txStatus="N";
                                                AppState.setMessage("Card not supported");
                                                Logger.log(getActivity(), "Card not supported");
                                                break;
                                            case REFUSED_CARD:
                                                txStatus="N";
                                                AppState.setMessage("Card refused");
                                                Logger.log(getActivity(), "Card refused");
                                                break;
                                            // A timeout maps to "D", so it also opens a receipt
                                            // marked as failed.
                                            case CONN_TIME_OUT:
                                                txStatus="D";
                                                AppState.setMessage("Connection timeout");
                                                Logger.log(getActivity(), "Connection timeout");
                                                break;
                                            // A swipe or chip prompt adds one more count and
                                            // leaves txStatus as it was, so
                                            // handleTransactionResult still runs with the earlier
                                            // value.
                                            case SWIPE_CARD:
                                                AppState.waitingForCard = false;
                                                attemptCount=attemptCount+1;
                                                AppState.setAttemptCount(attemptCount);
                                                Logger.log(getActivity(), "SWIPE CARD");

                                                break;
                                            case CHIP_REQUIRED:
                                                AppState.waitingForCard = false;
                                                attemptCount=attemptCount+1;
                                                AppState.setAttemptCount(attemptCount);

                                                AppState.setMessage("Use chip");
                                                Logger.log(getActivity(), "CHIP REQUIRED");

                                                break;
                                            case TRAck_2_error:
                                                txStatus="N";
                                                AppState.setMessage("Failure due to some technical problems");
                                                Logger.log(getActivity(), "Failure due to some technical problems");
                                                break;
                                            case DECLINED_BY_9F27:
                                                txStatus="N";
                                                AppState.setMessage("Declined by terminal");
                                                Logger.log(getActivity(), "Declined by 9f2700");
                                                break;
                                            case APPLICATION_BLOCKED:
                                                txStatus="N";
                                                AppState.setMessage("Application Blocked");
                                                Logger.log(getActivity(), "Application Blocked");
                                                break;
                                            case CARD_BLOCKED:
                                                txStatus="N";
                                                AppState.setMessage("Card Blocked");
                                                Logger.log(getActivity(), "Card Blocked");
                                                break;
                                            // Marks the config declined and txStatus "R". Further
                                            // action needs the AppState flag "true": EMV data
                                            // "FAIL" stops here, and so does a field 5513 whose
                                            // characters 2 to 5 are "0007". For example "010007"
                                            // yields "0007" and stops, while "010008" continues.
                                            // The field must be at least six characters for
                                            // substring(2,6).
                                            case REVERSAL:
                                                Logger.log(getActivity(), "REVERSAL");
                                                transaction.setStatus(TransactionResult.DECLINED);
                                                txStatus="R";
                                                if(AppState.getFlag()!=null && AppState.getFlag().equalsIgnoreCase("true") ){

                                                    if(AppState.getEmvData().equalsIgnoreCase("FAIL")){
                                                        break;
                                                    }


                                                    if(!(AppState.getField5513().substring(2,6)).
                                                            equalsIgnoreCase("0008") ){
                                                        if((AppState.getField5513().substring(2,6)).
                                                                equalsIgnoreCase("0007")){

                                                            break;
                                                        }
                                                    }

                                                    // Micro ATM statement, balance and withdrawal are
                                                    // turned into an approval instead of a reversal;
                                                    // every other type sends a reversal to the server.
                                                    if(txType.equalsIgnoreCase("microMiniStmt") || txType.equalsIgnoreCase("microBalEnq")
                                                            || txType.equalsIgnoreCase("microCashWithdraw")){

                                                        transaction.setStatus(TransactionResult.APPROVED);
                                                        txStatus="Y";
                                                    }else {
                                                        startReversal();
                                                    }


                                                }
                                                break;

                                            // Any status not listed is treated as a failure with a
                                            // generic message.
                                            default:
                                                txStatus="N";
                                                AppState.setMessage("Error occured");
                                                Logger.log(getActivity(), "Transaction can not be proceed, please try again");
                                                break;
                                        }

                                        break;
                                    }
                                    // Events other than PROGRESS, FAILED and SUCCESS return
                                    // without touching txStatus or the screen.
                                    default:
                                        return;
                                }
                                Log.d("Attempt count",""+attemptCount);


                                // Only when the count is exactly 2, this polls
                                // AppState.responseReady every 5 s for at most five rounds on the
                                // UI thread. If it is never set, i ends at 5 after about 25 s and
                                // the result becomes a connection timeout.
                                if(attemptCount == 2) {
                                    int i = 0;
                                    // wait for the server response, at most five times
                                    do {
                                        i++;
                                        try {
                                            Thread.sleep(5000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    } while (!(AppState.responseReady) && i < 5);
                                    if(i == 5){
                                        txStatus="N";
                                        AppState.setMessage("Connection timeout");
                                    }else if(AppState.getErrorCode() == -43 ||  AppState.getErrorCode() == 100 ||
                                            AppState.getErrorCode() == -300 ||  AppState.getErrorCode() == -350){

                                        // For the listed server error codes, the transaction is
                                        // started again and result handling is skipped. The count
                                        // stays at 2 and keeps rising, so the retry's events no
                                        // longer reach this wait.
                                        if(attemptCount<=2){
                                            startTransaction();
                                        }


                                        return;
                                    }

                                }

                                // Every handled event that did not return above ends here with the
                                // current txStatus.
                                handleTransactionResult(txStatus);
                            }
                        });
                    }
                });

            }
        });

        readerThread.start();
    }


    /**
     * Maps the status to the next screen. "N" shows a failure dialog, and "R" only resets
     * AppState. Any other value, such as "Y" or "D", opens the receipt (MicroAtmReceiptFragment
     * for micro ATM ops, else TransactionReceiptFragment2), possibly after a
     * signature. For fromType "card" a dialog shows instead, titled "Success" for "Y", else
     * "Fail".
     */
    public void handleTransactionResult(String transStatus)
    {

        Log.d("ST>>",  ""+ transStatus);
        // The wallet recharge flow shows only a dialog and does not reset any AppState counters or
        // flags.
        if(fromType.equalsIgnoreCase("card")){
            if(progressDialog!=null) {
                progressDialog.dismiss();
            }
            MessageDialog msg = new MessageDialog(getActivity(), transStatus.equals("Y") ? "Success" : "Fail", ""+ AppState.getMessage(), "payment_error");
            msg.show();
        }else {
            // On failure, the shared reversal, response and attempt state is reset before the
            // dialog, so the next transaction starts clean.
            if (transStatus.equals("N")) {
                Logger.log(getActivity(), "Fail" + AppState.getMessage());
                if (progressDialog != null)
                    progressDialog.dismiss();
                AppState.reversalRef = "";
                AppState.responseReady = false;
                AppState.resetCounter((short) 0);
                AppState.waitingForCard = false;
                AppState.setAttemptCount(0);
                MessageDialog msg = new MessageDialog(context, "Fail", AppState.getMessage(), "payment_error");
                msg.show();
            } else if (transStatus.equals("R")) {
                Logger.log(getActivity(), "REVERSAL REQUEST");
                if (progressDialog != null)
                    progressDialog.dismiss();
                AppState.reversalRef = "";
                AppState.responseReady = false;
                AppState.resetCounter((short) 0);
                AppState.waitingForCard = false;
                AppState.setAttemptCount(0);
            } else {


                //Post request to Update5513 API

                if (transaction.getReaderType() == ReaderType.ICC.getCode()) {

                    // For chip reads, the service gets the RRN and field 5513 as extras, and its
                    // static activity is set before the service starts.
                    Update5513.activity = getActivity();
                    Intent updateFieldService = new Intent(getActivity(), Update5513.class);
                    updateFieldService.putExtra("rrn", "" + AppState.getRrn());
                    updateFieldService.putExtra("5513", "" + AppState.getField5513());
                    getActivity().startService(updateFieldService);


                    // The tag data is parsed as TLV into a map keyed by tag; a missing 9F34 gives
                    // an empty cvmValue, which skips the signature check below.
                    TreeMap<String, String> parsedData = TlvParser.parse("" + AppState.tagData);
                    Log.d("9F34 CMV value", "" + parsedData.toString());

                    cvmValue = parsedData.get("9F34") == null ? "" : parsedData.get("9F34");
                    Log.d("CVM Tag value", cvmValue);
                }else {
                    // Non-chip reads have no CVM value, so they take the receipt branch without a
                    // signature.
                    cvmValue = "";
                }


                if(progressDialog!=null)
                    progressDialog.dismiss();

                // Each sale decides its own signature; an earlier sale's is not carried over.
                AppState.signatureEnabled = false;
                SignatureStore.setCustomerSignature(null);

                // With a CVM value present, an approved transaction whose CVM code (the first
                // byte of 9F34 without its two top bits) is 1E, signature, goes to the signature
                // dialog and returns here. The result fragment is then pushed from the signature
                // button.
                if(!cvmValue.equals("")){
                    // The first two hex digits are parsed and masked with 0x3F. Example: "5E0300"
                    // gives 0x5E & 0x3F = 0x1E, so an approved sale asks for a signature, while
                    // "1F0302" gives 0x1F and goes straight to the receipt.
                    if((Integer.parseInt(cvmValue.substring(0, 2), 16) & 0x3F) == 0x1E && transStatus.equals("Y")){

                        AppState.signatureEnabled = true;
                        showSignatureDialog();
                        return;
                    }else {
                        Logger.log(getActivity(), "Success  Generating RECEIPT");

                        // Resets the shared counters and flags before the receipt is pushed, so a
                        // new sale starts from zero.
                        AppState.resetCounter((short) 0);
                        AppState.responseReady = false;
                        AppState.waitingForCard = false;
                        AppState.setAttemptCount(0);
                        AppState.receiptPending = false;

                        // Any txType beginning with "micro" gets the micro ATM receipt, all others
                        // the standard receipt.
                        BaseFragment newFragment = txType.startsWith("micro") ? new MicroAtmReceiptFragment() : new TransactionReceiptFragment2();
                        Bundle args = new Bundle();
                        // Only "Y" is a success; "D" and any other non-"N" value are passed as
                        // "fail".
                        args.putString("flag", transStatus.equals("Y")?"success":"fail");
                        args.putString("op", txType+"");
                        args.putString("amt", amount+"");
                        args.putString("from", fromType+"");
                        args.putString("reader", transaction.getReaderType()+"");
                        args.putString("type", "CARD");
                        args.putString("rrn", AppState.getRrn());
                        args.putString("remark", remark);
                        args.putString("date", AppState.getDate());
                        args.putString("auth_id", AppState.getAuthId());
                        args.putString("msg_desr", AppState.getMessage());
                        args.putString("card_no", AppState.getCardNo());
                        args.putString("invoice_no", AppState.getInvoiceNo());
                        args.putString("card_type", AppState.getCardType());
                        args.putString("batch_no", AppState.getBatchNo());
                        args.putString("loc_flag", locationFlag);
                        args.putString("tvr", AppState.getTvr()+"");
                        args.putString("tsi", AppState.getTsi()+"");
                        args.putString("aid", AppState.getAid()+"");
                        args.putString("respcode", AppState.getRespCode());
                        args.putString("balance", AppState.getBalance()+"");

                        // For bill and recharge types, "op" is overwritten with fromType and the
                        // recharge details are added.
                        if(fromType.equalsIgnoreCase("DTH") || fromType.equalsIgnoreCase("Prepaid") ||
                                fromType.equalsIgnoreCase("Postpaid") || fromType.equalsIgnoreCase("Gas")
                                ||fromType.equalsIgnoreCase("Landline") ||fromType.equalsIgnoreCase("Broadband") ||
                                fromType.equalsIgnoreCase("Datacard") ||fromType.equalsIgnoreCase("Insurance") ||
                                fromType.equalsIgnoreCase("Electricity")) {

                            args.putString("op", ""+fromType);
                            args.putString("modeOfPayment", modeOfPayment);
                            args.putString("rechargetype", rechargeType);
                            args.putString("mobileno", mobileNumber);
                            args.putString("operator_name", operatorName);

                        }

                        newFragment.setArguments(args);
                        AppState.paymentTabFragments.add(newFragment);
                        // The receipt is added over the layout rather than replacing this
                        // fragment, and it is also recorded in AppState.paymentTabFragments.
                        getFragmentManager().beginTransaction().add(R.id.fragment_mainLayout,newFragment).commit();


                    }
                }else {

                    // Same receipt path as the branch above, but without the TVR, TSI and AID
                    // extras.
                    Logger.log(getActivity(), "Success  Generating RECEIPT");

                    AppState.resetCounter((short) 0);
                    AppState.responseReady = false;
                    AppState.waitingForCard = false;
                    AppState.setAttemptCount(0);
                    AppState.receiptPending = false;

                    BaseFragment newFragment = txType.startsWith("micro") ? new MicroAtmReceiptFragment() : new TransactionReceiptFragment2();
                    Bundle args = new Bundle();
                    args.putString("flag", transStatus.equals("Y")?"success":"fail");
                    args.putString("op", txType+"");
                    args.putString("from", fromType+"");
                    args.putString("amt", amount+"");
                    args.putString("reader", transaction.getReaderType()+"");
                    args.putString("type", "CARD");
                    args.putString("rrn", AppState.getRrn());
                    args.putString("remark", remark);
                    args.putString("date", AppState.getDate());
                    args.putString("auth_id", AppState.getAuthId());
                    args.putString("msg_desr", AppState.getMessage());
                    args.putString("card_no", AppState.getCardNo());
                    args.putString("invoice_no", AppState.getInvoiceNo());
                    args.putString("card_type", AppState.getCardType());
                    args.putString("batch_no", AppState.getBatchNo());
                    args.putString("loc_flag", locationFlag);
                    args.putString("respcode", AppState.getRespCode());
                    args.putString("balance", AppState.getBalance()+"");

                    if(fromType.equalsIgnoreCase("DTH") || fromType.equalsIgnoreCase("Prepaid") ||
                            fromType.equalsIgnoreCase("Postpaid") || fromType.equalsIgnoreCase("Gas")
                            ||fromType.equalsIgnoreCase("Landline") ||fromType.equalsIgnoreCase("Broadband") ||
                            fromType.equalsIgnoreCase("Datacard") ||fromType.equalsIgnoreCase("Insurance") ||
                            fromType.equalsIgnoreCase("Electricity")) {

                        args.putString("op", ""+fromType);
                        args.putString("modeOfPayment", modeOfPayment);
                        args.putString("rechargetype", rechargeType);
                        args.putString("mobileno", mobileNumber);
                        args.putString("operator_name", operatorName);

                    }


                    newFragment.setArguments(args);
                    AppState.paymentTabFragments.add(newFragment);
                    getFragmentManager().beginTransaction().add(R.id.fragment_mainLayout,newFragment).commit();


                }
            }
        }
    }

    /**
     * Chooses an operation code from the EMV data and field 5513 stored in AppState, then posts a
     * reversal request built from the last transaction's values. On a server acknowledgement it
     * opens a failed receipt; otherwise it shows a failure dialog.
     */
    private void  startReversal(){


        String ops = "E1";

        // Codes are chosen from EMV characters 5 to 6 and field 5513 characters 2 to 5. "0A" with
        // "0008" gives "17", "0A" alone gives "E2", and everything else, including EMV data under
        // 15 characters, gives "E1". Example: EMV "9F2701000A..." yields "0A" at positions 5 to 6.
        if(AppState.getEmvData().length()>=15){
            if((AppState.getEmvData().substring(5, 7)).equalsIgnoreCase("0A") && (AppState.getField5513().substring(2,6)).
                    equalsIgnoreCase("0008")){
                ops = "17";
            }else {
                if( ( (AppState.getField5513().substring(2,6)).
                        equalsIgnoreCase("0008") ) && (!(AppState.getEmvData().substring(5, 7))
                        .equalsIgnoreCase("0A"))  ){

                    ops = "E1";

                }else if((AppState.getEmvData().substring(5, 7)).equalsIgnoreCase("0A")){
                    ops = "E2";
                }else {
                    ops = "E1";
                }
            }

        }else {
            ops = "E1";
        }

        Log.d("OPS",""+ops);
        Logger.log(getActivity(), "REVERSAL CALLED");
        ServerRequest req = new ServerRequest();
        req.setRequestcode("wsReversal");
        // Username, IMEI and IMSI are read without the "" concatenation used in startTransaction,
        // so a missing value is passed as null.
        req.setUsername(SessionPrefs.getString(getActivity(), "username"));
        // The merchant id field is filled from the stored merchant name, not from the "mid" value
        // shown on screen.
        req.setMerchantId(SessionPrefs.getString(getActivity().getApplicationContext(),
                "merchantname"));
        // Amount and tip are added as doubles and sent in Java double notation. For example, "100.0"
        // plus "0" is sent as "100.0", not the "100.00" given to the reader.
        req.setAmt((Double.parseDouble(amount)+Double.parseDouble(tipAmount))+"");
        // Invoice number and RRN come from AppState as filled during the transaction;
        // concatenation turns a null into "null".
        req.setInvoiceNo(AppState.getInvoiceNo()+"");
        req.setRrn(AppState.getRrn()+"");
        req.setImei(SessionPrefs.getString(getActivity(), "imei"));
        req.setImsi(SessionPrefs.getString(getActivity(), "imsi"));
        // Sends characters 12 to 59 of the stored card data (48 characters), so the card data must
        // be at least 60 characters long.
        req.setCarddata(AppState.getCardData().substring(12, 60));
        // The two stored halves of tag 55 are joined in order, head first.
        req.setTag55(AppState.getTag55Head() + AppState.getTag55Tail());
        req.setOp(ops+"");
        // The key serial number comes from the current controller's session and is sent as hex
        // text.
        req.setKsn(ByteCodec.toHex(cardReader.getSession().getKsn()));

        // Post request parameters to server

        ApiClient.getInstance().sendRequest(req, new ResponseListener()
                        {
                            // The dialog passed to sendRequest is handed back to both callbacks,
                            // and every branch cancels it before showing the result.
                            @Override
                            public void onResponseSuccess(Response<ApiResponse> response, LoadingDialog progressDialog) {



                                TransactionReceiptFragment2 newFragment;
                                if(response.body() != null){

                                    Log.d("Status Msg",response.body().getMsg()+"");
                                    Logger.log(getActivity(),"REVERSAL_STATUS:"+response.body().getStatus());
                                    // A true status means the server accepted the reversal; the
                                    // receipt then shows a fail flag with the message "Reversal
                                    // Sent".
                                    if (response.body().getStatus()){
                                        progressDialog.cancel();
                                        newFragment = new TransactionReceiptFragment2();
                                        Bundle args = new Bundle();
                                        args.putString("flag", "fail");
                                        // The op defaults to doCardPayment and is replaced by
                                        // fromType for bill and recharge types below.
                                        args.putString("op", "doCardPayment");
                                        args.putString("from", fromType+"");
                                        args.putString("amt", amount+"");
                                        args.putString("reader", transaction.getReaderType()+"");
                                        args.putString("type", "CARD");
                                        args.putString("rrn", AppState.getRrn());
                                        args.putString("remark", remark);
                                        args.putString("date", AppState.getDate());
                                        args.putString("auth_id", AppState.getAuthId());
                                        args.putString("msg_desr", "Reversal Sent");
                                        args.putString("card_no", AppState.getCardNo());
                                        args.putString("invoice_no", AppState.getInvoiceNo());
                                        args.putString("card_type", AppState.getCardType());
                                        args.putString("batch_no", AppState.getBatchNo());
                                        args.putString("loc_flag", locationFlag);
                                        args.putString("tvr", AppState.getTvr()+"");
                                        args.putString("tsi", AppState.getTsi()+"");
                                        args.putString("aid", AppState.getAid()+"");
                                        if(fromType.equalsIgnoreCase("DTH") || fromType.equalsIgnoreCase("Prepaid") ||
                                                fromType.equalsIgnoreCase("Postpaid") || fromType.equalsIgnoreCase("Gas")
                                                ||fromType.equalsIgnoreCase("Landline") ||fromType.equalsIgnoreCase("Broadband") ||
                                                fromType.equalsIgnoreCase("Datacard") ||fromType.equalsIgnoreCase("Insurance") ||
                                                fromType.equalsIgnoreCase("Electricity")) {

                                            args.putString("op", ""+fromType);
                                            args.putString("modeOfPayment", modeOfPayment);
                                            args.putString("rechargetype", rechargeType);
                                            args.putString("mobileno", mobileNumber);
                                            args.putString("operator_name", operatorName);

                                        }
                                        newFragment.setArguments(args);
                                        AppState.paymentTabFragments.add(newFragment);
                                        getFragmentManager().beginTransaction().add(R.id.fragment_mainLayout,newFragment).commit();
                                    } else {
                                        progressDialog.cancel();
                                        MessageDialog msgDialog;
                                        // Response code "CD01" gets a dialog of its own type with
                                        // the server message; any other refusal uses the general
                                        // payment error type.
                                        if(response.body().getRespCode()!=null &&
                                                response.body().getRespCode().equalsIgnoreCase("CD01")){
                                            msgDialog = new MessageDialog(getActivity(),"Fail...",
                                                    ""+response.body().getMsg(),"CD01");

                                            }else {
                                           msgDialog = new MessageDialog(getActivity(),"Fail",
                                                    response.body().getMsg(),"payment_error");
                                        }
                                        msgDialog.show();
                                    }
                                } else {
                                    // A response without a body is shown as the generic server
                                    // error text.
                                    progressDialog.cancel();
                                    MessageDialog msgDialog = new MessageDialog(getActivity(),"Fail", getActivity().
                                            getResources().getString(R.string.server_error), "payment_error");
                                    msgDialog.show();
                                }
                            }

                            // Transport failures show the same server error text as an empty
                            // response body.
                            @Override
                            public void onResponseFailure(Throwable throwable, LoadingDialog progressDialog) {
                                progressDialog.cancel();
                                MessageDialog failDialog = new MessageDialog(getActivity(),"Fail",
                                        getActivity().getResources().getString(R.string.server_error), "payment_error");
                                        failDialog.show();
                            }
                        },
                        new LoadingDialog(getActivity(), "Reversal",
                                "Loading please Wait...", ""));


    }

    /**
     * Collects the customer signature on a dialog that cannot be cancelled. The only way out is
     * get_sign, which stores the signature, resets AppState and opens TransactionReceiptFragment2.
     */
    public void showSignatureDialog()
    {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.digitalsign);
        // Not cancellable, so back or an outside touch cannot skip the signature.
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // A new pad is built for each dialog and stored in the field that both buttons read.
        signatureView = new SignaturePad(getActivity());

        LinearLayout wrapper = (LinearLayout)dialog.findViewById(R.id.sign_layout);
        wrapper.addView(signatureView, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        Button  clear = (Button)dialog.findViewById(R.id.clear),
                get_sign = (Button)dialog.findViewById(R.id.getsign);

        TextView title = (TextView)dialog.findViewById(R.id.txttitle);

        get_sign.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The signature is stored before the dialog closes, so the receipt can read it
                // from SignatureStore.
                SignatureStore.setCustomerSignature(signatureView.getSignature());

               dialog.dismiss();
                Logger.log(getActivity(), "GET SIGNATURE  Generating RECEIPT");

                AppState.resetCounter((short) 0);
                AppState.responseReady = false;
                AppState.waitingForCard = false;
                AppState.setAttemptCount(0);
                AppState.receiptPending = false;

                TransactionReceiptFragment2 newFragment = new TransactionReceiptFragment2();
                Bundle args = new Bundle();
                // This dialog opens only after a "Y" result, so the flag is "success" unless
                // txStatus changes while it is open.
                args.putString("flag", txStatus.equals("Y")?"success":"fail");
                // The op is always doCardPayment here, and the remark comes from AppState, not
                // from the fragment's remark field.
                args.putString("op", "doCardPayment");
                args.putString("from", fromType+"");
                args.putString("amt", amount+"");
                args.putString("reader", transaction.getReaderType()+"");
                args.putString("type", "CARD");
                args.putString("rrn", AppState.getRrn());
                args.putString("remark", AppState.getRemark());
                args.putString("date", AppState.getDate());
                args.putString("auth_id", AppState.getAuthId());
                args.putString("msg_desr", AppState.getMessage());
                args.putString("card_no", AppState.getCardNo());
                args.putString("invoice_no", AppState.getInvoiceNo());
                args.putString("card_type", AppState.getCardType());
                args.putString("batch_no", AppState.getBatchNo());

                newFragment.setArguments(args);
                AppState.paymentTabFragments.add(newFragment);
                // Added over the layout and recorded in paymentTabFragments, like the other
                // receipt paths.
                getFragmentManager().beginTransaction().add(R.id.fragment_mainLayout,newFragment).commit();
            }
        });


        clear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the pad so the customer can sign again without closing the dialog.
                signatureView.clear();
            }
        });

        dialog.show();
    }

    /**
     * Distance in meters from originLocation to gpsLocation, compared inclusively with
     * demoApp.maxDistanceMetres.
     */
    public boolean isWithinRadius(){
        // Example: if neither geocoding nor GPS produced a value, both points sit at 0,0, the
        // distance is 0 and the check passes.
        float distance = originLocation.distanceTo(gpsLocation); // distance in meters

        if (distance <= demoApp.maxDistanceMetres) {
            return true;
        } else {
            return false;
        }


    }

    // Inflate the layout for this fragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain every view id looked up in initTransactionView.
        View view = inflater.inflate(R.layout.fragment_paired_device, container, false);
        // All fields the buttons and lifecycle methods use are set here, before the view is
        // returned.
        initTransactionView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initTransactionView; context must already be set.
        deviceManager.unregister(context);
    }


    @Override
    public void onPause() {
        // Unregistered on every pause, matching the registration in onResume, so status broadcasts
        // reach the dialog only while the fragment is visible.
        context.unregisterReceiver(deviceStatusReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses the filter built in initTransactionView, so this relies on onCreateView having run
        // before the first resume.
        context.registerReceiver(deviceStatusReceiver, statusFilter);
    }

    /**
     * Registered in initTransactionView but empty, so preference changes have no effect on this
     * fragment.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

    }
}
