/*
 * Shows that the Tip switch under Settings › Menu Management controls whether the Sale By Cash
 * form offers a tip field. A sale with a tip must then reach the host with the tip included. The
 * host's drawer amount is read before and after the sale to measure what was recorded.
 */
package sil.com.demoyoucloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.sil.ibizzmpos.R;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sil.com.demoyoucloud.activities.MainActivity;
import sil.com.demoyoucloud.fragments.BarcodeReceiptFragment;
import stub.backend.StubBackend;

/** Settings › Menu Management: the tip switch decides whether the sale form asks for a tip, which the sale then records. */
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
        // Amount 150 plus tip 10 gives the 160 to confirm; cash given 200 minus 160 gives the
        // 40.00 change shown.
        Ui.assertShows(activity, "Confirm Payment in Amount of INR 160.00?");
        Ui.assertShows(activity, "INR 40.00");

        // The sale is recorded with its tip: the cash drawer expects the 160 taken.
        BigDecimal drawer = expectedInDrawer();
        Ui.tap(activity, "OK");
        Ui.until("the cash sale receipt", () -> Ui.screenIn(activity, R.id.fragment_mainLayout) instanceof BarcodeReceiptFragment);
        // BigDecimal equals also compares scale, so the host's ed must come back with the same
        // scale as the earlier reading plus 160.
        assertEquals(drawer.add(new BigDecimal("160")), expectedInDrawer());
    }

    /**
     * Asks the host for the drawer's expected amount with a getDrawerAmount request and parses the
     * ed field of the reply.
     */
    private static BigDecimal expectedInDrawer() {
        JsonObject ask = new JsonObject();
        ask.addProperty("requestcode", "getDrawerAmount");
        ask.addProperty("username", "demo");
        return new BigDecimal(StubBackend.shared().host.handle(ask).get("ed").getAsString());
    }
}
