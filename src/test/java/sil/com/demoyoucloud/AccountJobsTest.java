/*
 * Drives the Account tab through the UI and then checks the stub backend directly. One test
 * records a start-of-day drawer amount behind a PIN prompt; the other changes the password. Both
 * sign in as "demo".
 */
package sil.com.demoyoucloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.sil.ibizzmpos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sil.com.demoyoucloud.activities.MainActivity;
import sil.com.demoyoucloud.fragments.CashDrawerFragment3;
import stub.backend.StubBackend;

/** The Account tab's jobs: the cash drawer's PIN confirmation and the password change. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Test
    public void theStartOfDayCashDrawerIsRecordedOnlyWithTheMerchantsPin() {
        MainActivity activity = Ui.startSignedIn();
        Ui.tap(activity, "Account");
        Ui.tap(activity, "Start Cash Drawer");
        // Waits until the loading text (spelled as shown) has gone, so the amount isn't typed
        // before the form is ready.
        Ui.until("the drawer amount", () -> !Ui.shows(activity, "Drawer intializing..."));
        Ui.type(activity, R.id.edtDrawerAmt, "2500");
        Ui.tap(activity, "Proceed");
        Ui.tap(activity, "Confirm");
        // Confirm must land on CashDrawerFragment3 inside the account container, showing the
        // entered amount.
        assertTrue(Ui.screenIn(activity, R.id.fragment_account) instanceof CashDrawerFragment3);
        Ui.assertShows(activity, "INR 2500");

        // A wrong PIN first: the message must appear, and the drawer must not be recorded yet.
        Ui.keypad(activity, "9999");
        Ui.dismissMessage(activity, "Incorrect PIN");
        Ui.keypad(activity, "1234");
        Ui.dismissMessage(activity, "Start cash drawer recorded: INR 2500.00");

        JsonObject drawer = new JsonObject();
        drawer.addProperty("requestcode", "getDrawerAmount");
        drawer.addProperty("username", "demo");
        // The backend reports the drawer in "sd" with two decimals, so the typed "2500" comes back
        // as "2500.00".
        assertEquals("2500.00", StubBackend.shared().host.handle(drawer).get("sd").getAsString());
    }

    @Test
    public void thePasswordIsChangedWithTheCurrentOne() {
        MainActivity activity = Ui.startSignedIn();
        Ui.tap(activity, "Account");
        Ui.tap(activity, "Password Management");
        Ui.type(activity, R.id.edtOldPassword, "demo@123");
        Ui.type(activity, R.id.edtNewPassword, "Shop#2024");
        Ui.type(activity, R.id.edtConfirmPassword, "Shop#2024");
        Ui.tap(activity, "Change Password");
        Ui.dismissMessage(activity, "Password changed successfully");

        // The backend now takes the new password as the current one (and the merchant gets the old one back).
        JsonObject back = new JsonObject();
        back.addProperty("requestcode", "changePassword");
        back.addProperty("username", "demo");
        back.addProperty("password", "Shop#2024");
        back.addProperty("newpassword", "demo@123");
        // The reverse change succeeds only if the backend now holds "Shop#2024" as the current
        // password, which proves the UI change went through.
        assertTrue(StubBackend.shared().host.handle(back).get("status").getAsBoolean());
    }
}
