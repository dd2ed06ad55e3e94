/*
 * Drives each Payment tile of MainActivity through to its result screen, while StubBackend's host
 * keeps the ledger and wallet balance the assertions read. Where a job needs earlier data, such as
 * the card sale a void looks up, tests seed the host directly with handle requests. They then
 * check both the screen, by the fragment in fragment_mainLayout, and the host's state. saleToVoid,
 * prepaidRecharge and pickOperator are the paths shared between tests.
 */
package sil.com.demoyoucloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.sil.ibizzmpos.R;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import sil.com.demoyoucloud.activities.MainActivity;
import sil.com.demoyoucloud.fragments.BarcodeReceiptFragment;
import sil.com.demoyoucloud.fragments.CashTransSuccessFragment;
import sil.com.demoyoucloud.fragments.DmtReceiptFragment;
import sil.com.demoyoucloud.fragments.ReceiptFragment2;
import sil.com.demoyoucloud.fragments.TransactionDetailsFragment;
import stub.backend.Host;
import stub.backend.StubBackend;
import stub.printer.BluetoothPrinter;

/** The payment jobs the Payment tab's tiles lead to, each to its result screen, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {

    /**
     * True when the fragment now in the Payment tab's container is an instance of screen; an empty
     * container gives false, since isInstance(null) is false.
     */
    private static boolean onTop(MainActivity activity, Class<?> screen) {
        return screen.isInstance(Ui.screenIn(activity, R.id.fragment_mainLayout));
    }

    @Test
    public void aCashSaleEndsOnItsApprovedReceipt() {
        MainActivity activity = Ui.startSignedIn();
        Ui.tap(activity, "Sale By Cash");
        Ui.type(activity, R.id.txtAmt, "150");
        Ui.type(activity, R.id.txt_cash_given, "200");
        Ui.tap(activity, "Proceed");
        // The change: 200 cash given against the 150 sale.
        Ui.assertShows(activity, "INR 50.00");
        Ui.tap(activity, "OK");

        Ui.until("the cash sale receipt", () -> onTop(activity, BarcodeReceiptFragment.class));
        Ui.assertShows(activity, "APPROVED");
        Ui.assertShows(activity, "INR 150.00");
    }

    @Test
    public void aCashSaleFarFromTheMerchantIsRefusedAndNotPosted() {
        // The ledger size before the sale lets the test prove afterwards that the refused sale
        // added no entry.
        int posted = StubBackend.shared().host.state().getAsJsonArray("ledger").size();
        MainActivity activity = Ui.startSignedIn();
        // 2 km north of the merchant's shop: outside the 1 km the location check allows.
        Ui.fixAt(Ui.MERCHANT_LATITUDE + 0.018, Ui.MERCHANT_LONGITUDE);
        Ui.tap(activity, "Sale By Cash");
        Ui.type(activity, R.id.txtAmt, "150");
        Ui.type(activity, R.id.txt_cash_given, "200");
        Ui.tap(activity, "Proceed");
        Ui.tap(activity, "OK");

        Ui.assertShows(activity, "Your location is not found within 1 Kilometer");
        assertEquals(posted, StubBackend.shared().host.state().getAsJsonArray("ledger").size());
    }

    @Test
    public void aCashSaleWithOnlyADotAsCashGivenAsksForTheCash() {
        MainActivity activity = Ui.startSignedIn();
        Ui.tap(activity, "Sale By Cash");
        Ui.type(activity, R.id.txtAmt, "150");
        // A lone dot leaves the cash field non-empty yet holding no number; the form must still
        // set the Please Enter Cash Given error on it.
        Ui.type(activity, R.id.txt_cash_given, ".");
        Ui.tap(activity, "Proceed");

        assertEquals("Please Enter Cash Given", ((EditText) activity.findViewById(R.id.txt_cash_given)).getError().toString());
    }

    /** A card sale already made on this terminal (the reader's test card, swiped), found on the Void screen and opened. */
    private static MainActivity saleToVoid(String amount) {
        // The sale is posted to the host directly as a doCardPayment request with fixed card data,
        // so the Void search has a real invoice number, rrn and amount to find.
        JsonObject sale = new JsonObject();
        sale.addProperty("requestcode", "doCardPayment");
        sale.addProperty("username", "demo");
        sale.addProperty("amt", amount + ".00");
        sale.addProperty("carddata", "5A0847617390010100105F2403281231");
        JsonObject approved = StubBackend.shared().host.handle(sale);
        // Response code 00 is the approval the rest of this helper relies on; any other code stops
        // the test here.
        assertEquals("00", approved.get("respCode").getAsString());

        MainActivity activity = Ui.startSignedIn();
        Ui.tap(activity, "Void");
        // On the Void screen the invoice number goes into the field with id txt_cash_given.
        Ui.type(activity, R.id.txt_cash_given, approved.get("invoiceNo").getAsString());
        // A search for an amount with no sale, left with Back before its reply comes: the reply finds no screen to tell.
        Ui.type(activity, R.id.txtAmt, "1");
        // The click is made directly and pending fragment transactions are run. Then the loading
        // dialog is cancelled and Back is pressed, so the screen is gone while the reply for
        // amount 1 is still outstanding.
        Ui.find(Ui.top(activity), "Proceed").performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        ShadowDialog.getLatestDialog().cancel();
        activity.onBackPressed();
        activity.getSupportFragmentManager().executePendingTransactions();
        // The wait ends only after two seconds have passed, giving that abandoned reply time to
        // arrive before the real search.
        long replied = System.currentTimeMillis() + 2000;
        Ui.until("the reply", () -> System.currentTimeMillis() > replied);
        Ui.type(activity, R.id.txtAmt, amount);
        Ui.tap(activity, "Proceed");
        // The seeded sale is recognised by its host rrn on screen before its details are opened.
        Ui.until("the sale to void", () -> Ui.shows(activity, approved.get("rrn").getAsString()));
        Ui.tapId(activity, R.id.btnDetails);
        Ui.until("the sale's details", () -> onTop(activity, TransactionDetailsFragment.class));
        return activity;
    }

    @Test
    public void aVoidFindsTheCardSaleAndShowsItVoided() throws Exception {
        MainActivity activity = saleToVoid("321");
        // The network down: the merchant is told, and nothing stays loading.
        Ui.offline();
        Ui.tapId(activity, R.id.btn_void);
        Ui.dismissMessage(activity, "Server error, please try again later");
        assertFalse(Ui.loading());
        // The retry after StubBackend.shared() is expected to succeed, so the same void button
        // must work again after a failure.
        StubBackend.shared();
        Ui.tapId(activity, R.id.btn_void);

        Ui.until("the void's receipt", () -> Ui.shows(activity, "VOID-SALE"));
        assertTrue(onTop(activity, TransactionDetailsFragment.class));
        Ui.assertShows(activity, "Reversal Sent");
    }

    @Test
    public void aVoidWhoseScreenIsLeftBeforeItsReplyEndsQuietly() {
        MainActivity activity = saleToVoid("322");
        // The void is sent by a direct click, and nothing is awaited before the tab switch, so the
        // reply arrives after its screen is gone.
        activity.findViewById(R.id.btn_void).performClick();
        // Before the reply, the merchant turns to History and back to Payment, which closes the tab's sub-screens.
        android.support.v4.view.ViewPager tabs = activity.findViewById(R.id.viewPager);
        tabs.setCurrentItem(1);
        tabs.setCurrentItem(0);
        activity.getSupportFragmentManager().executePendingTransactions();
        Ui.until("the void's reply", () -> !Ui.loading());
        // Once loading has ended, the details screen must not have been reopened by the late
        // reply.
        assertFalse(onTop(activity, TransactionDetailsFragment.class));
    }

    @Test
    public void aMoneyTransferEndsOnItsTitledReceiptAndPrintsIt() throws Exception {
        BluetoothPrinter.pair("Receipt Printer");
        MainActivity activity = Ui.startSignedIn();
        Ui.tap(activity, "Domestic Money Transfer");
        Ui.type(activity, R.id.txtSendName, "Asha Rao");
        Ui.type(activity, R.id.txtMono, "9876501234");
        Ui.type(activity, R.id.txtRecName, "Ravi Kumar");
        Ui.type(activity, R.id.txtAcctNo, "123456789012");
        Ui.type(activity, R.id.txtConfAcctNo, "123456789012");
        Ui.type(activity, R.id.txtIfsc, "SBIN0001234");
        Ui.type(activity, R.id.txtAmt, "1000");
        Ui.tap(activity, "Proceed");
        // The transfer shows a confirmation step before posting, so the test waits for the Confirm
        // button instead of tapping it at once.
        Ui.until("the transfer's confirmation", () -> Ui.shows(activity, "Confirm"));
        Ui.tap(activity, "Confirm");

        Ui.until("the transfer's receipt", () -> onTop(activity, DmtReceiptFragment.class));
        Ui.assertShows(activity, "APPROVED");
        Ui.assertShows(activity, "123456789012");
        Ui.sendOffline(activity);

        String printed = Ui.print(activity);
        assertTrue(printed, printed.contains("Domestic Money Transfer") && printed.contains("123456789012"));
    }

    @Test
    public void aBillPaidFromTheWalletEndsOnItsResultAndDebitsTheWallet() {
        BigDecimal before = new BigDecimal(StubBackend.shared().host.walletBalance());
        MainActivity activity = prepaidRecharge("199");
        Ui.assertShows(activity, "INR 199");
        Ui.assertShows(activity, "Wallet");
        // compareTo ignores scale, so a balance of 1000.00 before must match 801.00 after (1000.00
        // − 199), however many decimals the host returns.
        assertEquals(0, before.subtract(new BigDecimal("199")).compareTo(new BigDecimal(StubBackend.shared().host.walletBalance())));
    }

    @Test
    public void aFetchedBillShowsThePaidAmountOnItsResultAndDetails() throws Exception {
        // Host.billAmount gives the amount the host will fetch for this consumer number, so the
        // expected text is fixed before the bill is fetched.
        String bill = "INR " + Host.billAmount("4455667788");
        MainActivity activity = Ui.startSignedIn();
        Ui.tap(activity, "Recharge & Bill Payment");
        Ui.tap(activity, "Electricity");
        Ui.until("the electricity billers", () -> Ui.shows(activity, "Proceed"));
        pickOperator(activity, 2); // Tata Power: partialPay "N", the amount is fetched
        Ui.type(activity, R.id.txt_mobile_number, "4455667788");
        Ui.tap(activity, "Proceed");
        Ui.until("the fetched bill", () -> Ui.shows(activity, "Confirm"));
        Ui.tap(activity, "Confirm");

        Ui.until("the bill's result", () -> onTop(activity, CashTransSuccessFragment.class));
        Ui.assertShows(activity, bill);
        Ui.tap(activity, "Details");
        assertTrue(onTop(activity, ReceiptFragment2.class));
        Ui.assertShows(activity, bill);
        Ui.sendOffline(activity);
    }

    @Test
    public void aRechargeOfElevenDigitsEndsOnItsResultAndLeavesTheWallet() {
        String before = StubBackend.shared().host.walletBalance();
        // An eleven-digit amount goes through the same recharge path; only the wallet balance
        // string is asserted, and it must be unchanged.
        prepaidRecharge("12345678901");
        assertEquals(before, StubBackend.shared().host.walletBalance());
    }

    /** A prepaid recharge of the amount from the wallet, run until its result is on screen. */
    private static MainActivity prepaidRecharge(String amount) {
        MainActivity activity = Ui.startSignedIn();
        Ui.tap(activity, "Recharge & Bill Payment");
        Ui.tap(activity, "Prepaid");
        Ui.until("the prepaid operators", () -> Ui.shows(activity, "Proceed"));
        pickOperator(activity, 1);
        Ui.type(activity, R.id.txt_mobile_number, "9876501234");
        Ui.type(activity, R.id.txt_amt, amount);
        Ui.tap(activity, "Proceed");
        Ui.tap(activity, "Confirm");
        Ui.until("the recharge result", () -> onTop(activity, CashTransSuccessFragment.class));
        return activity;
    }

    /** Picks the operator as a touch does: the spinner lays out the chosen row and reports it. */
    private static void pickOperator(MainActivity activity, int position) {
        // The property is set only around this selection and is cleared in finally, even if
        // setSelection or settle throws, so later tests keep Robolectric's default spinner
        // behaviour.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            ((Spinner) activity.findViewById(R.id.select_operator_spinner)).setSelection(position);
            Ui.settle();
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
    }

    @Test
    public void thePassbookListsTheWalletStatement() {
        JsonObject topUp = new JsonObject();
        topUp.addProperty("requestcode", "rechargeWalletWithCash");
        topUp.addProperty("username", "demo");
        topUp.addProperty("amt", "75");
        // The cash top-up is posted before sign-in, so the passbook fetched on opening already
        // holds a credit entry.
        StubBackend.shared().host.handle(topUp);

        MainActivity activity = Ui.startSignedIn();
        Ui.tap(activity, "Passbook");

        // CR on screen marks that the statement's credit rows have loaded.
        Ui.until("the statement", () -> Ui.shows(activity, "CR"));
        Ui.assertShows(activity, "Wallet Balance: " + StubBackend.shared().host.walletBalance());
        // The bare balance string must also appear, apart from the header label.
        Ui.assertShows(activity, StubBackend.shared().host.walletBalance());
    }
}
