/*
 * Runs one launch of MainActivity, signed in with a paired receipt printer. It then reports what
 * the top screen shows, as text and as a saved image path, and asserts nothing.
 */
package sil.com.demoyoucloud;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stub.printer.BluetoothPrinter;

/**
 * Starts the app as a user would here: the stand-in backend on 127.0.0.1, the stand-in merchant signed in (the
 * session preferences the login would write), the stand-in printer paired, the manifest's launcher activity
 * (MainActivity) under Robolectric. It prints the visible texts of the screen, top to bottom, and writes
 * target/screenshots/launch.png. Not matched by Surefire's default includes, so `mvn test` skips it; run it with
 *   mvn -B test -Dtest=Launch [-Dlaunch.seconds=5]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {

    @Test
    public void launch() throws Exception {
        BluetoothPrinter.pair("Receipt Printer");
        Activity activity = Ui.startSignedIn();
        // launch.seconds defaults to 0, so the deadline is already reached and the do-while still
        // settles once. With -Dlaunch.seconds=5 it keeps settling for about 5000 ms before the
        // capture.
        long until = System.currentTimeMillis() + Long.getLong("launch.seconds", 0L) * 1000;
        do {
            Ui.settle();
        } while (System.currentTimeMillis() < until);
        View screen = Ui.top(activity);
        System.out.println("---- " + activity.getClass().getSimpleName() + " shows ----");
        System.out.print(Ui.texts(screen));
        // The saved file's absolute path is printed so the image can be found after the run.
        System.out.println("screenshot: " + Screenshots.save(screen, "launch").getAbsolutePath());
    }
}
