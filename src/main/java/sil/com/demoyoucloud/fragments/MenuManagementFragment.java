/*
 * A settings screen of on/off switches backed by session preferences. initViews finds six
 * switches, and loadSettings ties the tip switch to the boolean preference "ismenutip", restoring
 * its saved state and saving each change.
 */
package sil.com.demoyoucloud.fragments;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.sil.ibizzmpos.R;

import sil.com.demoyoucloud.utils.session.SessionPrefs;

public class MenuManagementFragment extends BaseFragment {

    SwitchCompat tipSwitch;
    SwitchCompat saleByCardSwitch;
    SwitchCompat saleByCashSwitch;
    SwitchCompat cashOnPosSwitch;
    SwitchCompat refundSwitch;
    SwitchCompat preAuthSwitch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu_management, container, false);
        initViews(view);
        return view;
    }

    public void initViews(View view) {
        tipSwitch = (SwitchCompat) view.findViewById(R.id.switchIsTip);
        saleByCardSwitch = (SwitchCompat) view.findViewById(R.id.switchIssalebycard);
        saleByCashSwitch = (SwitchCompat) view.findViewById(R.id.switchIssalebycash);
        cashOnPosSwitch = (SwitchCompat) view.findViewById(R.id.switchIscashonpos);
        refundSwitch = (SwitchCompat) view.findViewById(R.id.switchIsrefund);
        preAuthSwitch = (SwitchCompat) view.findViewById(R.id.switchPreAuthTrans);
        loadSettings();
    }

    private void loadSettings() {

        // setChecked runs before the listener is attached, so restoring the saved state does not
        // write back to preferences.
        tipSwitch.setChecked(SessionPrefs.getBoolean(getActivity(), "ismenutip"));
        tipSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Every toggle is saved at once; there is no separate save step.
                SessionPrefs.putBoolean(getActivity(), "ismenutip", isChecked);
            }
        });
    }
}
