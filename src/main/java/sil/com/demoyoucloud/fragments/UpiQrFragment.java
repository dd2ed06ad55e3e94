/*
 * Shows a UPI payment QR code for the amount passed in the arguments and waits for the payment
 * result. setupViews reads the arguments and the device location and asks for the merchant
 * location by geocoding the stored address. It then builds the QR bitmap on a worker thread, shows
 * it, and five seconds later starts CheckStatusService with the terminal id plus a random
 * reference suffix. Results come back either as a broadcast, handled by a receiver registered in
 * onResume and unregistered in onPause, or from the manual check-status button, which sends an
 * UPICheckStatus request. On success, either path adds a TransactionReceiptFragment over the main
 * layout and records it in AppState.paymentTabFragments.
 */
package sil.com.demoyoucloud.fragments;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import sil.com.demoyoucloud.utils.state.AppState;
import com.sil.ibizzmpos.R;

import retrofit2.Response;

import sil.com.demoyoucloud.App;
import sil.com.demoyoucloud.custom_views.LoadingDialog;
import sil.com.demoyoucloud.custom_views.MessageDialog;
import sil.com.demoyoucloud.network.ApiClient;
import sil.com.demoyoucloud.network.ApiResponse;
import sil.com.demoyoucloud.network.ResponseListener;
import sil.com.demoyoucloud.network.ServerRequest;
import sil.com.demoyoucloud.services.AddressGeocoder;
import sil.com.demoyoucloud.services.CheckStatusService;
import sil.com.demoyoucloud.services.LocationTracker;
import sil.com.demoyoucloud.utils.session.SessionPrefs;
import sil.com.demoyoucloud.utils.ui_utils.CommonUtils;

public class UpiQrFragment extends Fragment {

    ImageView qrImageView;
    ProgressBar progressBar;
    Button checkStatusButton;
    /**
     * The terminal id from SessionPrefs plus this suffix forms the transaction reference used in
     * the QR link, in the status service extra and in the manual status request, so all three must
     * see the same value.
     */
    String rrnSuffix;
    LocationTracker locationTracker;
    App appContext;
    private IntentFilter statusFilter;
    String amount = "", from = "", remark = "";
    /**
     * Filled from the tracker and from the geocoded address; when no location is available, the
     * latitude and longitude stay 0.
     */
    Location merchantLocation = new Location(""), deviceLocation = new Location("");

    String address = "";
    double latitude = 0, longitude = 0, merchantLatitude = 0, merchantLongitude = 0;
    Bitmap qrBitmap = null;

    public UpiQrFragment() {
        // Required empty public constructor
    }

    private void setupViews(View rootView) {
        appContext = (App) getActivity().getApplicationContext();
        progressBar = (ProgressBar) rootView.findViewById(R.id.prgrsbar);
        qrImageView = (ImageView) rootView.findViewById(R.id.imgQrCode);
        checkStatusButton = (Button) rootView.findViewById(R.id.btn_check_status);
        // Six random digits go into generateRrn. A new suffix is made each time the view is
        // created, so a recreated view shows a different transaction reference.
        rrnSuffix = CommonUtils.generateRrn(CommonUtils.generateRandomDigits(6));
        statusFilter = new IntentFilter();
        // Same action that the receiver checks, so only broadcasts with this action reach
        // showReceipt.
        statusFilter.addAction("com.ucloud.upi.string");

        App.screenDensity = 0;

        // amount and remark feed both the QR link and the receipt arguments, so they must be read
        // before the QR thread starts below.
        Bundle bundle = getArguments();
        if (bundle != null) {
            from = bundle.getString("from");
            amount = bundle.getString("amount");
            remark = bundle.getString("remark");


        }
        locationTracker = new LocationTracker(getActivity());
        // Coordinates stay 0 when the tracker cannot give a location; checkStatus repeats this
        // check before it sends a POS location.
        if (locationTracker.canGetLocation()) {
            latitude = locationTracker.getLatitude();
            longitude = locationTracker.getLongitude();
        }
        deviceLocation.setLatitude(latitude);
        deviceLocation.setLongitude(longitude);

        // The merchant address is three stored parts joined by spaces, and it is the input to the
        // geocoder.
        address = SessionPrefs.getString(getActivity(), "address1") + " " +
                SessionPrefs.getString(getActivity(), "merchantlocation") + " " +
                SessionPrefs.getString(getActivity(), "address2");
        // Without fine-location permission the geocode is skipped and the permission is requested
        // instead. onRequestPermissionsResult only shows a toast, so the geocode does not start
        // after a grant.
        if (hasLocationPermission()) {
            // A stored check_location of N, in any case, skips merchant geocoding; LocationHandler
            // checks the same flag before it uses the result.
            if(!SessionPrefs.getString(getActivity().getApplicationContext(), "check_location").equalsIgnoreCase("N")){
            if (CommonUtils.isNetworkAvailable(getActivity())) {
                AddressGeocoder addressGeocoder = new AddressGeocoder();
                // The result arrives asynchronously through LocationHandler, which stores the
                // merchant coordinates.
                addressGeocoder.getLatLngFromAddress(address, getActivity(), new LocationHandler());
            } else
                new MessageDialog(getActivity(), "Internet Connection", "Please connect to internet and try again later", "payment_error").show();}
        } else {
            requestLocationPermission();
        }

        try {
            // QR encoding runs off the main thread, and the view updates are posted back with
            // runOnUiThread.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        // qrBitmap ends up null both when encoding throws and when generateQrCode
                        // returns null; the UI step then shows an empty image.
                        qrBitmap = generateQrCode();
                    } catch (Exception e) {
                        e.printStackTrace();
                        qrBitmap = null;
                    }
                    try {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                qrImageView.setImageBitmap(qrBitmap);
                                qrImageView.setVisibility(View.VISIBLE);
                                // The spinner is hidden and the button shown even when no bitmap
                                // was produced, so the user can still check the status by hand.
                                progressBar.setVisibility(View.GONE);
                                checkStatusButton.setVisibility(View.VISIBLE);
                            }
                        });
                        // Start polling the payment status shortly after the QR code is shown
                        if (qrBitmap != null) {
                            // This wait runs on the worker thread, so the UI stays responsive
                            // while the service start is delayed.
                            try {
                                Thread.sleep(5000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            try {
                                // CheckStatusService receives the activity through its static
                                // context field before the intent starts it; the rrn extra matches
                                // the tr value in the QR link.
                                CheckStatusService.context = getActivity();
                                Intent intent = new Intent(getActivity(), CheckStatusService.class);
                                intent.putExtra("rrn", SessionPrefs.getString(getActivity().getApplicationContext(), "tid") + rrnSuffix);
                                getActivity().startService(intent);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        checkStatusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkStatus();
            }
        });
    }

    private void requestLocationPermission() {
        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 99);
    }

    /**
     * Builds a UPI pay link and renders it as a 500 by 500 QR bitmap. The link holds the merchant
     * name and remark URL-encoded, the amount as given, INR as currency, and the terminal id plus
     * rrnSuffix as transaction reference. Returns null if the writer rejects the input with
     * IllegalArgumentException; a WriterException propagates to the caller.
     */
    Bitmap generateQrCode() throws WriterException {
        String text = "upi://pay?pa=merchant@examplebank&pn=" + Uri.encode(SessionPrefs.getString(getActivity().getApplicationContext(), "merchantname")) + "&mc=7299&am=" + amount +
                "&cu=INR&tn=" + Uri.encode(remark) + "&tr=" + SessionPrefs.getString(getActivity().getApplicationContext(),"tid") + rrnSuffix;
        Log.d("Barcode URL:",text);
        BitMatrix result;
        try {
            result = new MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, 500, 500, null);
        } catch (IllegalArgumentException iae) {
            return null;
        }
        int w = result.getWidth();
        int h = result.getHeight();
        // One int per matrix pixel in row-major order: pixel (x, y) sits at y * w + x, so (3, 2)
        // in a 500-wide matrix is index 1003.
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                // Set modules become black and clear modules white; both colours are looked up
                // from resources for each pixel.
                pixels[offset + x] = result.get(x, y) ? getResources().getColor(android.R.color.black) : getResources().getColor(android.R.color.white);
            }
        }
        // ARGB_4444 stores each pixel in 16 bits; pure black and pure white keep their exact
        // values at that precision.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
        // The stride is fixed at 500, which equals w for the 500 by 500 size requested above, so
        // both values must change together.
        bitmap.setPixels(pixels, 0, 500, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Registered in onResume and unregistered in onPause, so status broadcasts are handled only
     * while the fragment is resumed.
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("UPI check status:","response");
            if (intent.getAction().equals("com.ucloud.upi.string")) {
                String broadcastStr = intent.getStringExtra("msg");
                // A broadcast without a msg extra is ignored. The message text is only logged, and
                // showReceipt reads the outcome from AppState.
                if (broadcastStr != null) {
                      showReceipt(broadcastStr);
                    Log.d("Broadcast From Service:", broadcastStr);
                }
            }

        }
    };

    /**
     * Opens a receipt only when AppState.getStatus() is the text true. Every receipt field except
     * the amount comes from AppState, not from the string s.
     */
    void showReceipt(String s) {
        if (AppState.getStatus().equals("true")) {
            Fragment newfragment = new TransactionReceiptFragment();
            Bundle args = new Bundle();
            args.putString("op", "upi");
            args.putString("amt", amount);
            args.putString("rrn", AppState.getRrn());
            args.putString("remark", AppState.getRemark());
            args.putString("date", AppState.getDate());
            args.putString("flag", "success");
            args.putString("invoice_no", AppState.getInvoiceNo());
            args.putString("batch_no", AppState.getBatchNo());
            args.putString("cust_vpa", AppState.getCustomerVpa());
            args.putString("msg_desr", AppState.getMessage());
            args.putString("loc_flag", "no");
            newfragment.setArguments(args);
            // Kept in AppState.paymentTabFragments and also added over fragment_mainLayout; add,
            // unlike replace, leaves this QR fragment underneath.
            AppState.paymentTabFragments.add(newfragment);
            getFragmentManager().beginTransaction().add(R.id.fragment_mainLayout, newfragment)
                    .commit();
        }
    }

    /**
     * Sends an UPICheckStatus request with the live UPI merchant and channel ids from resources,
     * the same reference as the QR link, and the device identifiers and username from
     * SessionPrefs. The LoadingDialog is handed to ApiClient with the request and comes back to
     * the listener, which dismisses it on every path.
     */
    void checkStatus() {
        ServerRequest serverRequest = new ServerRequest();
        serverRequest.setRequestcode("UPICheckStatus");
        serverRequest.setMid(getString(R.string.upi_merc_id_live));
        serverRequest.setChannelID(getString(R.string.upi_channel_id_live));
        serverRequest.setRrn(SessionPrefs.getString(getActivity().getApplicationContext(), "tid") + rrnSuffix);
        serverRequest.setImei(SessionPrefs.getString(getActivity(), "imei"));
        serverRequest.setImsi(SessionPrefs.getString(getActivity(), "imsi"));
        serverRequest.setUsername(SessionPrefs.getString(getActivity(), "username"));
        if (locationTracker.canGetLocation())
            serverRequest.setPosLocation(String.valueOf(latitude) + "|" + String.valueOf(longitude));

        ResponseListener responseListener = new ResponseListener() {
            @Override
            public void onResponseFailure(Throwable throwable, LoadingDialog progressDialog) {
                progressDialog.dismiss();
                new MessageDialog(getActivity(), "Fail", "Ooops! Something went wrong, please try again later", "").show();
            }

            @Override
            public void onResponseSuccess(Response<ApiResponse> response, LoadingDialog progressDialog) {
                // Three outcomes: a body with status true opens the receipt from the response
                // fields, a body with status false shows the server message, and no body shows a
                // generic failure.
                if (response.body() != null) {
                    if (response.body().getStatus()) {
                        progressDialog.dismiss();

                        Fragment newfragment = new TransactionReceiptFragment();
                        Bundle args = new Bundle();
                        args.putString("op", "upi");
                        args.putString("amt", amount);
                        // Appending an empty string turns a null field into the text null, so the
                        // receipt never gets a null extra here.
                        args.putString("rrn", response.body().getRrn() + "");
                        args.putString("remark", response.body().getRemark() + "");
                        args.putString("date", response.body().getDate() + "");
                        args.putString("flag", "success");
                        args.putString("invoice_no", response.body().getInvoiceNo() + "");
                        args.putString("batch_no", response.body().getBatchNo() + "");
                        args.putString("cust_vpa", response.body().getAddr1() + "");
                        args.putString("msg_desr", response.body().getMsg() + "");
                        args.putString("loc_flag", "no");
                        newfragment.setArguments(args);
                        AppState.paymentTabFragments.add(newfragment);
                        getFragmentManager().beginTransaction().add(R.id.fragment_mainLayout, newfragment)
                                .commit();
                    } else {
                        progressDialog.dismiss();
                        // Response code CD01, compared ignoring case, gets a Fail... title and
                        // passes the code as the dialog's fourth argument; any other code passes
                        // an empty one.
                        if (response.body().getRespCode()!= null && response.body().getRespCode().equalsIgnoreCase("CD01"))
                            new MessageDialog(getActivity(), "Fail...", response.body().getMsg() + "", response.body().getRespCode() + "").show();
                        else
                            new MessageDialog(getActivity(), "Fail", response.body().getMsg(), "").show();
                    }

                } else {
                    progressDialog.dismiss();
                    new MessageDialog(getActivity(), "Fail", "Ooops! Something went wrong, please try again later", "payment_error").show();
                }
            }
        };
        ApiClient.getInstance().sendRequest(serverRequest, responseListener, new LoadingDialog(getActivity(), "Please wait", "Checking status...", ""));
    }

    public boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // 99 is the request code that requestLocationPermission uses.
            case 99: {
                // An empty result array, as when the request is interrupted, produces no toast.
                if (grantResults.length > 0) {
                    boolean gpsPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;

                    if (gpsPermission) {
                        Toast.makeText(getActivity(), "Permission Granted", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), "Permission Denied", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        getActivity().registerReceiver(statusReceiver, statusFilter);
    }

    public class LocationHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            // Only what 1 carries an address string; for any other value of what, locationAddress
            // stays null.
            String locationAddress = null;
            switch (message.what) {
                case 1:
                    Bundle bundle = message.getData();
                    locationAddress = bundle.getString("address");
                    break;
            }
            Log.d("Latlong for address", locationAddress);
            // With check_location set to N, the geocoder reply is ignored.
            if (!SessionPrefs.getString(getActivity(), "check_location").equalsIgnoreCase("N")) {
                // A reply that contains Unable counts as a failed lookup, and the dialog is posted
                // with runOnUiThread.
                if (locationAddress.contains("Unable")) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new MessageDialog(getActivity(), "Location", "Merchant Location not found, Please try again later", "payment_error").show();

                        }
                    });

                } else {
                    // Any other reply is read as latitude~longitude; for example, 12.97~77.59
                    // gives merchant latitude 12.97 and longitude 77.59.
                    String arr[] = locationAddress.split("~");
                    merchantLatitude = Double.parseDouble(arr[0]);
                    merchantLongitude = Double.parseDouble(arr[1]);


                    merchantLocation.setLatitude(merchantLatitude);
                    merchantLocation.setLongitude(merchantLongitude);
                }
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_barcode_genarator, container, false);
        setupViews(rootView);
        return rootView;
    }

    @Override
    public void onPause() {
        // Pairs with the registration in onResume, so the receiver is registered only between
        // resume and pause.
        getActivity().unregisterReceiver(statusReceiver);
        super.onPause();
    }
}
