/*
 * Renders a laid-out view into an ARGB bitmap and writes it as a lossless PNG named after the
 * caller's label, creating the output directory if needed.
 */
package sil.com.demoyoucloud;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Draws a view (e.g. an activity's decor view) into a Bitmap and writes it as PNG under target/screenshots/. */
final class Screenshots {
    private Screenshots() {}

    static File save(View view, String name) throws IOException {
        // The view must already be measured and laid out: createBitmap rejects a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screenshots");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
