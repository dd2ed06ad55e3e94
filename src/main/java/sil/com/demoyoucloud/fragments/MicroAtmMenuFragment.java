/*
 * A menu of micro ATM operations, each opening a follow-up screen in the payment tab. Creating the
 * view sets the window to pan for the keyboard, hides the mini statement button and resets the
 * AppState primary and secondary text. Each button calls openTransaction with an operation code
 * and a title. Cash withdrawal opens SaleByCashFragment with only the title, while other
 * operations open PairedDeviceFragment with amount "0" and the operation code.
 */
package sil.com.demoyoucloud.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import sil.com.demoyoucloud.utils.state.AppState;
import com.sil.ibizzmpos.R;

public class MicroAtmMenuFragment extends BaseFragment {

    Button withdrawButton;
    Button balanceEnquiryButton;
    Button miniStatementButton;
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The mode is set on the activity's window, so it stays in effect for later screens in
        // that activity until something changes it.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        rootView = inflater.inflate(R.layout.fragment_microatm_menu, container, false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View view) {
        withdrawButton = (Button) view.findViewById(R.id.btnWithdraw);
        balanceEnquiryButton = (Button) view.findViewById(R.id.btnBalEnq);
        miniStatementButton = (Button) view.findViewById(R.id.btnMiniStmt);
        // GONE hides the button and frees its layout space, so the listener set below cannot be
        // reached by a tap.
        miniStatementButton.setVisibility(View.GONE);

        AppState.setPrimaryText("");
        AppState.setSecondaryText("-");
        withdrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTransaction("microCashWithdraw", "Micro ATM");
            }
        });

        balanceEnquiryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTransaction("microBalEnq", "Balance Enquiry");
            }
        });

        miniStatementButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTransaction("microMiniStmt", "Mini Statement");
            }
        });
    }

    /**
     * The operation is compared ignoring letter case, and anything other than "microCashWithdraw"
     * goes to PairedDeviceFragment. Whichever tab opened this menu, the new screen is added over
     * it in fragment_mainLayout and recorded in paymentTabFragments.
     */
    public void openTransaction(String operation, String from) {
        Bundle bundle = new Bundle();
        Fragment fragmentObj;
        if (operation.equalsIgnoreCase("microCashWithdraw")) {
            fragmentObj = new SaleByCashFragment();
            bundle.putString("from", from);
        } else {
            fragmentObj = new PairedDeviceFragment();
            // These flags and the operation code are passed through unchanged for
            // PairedDeviceFragment to read; the zero amount fills the "amount" key for these
            // operations.
            bundle.putString("loc_flag", "yes");
            bundle.putString("from", from);
            bundle.putString("amount", "0");
            bundle.putString("remark", "");
            bundle.putString("op", operation);
        }
        fragmentObj.setArguments(bundle);
        AppState.paymentTabFragments.add(fragmentObj);
        getFragmentManager().beginTransaction().add(R.id.fragment_mainLayout, fragmentObj).commit();
    }

}
