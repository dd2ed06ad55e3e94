/*
 * Builds a two-column grid of service tiles for a tab and hands it to PaymentOptionsAdapter. Each
 * entry of titles and icons is shown by position, except "VAS Report", which appears only when the
 * session's service bin string has '1' at the same index. initViews rebuilds the list whenever the
 * tab becomes visible, so a changed service bin shows up on the next visit. onComplete either
 * re-enables the grid or moves the pager back to its first page.
 */
package sil.com.demoyoucloud.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sil.ibizzmpos.R;

import java.util.ArrayList;

import sil.com.demoyoucloud.adapters.PaymentOptionsAdapter;
import sil.com.demoyoucloud.model.AppItem;
import sil.com.demoyoucloud.utils.session.SessionKeys;
import sil.com.demoyoucloud.utils.session.SessionPrefs;

public class ServicesFragment extends BaseFragment {
    View rootView;
    public RecyclerView recyclerView;
    /**
     * icons, titles and serviceBin are all read by the same index, so the two arrays must stay the
     * same length and the bin must have at least as many characters as there are titles.
     */
    int[] icons = {R.drawable.homepurchaseadvice, R.drawable.homecash, R.drawable.homecashadvance, R.drawable.homecard, R.drawable.ic_report, R.drawable.ic_report};
    String[] titles = {"Start Cash Drawer", "End Cash Drawer", "Performance Reports", "Password Management", "VAS Report", "Settlement Report"};
    ArrayList<AppItem> serviceItems;
    PaymentOptionsAdapter adapter;
    public FrameLayout accountContainer;
    private ViewPager viewPager;
    String serviceBin="01000000000000000000000000000000000000000000000000";

    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recBase);
        accountContainer = (FrameLayout) view.findViewById(R.id.fragment_account);

        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));

        serviceBin = SessionPrefs.getString(getActivity(), SessionKeys.SERVICE_BIN_KEY);
        // A missing, empty or literal "null" session value falls back to the default bin.
        if(serviceBin==null ||  serviceBin.equalsIgnoreCase("") || serviceBin.equalsIgnoreCase("null")){
            serviceBin="01000000000000000000000000000000000000000000000000";
        }

        Log.d("ROWAN","SERVICE BIN : "+serviceBin);
        serviceItems = new ArrayList<>();
        AppItem appItem;
        for (int i = 0; i < titles.length; i++) {
            appItem = null;
            if(titles[i].equalsIgnoreCase("VAS Report")) {
                if (serviceBin.charAt(i) == '1') {
                    appItem = new AppItem();
                    appItem.setIcon(icons[i]);
                    appItem.setName(titles[i]);
                }
            }else{
                appItem = new AppItem();
                appItem.setIcon(icons[i]);
                appItem.setName(titles[i]);
            }
            if(appItem!=null){
                serviceItems.add(appItem);
            }
        }

        adapter = new PaymentOptionsAdapter(getContext(), serviceItems, getFragmentManager(), recyclerView);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onComplete() {
        // When the grid was disabled it is shown and enabled again; otherwise the activity's
        // ViewPager returns to page 0.
        if (!recyclerView.isEnabled()) {
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setEnabled(true);
        } else {
            viewPager = (ViewPager) getActivity().findViewById(R.id.viewPager);
            viewPager.setCurrentItem(0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_account_base, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // rootView is null until onCreateView runs, so a visibility hint arriving earlier is
        // ignored; later ones rebuild the tiles from the current session value.
        if (rootView != null && isVisibleToUser) {
            initViews(rootView);
        }
    }
}
