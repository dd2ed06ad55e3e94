/*
 * Exercises two Help Desk actions of MainActivity against StubBackend. Send Log uploads the file
 * the app's Logger writes and then empties it. Update Application starts DownloadService and ends
 * with an install request for the fetched package. The log tests compare against the host's
 * recorded uploads; the update test runs the started service by hand under Robolectric and
 * inspects the file it wrote.
 */
package sil.com.demoyoucloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.google.gson.JsonObject;
import com.solrinor.utils.AppConstants;
import com.solrinor.utils.Logger;

import java.io.File;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import sil.com.demoyoucloud.activities.MainActivity;
import sil.com.demoyoucloud.utils.downloadutil.DownloadService;
import stub.backend.StubBackend;

/** The Help Desk tab's jobs: sending the app's log to the backend and updating the app from it. */
@RunWith(RobolectricTestRunner.class)
public class HelpDeskJobsTest {

    @Test
    public void sendLogUploadsTheAppsLogWithTheTerminalId() {
        MainActivity activity = Ui.startSignedIn();
        // A line the app logged earlier, as the card screen logs the reader it connected to.
        String line = "Connected to Device: " + System.nanoTime();
        Logger.log(activity, line);
        // Counting the uploads first lets the wait below detect a new one, however many earlier
        // tests already sent.
        int uploaded = StubBackend.shared().host.logs().size();

        Ui.tap(activity, "Help Desk");
        Ui.tap(activity, "Send Log");

        Ui.until("the uploaded log", () -> StubBackend.shared().host.logs().size() > uploaded);
        List<JsonObject> logs = StubBackend.shared().host.logs();
        JsonObject log = logs.get(logs.size() - 1);
        assertEquals("12345678", log.get("tid").getAsString());
        // The message argument prints the whole uploaded text when the line is missing from it.
        assertTrue(log.get("text").getAsString(), log.get("text").getAsString().contains(line));
    }

    @Test
    public void sendLogEmptiesTheSentLogAndTellsTheUser() {
        MainActivity activity = Ui.startSignedIn();
        Logger.log(activity, "Connected to Device: " + System.nanoTime());

        Ui.tap(activity, "Help Desk");
        Ui.tap(activity, "Send Log");

        Ui.until("the reply", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Success! \nLog sent successfully", ShadowToast.getTextOfLatestToast());
        // A zero length means the file at AppConstants.logFilePath was emptied after sending;
        // File.length also gives 0 if the file no longer exists.
        assertEquals(0, new File(AppConstants.logFilePath).length());
    }

    @Test
    public void updateApplicationDownloadsThePackageAndAsksToInstallIt() throws Exception {
        MainActivity activity = Ui.startSignedIn();
        Ui.tap(activity, "Help Desk");
        Ui.tap(activity, "Update Application");
        Ui.assertShows(activity, "Do you want to update new version ?");
        Ui.tap(activity, "Yes");

        Application app = RuntimeEnvironment.getApplication();
        Intent download = shadowOf(app).getNextStartedService();
        assertNotNull("no download started", download);
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        // Robolectric only records the startService intent without running the service, so the
        // service is created here and given one start command (flags 0, start id 1) to perform the
        // download.
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);

        Ui.until("the install request", () -> shadowOf(app).peekNextStartedActivity() != null);
        // The download is done: the system destroys the stopped service, which ends its worker thread.
        service.destroy();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.sil.ibizzmpos.provider/apk/MposClient.apk", install.getData().toString());
        // The package lands under external storage's apk folder, matching the content URI path
        // checked above. Opening it as a zip and finding update.txt proves a readable archive was
        // saved.
        File apk = new File(Environment.getExternalStorageDirectory(), "apk/MposClient.apk");
        try (ZipFile zip = new ZipFile(apk)) {
            assertNotNull(zip.getEntry("update.txt"));
        }
    }
}
