/*
 * Runs card sales on the paired reader, up to their receipts, and checks what the receipt screens
 * do: printing, sending, the signature path and a refused card's reversal. cardSale stores a
 * reader address, drives the sale screens and returns the RRN read from the receipt. System
 * properties switch the test card's behaviour, and they are cleared after each test. Expected
 * values are read back from the stub backend's state.
 */
package sil.com.demoyoucloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sil.ibizzmpos.R;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sil.com.demoyoucloud.activities.MainActivity;
import sil.com.demoyoucloud.fragments.TransactionDetailFragment;
import sil.com.demoyoucloud.fragments.TransactionDetailsFragment;
import sil.com.demoyoucloud.fragments.TransactionReceiptFragment2;
import stub.backend.Host;
import stub.backend.StubBackend;
import stub.printer.BluetoothPrinter;

/** What a card sale's receipt does: one receipt screen, printing, sending, the signature card and the card that refuses. */
@RunWith(RobolectricTestRunner.class)
public class CardReceiptTest {

    /**
     * Clearing both properties after every test leaves the next test with a plain PIN card that
     * approves.
     */
    @After
    public void plainTestCard() {
        System.clearProperty("reader.card.cvm");
        System.clearProperty("reader.card.second.ac");
    }

    /** A card sale of this amount on the paired reader, up to its receipt; returns the receipt's RRN. */
    private static String cardSale(MainActivity activity, String amount) {
        // Storing the address makes "Pay with Paired Reader" use this reader without pairing.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("BT_deviceMacAddr", "00:11:22:33:44:55").commit();
        Ui.tap(activity, "Sale By Card");
        Ui.type(activity, R.id.txtAmt, amount);
        Ui.tap(activity, "Proceed");
        Ui.tap(activity, "Pay with Paired Reader");
        // Only a card set to a cvm reaches the signature pad; Accept must be tapped before the
        // receipt appears.
        if (System.getProperty("reader.card.cvm") != null) {
            Ui.until("the signature pad", () -> Ui.shows(activity, "Customer Signature"));
            Ui.tap(activity, "Accept");
        }
        Ui.until("the card sale's receipt", () -> Ui.screenIn(activity, R.id.fragment_mainLayout) instanceof TransactionDetailFragment);
        return rrnShown(activity);
    }

    private static String rrnShown(MainActivity activity) {
        // The field shows "RRN:" before the number; the prefix is stripped.
        return ((TextView) Ui.screenIn(activity, R.id.fragment_mainLayout).getView().findViewById(R.id.rrn_val)).getText().toString().replace("RRN:", "");
    }

    private static String cardBalance() {
        // The balance is keyed by the masked card number; this throws if the card has no entry
        // yet.
        return StubBackend.shared().host.state().getAsJsonObject("cards").get("XXXXXXXXXXXX0010").getAsString();
    }

    @Test
    public void aSaleOpensOneReceiptScreenAndNewPaymentLeavesNoReceipt() {
        MainActivity activity = Ui.startSignedIn();
        cardSale(activity, "250");

        // Only fragments currently added are counted, so exactly one receipt screen must be live
        // after the sale.
        int receipts = 0;
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f.isAdded() && (f instanceof TransactionDetailFragment || f instanceof TransactionReceiptFragment2)) receipts++;
        assertEquals(1, receipts);

        Ui.tap(activity, "New Payment");
        Fragment top = Ui.screenIn(activity, R.id.fragment_mainLayout);
        // The fragment's description is the failure message, naming whatever screen was left on
        // top.
        assertFalse(String.valueOf(top), top instanceof TransactionDetailFragment || top instanceof TransactionReceiptFragment2);
    }

    @Test
    public void theCardReceiptPrintsForANewSaleAndFromTheHistory() throws Exception {
        BluetoothPrinter.pair("Receipt Printer");
        MainActivity activity = Ui.startSignedIn();
        String rrn = cardSale(activity, "275");

        String printed = Ui.print(activity);
        assertTrue(printed, printed.contains("INR.275.00") && printed.contains("RRN:" + rrn) && printed.contains("XXXXXXXXXXXX0010"));
        // The first printout's file, kept so the history reprint can be told apart from it.
        java.io.File first = BluetoothPrinter.lastReceipt();

        Ui.tap(activity, "History");
        Ui.tap(activity, "Card");
        Ui.tap(activity, "Go");
        Ui.until("the sale in the history", () -> Ui.shows(activity, rrn));
        // The text view holding the RRN sits inside the row; the loop climbs parents until one
        // holds the details button, so the row must contain one.
        View row = Ui.find(Ui.top(activity), rrn);
        while (row.findViewById(R.id.btnDetails) == null) row = (View) row.getParent();
        row.findViewById(R.id.btnDetails).performClick();
        Ui.until("the sale's details", () -> Ui.screenIn(activity, R.id.fragment_history) instanceof TransactionDetailsFragment);
        Ui.tap(activity, "Print");
        // A different file proves the history's Print made a new printout rather than showing the
        // old one.
        assertNotEquals(first, BluetoothPrinter.lastReceipt());
        printed = Ui.printed();
        assertTrue(printed, printed.contains("INR.275.00") && printed.contains("RRN:" + rrn) && printed.contains("XXXXXXXXXXXX0010"));
    }

    @Test
    public void aSignatureCardReachesTheSignaturePadAndItsReceiptShowsTheSignature() {
        System.setProperty("reader.card.cvm", "signature");
        MainActivity activity = Ui.startSignedIn();
        cardSale(activity, "180");

        View receipt = Ui.screenIn(activity, R.id.fragment_mainLayout).getView();
        // The signature card's receipt shows the captured image and hides the verified mark.
        assertTrue(receipt.findViewById(R.id.sign_lnr_layout).isShown());
        assertNotNull(((ImageView) receipt.findViewById(R.id.sign_image)).getDrawable());
        assertFalse(receipt.findViewById(R.id.txt_verified_ok).isShown());

        // The next sale, by PIN, shows no signature.
        System.clearProperty("reader.card.cvm");
        Ui.tap(activity, "New Payment");
        Ui.tap(activity, "Pay with Paired Reader");
        // Waiting for a different view keeps the old receipt from satisfying the wait.
        Ui.until("the next sale's receipt", () -> Ui.screenIn(activity, R.id.fragment_mainLayout).getView() != receipt
                && Ui.screenIn(activity, R.id.fragment_mainLayout) instanceof TransactionDetailFragment);
        View next = Ui.screenIn(activity, R.id.fragment_mainLayout).getView();
        assertFalse(next.findViewById(R.id.sign_lnr_layout).isShown());
        // A PIN sale's receipt swaps the signature block for the verified mark.
        assertTrue(next.findViewById(R.id.txt_verified_ok).isShown());
    }

    @Test
    public void aCardThatRefusesTheApprovalEndsReversedWithItsBalanceBack() {
        System.setProperty("reader.card.second.ac", "refuse");
        MainActivity activity = Ui.startSignedIn();
        // A card never used yet has no entry, so its opening balance is the starting point.
        String before = StubBackend.shared().host.state().getAsJsonObject("cards").has("XXXXXXXXXXXX0010") ? cardBalance() : Host.CARD_OPENING_BALANCE.toPlainString();

        String rrn = cardSale(activity, "300");

        Ui.assertShows(activity, "DECLINED");
        Ui.assertShows(activity, "Reversal Sent");
        // The reversal must restore exactly the balance held before the sale.
        assertEquals(before, cardBalance());
        boolean reversed = false;
        for (com.google.gson.JsonElement row : StubBackend.shared().host.state().getAsJsonArray("ledger"))
            reversed |= row.toString().contains("Reversal of " + rrn);
        assertTrue(reversed);
    }

    @Test
    public void sendingTheReceiptNamesItsId() throws Exception {
        MainActivity activity = Ui.startSignedIn();
        String rrn = cardSale(activity, "120");
        Ui.sendOffline(activity);

        Ui.tap(activity, "Send");
        Ui.type(activity, R.id.txtMono, "9876501234");
        Ui.tap(activity, "Submit");
        Ui.dismissMessage(activity, "Receipt sent to 9876501234");

        List<com.google.gson.JsonObject> sent = StubBackend.shared().host.receipts();
        // The receipt id is "M0012345678" followed by the RRN, so RRN 000123 gives
        // M0012345678000123.
        assertEquals("M00" + "12345678" + rrn, sent.get(sent.size() - 1).get("receipt").getAsString());
    }
}
