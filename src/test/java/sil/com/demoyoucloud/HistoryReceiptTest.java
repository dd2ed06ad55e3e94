/*
 * Posts a wallet recharge straight to StubBackend's host, then finds it through the History tab's
 * Wallet filter by the rrn the host returned, and opens its details. The test checks that the
 * receipt replaces the History tab's content in fragment_history. It also checks that the printout
 * carries the receipt's own heading, read from txt_sale_type, and not the cash-sale one.
 */
package sil.com.demoyoucloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sil.ibizzmpos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import sil.com.demoyoucloud.activities.MainActivity;
import sil.com.demoyoucloud.fragments.TransactionDetailFragment;
import stub.backend.StubBackend;
import stub.printer.BluetoothPrinter;

/** History lists a wallet bill payment; its details open the general receipt ("Old Receipt Found") in the History tab, which prints under its own heading. */
@RunWith(RobolectricTestRunner.class)
public class HistoryReceiptTest {

    @Test
    public void aWalletPaymentInTheHistoryOpensItsReceiptAndPrintsIt() throws Exception {
        BluetoothPrinter.pair("Receipt Printer");
        JsonObject bill = new JsonObject();
        bill.addProperty("requestcode", "recharge");
        bill.addProperty("username", "demo");
        bill.addProperty("op", "payment");
        bill.addProperty("operator", "airtel_prepaid");
        bill.addProperty("mobileno", "9876509999");
        bill.addProperty("amt", "49");
        // Posting before the app starts means the history fetch already includes this payment. Its
        // rrn is the key used both to find the row and to check the receipt.
        String rrn = StubBackend.shared().host.handle(bill).get("rrn").getAsString();

        MainActivity activity = Ui.startSignedIn();
        Ui.tap(activity, "History");
        Ui.tap(activity, "Wallet");
        Ui.tap(activity, "Go");
        Ui.until("the payment in the history", () -> Ui.shows(activity, rrn));
        Ui.tapId(activity, R.id.btnDetails);

        assertEquals("Old Receipt Found", ShadowToast.getTextOfLatestToast());
        Ui.until("the receipt", () -> Ui.screenIn(activity, R.id.fragment_history) instanceof TransactionDetailFragment);
        Ui.assertShows(activity, "RRN:" + rrn);
        Ui.assertShows(activity, "Operator: Airtel Prepaid");

        // The heading is read from the screen, not hardcoded, so the print check follows whatever
        // title the receipt shows.
        String heading = ((TextView) activity.findViewById(R.id.txt_sale_type)).getText().toString();
        String printed = Ui.print(activity);
        assertTrue(printed, printed.contains(heading) && printed.contains("RRN:" + rrn) && !printed.contains("Sale By Cash"));
    }
}
