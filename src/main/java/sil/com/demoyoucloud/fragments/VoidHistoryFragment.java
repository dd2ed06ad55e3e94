/*
 * Fetches the void-eligible transactions that match an amount and invoice number and lists them in
 * a RecyclerView. onCreateView reads both values from the arguments and starts loadVoidHistory,
 * which posts a "getVoidRec" request through ApiClient. On success the reply's history list, plus
 * an optional single record parsed as JSON, becomes TransactionRecord items that a
 * VoidHistoryAdapter displays. Failures and rejected replies are shown in a MessageDialog.
 */
package sil.com.demoyoucloud.fragments;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.sil.ibizzmpos.R;

import java.util.ArrayList;

import org.json.JSONObject;

import retrofit2.Response;

import sil.com.demoyoucloud.adapters.VoidHistoryAdapter;
import sil.com.demoyoucloud.custom_views.LoadingDialog;
import sil.com.demoyoucloud.custom_views.MessageDialog;
import sil.com.demoyoucloud.model.TransactionRecord;
import sil.com.demoyoucloud.network.ApiClient;
import sil.com.demoyoucloud.network.ApiResponse;
import sil.com.demoyoucloud.network.ResponseListener;
import sil.com.demoyoucloud.network.ServerRequest;
import sil.com.demoyoucloud.utils.session.SessionPrefs;

public class VoidHistoryFragment extends Fragment {

	View rootView;
	RecyclerView recyclerView;
	VoidHistoryAdapter adapter;
	/**
	 * Filled from each successful reply and handed to the adapter, which gets this list object.
	 */
	ArrayList<TransactionRecord> records = new ArrayList<>();
	/**
	 * Filled from the "amount" and "invoice_no" arguments; they are the search keys in the
	 * request.
	 */
	String amount = "",invoiceNo="";
	
	/**
	 * Leaves a gap of the given number of pixels below each list item.
	 */
	public class SpacingDecoration extends RecyclerView.ItemDecoration {
		private int spacing;
		public SpacingDecoration(int spacing){ this.spacing = spacing; }
		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			outRect.bottom = spacing;
		}
	}

	/**
	 * Builds the request from the search keys and session values, then fills and attaches the list
	 * when the reply arrives.
	 */
	private void loadVoidHistory(){
		ServerRequest request = new ServerRequest();
		request.setAmt(amount);
		request.setInvoiceNo(invoiceNo);
		request.setRequestcode("getVoidRec");
		request.setImei("" + SessionPrefs.getString(getActivity(), "imei"));
		request.setImsi("" + SessionPrefs.getString(getActivity(), "imsi"));
		request.setUsername("" + SessionPrefs.getString(getActivity(), "username"));

		Log.d("request to server", new Gson().toJson(request));
		ApiClient.getInstance().sendRequest(request, new ResponseListener() {
			@Override
			public void onResponseFailure(Throwable t, LoadingDialog loadingDialog) {
				loadingDialog.dismiss();

				// A screen left before the reply came has no activity to show it on.
				if(getActivity()!=null)
					new MessageDialog(getActivity(),"Fail","Check Internet Connection","").show();
			}

			@Override
			public void onResponseSuccess(Response<ApiResponse> response, LoadingDialog loadingDialog) {

				// The reply can come after the user has left the screen, so it is dropped and only
				// the loading dialog is closed.
				if(getActivity()==null) {
					loadingDialog.dismiss();
					return;
				}

				if(response.body()!=null) {
					Log.d("Status","" + response.body().getStatus());
					// The list is emptied before it is filled, so a second reply does not repeat
					// items.
					records.clear();

					if(response.body().getStatus()){
						ArrayList<ApiResponse> transhistory=response.body().getTranshistory();
						for(int i=0;i<transhistory.size();i++) {

							// Records with RRN "000" are skipped
							if(!transhistory.get(i).getRrn().equals("000")) {

								TransactionRecord recordItem = new TransactionRecord("" + transhistory.get(i).getMid(), transhistory.get(i).getTransdate(), "" + transhistory.get(i).getTranstype(),
										"Agent Loc", ""
										+ transhistory.get(i).getRrn(), "ItemName",
										"Subtotal", "Gov tax", "Service charge", ""
										+ transhistory.get(i).getAmt(), "MercName", ""
												+ transhistory.get(i).getRespCode(),
										""+ transhistory.get(i).getReason(),
										 transhistory.get(i).getCardno(),
										transhistory.get(i).getPosId(),
										transhistory.get(i).getPrintmsg(),
										transhistory.get(i).getAuthid(),
										transhistory.get(i).getInvoiceNumber(),
										transhistory.get(i).getAid(),
										transhistory.get(i).getApplName(),
										transhistory.get(i).getTvr(),
										transhistory.get(i).getTsi(),
										transhistory.get(i).getCardType(),
										transhistory.get(i).getBatchNo(),
										transhistory.get(i).getMsg()
								);

								records.add(recordItem);
							}
						}
						// Single Record
						Log.d("OBJ:::::",""+transhistory.toString());

						if(response.body().getSingle()!=null) {
							Log.d("Jordan>>", "Single Record");
								// Each field is read with getString, which throws if a key is
								// missing; the single record is then skipped while the list from
								// the history array is still shown.
								try {


									JSONObject obj = new JSONObject(""+response.body().getSingle().toString());

									TransactionRecord recordItem = new TransactionRecord("" + obj.getString("mid"), "" + obj.getString("transdate"), "" + obj.getString("transtype"),
											"Agent Loc",
											""	+ obj.getString("rrn"), "ItemName",
											"Subtotal", "Gov tax", "Service charge",
											""+ obj.getString("amt"), "MercName",
											"" + obj.getString("respCode"),
											""+ obj.getString("reason"),
											""+ obj.getString("cardno"),
											"" + obj.getString("posId"),
											""+ obj.getString("printmsg"),
											""	+ obj.getString("authid"),
											""	+ obj.getString("invoiceNumber"),
											""+ obj.getString("aid"),
											""	+ obj.getString("applName"),
											""	+ obj.getString("tvr"),
											""+ obj.getString("tsi"),
											""	+ obj.getString("cardType"),
											""		+ obj.getString("batchNo"),
											""	+ obj.getString("msg")
									);

									records.add(recordItem);
								}
								catch (Exception ex) {
									ex.printStackTrace();
								}
						}
						loadingDialog.dismiss();

						// The layout manager, spacing and adapter are set only after a successful
						// reply, so the list stays empty on failure.
						recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
						recyclerView.addItemDecoration(new SpacingDecoration(5));
						adapter = new VoidHistoryAdapter(getActivity(), getFragmentManager(), records);
						recyclerView.setAdapter(adapter);

					}else{
						loadingDialog.dismiss();
						// Code "CD01" passes the code to the dialog, while other rejections pass
						// "back" as the fourth argument.
						if(response.body().getRespCode() != null && response.body().getRespCode().equalsIgnoreCase("CD01")) {
							new MessageDialog(getActivity(),"Fail...", response.body().getMsg() + "",""+ response.body().getRespCode()).show();
						}
						else
							new MessageDialog(getActivity(),"Fail", response.body().getMsg()+"","back").show();

					}
				}else{
					// A reply with no body is treated as a failure and the user is asked to try
					// later.
					loadingDialog.dismiss();
					new MessageDialog(getActivity(),"Fail","Please try again later","").show();
				}
			}
		}, new LoadingDialog(getContext(), "Please wait", "Gathering history items", ""));


	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_payment_base, container, false);
		recyclerView = (RecyclerView) rootView.findViewById(R.id.recBase);
		Bundle bundle = getArguments();
		if(bundle != null){
			amount = bundle.getString("amount");
			invoiceNo= bundle.getString("invoice_no");
		}
		// The RecyclerView is looked up before the request starts, so the reply handler always has
		// the list to fill.
		loadVoidHistory();
		return rootView;
	}
}
