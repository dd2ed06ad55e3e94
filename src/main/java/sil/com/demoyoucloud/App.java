/*
 * Sets up the application process: it installs multidex, loads a regular and a bold font from
 * assets into public static fields, and reads the package's version name. The other static fields
 * are app-wide settings that any code can read or change.
 */
package sil.com.demoyoucloud;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Patterns;

public class App extends MultiDexApplication{
    public static boolean debugMode = false;
    public static float maxDistanceMetres = 1000.0f;
    public static Typeface regularFont;
    public static Typeface boldFont;
    public static int screenDensity;
    public String versionName = "";

    /**
     * Returns false for null; otherwise matches() needs the whole input, not a substring, to fit
     * Android's email pattern.
     */
    public static final boolean isValidEmail(CharSequence target) {
        if (target == null)
            return false;

        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {

            MultiDex.install(this);

            regularFont = Typeface.createFromAsset(getAssets(),"fonts/calibri.ttf");
            boldFont	= Typeface.createFromAsset(getAssets(),"fonts/calibrib.ttf");

            // If the package lookup throws NameNotFoundException, the empty catch leaves
            // versionName as "". The fonts are already loaded by then.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            String apptoken	= info.packageName;
            int vcode		= info.versionCode;
            versionName		= info.versionName;
        }
        catch (PackageManager.NameNotFoundException e) {}
    }
}
