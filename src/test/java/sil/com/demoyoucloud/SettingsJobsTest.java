/*
 * Covers the Settings tab under Robolectric. Robolectric does not launch activities started by a
 * tap, so each test reads the started Intent from the shadow and builds the next activity from it
 * by hand. For the printer pick, the test plays DeviceListActivity itself and hands its result
 * back to MainActivity with receiveResult. After that, the chosen address shows and Test Print
 * writes to the printer file.
 */
package sil.com.demoyoucloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.ListView;

import com.sil.ibizzmpos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sil.com.demoyoucloud.activities.AboutAppActivity;
import sil.com.demoyoucloud.activities.MainActivity;
import sil.com.demoyoucloud.activities.TermsAndConditionActivity;
import sil.com.demoyoucloud.fragments.DeviceListActivity;
import stub.backend.StubBackend;
import stub.printer.BluetoothPrinter;

/** The Settings tab's jobs: the merchant's details (and the app's terms), the printer. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    @Test
    public void userDetailsShowTheSignedInMerchantAndAboutOpensTheTermsAndConditions() {
        MainActivity activity = Ui.startSignedIn();
        Ui.tap(activity, "Settings");
        Ui.tap(activity, "User Details");

        Ui.assertShows(activity, "Demo Store");
        Ui.assertShows(activity, "MID: MID000000000001");
        Ui.assertShows(activity, "TID: 12345678");
        // The expected balance is read from the same backend the app queried, so the check never
        // depends on a fixed figure.
        Ui.assertShows(activity, "Wallet Balance: " + StubBackend.shared().host.walletBalance());
        Ui.tap(activity, "About");

        // The About tap only records the Intent. The screen is built from that same Intent so that
        // any extras it carries reach the new activity.
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutAppActivity.class.getName(), about.getComponent().getClassName());
        AboutAppActivity aboutScreen = Robolectric.buildActivity(AboutAppActivity.class, about).setup().get();
        Ui.assertShows(aboutScreen, "Version 1.0");
        Ui.tap(aboutScreen, "Terms and Conditions");

        Intent terms = shadowOf(aboutScreen).getNextStartedActivity();
        // The flag extra set by the About screen is checked before the terms screen is built from
        // that Intent.
        assertEquals("terms_n_cond", terms.getStringExtra("flag"));
        TermsAndConditionActivity termsScreen = Robolectric.buildActivity(TermsAndConditionActivity.class, terms).setup().get();
        Ui.assertShows(termsScreen, "Terms and Condition");
    }

    @Test
    public void theChosenPrinterPrintsTheTestSlip() throws Exception {
        BluetoothPrinter.pair("Receipt Printer");
        MainActivity activity = Ui.startSignedIn();
        Ui.tap(activity, "Settings");
        Ui.tap(activity, "Printer Settings");
        Ui.assertShows(activity, "Printer: not selected");

        Ui.tap(activity, "Select Printer");
        // The picker is started for a result. The test builds it from the recorded Intent, and the
        // result it sets is relayed back below.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, pick).setup().get();
        ListView paired = list.findViewById(R.id.paired_devices);
        // The paired list is filled as the looper runs, so it must settle before row 0 exists to
        // click.
        Ui.settle();
        paired.performItemClick(paired.getChildAt(0), 0, 0);
        // The row click only sets the picker's result; this delivers it to MainActivity, which is
        // what makes the chosen address appear.
        shadowOf(activity).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        Ui.settle();
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        Ui.assertShows(activity, "Printer: " + BluetoothPrinter.ADDRESS);

        Ui.tap(activity, "Test Print");
        // Same steps as Ui.print: back is pressed and the looper settled before the printer output
        // is read.
        activity.onBackPressed();
        Ui.settle();

        String printed = Ui.printed();
        assertTrue(printed, printed.contains("Printer Test") && printed.contains("Demo Store") && printed.contains("TID: 12345678"));
    }

    @Test
    public void theNoDevicesRowsPickNoPrinter() {
        MainActivity activity = Ui.startSignedIn();
        Ui.tap(activity, "Settings");
        Ui.tap(activity, "Printer Settings");
        Ui.tap(activity, "Select Printer");
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, pick).setup().get();
        Ui.settle();

        // Tapping the placeholder row when nothing is paired must not finish the picker or set a
        // result.
        Ui.tapRow(list, "No devices have been paired");
        Ui.tap(list, "Scan for devices");
        // Robolectric runs no real discovery, so the scan is ended by hand; this is what makes the
        // "No devices found" row appear.
        list.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        Ui.settle();
        Ui.tapRow(list, "No devices found");
        assertFalse(list.isFinishing());
        // The result stays at its default, CANCELED, because neither placeholder row chose a
        // device.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(list).getResultCode());
    }
}
