/*
 * Lists pending upload records in a vertical RecyclerView. onCreateView inflates the layout, and
 * setupViews takes the list from UploadQueue.getPending, replacing the initial empty list, and
 * binds it through an AccountHistoryAdapter. A nested item decoration adds a fixed gap below each
 * row.
 */
package sil.com.demoyoucloud.fragments;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sil.ibizzmpos.R;

import java.util.ArrayList;

import sil.com.demoyoucloud.adapters.AccountHistoryAdapter;
import sil.com.demoyoucloud.model.TransactionRecord;
import sil.com.demoyoucloud.utils.session.UploadQueue;

public class CashDrawerFragment2 extends BaseFragment {
    RecyclerView recyclerView;
    AccountHistoryAdapter adapter;
    /**
     * Starts empty but is replaced in setupViews by whatever UploadQueue.getPending returns.
     */
    ArrayList<TransactionRecord> drawerItems = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_cash_drawer_details, container, false);
        setupViews(rootView);
        return rootView;
    }

    private void setupViews(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recStartCash);
        drawerItems = UploadQueue.getPending();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Leaves 5 pixels below every row; item offsets are raw pixels, not density-independent
        // units.
        recyclerView.addItemDecoration(new SpacingItemDecoration(5));
        adapter = new AccountHistoryAdapter(getActivity(), drawerItems);
        recyclerView.setAdapter(adapter);
    }

    public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;
        public SpacingItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Only the bottom edge is set, so rows get no side or top gap, and the last row also
            // gets the gap.
            outRect.bottom = spacing;
        }
    }
}
