package sil.com.demoyoucloud;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sil.ibizzmpos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sil.com.demoyoucloud.activities.MainActivity;

/** Settings › Menu Management: the tip switch decides whether the sale form asks for a tip. */
@RunWith(RobolectricTestRunner.class)
public class MenuManagementTest {

    @Test
    public void switchingTheTipOnPutsTheTipIntoTheCashSale() {
        MainActivity activity = Ui.startSignedIn();
        Ui.tap(activity, "Sale By Cash");
        assertFalse(Ui.onScreen(activity.findViewById(R.id.txtTipAmt)));
        activity.onBackPressed();
        Ui.settle();

        Ui.tap(activity, "Settings");
        Ui.tap(activity, "Menu Management");
        Ui.tap(activity, "Tip");
        Ui.tap(activity, "Payment");
        Ui.tap(activity, "Sale By Cash");
        assertTrue(Ui.onScreen(activity.findViewById(R.id.txtTipAmt)));

        Ui.type(activity, R.id.txtAmt, "150");
        Ui.type(activity, R.id.txtTipAmt, "10");
        Ui.type(activity, R.id.txt_cash_given, "200");
        Ui.tap(activity, "Proceed");
        Ui.assertShows(activity, "Confirm Payment in Amount of INR 160.00?");
        Ui.assertShows(activity, "INR 40.00");
    }
}
