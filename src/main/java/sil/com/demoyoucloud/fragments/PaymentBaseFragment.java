/*
 * Builds the payment tab's two-column tile grid from three parallel arrays, keeping only the tiles
 * whose service_bin position holds '1' in the string stored in SessionPrefs. onCreateView inflates
 * the layout and builds the grid once, and setUserVisibleHint builds it again each time the page
 * is shown. onComplete brings the grid back after PaymentOptionsAdapter has hidden and disabled
 * it. The public recyclerView is handed to the adapter, which is how the adapter can reach it.
 */
package sil.com.demoyoucloud.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sil.ibizzmpos.R;

import java.util.ArrayList;

import sil.com.demoyoucloud.adapters.PaymentOptionsAdapter;
import sil.com.demoyoucloud.model.AppItem;
import sil.com.demoyoucloud.utils.session.SessionKeys;
import sil.com.demoyoucloud.utils.session.SessionPrefs;

/**
 * Payment tab (page 0): the grid of payment tiles. A tap is handled by PaymentOptionsAdapter, which
 * hides the grid and opens the screen in this layout's fragment_mainLayout container.
 */
public class PaymentBaseFragment extends BaseFragment {
    View rootView;
    public RecyclerView recyclerView;
    /**
     * Parallel arrays: icons[i] and servicePositions[i] belong with titles[i]. The titles are the
     * labels PaymentOptionsAdapter routes on.
     */
    int[] icons = {R.drawable.homecard, R.drawable.homecash, R.drawable.homecashadvance, R.drawable.ic_void_success,
            R.drawable.homecash, R.drawable.homepurchaseadvice, R.drawable.homecard, R.drawable.homecashadvance,
            R.drawable.ic_report, R.drawable.ic_report};
    String[] titles = {"Sale By Card", "Sale By Cash", "UPI Payment", "Void", "Cash On POS", "Purchase With Cashback",
            "Micro ATM", "Domestic Money Transfer", "Recharge & Bill Payment", "Passbook"};
    /**
     * The service_bin position that enables each tile (0 card, 1 cash, 2 void, 3 UPI, 5 micro ATM,
     * 6 DMT, as HistoryFragment reads them; 4 VAS, as ServicesFragment does); -1 shows the tile always.
     */
    int[] servicePositions = {0, 1, 3, 2, 0, 0, 5, 6, 4, -1};
    ArrayList<AppItem> paymentItems;
    PaymentOptionsAdapter adapter;
    private ViewPager viewPager;
    /**
     * This is the fallback service_bin, used when none is stored. Only position 1 holds '1', so
     * with it the grid shows just Sale By Cash and Passbook.
     */
    String serviceBin = "01000000000000000000000000000000000000000000000000";

    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recBase);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));

        // The stored value replaces the fallback. A null, an empty text or the literal text "null"
        // puts the fallback back on the next line.
        serviceBin = SessionPrefs.getString(getActivity(), SessionKeys.SERVICE_BIN_KEY);
        if (serviceBin == null || serviceBin.equalsIgnoreCase("") || serviceBin.equalsIgnoreCase("null")) {
            serviceBin = "01000000000000000000000000000000000000000000000000";
        }

        paymentItems = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            // A tile is kept when its position is -1 or its character is '1'. Example with the
            // fallback: i=1 (position 1) and i=9 (position -1) pass. i=0, 4 and 5 (position 0) and
            // every other tile read '0' and are skipped.
            if (servicePositions[i] < 0 || serviceBin.charAt(servicePositions[i]) == '1') {
                AppItem item = new AppItem();
                item.setIcon(icons[i]);
                item.setName(titles[i]);
                paymentItems.add(item);
            }
        }

        // A new list and a new adapter are made on every build, so the grid always matches the
        // service_bin read above.
        adapter = new PaymentOptionsAdapter(getContext(), paymentItems, getFragmentManager(), recyclerView);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onComplete() {
        // A disabled grid (a payment screen is open) is shown and enabled again; otherwise the
        // pager goes to page 0, which is this tab.
        if (!recyclerView.isEnabled()) {
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setEnabled(true);
        } else {
            viewPager = (ViewPager) getActivity().findViewById(R.id.viewPager);
            viewPager.setCurrentItem(0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_payment_base, container, false);
        // The grid is built once the view exists. Until rootView is set here, setUserVisibleHint
        // skips its rebuild.
        initViews(rootView);
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Rebuilt whenever the page becomes visible, so a changed service_bin takes effect.
        if (rootView != null && isVisibleToUser) {
            initViews(rootView);
        }
    }
}
