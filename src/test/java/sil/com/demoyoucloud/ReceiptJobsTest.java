/*
 * Drives the receipt screen end to end under Robolectric, the way a merchant would. Each test
 * signs in through Ui and uses cashSale to ring up a sale until BarcodeReceiptFragment is on top.
 * It then prints or sends that receipt and checks what reached the printer file or the shared
 * backend's receipt log. The RRN read off the screen links the receipt to the printed text and to
 * the sent record. lastSent reads the newest log entry, so a send assertion only holds right after
 * its submit.
 */
package sil.com.demoyoucloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sil.ibizzmpos.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sil.com.demoyoucloud.activities.MainActivity;
import sil.com.demoyoucloud.fragments.BarcodeReceiptFragment;
import stub.backend.StubBackend;
import stub.printer.BluetoothPrinter;

/** What a receipt screen does with the sale it shows: print it, send it. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptJobsTest {

    /** A cash sale of INR 150, made as the merchant makes it, up to its receipt; returns the receipt's RRN. */
    private static String cashSale(MainActivity activity) {
        Ui.tap(activity, "Sale By Cash");
        Ui.type(activity, R.id.txtAmt, "150");
        Ui.type(activity, R.id.txt_cash_given, "200");
        Ui.tap(activity, "Proceed");
        Ui.tap(activity, "OK");
        // A plain assert here would fail: the sale reply lands on the main thread only while the
        // looper runs, so this polls, and until fails after 10 s.
        Ui.until("the cash sale receipt", () -> Ui.screenIn(activity, R.id.fragment_mainLayout) instanceof BarcodeReceiptFragment);
        // The RRN view shows its label and number together, e.g. "RRN:000123" becomes "000123";
        // callers rebuild either form from the bare number.
        return ((TextView) activity.findViewById(R.id.rrn_val)).getText().toString().replace("RRN:", "");
    }

    @Test
    public void printPrintsTheSaleOnThePrinterPickedAtTheFirstPrint() throws Exception {
        // Needed before the print: Ui.print picks the first paired printer in the chooser, so with
        // none paired that pick has no row.
        BluetoothPrinter.pair("Receipt Printer");
        MainActivity activity = Ui.startSignedIn();
        String rrn = cashSale(activity);

        // No printer chosen yet: Print lists the paired printers; once one is picked, Print prints.
        String printed = Ui.print(activity);
        assertTrue(printed, printed.contains("Sale By Cash") && printed.contains("150.00") && printed.contains("RRN:" + rrn));
    }

    @Test
    public void sendTextsTheReceiptToTheNumberTyped() throws Exception {
        MainActivity activity = Ui.startSignedIn();
        String rrn = cashSale(activity);
        // The send first fails with the network down, so the successful send that follows also
        // shows the screen recovers. sendOffline brings the backend back before it returns.
        Ui.sendOffline(activity);

        Ui.tap(activity, "Send");
        Ui.type(activity, R.id.txtMono, "9876501234");
        Ui.tap(activity, "Submit");
        Ui.dismissMessage(activity, "Receipt sent to 9876501234");

        JsonObject sent = lastSent();
        assertEquals(rrn, sent.get("rrn").getAsString());
        assertEquals("9876501234", sent.get("to").getAsString());
        assertEquals("MONO", sent.get("mode").getAsString());
        // The expected value is three literal parts joined with no separator: a fixed prefix, the
        // TID that user details shows, and the RRN.
        assertEquals("M02" + "12345678" + rrn, sent.get("receipt").getAsString());
    }

    @Test
    public void sendWithANumberAndAnEmailSendsTheReceiptToBoth() {
        MainActivity activity = Ui.startSignedIn();
        String rrn = cashSale(activity);

        Ui.tap(activity, "Send");
        Ui.type(activity, R.id.txtMono, "9876501234");
        Ui.type(activity, R.id.txtMail, "owner@example.com");
        Ui.tap(activity, "Submit");
        Ui.dismissMessage(activity, "Receipt sent to 9876501234 and owner@example.com");

        // lastSent is read twice; both reads return the same entry because nothing is sent in
        // between.
        assertEquals(rrn, lastSent().get("rrn").getAsString());
        assertEquals("ALL", lastSent().get("mode").getAsString());
    }

    private static JsonObject lastSent() {
        List<JsonObject> receipts = StubBackend.shared().host.receipts();
        return receipts.get(receipts.size() - 1);
    }
}
