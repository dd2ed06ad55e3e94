/*
 * Shows payment categories as a two-column grid of tiles, each an AppItem name and icon, and turns
 * a tap into navigation. A tap on a bill category sends a fetchBiller request through ApiClient.
 * On success the parsed billers, led by a placeholder, are stored in the static
 * RechargeFragment.operators and a RechargeFragment is added over the grid. A tap on Recharge
 * History opens RechargeReportFragment without any request. Both paths hide and disable the grid,
 * record the new fragment in AppState.paymentTabFragments and push the add onto the back stack.
 */
package sil.com.demoyoucloud.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import sil.com.demoyoucloud.utils.state.AppState;
import com.google.gson.Gson;
import com.sil.ibizzmpos.R;

import java.util.ArrayList;
import java.util.Arrays;

import retrofit2.Response;

import sil.com.demoyoucloud.custom_views.LoadingDialog;
import sil.com.demoyoucloud.custom_views.MessageDialog;
import sil.com.demoyoucloud.fragments.PaymentBaseFragment;
import sil.com.demoyoucloud.fragments.RechargeFragment;
import sil.com.demoyoucloud.fragments.RechargeReportFragment;
import sil.com.demoyoucloud.model.AppItem;
import sil.com.demoyoucloud.model.Biller;
import sil.com.demoyoucloud.network.ApiClient;
import sil.com.demoyoucloud.network.ApiResponse;
import sil.com.demoyoucloud.network.ResponseListener;
import sil.com.demoyoucloud.network.ServerRequest;
import sil.com.demoyoucloud.utils.session.SessionPrefs;

public class PaymentBaseAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<AppItem> paymentItems;
    FragmentManager fragmentManager;
    RecyclerView recyclerView;

    public PaymentBaseAdapter(Context context, ArrayList<AppItem> paymentItems, FragmentManager fragmentManager, RecyclerView recyclerView) {
        this.context = context;
        this.paymentItems = paymentItems;
        this.fragmentManager = fragmentManager;
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemCount() {
        return paymentItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type, so RecyclerView never rebinds
        // a holder made for one position to another; hideDividers only ever hides lines, and a
        // shared holder would keep lines hidden for a previous position.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        bindRow((PaymentBaseViewHolder) holder, position);
    }

    /**
     * catCode goes to the server as the op field, billerType is passed on only in the fragment's
     * arguments, and position picks the tile whose name becomes the from argument.
     */
    public void fetchBillers(String catCode, String billerType, int position) {
        ServerRequest request = new ServerRequest();
        request.setRequestcode("fetchBiller");
        // Appending an empty string sends a missing imei or imsi as the text null instead of
        // leaving the field null; the username is set as read.
        request.setImei(SessionPrefs.getString(context, "imei") + "");
        request.setImsi(SessionPrefs.getString(context, "imsi") + "");
        request.setUsername(SessionPrefs.getString(context, "username"));
        request.setOp(catCode);
        // Both callbacks dismiss the loading dialog passed as the last argument before showing any
        // result, so it is closed on failure and on every success branch.
        ApiClient.getInstance().sendRequest(request, new ResponseListener() {
            @Override
            public void onResponseFailure(Throwable t, LoadingDialog loadingDialog) {
                loadingDialog.dismiss();
                new MessageDialog(context, "Fail", "Check Internet Connection", "").show();
            }

            @Override
            public void onResponseSuccess(Response<ApiResponse> response, LoadingDialog loadingDialog) {
                loadingDialog.dismiss();
                if (response.body() != null) {
                    if (response.body().isStatus()) {
                        try {
                            String payload = response.body().getOperatorList();
                            // The operator list arrives as a JSON string inside the response and
                            // is parsed with Gson into Biller objects; any exception from here
                            // through the fragment commit ends in the catch below as a toast.
                            Biller[] operator = new Gson().fromJson(payload, Biller[].class);
                            ArrayList<Biller> operators = new ArrayList<>();
                            operators.addAll(Arrays.asList(operator));
                            // An empty server list skips the placeholder and shows No Biller
                            // Found; otherwise three billers from the server become a list of
                            // four, with the placeholder at index 0.
                            if (operators != null && !operators.isEmpty()) {
                                // Placeholder entry shown first in the operator list
                                Biller selectOperator = new Biller();
                                selectOperator.setFormattedName("Select Operator");
                                selectOperator.setOperator("");
                                selectOperator.setBillerid(0);
                                selectOperator.setPartialPay("Y");
                                selectOperator.setBillergroup("N");
                                selectOperator.setOperatorName("");
                                operators.add(0, selectOperator);
                                // The billers reach RechargeFragment through this static field,
                                // not its arguments, so the field is filled before the fragment is
                                // created and is replaced on each later fetch.
                                RechargeFragment.operators = operators;
                                // The fragment is added rather than swapped in, so the grid is
                                // hidden and disabled here to keep it out of view; nothing in this
                                // adapter makes it visible again.
                                recyclerView.setVisibility(View.GONE);
                                recyclerView.setEnabled(false);
                                Fragment fragment = new RechargeFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("from", paymentItems.get(position).getName());
                                bundle.putString("menuId", "");
                                bundle.putString("billerType", billerType + "");
                                bundle.putString("catCode", catCode + "");
                                fragment.setArguments(bundle);
                                // The fragment is recorded in AppState.paymentTabFragments before the
                                // transaction runs.
                                AppState.paymentTabFragments.add(fragment);
                                // Adding to the back stack lets a back press undo this add; the
                                // entry is named with PaymentBaseFragment's class name.
                                fragmentManager.beginTransaction().add(R.id.fragment_mr_menu, fragment)
                                        .addToBackStack(new PaymentBaseFragment().getClass().getName()).commit();
                            } else {
                                new MessageDialog(context, "Fail", "No Biller Found", "").show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(context, "EXCEPTION : " + e.getMessage(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    } else {
                        // A false status shows the server's message; appending an empty string
                        // shows null as text if the message is missing.
                        new MessageDialog(context, "Fail", response.body().getMsg() + "", "").show();
                    }
                } else {
                    new MessageDialog(context, "Fail", "No response received", "").show();
                }
            }
        }, new LoadingDialog(context, "Transaction", "Transaction in Progress", ""));
    }

    public void bindRow(final PaymentBaseViewHolder holder, final int position) {
        hideDividers(holder, position);
        holder.nameView.setText(paymentItems.get(position).getName());
        holder.iconView.setImageResource(paymentItems.get(position).getIcon());
        // The listener reads the tile at the position captured at bind time and is replaced on
        // each rebind.
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tile names are matched ignoring case, and each bill category maps to its own
                // category code and biller type, so a tile named dth calls fetchBillers with 3 and
                // DTH; a name matching none of these does nothing on tap.
                if (paymentItems.get(position).getName().equalsIgnoreCase("Prepaid")) {
                    fetchBillers("9", "PREPAID", position);
                } else if (paymentItems.get(position).getName().equalsIgnoreCase("Postpaid")) {
                    fetchBillers("8", "POSTPAID", position);
                } else if (paymentItems.get(position).getName().equalsIgnoreCase("DTH")) {
                    fetchBillers("3", "DTH", position);
                } else if (paymentItems.get(position).getName().equalsIgnoreCase("Gas")) {
                    fetchBillers("5", "GAS", position);
                } else if (paymentItems.get(position).getName().equalsIgnoreCase("Landline")) {
                    fetchBillers("7", "LANDLINE", position);
                } else if (paymentItems.get(position).getName().equalsIgnoreCase("Broadband")) {
                    fetchBillers("1", "BROADBAND", position);
                } else if (paymentItems.get(position).getName().equalsIgnoreCase("Datacard")) {
                    fetchBillers("2", "DATACARD", position);
                } else if (paymentItems.get(position).getName().equalsIgnoreCase("Insurance")) {
                    fetchBillers("6", "INSURANCE", position);
                } else if (paymentItems.get(position).getName().equalsIgnoreCase("Electricity")) {
                    fetchBillers("4", "ELECTRICITY", position);
                } else if (paymentItems.get(position).getName().equalsIgnoreCase("Recharge History")) {
                    // Recharge History needs no server data, so it hides the grid and opens the
                    // report fragment directly with empty arguments, following the same record and
                    // back stack steps as a fetched category.
                    recyclerView.setVisibility(View.GONE);
                    recyclerView.setEnabled(false);
                    Fragment fragment = new RechargeReportFragment();
                    Bundle args = new Bundle();
                    fragment.setArguments(args);
                    AppState.paymentTabFragments.add(fragment);
                    fragmentManager.beginTransaction().add(R.id.fragment_mr_menu, fragment)
                            .addToBackStack(new PaymentBaseFragment().getClass().getName()).commit();
                }
            }
        });
    }

    // Hides the divider lines on the outer edges of the two-column grid
    void hideDividers(PaymentBaseViewHolder holder, int position) {
        // Views are only ever hidden here, never shown again. With exactly two tiles both sit in
        // one row, so each loses its outer side line and both lose top and bottom: 0 drops left, 1
        // drops right.
        if (paymentItems.size() == 2) {
            if (position == 0) {
                holder.leftView.setVisibility(View.GONE);
            } else {
                holder.rightView.setVisibility(View.GONE);
            }
            holder.topView.setVisibility(View.GONE);
            holder.bottomView.setVisibility(View.GONE);
        } else {
            // Otherwise even positions form the left column and odd ones the right; with six
            // tiles, 0 drops left and top, 1 drops right and top, 2 and 3 drop only their outer
            // side, 4 drops left and bottom as size minus two, and 5 drops right and bottom as the
            // last.
            if (position % 2 == 0 || position == 0) {
                if (position == 0) {
                    holder.leftView.setVisibility(View.GONE);
                    holder.topView.setVisibility(View.GONE);
                } else if (position == paymentItems.size() - 1 || position == paymentItems.size() - 2) {
                    holder.leftView.setVisibility(View.GONE);
                    holder.bottomView.setVisibility(View.GONE);
                } else {
                    holder.leftView.setVisibility(View.GONE);
                }
            } else {
                if (position == 1) {
                    holder.rightView.setVisibility(View.GONE);
                    holder.topView.setVisibility(View.GONE);
                } else if (position == paymentItems.size() - 1) {
                    holder.rightView.setVisibility(View.GONE);
                    holder.bottomView.setVisibility(View.GONE);
                } else {
                    holder.rightView.setVisibility(View.GONE);
                }
            }
        }
    }

    public PaymentBaseViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_payment_base, parent, false);
        return new PaymentBaseViewHolder(v);
    }

    public class PaymentBaseViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView iconView;
        RelativeLayout mainLayout;
        View topView, leftView, rightView, bottomView;

        public PaymentBaseViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.txtName);
            iconView = (ImageView) itemView.findViewById(R.id.imgIcon);
            mainLayout = (RelativeLayout) itemView.findViewById(R.id.relMain);
            topView = (View) itemView.findViewById(R.id.viewTop);
            leftView = (View) itemView.findViewById(R.id.viewLeft);
            rightView = (View) itemView.findViewById(R.id.viewRight);
            bottomView = (View) itemView.findViewById(R.id.viewBottom);
        }
    }
}
