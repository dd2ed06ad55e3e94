/*
 * Tests the card-reader jobs of MainActivity: purchase with cashback, micro ATM withdrawal and
 * balance enquiry, wallet top-ups by card and QR, and the Pinpad Settings actions. The reader is
 * made known either by storing its address under BT_deviceMacAddr in default preferences or by
 * bonding a Bluetooth device. Balances are checked against StubBackend's host state, read before
 * and after each job. That state holds the cards object, keyed by masked card number, and the
 * ledger array. cardBalance covers a card the host has not yet seen.
 */
package sil.com.demoyoucloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sil.ibizzmpos.R;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import sil.com.demoyoucloud.activities.MainActivity;
import sil.com.demoyoucloud.fragments.MicroAtmReceiptFragment;
import sil.com.demoyoucloud.fragments.TransactionDetailFragment;
import stub.backend.Host;
import stub.backend.StubBackend;

/** The jobs done on the card reader (simulated, with its test card) beside the card sale: cashback, micro ATM, wallet top-up, the reader's settings. */
@RunWith(RobolectricTestRunner.class)
public class ReaderJobsTest {

    /**
     * One Bluetooth address, used both as the stored reader address and as the bonded device in
     * the Pinpad test.
     */
    private static final String READER = "00:11:22:33:44:55";

    /** Signed in with the reader the merchant paired earlier ("Connect New Reader" stores its address). */
    private static MainActivity signedInWithReader() {
        MainActivity activity = Ui.startSignedIn();
        // commit writes synchronously, so the address is stored before any tile reaches for the
        // reader.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("BT_deviceMacAddr", READER).commit();
        return activity;
    }

    /** The card's balance on the host before this test's card operations (a card the host has not seen yet holds the opening balance). */
    private static BigDecimal cardBalance(JsonObject cards, String maskedCard) {
        // Takes the card's balance from the cards object read before the job, or
        // Host.CARD_OPENING_BALANCE if it had no entry. The expected figure is then right whether
        // or not an earlier test already used the card.
        return cards.has(maskedCard) ? new BigDecimal(cards.get(maskedCard).getAsString()) : Host.CARD_OPENING_BALANCE;
    }

    /** Waits for the micro ATM receipt and reads its (masked) card number. */
    private static String cardOnReceipt(MainActivity activity) {
        Ui.until("the micro ATM receipt", () -> Ui.screenIn(activity, R.id.fragment_mainLayout) instanceof MicroAtmReceiptFragment);
        // The card number is taken as the receipt shows it, masked. That is the same form used as
        // the key in the host's cards object.
        return ((TextView) activity.findViewById(R.id.txt_card_no)).getText().toString();
    }

    /** A micro ATM cash withdrawal of amount on the reader, ending on its receipt; gives the card on it. */
    private static String microAtmWithdrawal(MainActivity activity, String amount) {
        Ui.tap(activity, "Micro ATM");
        Ui.tap(activity, "Cash Withdrawal");
        Ui.type(activity, R.id.txtAmt, amount);
        Ui.tap(activity, "Proceed");
        Ui.tap(activity, "Pay with Paired Reader");
        return cardOnReceipt(activity);
    }

    private static String cardBalanceNow(String maskedCard) {
        // Reads the card's current balance string; it throws if the host has no entry for the
        // card, so it is only called after a job has posted.
        return StubBackend.shared().host.state().getAsJsonObject("cards").get(maskedCard).getAsString();
    }

    /** Purchase With Cashback on the reader, ending on its receipt; gives the card the host debited. */
    private static String purchaseWithCashback(MainActivity activity, String purchase, String cashback) {
        Ui.tap(activity, "Purchase With Cashback");
        Ui.type(activity, R.id.txtAmt, purchase);
        Ui.type(activity, R.id.txt_cash_given, cashback);
        Ui.tap(activity, "Proceed");
        Ui.tap(activity, "Pay with Paired Reader");
        Ui.until("the cashback receipt", () -> Ui.screenIn(activity, R.id.fragment_mainLayout) instanceof TransactionDetailFragment);
        Ui.assertShows(activity, "APPROVED");
        // The card comes from the latest ledger entry's cardno, not the receipt, so it must be
        // read before anything else is posted.
        return lastPosted().get("cardno").getAsString();
    }

    /** The host's latest ledger entry. */
    private static JsonObject lastPosted() {
        // Takes the last element, so it relies on the job just run being the newest posting; an
        // empty ledger throws.
        JsonArray ledger = StubBackend.shared().host.state().getAsJsonArray("ledger");
        return ledger.get(ledger.size() - 1).getAsJsonObject();
    }

    @Test
    public void aPurchaseWithCashbackDebitsTheCardThePurchasePlusTheCashback() {
        JsonObject cardsBefore = StubBackend.shared().host.state().getAsJsonObject("cards");
        String card = purchaseWithCashback(signedInWithReader(), "320", "80");
        // Purchase 320 plus cashback 80 is a 400 debit: a card at 10000.00 would end at 9600.00.
        assertEquals(cardBalance(cardsBefore, card).subtract(new BigDecimal("400")), new BigDecimal(cardBalanceNow(card)));
    }

    @Test
    public void aCashbackWithPaiseGoesThrough() {
        JsonObject cardsBefore = StubBackend.shared().host.state().getAsJsonObject("cards");
        String card = purchaseWithCashback(signedInWithReader(), "100", "12.50");
        // 100 + 12.50 = 112.50, so a card at 10000.00 must end at 9887.50. equals also compares
        // scale, so the host must report that balance with the paise.
        assertEquals(cardBalance(cardsBefore, card).subtract(new BigDecimal("112.50")), new BigDecimal(cardBalanceNow(card)));
    }

    @Test
    public void aMicroAtmWithdrawalEndsOnItsReceiptWithTheCardsNewBalance() {
        JsonObject cardsBefore = StubBackend.shared().host.state().getAsJsonObject("cards");
        MainActivity activity = signedInWithReader();
        String card = microAtmWithdrawal(activity, "500");
        Ui.assertShows(activity, "Micro ATM - Withdrawal");
        Ui.assertShows(activity, "APPROVED");
        Ui.assertShows(activity, "INR 500.00");
        String balance = cardBalanceNow(card);
        // After the 500 withdrawal, the host's balance string is also the amount the receipt must
        // show after INR.
        assertEquals(cardBalance(cardsBefore, card).subtract(new BigDecimal("500")), new BigDecimal(balance));
        Ui.assertShows(activity, "INR " + balance);
    }

    @Test
    public void aMicroAtmWithdrawalOfNoWholeHundredsIsRefusedBeforeTheReader() {
        MainActivity activity = Ui.startSignedIn();
        Ui.tap(activity, "Micro ATM");
        Ui.tap(activity, "Cash Withdrawal");
        // 550 is not a multiple of 100, so the form stops with an error on the amount field and
        // never offers the reader. No reader is stored here, which shows the check comes first.
        Ui.type(activity, R.id.txtAmt, "550");
        Ui.tap(activity, "Proceed");

        assertEquals("Please Enter Valid Amount multiple of 100", ((EditText) activity.findViewById(R.id.txtAmt)).getError().toString());
        assertFalse(Ui.shows(activity, "Pay with Paired Reader"));
    }

    @Test
    public void aMicroAtmWithdrawalBeyondTheCardsBalanceIsDeclined() {
        JsonObject cardsBefore = StubBackend.shared().host.state().getAsJsonObject("cards");
        MainActivity activity = signedInWithReader();
        // 99900 is more than the card holds, so the host must decline and leave the card's balance
        // where it was.
        String card = microAtmWithdrawal(activity, "99900");
        Ui.assertShows(activity, "DECLINED");
        Ui.assertShows(activity, "Insufficient funds");
        assertEquals(cardBalance(cardsBefore, card), new BigDecimal(cardBalanceNow(card)));
    }

    @Test
    public void aMicroAtmBalanceEnquiryAsksNoAmountAndShowsTheBalance() {
        MainActivity activity = signedInWithReader();
        Ui.tap(activity, "Micro ATM");
        Ui.tap(activity, "Balance Enquiry");
        Ui.tap(activity, "Pay with Paired Reader");

        String card = cardOnReceipt(activity);
        Ui.assertShows(activity, "Micro ATM - Balance Enquiry");
        Ui.assertShows(activity, "APPROVED");
        // The balance shown must match the host's cards entry for the card printed on the receipt.
        Ui.assertShows(activity, "INR " + cardBalanceNow(card));
    }

    /** Header › Load Wallet › Card, paid on the reader. */
    private static MainActivity topUpByCard(MainActivity activity, String amount) {
        Ui.tap(activity, "Load Wallet");
        Ui.tap(activity, "Card");
        Ui.type(activity, R.id.txtAmt, amount);
        Ui.tap(activity, "Proceed");
        // Stops after choosing the reader without waiting; each caller waits for its own success
        // or failure message.
        Ui.tap(activity, "Pay with Paired Reader");
        return activity;
    }

    @Test
    public void loadingTheWalletByCardRaisesTheHeadersBalance() {
        BigDecimal before = new BigDecimal(StubBackend.shared().host.walletBalance());
        MainActivity activity = topUpByCard(signedInWithReader(), "300");

        Ui.dismissMessage(activity, "Success");
        // Posted as a wallet top-up (request code rechargeWalletWithCard), not as a card sale.
        assertEquals("WALLET", lastPosted().get("transtype").getAsString());
        // The expected balance is before + 300 at two decimals: 1000.00 would become 1300.00.
        // setScale(2) without a rounding mode throws if the sum had more than two decimals.
        String after = before.add(new BigDecimal("300")).setScale(2).toPlainString();
        assertEquals(after, StubBackend.shared().host.walletBalance());
        Ui.assertShows(activity, "Wallet Balance: " + after);
    }

    @Test
    public void aDeclinedWalletTopUpByCardIsTitledFailAndLeavesTheBalance() {
        String before = StubBackend.shared().host.walletBalance();
        // More than the test card's account ever holds (it opens at 10000.00).
        MainActivity activity = topUpByCard(signedInWithReader(), "20000");

        // The wait is on the decline reason; the dialog must be titled Fail and must not show
        // Success.
        Ui.until("the top-up's result", () -> Ui.shows(activity, "Insufficient funds"));
        Ui.assertShows(activity, "Fail");
        assertFalse(Ui.shows(activity, "Success"));
        Ui.tap(activity, "OK");
        // After OK, neither the host's balance nor the header has moved.
        assertEquals(before, StubBackend.shared().host.walletBalance());
        Ui.assertShows(activity, "Wallet Balance: " + before);
    }

    @Test
    public void aWalletLoadOpenedOnTheHelpDeskTabGivesTheTabItsTilesBack() {
        MainActivity activity = signedInWithReader();
        Ui.tap(activity, "Help Desk");
        // The top-up starts while Help Desk is the current tab. Afterwards fragment_app must hold
        // no fragment, and the tab's Send Log tile must be visible again.
        topUpByCard(activity, "300");
        Ui.dismissMessage(activity, "Success");

        Ui.tap(activity, "Help Desk");

        assertNull(Ui.screenIn(activity, R.id.fragment_app));
        Ui.assertShows(activity, "Send Log");
    }

    @Test
    public void loadingTheWalletByQrShowsTheMerchantsQrToShare() {
        // The device's gallery, where the app puts the QR image it shares (the first image it takes).
        Uri image = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1");
        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStream(image, stored);
        MainActivity activity = Ui.startSignedIn();
        Ui.tap(activity, "Load Wallet");
        Ui.tap(activity, "QR Code");
        Ui.until("the merchant's QR code", () -> Ui.shows(activity, "QR code"));

        Ui.tapId(activity, R.id.share_qr);
        // The share goes through a chooser; the actual ACTION_SEND intent travels as the chooser's
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Load Wallet balance Demo Store", share.getStringExtra(Intent.EXTRA_TEXT));
        // EXTRA_STREAM must be the gallery URI the image was written to.
        assertEquals(image, share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals((byte) 0xFF, stored.toByteArray()[0]); // a JPEG image
    }

    @Test
    public void thePinpadSettingsRegisterTheReaderShowItsConfigUpdateItAndSendItsLogs() {
        // The reader is bonded at READER's address under the name of the picker row the test taps,
        // so Pinpad Settings can list it.
        BluetoothDevice reader = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(READER);
        shadowOf(reader).setName("uCube Touch");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(reader));
        MainActivity activity = Ui.startSignedIn();
        Ui.tap(activity, "Settings");
        Ui.tap(activity, "Pinpad Settings");

        // The reader is picked, tells its model (device info), and the settings are saved with its logs on.
        Ui.tapId(activity, R.id.deviceFld);
        Ui.tapRow(activity, "uCube Touch");
        // The model prompt disappearing marks that the reader answered with its device info.
        Ui.until("the reader's device info", () -> !Ui.shows(activity, "Check device model"));
        Ui.tap(activity, "Enable reader logs");
        Ui.tap(activity, "Save Settings");
        assertEquals("SettingActivity stored successfuly", ShadowToast.getTextOfLatestToast());

        Ui.tap(activity, "Register");
        // Each reader step waits on its own toast text, because the reader work completes later.
        Ui.until("the registration", () -> "Device registration succeed".equals(ShadowToast.getTextOfLatestToast()));
        Ui.tap(activity, "Get Config");
        Ui.until("the reader's configuration", () -> Ui.shows(activity, "SVPP"));
        Ui.assertShows(activity, "ICC_CONFIG");
        Ui.tap(activity, "OK");

        Ui.tap(activity, "Check Update");
        // The offered update must be visible before Do Update is tapped; a second Check Update
        // must then report the device up to date.
        Ui.until("the updates offered", () -> Ui.shows(activity, "ICC EMV configuration: 11 to 12"));
        Ui.tap(activity, "OK");
        Ui.tap(activity, "Do Update");
        Ui.tap(activity, "Ok");
        Ui.until("the update", () -> "Device updated successfully".equals(ShadowToast.getTextOfLatestToast()));
        Ui.tap(activity, "Check Update");
        Ui.until("the check after the update", () -> "Device is up to date".equals(ShadowToast.getTextOfLatestToast()));

        Ui.tap(activity, "Send Logs");
        Ui.until("the logs sent", () -> "Logs sent successfuly".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void thePinpadSettingsAreNotSavedBeforeAReaderAnswered() {
        MainActivity activity = Ui.startSignedIn();
        Ui.tap(activity, "Settings");
        Ui.tap(activity, "Pinpad Settings");
        Ui.tap(activity, "Save Settings");

        // Without a picked and connected reader, saving is refused with a message, and the
        // Register action never appears.
        Ui.dismissMessage(activity, "Please Select and connect YouTransactor device first");
        assertFalse(Ui.shows(activity, "Register"));
    }
}
