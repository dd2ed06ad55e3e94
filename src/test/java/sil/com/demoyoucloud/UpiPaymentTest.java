/*
 * Runs a UPI sale of 120 through the app under Robolectric, starts by hand the status service that
 * the QR screen asked for, has the stub backend record the customer's payment for that service's
 * rrn, and checks that the receipt shows the payer's VPA.
 */
package sil.com.demoyoucloud;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.sil.ibizzmpos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sil.com.demoyoucloud.activities.MainActivity;
import sil.com.demoyoucloud.fragments.ReceiptFragment;
import sil.com.demoyoucloud.services.CheckStatusService;
import stub.backend.StubBackend;

/** A UPI QR payment: CheckStatusService polls until the customer has paid the QR, then the receipt opens. */
@RunWith(RobolectricTestRunner.class)
public class UpiPaymentTest {

    @Test
    public void thePaidQrEndsOnTheUpiReceipt() throws Exception {
        MainActivity activity = Ui.startSignedIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Ui.tap(activity, "UPI Payment");
        Ui.type(activity, R.id.txtAmt, "120");
        Ui.tap(activity, "Proceed");

        // The QR screen starts the status poll a few seconds after showing the QR.
        Ui.until("the status poll", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        // Unlike the peek above, this takes the intent off Robolectric's queue of started
        // services.
        Intent poll = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(CheckStatusService.class.getName(), poll.getComponent().getClassName());
        String tr = poll.getStringExtra("rrn");
        // Robolectric only records a startService call, so the test builds the service here with
        // the captured intent and gives it one start.
        Robolectric.buildService(CheckStatusService.class, poll).create().startCommand(0, 1);
        Ui.settle();

        // Not paid yet: the poll keeps asking; the customer pays; the next poll finds it.
        StubBackend.shared().host.upiPay(tr, "120.00", "asha@okbank", "");
        Ui.until("the UPI receipt", () -> Ui.screenIn(activity, R.id.fragment_mainLayout) instanceof ReceiptFragment);
        Ui.assertShows(activity, "asha@okbank");
        Ui.sendOffline(activity);
    }
}
