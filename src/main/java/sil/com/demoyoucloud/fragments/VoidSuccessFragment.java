/*
 * Shows a void-success screen whose details button opens a TransactionDetailFragment, with a
 * "from" argument of "VoidSuccess", on top of the fragment_history container and records the
 * change on the back stack.
 */
package sil.com.demoyoucloud.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.sil.ibizzmpos.R;

public class VoidSuccessFragment extends Fragment {

    private Button detailsButton;
    private TextView transIdView, payTypeView, remarkView;
    private View rootView;

    /**
     * Looks views up in rootView, so it must run after onCreateView has inflated the layout.
     */
    private void initViews()
    {
        transIdView = (TextView) rootView.findViewById(R.id.txtTransId);
        payTypeView = (TextView) rootView.findViewById(R.id.txtpaytype);
        remarkView = (TextView) rootView.findViewById(R.id.txtRemark);

        detailsButton = (Button) rootView.findViewById(R.id.btnDetails);

        setDetailsClickListener();
    }
    
    private void setDetailsClickListener()
    {
        detailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new TransactionDetailFragment();
                Bundle args = new Bundle();
                // The "from" value tells the detail screen which screen opened it.
                args.putString("from", "VoidSuccess");
                fragment.setArguments(args);

                // add rather than replace keeps this screen beneath the detail one, and back
                // removes the detail screen; getClass() runs inside the anonymous listener, so the
                // entry is named after that listener class.
                getFragmentManager().beginTransaction()
                        .add(R.id.fragment_history, fragment)
                        .addToBackStack(getClass().getName())
                        .commit();
                
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_void_success, container, false);
        // Binding right after inflation lets the button listener exist before the view is
        // returned.
        initViews();
        return rootView;
    }

}
