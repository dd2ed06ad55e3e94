/*
 * Drives a two-column grid of menu tiles, each showing an AppItem's name and icon, and turns a tap
 * on a tile into an action. RecyclerView calls onCreateViewHolder and onBindViewHolder; binding
 * first hides edge dividers, then attaches a click listener that matches the item name without
 * regard to case. For most names the listener hides the grid, records a new fragment in one of the
 * three AppState lists and adds it to one of three containers on the back stack. "Send Log"
 * instead starts a request with this adapter as listener, and the reply comes back through
 * onResponseSuccess or onResponseFailure.
 */
package sil.com.demoyoucloud.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrinor.utils.Logger;
import sil.com.demoyoucloud.utils.state.AppState;
import com.sil.ibizzmpos.R;

import java.util.ArrayList;

import retrofit2.Response;

import sil.com.demoyoucloud.custom_views.LoadingDialog;
import sil.com.demoyoucloud.fragments.DmtDetailsFragment;
import sil.com.demoyoucloud.fragments.MobileRechargeMenuFragment;
import sil.com.demoyoucloud.fragments.ChangePasswordFragment;
import sil.com.demoyoucloud.fragments.PaymentBaseFragment;
import sil.com.demoyoucloud.fragments.MerchantProfileFragment;
import sil.com.demoyoucloud.fragments.PrinterSettingsFragment;
import sil.com.demoyoucloud.fragments.RechargeReportFragment;
import sil.com.demoyoucloud.fragments.SaleByCashFragment;
import sil.com.demoyoucloud.fragments.SalesReportFragment;
import sil.com.demoyoucloud.fragments.CashDrawerFragment;
import sil.com.demoyoucloud.fragments.UCubeSettingsFragment;
import sil.com.demoyoucloud.fragments.PassbookHomeFragment;
import sil.com.demoyoucloud.fragments.MdrReportFragment;
import sil.com.demoyoucloud.fragments.MenuManagementFragment;
import sil.com.demoyoucloud.fragments.MicroAtmMenuFragment;
import sil.com.demoyoucloud.model.AppItem;
import sil.com.demoyoucloud.network.ApiResponse;
import sil.com.demoyoucloud.network.ResponseListener;
import com.solrinor.utils.AppConstants;
import sil.com.demoyoucloud.utils.session.SessionPrefs;
import sil.com.demoyoucloud.utils.ui_utils.AlertHelper;

/**
 * Adapter for the tile grid; it also acts as the ResponseListener for the log upload, so the
 * network reply lands in this same object that holds the context needed for toasts and
 * preferences.
 */
public class PaymentOptionsAdapter extends RecyclerView.Adapter
        implements ResponseListener {

    /**
     * The constructor stores the caller's list reference as is, so later changes the caller makes
     * to that list are what getItemCount and every click read.
     */
    private ArrayList<AppItem> items;
    private Context context;
    /**
     * The grid this adapter fills; each click that opens a screen hides and disables it so the
     * added fragment is what the user sees.
     */
    RecyclerView recyclerView;
    /**
     * Used to build every fragment transaction started from a tile click.
     */
    FragmentManager fragmentManager;

    /**
     * All four arguments are kept for the adapter's lifetime; a null item list would fail on the
     * first getItemCount call.
     */
    public PaymentOptionsAdapter(Context ctx, ArrayList<AppItem> itemList, FragmentManager manager, RecyclerView list) {
        context = ctx;
        items = itemList;
        fragmentManager = manager;
        recyclerView = list;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Every position gets its own view type, so RecyclerView only reuses a holder for the position
     * it was first built for. Because hideDividers only ever hides views, this keeps dividers
     * hidden for one position from showing up wrong on another.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * The view type, which equals the position, is not used while inflating; every tile uses the
     * same row layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // The cast holds because inflateViewHolder is the only place holders are created, and it
        // always returns a PaymentViewHolder.
        bindItem((PaymentViewHolder) viewHolder, position);
    }

    /**
     * Sets the tile's text and icon, then wires its click. The listener captures position, not the
     * item, so it reads items.get(position) at click time; if the list changed after binding, the
     * tap acts on whatever item now sits at that index.
     */
    public void bindItem(final PaymentViewHolder viewHolder, final int position) {
        hideDividers(viewHolder, position);

        // getIcon is passed to setImageResource, so it must be a drawable resource id.
        viewHolder.nameText.setText(items.get(position).getName());
        viewHolder.iconImage.setImageResource(items.get(position).getIcon());
        viewHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Names are compared with equalsIgnoreCase, so "sale by cash" matches too, and a
                // name that matches none of the branches makes the tap do nothing. The first chain
                // ends at "Sale By Card" and a second chain starts at "UPI Payment"; because the
                // two chains test different names, only one branch runs per tap.
                if (items.get(position).getName().equalsIgnoreCase("Sale By Cash")) {
                    // add, used below, places the new fragment over what is already in the
                    // container instead of replacing it, so the grid is set to GONE and disabled
                    // to keep it out of view.
                    recyclerView.setVisibility(View.GONE);
                    recyclerView.setEnabled(false);
                    android.support.v4.app.Fragment fragment = new SaleByCashFragment();

                    Bundle bundle = new Bundle();
                    // The "from" argument carries the tapped name so the opened fragment can tell
                    // which tile started it; this matters most for SaleByCashFragment, which six
                    // different tiles open.
                    bundle.putString("from", items.get(position).getName());
                    fragment.setArguments(bundle);

                    // The fragment is recorded in AppState.paymentTabFragments before the transaction is
                    // committed. Account items use accountFragments with fragment_account, and
                    // settings items use settingsFragments with fragment_settings.
                    AppState.paymentTabFragments.add(fragment);
                    // Every transaction on this adapter uses the same back stack name, the
                    // PaymentBaseFragment class name, which is read from a throwaway instance
                    // created only for getClass.
                    fragmentManager.beginTransaction().add(R.id.fragment_mainLayout, fragment).addToBackStack(new PaymentBaseFragment()
                            .getClass().getName()).commit();
                } else if (items.get(position).getName().equalsIgnoreCase("Micro ATM")) {
                    recyclerView.setVisibility(View.GONE);
                    recyclerView.setEnabled(false);
                    android.support.v4.app.Fragment fragment = new MicroAtmMenuFragment();

                    Bundle bundle = new Bundle();
                    bundle.putString("from", items.get(position).getName());
                    fragment.setArguments(bundle);

                    AppState.paymentTabFragments.add(fragment);
                    fragmentManager.beginTransaction().add(R.id.fragment_mainLayout, fragment).addToBackStack(new PaymentBaseFragment()
                            .getClass().getName()).commit();
                } else if (items.get(position).getName().equalsIgnoreCase("Cash On POS")) {
                    recyclerView.setVisibility(View.GONE);
                    recyclerView.setEnabled(false);
                    // "Cash On POS" opens the same SaleByCashFragment as "Sale By Cash"; only the
                    // "from" value differs.
                    android.support.v4.app.Fragment fragment = new SaleByCashFragment();

                    Bundle bundle = new Bundle();
                    bundle.putString("from", items.get(position).getName());
                    fragment.setArguments(bundle);

                    AppState.paymentTabFragments.add(fragment);
                    fragmentManager.beginTransaction().add(R.id.fragment_mainLayout, fragment).addToBackStack(new PaymentBaseFragment()
                            .getClass().getName()).commit();
                } else if (items.get(position).getName().equalsIgnoreCase("Domestic Money Transfer")) {
                    recyclerView.setVisibility(View.GONE);
                    recyclerView.setEnabled(false);
                    android.support.v4.app.Fragment fragment = new DmtDetailsFragment();

                    Bundle bundle = new Bundle();
                    bundle.putString("from", items.get(position).getName());
                    fragment.setArguments(bundle);

                    AppState.paymentTabFragments.add(fragment);
                    fragmentManager.beginTransaction().add(R.id.fragment_mainLayout, fragment).addToBackStack(new PaymentBaseFragment()
                            .getClass().getName()).commit();
                } else if (items.get(position).getName().equalsIgnoreCase("Passbook")) {
                    recyclerView.setVisibility(View.GONE);
                    recyclerView.setEnabled(false);
                    android.support.v4.app.Fragment fragment = new PassbookHomeFragment();

                    Bundle bundle = new Bundle();
                    bundle.putString("from", items.get(position).getName());
                    fragment.setArguments(bundle);

                    AppState.paymentTabFragments.add(fragment);
                    fragmentManager.beginTransaction().add(R.id.fragment_mainLayout, fragment).addToBackStack(new PaymentBaseFragment()
                            .getClass().getName()).commit();
                } else if (items.get(position).getName().equalsIgnoreCase("Sale By Card")) {
                    recyclerView.setVisibility(View.GONE);
                    recyclerView.setEnabled(false);
                    // "Sale By Card" also opens SaleByCashFragment, with "Sale By Card" as its
                    // "from" value.
                    android.support.v4.app.Fragment fragment = new SaleByCashFragment();

                    Bundle bundle = new Bundle();
                    bundle.putString("from", items.get(position).getName());
                    fragment.setArguments(bundle);

                    AppState.paymentTabFragments.add(fragment);
                    fragmentManager.beginTransaction().add(R.id.fragment_mainLayout, fragment).addToBackStack(new PaymentBaseFragment()
                            .getClass().getName()).commit();
                }
                // Plain if, not else if: after the first chain finishes, this second chain is
                // always tested too, on the same name.
                if (items.get(position).getName().equalsIgnoreCase("UPI Payment")) {
                    recyclerView.setVisibility(View.GONE);
                    recyclerView.setEnabled(false);
                    android.support.v4.app.Fragment fragment = new SaleByCashFragment();

                    Bundle bundle = new Bundle();
                    bundle.putString("from", items.get(position).getName());
                    fragment.setArguments(bundle);

                    AppState.paymentTabFragments.add(fragment);
                    fragmentManager.beginTransaction().add(R.id.fragment_mainLayout, fragment).addToBackStack(new PaymentBaseFragment()
                            .getClass().getName()).commit();
                } else if (items.get(position).getName().equalsIgnoreCase("Void")) {
                    recyclerView.setVisibility(View.GONE);
                    recyclerView.setEnabled(false);
                    android.support.v4.app.Fragment fragment = new SaleByCashFragment();

                    Bundle bundle = new Bundle();
                    bundle.putString("from", items.get(position).getName());
                    fragment.setArguments(bundle);

                    AppState.paymentTabFragments.add(fragment);
                    fragmentManager.beginTransaction().add(R.id.fragment_mainLayout, fragment).addToBackStack(new PaymentBaseFragment()
                            .getClass().getName()).commit();
                } else if (items.get(position).getName().equalsIgnoreCase("Purchase With Cashback")) {
                    recyclerView.setVisibility(View.GONE);
                    recyclerView.setEnabled(false);
                    android.support.v4.app.Fragment fragment = new SaleByCashFragment();

                    Bundle bundle = new Bundle();
                    bundle.putString("from", items.get(position).getName());
                    fragment.setArguments(bundle);

                    AppState.paymentTabFragments.add(fragment);
                    fragmentManager.beginTransaction().add(R.id.fragment_mainLayout, fragment).addToBackStack(new PaymentBaseFragment()
                            .getClass().getName()).commit();
                }  else if (items.get(position).getName().equalsIgnoreCase("Start Cash Drawer")) {
                    recyclerView.setVisibility(View.GONE);
                    recyclerView.setEnabled(false);
                    android.support.v4.app.Fragment fragment = new CashDrawerFragment();

                    Bundle bundle = new Bundle();
                    bundle.putString("from", items.get(position).getName());
                    // CashDrawerFragment gets an extra "op" argument; the start tile passes "SD"
                    // and the end tile below passes "ED", and that is the only difference between
                    // the two branches.
                    bundle.putString("op", "SD");
                    fragment.setArguments(bundle);

                    // Cash drawer, report and password items go to accountTabFragments and the
                    // fragment_account container instead of the payment ones.
                    AppState.accountTabFragments.add(fragment);
                    fragmentManager.beginTransaction().add(R.id.fragment_account, fragment).addToBackStack(new PaymentBaseFragment()
                            .getClass().getName()).commit();
                }  else if (items.get(position).getName().equalsIgnoreCase("End Cash Drawer")) {
                    recyclerView.setVisibility(View.GONE);
                    recyclerView.setEnabled(false);
                    android.support.v4.app.Fragment fragment = new CashDrawerFragment();

                    Bundle bundle = new Bundle();
                    bundle.putString("from", items.get(position).getName());
                    bundle.putString("op", "ED");
                    fragment.setArguments(bundle);

                    AppState.accountTabFragments.add(fragment);
                    fragmentManager.beginTransaction().add(R.id.fragment_account, fragment).addToBackStack(new PaymentBaseFragment()
                            .getClass().getName()).commit();
                } else if (items.get(position).getName().equalsIgnoreCase("Performance Reports")) {
                    recyclerView.setVisibility(View.GONE);
                    recyclerView.setEnabled(false);
                    android.support.v4.app.Fragment fragment = new SalesReportFragment();

                    Bundle bundle = new Bundle();
                    bundle.putString("from", items.get(position).getName());
                    fragment.setArguments(bundle);

                    AppState.accountTabFragments.add(fragment);
                    fragmentManager.beginTransaction().add(R.id.fragment_account, fragment).addToBackStack(new PaymentBaseFragment()
                            .getClass().getName()).commit();
                } else if (items.get(position).getName().equalsIgnoreCase("Password Management")) {
                    recyclerView.setVisibility(View.GONE);
                    recyclerView.setEnabled(false);
                    android.support.v4.app.Fragment fragment = new ChangePasswordFragment();

                    Bundle bundle = new Bundle();
                    bundle.putString("from", items.get(position).getName());
                    fragment.setArguments(bundle);

                    AppState.accountTabFragments.add(fragment);
                    fragmentManager.beginTransaction().add(R.id.fragment_account, fragment).addToBackStack(new PaymentBaseFragment()
                            .getClass().getName()).commit();
                } else if (items.get(position).getName().equalsIgnoreCase("User Details")) {
                    recyclerView.setVisibility(View.GONE);
                    recyclerView.setEnabled(false);
                    android.support.v4.app.Fragment fragment = new MerchantProfileFragment();

                    Bundle bundle = new Bundle();
                    bundle.putString("from", items.get(position).getName());
                    fragment.setArguments(bundle);

                    // User details, menu management, pinpad and printer items go to
                    // settingsTabFragments and the fragment_settings container.
                    AppState.settingsTabFragments.add(fragment);
                    fragmentManager.beginTransaction().add(R.id.fragment_settings, fragment).addToBackStack(new PaymentBaseFragment()
                            .getClass().getName()).commit();
                } else if (items.get(position).getName().equalsIgnoreCase("Menu Management")) {
                    recyclerView.setVisibility(View.GONE);
                    recyclerView.setEnabled(false);
                    android.support.v4.app.Fragment fragment = new MenuManagementFragment();

                    Bundle bundle = new Bundle();
                    bundle.putString("from", items.get(position).getName());
                    fragment.setArguments(bundle);

                    AppState.settingsTabFragments.add(fragment);
                    fragmentManager.beginTransaction().add(R.id.fragment_settings, fragment).addToBackStack(new PaymentBaseFragment()
                            .getClass().getName()).commit();
                } else if (items.get(position).getName().equalsIgnoreCase("Pinpad Settings")) {
                    recyclerView.setVisibility(View.GONE);
                    recyclerView.setEnabled(false);
                    android.support.v4.app.Fragment fragment = new UCubeSettingsFragment();

                    Bundle bundle = new Bundle();
                    bundle.putString("from", items.get(position).getName());
                    fragment.setArguments(bundle);

                    AppState.settingsTabFragments.add(fragment);
                    fragmentManager.beginTransaction().add(R.id.fragment_settings, fragment).addToBackStack(new PaymentBaseFragment()
                            .getClass().getName()).commit();
                }  else if (items.get(position).getName().equalsIgnoreCase("Printer Settings")) {
                    recyclerView.setVisibility(View.GONE);
                    recyclerView.setEnabled(false);
                    android.support.v4.app.Fragment fragment = new PrinterSettingsFragment();

                    Bundle bundle = new Bundle();
                    bundle.putString("from", items.get(position).getName());
                    fragment.setArguments(bundle);

                    AppState.settingsTabFragments.add(fragment);
                    fragmentManager.beginTransaction().add(R.id.fragment_settings, fragment).addToBackStack(new PaymentBaseFragment()
                            .getClass().getName()).commit();
                } else if (items.get(position).getName().equalsIgnoreCase("Recharge & Bill Payment")) {
                    recyclerView.setVisibility(View.GONE);
                    recyclerView.setEnabled(false);
                    android.support.v4.app.Fragment fragment = new MobileRechargeMenuFragment();

                    Bundle bundle = new Bundle();
                    bundle.putString("from", items.get(position).getName());
                    fragment.setArguments(bundle);

                    // Recharge & Bill Payment belongs with the payment items: it uses
                    // paymentTabFragments and fragment_mainLayout, even though it sits between
                    // settings and account branches here.
                    AppState.paymentTabFragments.add(fragment);
                    fragmentManager.beginTransaction().add(R.id.fragment_mainLayout, fragment).addToBackStack(new PaymentBaseFragment()
                            .getClass().getName()).commit();
                } else if (items.get(position).getName().equalsIgnoreCase("VAS Report")) {
                    recyclerView.setVisibility(View.GONE);
                    recyclerView.setEnabled(false);
                    android.support.v4.app.Fragment fragment = new RechargeReportFragment();

                    Bundle bundle = new Bundle();
                    bundle.putString("from", items.get(position).getName());
                    fragment.setArguments(bundle);

                    AppState.accountTabFragments.add(fragment);
                    fragmentManager.beginTransaction().add(R.id.fragment_account, fragment).addToBackStack(new PaymentBaseFragment()
                            .getClass().getName()).commit();
                } else if (items.get(position).getName().equalsIgnoreCase("Settlement Report")) {
                    recyclerView.setVisibility(View.GONE);
                    recyclerView.setEnabled(false);
                    android.support.v4.app.Fragment fragment = new MdrReportFragment();

                    Bundle bundle = new Bundle();
                    bundle.putString("from", items.get(position).getName());
                    fragment.setArguments(bundle);

                    AppState.accountTabFragments.add(fragment);
                    fragmentManager.beginTransaction().add(R.id.fragment_account, fragment).addToBackStack(new PaymentBaseFragment()
                            .getClass().getName()).commit();
                } else if (items.get(position).getName().equalsIgnoreCase("Send Log")) {
                    // Unlike the screen items, this leaves the grid visible. Passing the adapter
                    // as listener means the upload result is handled by onResponseSuccess or
                    // onResponseFailure below.
                    AppConstants.getInstance().sendLog(context, PaymentOptionsAdapter.this);
                } else if (items.get(position).getName().equalsIgnoreCase("Chat Box")) {
                    // Only a short toast is shown; no fragment is added and the grid stays as it
                    // is.
                    Toast.makeText(context, "Coming soon...", Toast.LENGTH_SHORT).show();
                } else if (items.get(position).getName().equalsIgnoreCase("Update Application")) {
                    // Shows an alert with the code "01", title and question through AlertHelper;
                    // what happens after the user answers is decided there, not in this adapter.
                    AlertHelper.showAlert(context, "01", "App Update", "Do you want to update new version ?");
                }
            }
        });
    }

    // Hides the divider lines on the outer edges of the two-column grid.
    void hideDividers(final PaymentViewHolder viewHolder, int position) {
        View divider = null;
        // With exactly two items both tiles sit in one row, so each loses its top and bottom lines
        // plus its outer side: position 0 hides left, top and bottom, and position 1 hides right,
        // top and bottom.
        if (items.size() == 2) {
            if (position == 0) {
                viewHolder.leftView.setVisibility(View.GONE);
            } else {
                viewHolder.rightView.setVisibility(View.GONE);
            }
            viewHolder.topView.setVisibility(View.GONE);
            divider = viewHolder.bottomView;
        } else
        if (position % 2 == 0 || position == 0) {
            // Even positions are the left column. For five items, position 0 hides left and top,
            // position 2 (neither 3 nor 4) hides only its left line, and position 4 equals size -
            // 1, so it hides left and bottom.
            if (position == 0) {
                viewHolder.leftView.setVisibility(View.GONE);
                divider = viewHolder.topView;
            } else {
                // An even position counts as the last row when it is the final item or the one
                // before it; for six items, position 4 equals size - 2 and loses its left and
                // bottom lines.
                if (position == items.size() - 1 || position == items.size() - 2) {
                    viewHolder.leftView.setVisibility(View.GONE);
                    divider = viewHolder.bottomView;
                } else {
                    divider = viewHolder.leftView;
                }
            }
        } else {
            // Odd positions are the right column. For five items, position 1 hides right and top,
            // and position 3 is not size - 1 (4), so it hides only its right line.
            if (position == 1) {
                viewHolder.rightView.setVisibility(View.GONE);
                divider = viewHolder.topView;
            } else {
                // Only the final item is checked here; an odd position equal to size - 2 is
                // treated as a middle row and keeps its bottom line.
                if (position == items.size() - 1) {
                    viewHolder.rightView.setVisibility(View.GONE);
                    divider = viewHolder.bottomView;
                } else {
                    divider = viewHolder.rightView;
                }
            }
        }
        // Every branch above assigns divider, so it is never null here. Each call only sets
        // views to GONE and never makes any visible again.
        divider.setVisibility(View.GONE);
    }

    /**
     * Inflates with attachToRoot false, the form RecyclerView needs: the parent supplies layout
     * parameters, and RecyclerView itself attaches the row later.
     */
    public PaymentViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_payment_base, parent, false);
        return new PaymentViewHolder(itemView);
    }

    @Override
    public void onResponseFailure(Throwable throwable, LoadingDialog loadingDialog) {
        // Closes the progress dialog before the error toast, so a failed upload does not leave the
        // dialog on screen.
        loadingDialog.dismiss();
        Toast.makeText(context, "Error \n" + "send Log error", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResponseSuccess(Response<ApiResponse> response, LoadingDialog loadingDialog) {
        loadingDialog.dismiss();
        // The decision rests on the status flag in the body, not on the HTTP result alone; body()
        // is read without a null check.
        if (response.body().getStatus()) {
            Log.d("response msg", response.body().getMsg());
            loadingDialog.dismiss();
            // On success the stored "log" preference is reset to an empty string and Logger.clear
            // is called, so the same entries are not uploaded on the next Send Log.
            SessionPrefs.putString(context, "log", "");
            Toast.makeText(context, "Success! \nLog sent successfully", Toast.LENGTH_SHORT).show();
            Logger.clear(context);
        } else {
            // On a false status, the server message is only written to the debug log; nothing is
            // cleared, so the log stays available for another attempt.
            Log.d("response msg", response.body().getMsg());
            loadingDialog.dismiss();
            Toast.makeText(context, "Error \n" + "send Log error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Holds the row's label, icon, click target and the four divider views that hideDividers hides
     * depending on where the tile sits in the grid.
     */
    public class PaymentViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        ImageView iconImage;
        RelativeLayout mainLayout;
        View topView;
        View leftView;
        View rightView;
        View bottomView;

        /**
         * Each view is looked up once by id here, so binding does no further lookups; the ids must
         * exist in row_payment_base or the fields are left null.
         */
        public PaymentViewHolder(View view) {
            super(view);

            nameText = view.findViewById(R.id.txtName);
            iconImage = view.findViewById(R.id.imgIcon);
            mainLayout = view.findViewById(R.id.relMain);
            topView = view.findViewById(R.id.viewTop);
            leftView = view.findViewById(R.id.viewLeft);
            rightView = view.findViewById(R.id.viewRight);
            bottomView = view.findViewById(R.id.viewBottom);
        }
    }

}
