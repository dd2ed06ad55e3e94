/*
 * Drives the forgot-password flow from ForgotPasswordActivty into ForgotPassEnterOTPActivity,
 * following the exact intent the first screen starts. Both secrets are read back from the SMS
 * messages StubBackend's host recorded, so nothing is hardcoded: first the OTP to type on the
 * keypad, then the temporary password texted after verification. A final changePassword request
 * proves that temporary password is now accepted as the current one.
 */
package sil.com.demoyoucloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.sil.ibizzmpos.R;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sil.com.demoyoucloud.activities.ForgotPassEnterOTPActivity;
import sil.com.demoyoucloud.activities.ForgotPasswordActivty;
import stub.backend.StubBackend;

/** Forgot password: the OTP texted to the merchant's mobile, typed on ForgotPassEnterOTPActivity's keypad. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordOtpTest {

    /**
     * Returns the first capture group of pattern in the text of the most recently recorded SMS.
     * The assertion fails if the pattern is absent, and an empty SMS list throws from get(-1).
     */
    private static String lastSms(String pattern) {
        List<JsonObject> sms = StubBackend.shared().host.sms();
        Matcher m = Pattern.compile(pattern).matcher(sms.get(sms.size() - 1).get("text").getAsString());
        assertTrue(m.find());
        return m.group(1);
    }

    @Test
    public void theTextedOtpResetsThePassword() {
        StubBackend.shared();
        StubBackend.signIn(RuntimeEnvironment.getApplication());
        ForgotPasswordActivty forgot = Robolectric.buildActivity(ForgotPasswordActivty.class,
                new Intent(RuntimeEnvironment.getApplication(), ForgotPasswordActivty.class).putExtra("flag", "forgot")).setup().get();
        Ui.type(forgot, R.id.txtuid, "demo");
        Ui.type(forgot, R.id.txtmono, "9876543210");
        Ui.tap(forgot, "Submit");
        Ui.until("the OTP screen", () -> shadowOf(forgot).peekNextStartedActivity() != null);

        // getNextStartedActivity takes the intent that peek only inspected, so the OTP screen is
        // built from the very intent the forgot screen started, extras included.
        Intent next = shadowOf(forgot).getNextStartedActivity();
        assertEquals(ForgotPassEnterOTPActivity.class.getName(), next.getComponent().getClassName());
        ForgotPassEnterOTPActivity otpScreen = Robolectric.buildActivity(ForgotPassEnterOTPActivity.class, next).setup().get();
        Ui.assertShows(otpScreen, "Forgot Password");

        Ui.keypad(otpScreen, lastSms("Your OTP is (\\d{4})"));
        Ui.dismissMessage(otpScreen, "OTP verified. A temporary password has been sent to XXXXXX3210");
        assertTrue(otpScreen.isFinishing());

        // The texted temporary password is now the current one; the merchant's own comes back with it.
        JsonObject back = new JsonObject();
        back.addProperty("requestcode", "changePassword");
        back.addProperty("username", "demo");
        // This reads a later SMS than the OTP did. The pattern needs the closing period after the
        // password, which keeps that period out of the captured group.
        back.addProperty("password", lastSms("temporary password is (\\S+)\\."));
        back.addProperty("newpassword", "demo@123");
        assertTrue(StubBackend.shared().host.handle(back).get("status").getAsBoolean());
    }
}
