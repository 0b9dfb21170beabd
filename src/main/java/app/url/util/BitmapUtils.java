/*
 * Reads only the image's bounds first, picks a power-of-two sample size from them, then decodes
 * once at that size.
 */
package app.url.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Decodes images no larger than the view that shows them needs. */
public class BitmapUtils {

    /** The image at path, scaled down by a power of two while it stays at least width x height; null when it does not decode. */
    public static Bitmap decodeSampledBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Each doubling is kept only while both halved sides still cover the target: a 4000x3000
        // image for 1000x700 passes at 2 and 4 and fails at 8, so it decodes at 1000x750. A zero
        // target, or bounds that failed to read, keep the sample at 1.
        while (width > 0 && height > 0 && options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
