/*
 * Builds a payment receipt screen from fragment arguments and saved session values, captures it as
 * a bitmap and then opens a ReceiptFragment with the same details. initViews fills the views and
 * registers a one-shot layout listener that calls generateReceipt, which sets the customer image
 * file path and captures the main layout through captureScreen. In parallel, when the map
 * fragment's view is visible, onMapReady places a marker, onMapLoaded requests a snapshot, and
 * onSnapshotReady shows that image and captures again. receiptOpened keeps that second capture
 * from adding another receipt screen, and AddressHandler adds a marker titled with the looked-up
 * address.
 */
package sil.com.demoyoucloud.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sil.ibizzmpos.R;

import java.io.File;
import java.text.DecimalFormat;

import sil.com.demoyoucloud.utils.state.AppState;
import sil.com.demoyoucloud.App;
import sil.com.demoyoucloud.custom_views.LoadingDialog;
import sil.com.demoyoucloud.custom_views.MessageDialog;
import sil.com.demoyoucloud.services.LocationAddressResolver;
import sil.com.demoyoucloud.services.LocationTracker;
import com.solrinor.utils.SignatureStore;
import sil.com.demoyoucloud.utils.session.SessionPrefs;
import sil.com.demoyoucloud.utils.ui_utils.CommonUtils;

public class TransactionReceiptFragment extends android.support.v4.app.Fragment
		implements OnMapReadyCallback,
		GoogleMap.OnMapLoadedCallback,
		GoogleMap.SnapshotReadyCallback {
	// Views
	TextView merchantNameView, merchantLocationView, dateView, timeView, midView, tidView, batchNoView,
			invoiceNoView, totalAmountView, statusView, messageView,rrnView, custVpaView, versionView;

	View rootView;
	App app;
	String operation="", amount="", date="", msgDescr="", rrn="",
			statusFlag="", invoiceNo="", batchNo="", formattedAmount="", custVpa="",locFlag="",posLocation ="";
	/**
	 * Static, so the last paths set by prepareReceiptFile are shared by every instance and
	 * readable from other classes; prepareReceiptFile only builds the File objects and never
	 * writes the image.
	 */
	public static File customerReceiptFile, retailerReceiptFile,duplicateReceiptFile;
	LoadingDialog loadingDialog;
	private GoogleMap map;
	SupportMapFragment mapFragment;
	LinearLayout mapLayout;
	/**
	 * Start as the tracker's reading in initViews, but a history receipt with a stored position
	 * overrides them before the map uses them.
	 */
	double latitude = 0, longitude = 0;
	String address="";
	ImageView mapImageView;
	ScrollView scrollView;
	LocationTracker locationTracker;
	LocationAddressResolver geocodeService;
	/**
	 * Set by the first captureScreen call so later captures only refresh the stored bitmap.
	 */
	boolean receiptOpened = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.barcode_receipt_image_fragment, container, false);
		locationTracker = new LocationTracker(getActivity());
		initViews(rootView);
		geocodeService = new LocationAddressResolver();
		return rootView;
	}

	/**
	 * Shows the loading dialog first; captureScreen is what dismisses it, after the first capture.
	 */
	private void initViews(View rootView) {
		loadingDialog = new LoadingDialog(getActivity(), "Please wait", "Generating receipt", "");
		loadingDialog.show();
		app = (App) getActivity().getApplicationContext();
		merchantNameView = (TextView) rootView.findViewById(R.id.merchant_name);
		merchantLocationView = (TextView) rootView.findViewById(R.id.merchant_location);
		dateView = (TextView) rootView.findViewById(R.id.date_txt);
		timeView = (TextView) rootView.findViewById(R.id.time_txt);
		midView = (TextView) rootView.findViewById(R.id.txt_mid);
		tidView = (TextView) rootView.findViewById(R.id.txt_tid);
		batchNoView = (TextView) rootView.findViewById(R.id.txt_batch_no);
		invoiceNoView = (TextView) rootView.findViewById(R.id.txt_invoice_no);
		totalAmountView = (TextView) rootView.findViewById(R.id.total_amt_val);
		statusView = (TextView) rootView.findViewById(R.id.status_val);
		messageView = (TextView) rootView.findViewById(R.id.msg_descr_val);
		rrnView = (TextView) rootView.findViewById(R.id.rrn_val);
		custVpaView = (TextView) rootView.findViewById(R.id.cust_vpa_val);
		versionView = (TextView) rootView.findViewById(R.id.version_no);
		mapImageView = (ImageView) rootView.findViewById(R.id.map_image);
		mapLayout = (LinearLayout) rootView.findViewById(R.id.map_layout);
		mapImageView.setVisibility(View.GONE);
		mapLayout.setVisibility(View.GONE);
		scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
		versionView.setText(app.versionName);

		Bundle args = getArguments();
		if (args != null) {
			operation = args.getString("op");
			amount = args.getString("amt");
			date = args.getString("date");
			msgDescr = args.getString("msg_desr");
			rrn = args.getString("rrn");
			statusFlag = args.getString("flag");
			invoiceNo = args.getString("invoice_no");
			batchNo = getArguments().getString("batch_no");
			custVpa = getArguments().getString("cust_vpa");
			locFlag = getArguments().getString("loc_flag");
			posLocation = getArguments().getString("pos_location");
		}

			// The map is requested before the arguments are used, but onMapReady runs later on the
			// main thread, so it sees the latitude and longitude set below, including the history
			// override.
			mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.main_branch_map);
			mapFragment.getMapAsync(this);

			if (locationTracker.canGetLocation()) {
				latitude = locationTracker.getLatitude();
				longitude = locationTracker.getLongitude();
				// The lookup result arrives through AddressHandler; with no network only a dialog
				// is shown and the marker stays untitled.
				if (CommonUtils.isNetworkAvailable(getActivity())) {
					geocodeService = new LocationAddressResolver();
					LocationAddressResolver.getAddressFromLocation(latitude, longitude,
							getActivity(), new AddressHandler());
				} else
					new MessageDialog(getActivity(),
							"Internet Connection",
							"Please connect to internet and try again later",
							"payment_error").show();
			}



		// When a location is available the saved-signature flag is cleared, so the block below can
		// hide the map only when the location is unavailable and the flag was already set.
		if (locationTracker.canGetLocation()){
				SignatureStore.signatureSaved = false;
		}
		if (SignatureStore.signatureSaved) {
			mapLayout.setVisibility(View.GONE);
			mapFragment.getView().setVisibility(View.GONE);
			mapImageView.setVisibility(View.GONE);
		}

		if(operation.equalsIgnoreCase("history")){
			// The literal text "null" is treated like a missing value; otherwise the value must be
			// "latitude|longitude", for example "12.5|77.25" gives 12.5 and 77.25, and a value
			// without a bar or with non-numeric parts throws.
			if (posLocation != null && (!posLocation.equals("null"))){
				String[] parts = posLocation.split("\\|");
				latitude = Double.parseDouble(parts[0]);
				longitude = Double.parseDouble(parts[1]);
			}
		}

		if(invoiceNo != null)
			invoiceNoView.setText("Invoice No:"+invoiceNo);
		if(batchNo != null)
			batchNoView.setText("Batch No:"+batchNo);
		// Live payments expect "date time" (time is the second space-separated token), while
		// history dates are read with the time as the third token; fewer tokens throw
		// ArrayIndexOutOfBoundsException.
		if(!operation.equals("history")){
			if (date != null && !date.equals("")) {
				String dateTime[] = date.split(" ");
				String dateVal = dateTime[0];
				String timeVal = dateTime[1];
				dateView.setText("Date:" + dateVal);
				timeView.setText("Time:" + timeVal);
			}
		}
		else{
			if (date != null && !date.equals("")) {
				Log.d("date and time",date);
				String dateTime[] = date.split(" ");
				String dateVal = dateTime[0].trim();
				dateView.setText("Date:" + dateVal);
				String timeVal = dateTime[2].trim();
				timeView.setText("Time:" + timeVal);
			}
		}
		merchantNameView.setText(SessionPrefs.getString(
				getActivity().getApplicationContext(), "merchantname"));
		midView.setText("MID: "+ SessionPrefs.getString(
				getActivity().getApplicationContext(), "mid"));
		tidView.setText("TID: "+SessionPrefs.getString(
				getActivity().getApplicationContext(), "tid"));
		merchantLocationView.setText(SessionPrefs.getString(
				getActivity().getApplicationContext(), "address1")+"\n"+
				SessionPrefs.getString(
				getActivity().getApplicationContext(), "address2"));

		rrnView.setText(rrn);
		DecimalFormat formatAmount = new DecimalFormat("0.00");
		// Always two decimals, for example "7.5" becomes "7.50"; a null or non-numeric amount
		// throws here and stops the rest of the setup.
		formattedAmount = formatAmount.format(Double.parseDouble(amount));
		totalAmountView.setText("INR "+formattedAmount);
		messageView.setText(msgDescr);
		custVpaView.setText(custVpa);

		// Only "success", "00" or "000", ignoring case, count as approved; any other flag shows
		// DECLINED.
		if(statusFlag.equalsIgnoreCase("success") ||
				statusFlag.equalsIgnoreCase("00") ||
				statusFlag.equalsIgnoreCase("000")){
			statusView.setText("APPROVED");
		}

		else
			statusView.setText("DECLINED");

		messageView.setText(msgDescr);
		// Capturing waits for the first layout pass so the views have a size to draw; removing the
		// listener inside the callback makes this path call generateReceipt only once.
		scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
			scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				generateReceipt();
			}
		});
	}

	/**
	 * copyType 1 is the only value that stores the bitmap in AppState; other values only affect
	 * the return value's use by the caller.
	 */
	public Bitmap captureScreen(int copyType) {
		Log.i("TransResceipt", "In side getScreenBitmap!!");
		LinearLayout content = (LinearLayout) rootView.findViewById(R.id.mainLayout);

		content.setDrawingCacheEnabled(true);
		content.buildDrawingCache(true);
		// The drawing cache is reused by the view, so createBitmap copies it before the cache is
		// disabled and released.
		Bitmap bitmap = content.getDrawingCache();
		Bitmap screenshot = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight());
		content.setDrawingCacheEnabled(false);
		Log.i("TransResceipt", "SCREEN SHOT CAPTURED..!!!");

	if(copyType == 1)
		AppState.setReceiptBitmap(screenshot);
		loadingDialog.dismiss();
		// The receipt screen opens once; the capture after the map snapshot only replaces the stored bitmap.
		if (receiptOpened)
			return screenshot;
		receiptOpened = true;
		ReceiptFragment receiptFragment = new ReceiptFragment();
		Bundle args = new Bundle();
		args.putString("from", "transaction_detail_frag");
		args.putString("op", operation);
		args.putString("flag", ""+statusFlag);
		args.putString("amt", ""+formattedAmount);
		args.putString("rrn", rrn);
		args.putString("date", date);
		args.putString("msg_desr", msgDescr);
		args.putString("invoice_no", invoiceNo);
		args.putString("batch_no", batchNo);
		args.putString("cust_vpa", custVpa);
		receiptFragment.setArguments(args);

		// The new screen is added on top of this one in the history or payment container and
		// recorded in the matching AppState list.
		if(operation.equals("history")){
			AppState.historyTabFragments.add(receiptFragment);
			getFragmentManager().beginTransaction()
					.add(R.id.fragment_history, receiptFragment)
					.commit();
		}
		else {
			AppState.paymentTabFragments.add(receiptFragment);
			getFragmentManager().beginTransaction()
					.add(R.id.fragment_mainLayout, receiptFragment)
					.commit();
		}
		return screenshot;
	}


	/**
	 * Called once after layout and again from onSnapshotReady; each call overwrites the same
	 * customer file path for the current rrn.
	 */
	public void generateReceipt(){
		prepareReceiptFile(1,""+rrn);
		captureReceipt(1);
	}

	/**
	 * For example rrn "123" with copyType 1 gives Pictures/Customer_123.png, while copyType 3
	 * always uses the same Duplicate_Copy.png name; other copyType values set no file but still
	 * ensure the folder exists.
	 */
	public void prepareReceiptFile(int copyType,String rrn){
		// "" + rrn in generateReceipt turns a null rrn into the text "null" in the file name.
		File demoPicDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		if(copyType == 1){
			customerReceiptFile = new File(demoPicDir.toString() + "/Customer_" + rrn + ".png");
		}
		else if(copyType == 2){
			retailerReceiptFile = new File(demoPicDir.toString() + "/Retailer_" + rrn + ".png");
		}
		else if (copyType == 3){
			duplicateReceiptFile = new File(demoPicDir.toString() + "/Duplicate_Copy" + ".png");
		}
		try{
			if(!demoPicDir.exists()){
				demoPicDir.mkdirs();
				Log.i("TransResceipt","Directory Created ");
			}
		}catch(Exception e){
			Log.i("TransResceipt","ERROR in Creating Picture Directory "+e.getMessage());
		}
	}
	public void captureReceipt(int copyType) {
		captureScreen(copyType);
	}
	@Override
	public void onMapLoaded() {
		// map is null when onMapReady found the map view hidden, so no snapshot is taken then.
		if (map != null) {
			Log.d("Asha","Map loaded");

			map.snapshot(TransactionReceiptFragment.this);
		} else {
			Log.d("Asha","Map is null");
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// A hidden map view leaves map null, which disables the loaded, snapshot and
		// address-marker steps.
		if (mapFragment.getView().getVisibility() == View.VISIBLE) {
			map = googleMap;
			map.setOnMapLoadedCallback(TransactionReceiptFragment.this);
			map.getUiSettings().setScrollGesturesEnabled(false);
			LatLng MyLocation = new LatLng(latitude, longitude);
			Marker marker = map.addMarker(new MarkerOptions().position(MyLocation));
			marker.showInfoWindow();
			// Zoom level 17 centred on the receipt position; the snapshot is only requested once
			// the map reports it has loaded.
			map.animateCamera(CameraUpdateFactory.newLatLngZoom(MyLocation, 17));

		} else {
			map = null;
		}
	}


	@Override
	public void onSnapshotReady(Bitmap bitmap) {
		// Replaces the live map with the static snapshot image so the drawing-cache capture
		// includes it.
		if (map != null) {
			mapImageView.setVisibility(View.VISIBLE);
			Log.d("Map bitmap", bitmap.toString());
			mapImageView.setImageBitmap(bitmap);
			mapLayout.setVisibility(View.GONE);
			// The map snapshot is stored as the signature bitmap.
			SignatureStore.setSignature(bitmap);
			Log.d("Map is invisible","Not displaying");
			// This runs the capture again with the map snapshot shown in the image view, without
			// opening a second receipt screen.
			generateReceipt();

		} else {
			Log.d("Asha","Map is null");
		}
	}

	/**
	 * Created in initViews on the main thread, so messages are handled there and may touch views
	 * and the map.
	 */
	private class AddressHandler extends Handler {
		@Override
		public void handleMessage(Message message) {
			// what 1 carries the address in the "address" bundle key; any other value means no
			// address, so the marker gets a null title.
			switch (message.what) {
				case 1:
					Bundle bundle = message.getData();
					address = bundle.getString("address");
					break;

				default:
					address = null;
			}
			// Adds a second marker at the same point with the title; this marker is not in the
			// snapshot if the snapshot was already taken.
			if (map != null){
				Marker marker = map.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude)).title(address));
				marker.showInfoWindow();
			}
			Log.d("Location address", String.valueOf(address));
		}
	}
}
