/*
 * Runs card sales on the simulated reader through the sale screens until the receipt screen
 * appears, then checks the outcome shown. For an approved sale it also starts the receipt upload
 * service from the intent the app queued, and waits for the backend to hold an upload with the
 * sale's RRN. Finally it checks that the uploaded image has drawn pixels.
 */
package sil.com.demoyoucloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.gson.JsonElement;
import com.sil.ibizzmpos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sil.com.demoyoucloud.activities.MainActivity;
import sil.com.demoyoucloud.fragments.TransactionDetailFragment;
import sil.com.demoyoucloud.services.SendReceiptInBackground;
import stub.backend.StubBackend;

/** A card sale on the simulated reader ends on its receipt, whose customer copy is then uploaded in the background. */
@RunWith(RobolectricTestRunner.class)
public class CardSaleTest {

    @Test
    public void aCardSaleEndsOnItsReceiptAndTheReceiptIsUploaded() {
        MainActivity activity = cardSale("250");
        Ui.assertShows(activity, "APPROVED");

        Intent upload;
        do {
            // Started services are consumed one by one; running out before SendReceiptInBackground
            // means no upload was queued.
            upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertNotNull("no receipt upload started", upload);
        } while (!SendReceiptInBackground.class.getName().equals(upload.getComponent().getClassName()));
        // The static RRN is read before the service runs, so the wait below matches this sale's
        // upload.
        String rrn = SendReceiptInBackground.rrn;
        // Robolectric doesn't run started services itself, so the captured intent is run by hand.
        Robolectric.buildService(SendReceiptInBackground.class, upload).create().startCommand(0, 1);
        Ui.until("the uploaded receipt", () -> {
            for (JsonElement up : StubBackend.shared().host.state().getAsJsonArray("receiptUploads"))
                if (up.getAsJsonObject().get("rrn").getAsString().equals(rrn)) return true;
            return false;
        });
        assertEquals("customer", last("receiptUploads").get("copy").getAsString());
        // The uploaded image is the receipt as drawn, not a blank of its size.
        android.graphics.Bitmap image = sil.com.demoyoucloud.utils.state.AppState.customerCopy;
        int drawn = 0;
        // Every eighth pixel in both directions is sampled; a single non-transparent sample is
        // enough.
        for (int y = 0; y < image.getHeight(); y += 8)
            for (int x = 0; x < image.getWidth(); x += 8) if (android.graphics.Color.alpha(image.getPixel(x, y)) != 0) drawn++;
        assertTrue("the uploaded receipt is transparent", drawn > 0);
    }

    @Test
    public void aCardSaleOverTheCardsBalanceEndsOnADeclinedReceipt() {
        // More than the test card's account ever holds (it opens at 10000.00).
        MainActivity activity = cardSale("987654.32");
        Ui.assertShows(activity, "DECLINED");
        Ui.assertShows(activity, "Insufficient funds");
        // The declined receipt shows the amount after two spaces.
        Ui.assertShows(activity, "INR  987654.32");
    }

    @Test
    public void aCardSaleWithPaiseIsAuthorisedForItsAmount() {
        // An amount with paise must be sent exactly, or the approval would fail.
        MainActivity activity = cardSale("1.15");
        Ui.assertShows(activity, "APPROVED");
    }

    /** A sale of the amount by card on the reader the merchant paired earlier, run until its receipt is on screen. */
    private static MainActivity cardSale(String amount) {
        MainActivity activity = Ui.startSignedIn();
        // The reader the merchant paired earlier ("Connect New Reader" stores its address).
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("BT_deviceMacAddr", "00:11:22:33:44:55").commit();

        Ui.tap(activity, "Sale By Card");
        Ui.type(activity, R.id.txtAmt, amount);
        Ui.tap(activity, "Proceed");
        Ui.tap(activity, "Pay with Paired Reader");
        Ui.until("the card sale's receipt", () -> Ui.screenIn(activity, R.id.fragment_mainLayout) instanceof TransactionDetailFragment);
        return activity;
    }

    private static com.google.gson.JsonObject last(String list) {
        // An empty list throws on get, so the list must already hold a row.
        com.google.gson.JsonArray rows = StubBackend.shared().host.state().getAsJsonArray(list);
        return rows.get(rows.size() - 1).getAsJsonObject();
    }
}
