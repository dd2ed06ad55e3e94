/*
 * Builds the category menu. Each icon is paired with its title in an AppItem, and the list goes to
 * PaymentBaseAdapter in a two-column grid; the adapter, which also receives the fragment manager
 * and this RecyclerView, handles taps.
 */
package sil.com.demoyoucloud.fragments;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sil.ibizzmpos.R;

import java.util.ArrayList;

import sil.com.demoyoucloud.adapters.PaymentBaseAdapter;
import sil.com.demoyoucloud.model.AppItem;

/**
 * "Recharge & Bill Payment": the grid of bill categories. PaymentBaseAdapter fetches a category's
 * billers and opens RechargeFragment, or the recharge history, in this layout's fragment_mr_menu
 * container.
 */
public class MobileRechargeMenuFragment extends BaseFragment {
    View rootView;
    RecyclerView recyclerView;
    /**
     * Parallel arrays: icons[i] is shown with titles[i]. The titles are the labels
     * PaymentBaseAdapter maps to a category code.
     */
    int[] icons = {R.drawable.homecard, R.drawable.homecard, R.drawable.homecashadvance, R.drawable.homecash,
            R.drawable.homepurchaseadvice, R.drawable.homecashadvance, R.drawable.homecard, R.drawable.user_details,
            R.drawable.homecash, R.drawable.ic_report};
    /**
     * The loop walks titles and indexes icons with the same i, so both arrays must keep the same
     * length and order. An icons array shorter than titles throws ArrayIndexOutOfBoundsException.
     */
    String[] titles = {"Prepaid", "Postpaid", "DTH", "Gas", "Landline", "Broadband", "Datacard", "Insurance",
            "Electricity", "Recharge History"};
    ArrayList<AppItem> categoryItems;
    PaymentBaseAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mobile_recharge_menu, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recMrMenu);
        // With two columns, the ten categories fill five rows.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        categoryItems = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            AppItem item = new AppItem();
            item.setIcon(icons[i]);
            item.setName(titles[i]);
            categoryItems.add(item);
        }
        adapter = new PaymentBaseAdapter(getActivity(), categoryItems, getFragmentManager(), recyclerView);
        recyclerView.setAdapter(adapter);
        return rootView;
    }
}
