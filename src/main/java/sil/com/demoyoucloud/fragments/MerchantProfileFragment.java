/*
 * Fills the profile screen from values stored in SessionPrefs, read once in onCreateView, so later
 * changes appear only when the screen is recreated. The About button opens AboutAppActivity.
 */
package sil.com.demoyoucloud.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.sil.ibizzmpos.R;

import sil.com.demoyoucloud.activities.AboutAppActivity;
import sil.com.demoyoucloud.utils.session.SessionKeys;
import sil.com.demoyoucloud.utils.session.SessionPrefs;

/**
 * "User Details": the signed-in merchant as the login stored it in the session preferences.
 */
public class MerchantProfileFragment extends BaseFragment {
    TextView nameText, userText, midText, tidText, addressText, balanceText;
    Button aboutButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_merchant_profile, container, false);
        nameText = (TextView) rootView.findViewById(R.id.txtProfileName);
        userText = (TextView) rootView.findViewById(R.id.txtProfileUser);
        midText = (TextView) rootView.findViewById(R.id.txtProfileMid);
        tidText = (TextView) rootView.findViewById(R.id.txtProfileTid);
        addressText = (TextView) rootView.findViewById(R.id.txtProfileAddress);
        balanceText = (TextView) rootView.findViewById(R.id.txtProfileBalance);
        aboutButton = (Button) rootView.findViewById(R.id.btnAboutApp);

        nameText.setText(SessionPrefs.getString(getActivity(), "merchantname"));
        userText.setText("User ID: " + SessionPrefs.getString(getActivity(), "username"));
        midText.setText("MID: " + SessionPrefs.getString(getActivity(), "mid"));
        tidText.setText("TID: " + SessionPrefs.getString(getActivity(), "tid"));
        // The address takes three lines: address1, then merchantlocation, then address2, joined
        // with newlines.
        addressText.setText(SessionPrefs.getString(getActivity(), "address1") + "\n"
                + SessionPrefs.getString(getActivity(), "merchantlocation") + "\n"
                + SessionPrefs.getString(getActivity(), "address2"));
        // The balance is read under the shared SessionKeys constant, the same key
        // PassbookHomeFragment reads, while the other fields use literal keys.
        balanceText.setText("Wallet Balance: " + SessionPrefs.getString(getActivity(), SessionKeys.WALLET_BALANCE_KEY));

        aboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the About screen on top of the host activity.
                startActivity(new Intent(getActivity(), AboutAppActivity.class));
            }
        });
        return rootView;
    }
}
