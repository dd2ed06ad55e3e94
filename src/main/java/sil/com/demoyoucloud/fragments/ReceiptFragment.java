/*
 * Shows the receipt for one UPI payment or history entry and lets the user print it or send it by
 * SMS, e-mail or both. onCreateView inflates the layout and hands it to bindViews, which reads the
 * fragment arguments and session values, fills the views, wires the buttons and builds the print
 * text once. The print buttons send that text to a PrinterManager kept in a field so onPause can
 * disconnect it. The send buttons open a dialog that validates the recipient and then calls
 * sendReceipt, which posts the request through ApiClient and reports the server reply in a dialog.
 */
package sil.com.demoyoucloud.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import sil.com.demoyoucloud.utils.state.AppState;
import com.sil.ibizzmpos.R;

import java.text.DecimalFormat;

import retrofit2.Response;

import sil.com.demoyoucloud.App;
import sil.com.demoyoucloud.custom_views.LoadingDialog;
import sil.com.demoyoucloud.custom_views.MessageDialog;
import sil.com.demoyoucloud.network.ApiClient;
import sil.com.demoyoucloud.network.ApiResponse;
import sil.com.demoyoucloud.network.ResponseListener;
import sil.com.demoyoucloud.network.ServerRequest;
import com.solrinor.utils.AmountTextWatcher;
import com.solrinor.utils.ReceiptBuilder;
import sil.com.demoyoucloud.utils.session.SessionPrefs;
import sil.com.demoyoucloud.utils.printer.PrinterManager;

public class ReceiptFragment extends Fragment {

	View rootView;
	
	TextView merchantNameView, merchantLocationView,dateView, timeView, midView, tidView, batchNoView,invoiceNoView, totalAmountView, statusView, messageView, rrnView, vpaView,versionView;
	Button newPaymentButton, printReceiptButton, sendReceiptButton,printHistoryButton,sendReceiptHistoryButton;
	LinearLayout paymentLayout,historyLayout;
	ImageView mapImage;
	LinearLayout mapLayout;
	PrinterManager printer;
	App app;
	/**
	 * Only the value "history" is tested; it picks the history button row and the three-part date
	 * format, and anything else gets the payment layout.
	 */
	String operation = "";
	/**
	 * amount must hold a number once arguments are read, because bindViews parses it with
	 * Double.parseDouble.
	 */
	String amount = "", date = "", message = "", rrn = "", flag = "", invoiceNo = "", batchNo = "", formattedAmount = "",custVpa = "",
			receiptRecipient = "", receiptMode = "MONO",receiptData="";
	/**
	 * Set false when a receipt is sent or the dialog is cancelled, and true when validation fails;
	 * nothing in this class reads it.
	 */
	boolean receiptPending = true;
	/**
	 * Filled once at the end of bindViews and printed as-is by both print buttons.
	 */
	String printContent = "";

	/**
	 * Does all setup for the screen; it needs the arguments Bundle and an attached activity, so it
	 * runs from onCreateView.
	 */
	private void bindViews(View v) {
		// The App instance supplies the version name here and the e-mail check in the send dialog.
		app = (App) getActivity().getApplicationContext();
		merchantNameView = (TextView) v.findViewById(R.id.merchant_name);
		merchantLocationView = (TextView) v.findViewById(R.id.merchant_location);
		dateView = (TextView) v.findViewById(R.id.date_txt);
		timeView = (TextView) v.findViewById(R.id.time_txt);
		midView = (TextView) v.findViewById(R.id.txt_mid);
		tidView = (TextView) v.findViewById(R.id.txt_tid);
		batchNoView = (TextView) v.findViewById(R.id.txt_batch_no);
		invoiceNoView = (TextView) v.findViewById(R.id.txt_invoice_no);
		totalAmountView = (TextView) v.findViewById(R.id.total_amt_val);
		statusView = (TextView) v.findViewById(R.id.status_val);
		messageView = (TextView) v.findViewById(R.id.msg_descr_val);
		rrnView = (TextView) v.findViewById(R.id.rrn_val);
		vpaView = (TextView) v.findViewById(R.id.cust_vpa_val);
		versionView=(TextView)v.findViewById(R.id.version_no);
		mapImage = (ImageView) v.findViewById(R.id.map_image);
		mapLayout = (LinearLayout) v.findViewById(R.id.map_layout);
		newPaymentButton = (Button) v.findViewById(R.id.btn_new_payment);
		printReceiptButton = (Button) v.findViewById(R.id.print_receipt);
		sendReceiptButton = (Button) v.findViewById(R.id.send_receipt);
		sendReceiptHistoryButton=(Button)v.findViewById(R.id.send_receipt_history);
		printHistoryButton=(Button)v.findViewById(R.id.print_history);
		paymentLayout=(LinearLayout)v.findViewById(R.id.lnrPayment);
		historyLayout=(LinearLayout)v.findViewById(R.id.lnrHistory);



		versionView.setText("Version : "+app.versionName);
		mapLayout.setVisibility(View.GONE);
		mapImage.setVisibility(View.GONE);
		// Without arguments the fields keep their empty defaults, and amount "" would then fail to
		// parse below.
		Bundle bundle = getArguments();
		if(bundle != null){
			operation = bundle.getString("op");
			amount = bundle.getString("amt");
			date = bundle.getString("date");
			message = bundle.getString("msg_desr");
			rrn = bundle.getString("rrn");
			flag = bundle.getString("flag");
			invoiceNo = bundle.getString("invoice_no");
			batchNo = getArguments().getString("batch_no");
			custVpa = getArguments().getString("cust_vpa");
		}

		// Null checks leave the layout's default text when the argument is absent.
		if(invoiceNo != null)invoiceNoView.setText("Invoice No:"+invoiceNo);
		if(batchNo != null)batchNoView.setText("Batch No:"+batchNo);

		// operation is null if the Bundle has no "op" key, and this call would then throw.
		if(!operation.equals("history")) {
			if(date != null && !date.equals("")){
				// A payment date is expected as "date time" split on one space, so "D T" gives
				// date D and time T; a value with no space would throw here.
				String dateTime[] = date.split(" ");
				String date = dateTime[0];
				String time = dateTime[1];

				dateView.setText("Date:" + date);
				timeView.setText("Time:" + time);
			}
			// The payment screen shows only the payment buttons; the history screen shows only the
			// history buttons.
			historyLayout.setVisibility(View.GONE);
			paymentLayout.setVisibility(View.VISIBLE);



		}else{
			paymentLayout.setVisibility(View.GONE);
			historyLayout.setVisibility(View.VISIBLE);


			if(date != null && !date.equals("")){
				Log.d("date and time",date);
				// History dates are expected to have at least three parts after splitting on
				// single spaces, and the time is taken from the third; for "D  T" with two spaces
				// the parts are "D", "" and "T".
				String dateTime[] = date.split(" ");
				String date = dateTime[0];
				String time = dateTime[2];


				// The parts are trimmed because extra spaces can leave padding on them.
				dateView.setText("Date:" + date.trim());
				timeView.setText("Time:" + time.trim());
			}
		}

		// view values

		merchantNameView.setText(SessionPrefs.getString(getActivity().getApplicationContext(), "merchantname"));
		midView.setText("MID: "+SessionPrefs.getString(getActivity().getApplicationContext(), "mid"));
		tidView.setText("TID: "+SessionPrefs.getString(getActivity().getApplicationContext(), "tid"));
		merchantLocationView.setText(SessionPrefs.getString(getActivity().getApplicationContext(), "address1")+ "\n" +SessionPrefs.getString(getActivity().getApplicationContext(), "address2"));
		rrnView.setText(rrn);
		// The amount is shown with exactly two decimals, for example "150.5" becomes "150.50" and
		// is displayed as "INR 150.50".
		formattedAmount = new DecimalFormat("0.00").format(Double.parseDouble(amount));
		totalAmountView.setText("INR "+formattedAmount);
		messageView.setText(message);
		vpaView.setText(custVpa);

		// The print text below reads the date, time and amount back from the views, so it has to
		// be built after they are filled.
		setClickListeners();
		// create print version
		printContent = ReceiptBuilder.buildUpiReceipt(getActivity(), flag, message,  dateView.getText().toString()+" "+timeView.getText().toString(), rrn, custVpa, totalAmountView.getText().toString(),batchNo,invoiceNo);
	}

	private void setClickListeners() {

		newPaymentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Going back comes first, and then the shared transaction state is cleared for the
				// next payment.
				getActivity().onBackPressed();
				resetStaticState();
			}
		});

		sendReceiptButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSendReceiptDialog();
			}
		});

		sendReceiptHistoryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSendReceiptDialog();
			}
		});



		printReceiptButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each print creates a new PrinterManager and stores it in the field, so onPause
				// disconnects the one used last.
				printer = new PrinterManager(getActivity()).getSelf();
				printer.print(printContent);
			}
		});

		printHistoryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				printer = new PrinterManager(getActivity()).getSelf();
				printer.print(printContent);
			}
		});
	}

	// Clears the shared transaction state before a new payment.
	private void resetStaticState() {
		AppState.setTransactionState(0);
		AppState.setCardNo("");
		AppState.setCardHolderName("");
		AppState.setExpiryDate("");
		AppState.setCardData("");
		AppState.setPinBlock("");
		AppState.setServiceCode("");
		AppState.setTagData("");
		AppState.setCardType("");
		AppState.setSignature(null);
		AppState.setEmvTags(null);
		AppState.message = "";
		AppState.setAmount("");
		AppState.setInvoiceNo("");
		AppState.setBatchNo("");
		AppState.setRrn("");
		AppState.setAuthId("");
		AppState.setDate("");
		AppState.setTransactionType("");
		AppState.setReceiptText("");
		AppState.setQrMode(0);
		AppState.setCustomerVpa("");
		AppState.setQrData("");
		AppState.setQrBitmap(null);
		AppState.setMerchantLogo(null);
		AppState.setBankLogo(null);
		AppState.setUpiTransactionId("");
		AppState.setUpiReference("");
		AppState.setRetryCount((short)0);
		AppState.status = "";
		//flags
		AppState.cardPresent = false;
		AppState.pinVerified = false;
		AppState.onlineMode = false;
		AppState.upiPending = false;

	}

	/**
	 * Both send buttons open this dialog; a valid submit closes it and calls sendReceipt, while a
	 * failed check leaves it open with an error on the field.
	 */
	public void showSendReceiptDialog(){
		Log.d("Button","Send Click");
		final Dialog dialog = new Dialog(getActivity());
		// Android requires window features to be requested before setContentView, so these two
		// calls stay in this order.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.sendreceipt);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// The dialog closes only through its buttons or the back key, so a stray tap cannot drop
		// what the user typed.
		dialog.setCanceledOnTouchOutside(false);
		final EditText monoInput= (EditText)dialog.findViewById(R.id.txtMono);
		final EditText mailInput= (EditText)dialog.findViewById(R.id.txtMail);
		TextInputLayout monoLayout= (TextInputLayout)dialog.findViewById(R.id.lay_mono);
		TextInputLayout mailLayout= (TextInputLayout)dialog.findViewById(R.id.lay_mail);
		Button submit= (Button)dialog.findViewById(R.id.btn_submit);
		Button cancel= (Button)dialog.findViewById(R.id.btn_cancel);


		monoInput.addTextChangedListener(new AmountTextWatcher(monoInput, "flag"));
		mailInput.addTextChangedListener(new AmountTextWatcher(mailInput, "flag"));

		// The receipt goes to the mobile number, the e-mail address or both, depending on which fields are filled.
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Both fields are blank after trimming; if both are also completely empty, the
				// user is asked to fill at least one.
				if(monoInput.getText().toString().trim().equals("") && mailInput.getText().toString().trim().equals("")){
					if(monoInput.getText().toString().equals("")){
						if(mailInput.getText().toString().equals("")){
							new MessageDialog(getActivity(), "Fail","Please enter atleast 1 field to send receipt.","").show();
						}else {
							receiptMode = "MAIL";
							if (!app.isValidEmail(mailInput.getText().toString())) {
								receiptPending = true;
								mailInput.setError("Please enter valid Email id");
								mailInput.requestFocus();

							} else {
								dialog.cancel();
								receiptPending = false;
								receiptRecipient = mailInput.getText().toString().trim();
								receiptData = "";
								receiptData += "##" + AppState.getReceiptText();
								sendReceipt();
							}
						}
					}else{
						receiptMode = "MONO";
						// A mobile number needs at least 10 characters after trimming and must not
						// start with "00", so "0012345678" is rejected.
						if (monoInput.getText().toString().trim().length() < 10 || monoInput.getText().toString().startsWith("00")) {
							receiptPending = true;
							monoInput.setError("Please enter valid Mobile no");
							monoInput.requestFocus();

						} else {
							dialog.cancel();
							receiptPending = false;
							receiptRecipient = monoInput.getText().toString().trim();
							receiptData = "";
							receiptData += "##" + AppState.getReceiptText();
							sendReceipt();
						}
					}
				}else if(!monoInput.getText().toString().trim().equals("") && !mailInput.getText().toString().trim().equals("")){
					receiptMode = "ALL";
					// When both fields are filled, the mobile number is checked first and the
					// e-mail is checked only after the number passes.
					if (monoInput.getText().toString().trim().length() < 10) {
						monoInput.setError("Please enter valid mobile no");
						monoInput.requestFocus();

					}else if (!app.isValidEmail(mailInput.getText().toString())) {
						mailInput.setError("Please enter valid Email id");
						mailInput.requestFocus();

					} else {
						dialog.cancel();
						receiptPending = false;
						// Both recipients travel in one string joined by "##", for example
						// "mobile##mail", with receiptMode "ALL".
						receiptRecipient = monoInput.getText().toString().trim() + "##" + mailInput.getText().toString().trim();
						receiptData = "";
						receiptData += "##" + AppState.getReceiptText();
						sendReceipt();
					}
				}else if(!monoInput.getText().toString().equals("")){
					receiptMode = "MONO";
					if (monoInput.getText().toString().trim().length() < 10 || monoInput.getText().toString().startsWith("00")) {
						receiptPending = true;
						monoInput.setError("Please enter valid Mobile no");
						monoInput.requestFocus();

					} else {
						dialog.cancel();
						receiptPending = false;
						receiptRecipient = monoInput.getText().toString().trim();
						receiptData = "";
						receiptData += "##" + AppState.getReceiptText();
						sendReceipt();
					}
				}else if(!mailInput.getText().toString().trim().equals("")){
					receiptMode = "MAIL";
					if (!app.isValidEmail(mailInput.getText().toString())) {
						receiptPending = true;
						mailInput.setError("Please enter valid Email id");
						mailInput.requestFocus();

					} else {
						dialog.cancel();
						receiptPending = false;
						receiptRecipient = mailInput.getText().toString().trim();
						receiptData = "";
						receiptData += "##" + AppState.getReceiptText();
						sendReceipt();
					}
				}
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling closes the dialog without sending and marks the receipt as no longer
				// pending.
				receiptPending = false;
				dialog.dismiss();
			}
		});

		dialog.show();
	}
	
	/**
	 * Sends the receipt request for the current rrn and amount, using receiptRecipient and
	 * receiptMode as set by the dialog.
	 */
	public void sendReceipt(){
		// This assignment replaces whatever the dialog put in receiptData, so the request carries
		// "M01" followed by the session tid and the rrn.
		receiptData = "M01" + SessionPrefs.getString(getActivity().getApplicationContext(), "tid") + rrn;
		ServerRequest request = new ServerRequest();
		request.setRequestcode("sendReceipt");
		request.setMerchantId(SessionPrefs.getString(getActivity().getApplicationContext(), "merchantname"));
		request.setImei(SessionPrefs.getString(getActivity(), "imei"));
		request.setImsi(SessionPrefs.getString(getActivity(), "imsi"));
		request.setAmt(amount);
		// The server is sent the RRN with a "UPI_" prefix, for example "UPI_123".
		request.setRrn("UPI_" + rrn);
		request.setUsername(""+SessionPrefs.getString(getActivity().getApplicationContext(), "username"));
		request.setReceiptTo("" + receiptRecipient);
		request.setReceipt("" + receiptData);
		request.setOp("" + receiptMode);
		// The LoadingDialog passed last is given back to both callbacks, and each path cancels it
		// before showing its own dialog.
		ApiClient.getInstance().sendRequest(request, new ResponseListener() {
			@Override
			public void onResponseFailure(Throwable t, LoadingDialog loadingDialog) {
				loadingDialog.cancel();
				new MessageDialog(getActivity(),"Fail", getActivity().getResources().getString(R.string.server_error),"").show();
			}

			@Override
			public void onResponseSuccess(Response<ApiResponse> response, LoadingDialog loadingDialog) {
				if (response != null) {
					Log.d("Status Msg",""+response.body().getMsg());
					if(response.body().getStatus()){
						loadingDialog.cancel();
						new LoadingDialog(getActivity(), "Send Receipt", "", response.body().getMsg()).show();
					}else{
						loadingDialog.cancel();
						// Response code "CD01" is shown with the code as the dialog's fourth
						// argument; other failures pass an empty string there.
						if(response.body().getRespCode() != null && response.body().getRespCode().equalsIgnoreCase("CD01")) {
							new MessageDialog(getActivity(),"Fail...", "" + response.body().getMsg(),"" + response.body().getRespCode()).show();
						}
						else
							new MessageDialog(getActivity(),"Fail", response.body().getMsg(),"").show();

					}
				}else {
					loadingDialog.cancel();
					new MessageDialog(getActivity(),"Fail", getActivity().getResources().getString(R.string.server_error),"").show();					}
			}
		}, new LoadingDialog(getActivity(), "Sending Receipt", "Loading please Wait...", ""));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is bound right after inflation, so the whole screen is ready when the view is
		// returned.
		rootView = inflater.inflate(R.layout.barcode_receipt_image_fragment, container, false);
		bindViews(rootView);
		return rootView;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Only a printer created by a print button is disconnected; any exception is logged so the
		// pause can finish.
		try{
			if (printer != null){
				printer.disconnect();
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}
}
