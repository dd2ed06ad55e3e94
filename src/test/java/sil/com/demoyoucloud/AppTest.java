/*
 * Checks that Robolectric builds the application from the manifest with both static fonts loaded
 * and versionName "1.0".
 */
package sil.com.demoyoucloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void applicationStartsFromTheManifestWithFontsAndVersion() {
        // The cast succeeds only if the manifest names App as the application class.
        App app = (App) RuntimeEnvironment.getApplication();
        assertNotNull(App.regularFont);
        assertNotNull(App.boldFont);
        assertEquals("1.0", app.versionName);
    }
}
