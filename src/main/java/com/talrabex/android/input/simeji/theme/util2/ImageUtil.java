/*
 * Static helpers with no state of their own. They scale a bitmap to a width, render any drawable
 * into a bitmap, and write a bitmap to disk as PNG. The path form only wraps the File form.
 */
package com.talrabex.android.input.simeji.theme.util2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.welvetor.utils.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

    /**
     * Scales to the given width, keeping the ratio.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width) {
        // Integer arithmetic, multiplying before dividing: a 300x200 bitmap scaled to width 150
        // gives 200*150/300 = 100.
        int height = bitmap.getHeight() * width / bitmap.getWidth();
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            // Returns the drawable's own backing bitmap, not a copy.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Drawables without an intrinsic size, such as a plain color, report -1, so null is
        // returned instead of an empty bitmap.
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw, since a drawable paints only inside its bounds; here
        // they cover the whole new bitmap.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Writes the bitmap as PNG; false when the file cannot be written.
     */
    public static boolean saveBitmapToFile(Bitmap bitmap, File file) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The result of mkdirs is not checked. If the folder still cannot be made, the
            // stream's FileNotFoundException leads to false.
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so quality 100 has no effect; the return value is compress's own
            // success flag.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs on every path, including when the stream was never opened and out is still
            // null.
            IoUtils.closeQuietly(out);
        }
    }

    public static boolean saveBitmapToPath(Bitmap bitmap, String path) {
        return saveBitmapToFile(bitmap, new File(path));
    }
}
