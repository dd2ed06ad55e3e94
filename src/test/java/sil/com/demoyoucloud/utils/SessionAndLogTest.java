package sil.com.demoyoucloud.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.solrinor.utils.AppConstants;
import com.solrinor.utils.AppUtils;
import com.solrinor.utils.DeviceUtils;
import com.solrinor.utils.Logger;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sil.com.demoyoucloud.utils.session.SessionPrefs;

@RunWith(RobolectricTestRunner.class)
public class SessionAndLogTest {

    @Test
    public void everySessionNameUsesTheOneMySessionFile() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("MySession", Context.MODE_PRIVATE).edit().putString("username", "demo").commit();
        DeviceUtils.SessionPrefs.putString(context, "imei", "356938035643809");

        assertEquals("demo", SessionPrefs.getString(context, "username"));
        assertEquals("demo", AppUtils.Prefs.getString(context, "username"));
        assertEquals("356938035643809", SessionPrefs.getString2(context, "imei"));
        assertEquals("", SessionPrefs.getString(context, "tid"));
    }

    @Test
    public void loggerWritesTimestampedLinesToTheFileSendLogUploads() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Logger.clear(context);
        Logger.log(context, "first");
        Logger.log(context, "second");

        List<String> lines = Files.readAllLines(new File(AppConstants.logFilePath).toPath());
        assertEquals(2, lines.size());
        assertTrue(lines.get(0), lines.get(0).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d first"));
        assertTrue(lines.get(1).endsWith(" second"));

        Logger.clear(context);
        assertEquals(0, new File(AppConstants.logFilePath).length());
    }
}
