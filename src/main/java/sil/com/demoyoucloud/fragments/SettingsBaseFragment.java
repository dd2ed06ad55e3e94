/*
 * Shows four settings entries as a two-column grid. Icons and titles are paired by index into
 * AppItem objects and handed to PaymentOptionsAdapter, together with the fragment manager and the
 * list view itself. onComplete either brings the grid back or, when the grid is already enabled,
 * moves the activity's ViewPager to its first page.
 */
package sil.com.demoyoucloud.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sil.ibizzmpos.R;

import java.util.ArrayList;

import sil.com.demoyoucloud.adapters.PaymentOptionsAdapter;
import sil.com.demoyoucloud.model.AppItem;

public class SettingsBaseFragment extends BaseFragment {
    View rootView;
    ArrayList<AppItem> settingItems;
    /**
     * Paired with titles by index; the loop runs over titles.length, so this array must be at
     * least as long.
     */
    int[] icons = new int[]{R.drawable.user_details, R.drawable.ic_settings,
            R.drawable.ic_settings, R.drawable.ic_settings};
    String[] titles = new String[]{"User Details","Pinpad Settings","Printer Settings","Menu Management"};
    PaymentOptionsAdapter settingsAdapter;
    public FrameLayout settingsContainer;
    public RecyclerView recyclerView;
    private ViewPager viewPager;

    private void initViews(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recBase);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        settingsContainer = (FrameLayout) rootView.findViewById(R.id.fragment_settings);
        settingItems = new ArrayList<>();
        for (int i=0;i<titles.length;i++){
            AppItem item = new AppItem();
            item.setIcon(icons[i]);
            item.setName(titles[i]);
            settingItems.add(item);

        }


        settingsAdapter = new PaymentOptionsAdapter(getContext(), settingItems, getFragmentManager(), recyclerView);
        recyclerView.setAdapter(settingsAdapter);

    }

    @Override
    public void onComplete() {
        // A disabled list is made visible and enabled again; an enabled one sends the activity's
        // pager back to page 0.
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
        rootView = inflater.inflate(R.layout.fragment_settings_base, container, false);

        initViews(rootView);
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the page becomes visible after its view exists, the items and the adapter are
        // rebuilt from scratch.
        if (rootView != null && isVisibleToUser) {
            initViews(rootView);
        }
    }


}
