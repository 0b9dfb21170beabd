/*
 * Copies a bitmap's ARGB pixels into an int array, turns them into luminance for ZXing, and lets
 * MultiFormatReader try all its formats.
 */
package dev.kit.image;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

/** Reads the QR code or barcode in a picture. */
public final class ImageTextDecoder {
    private ImageTextDecoder() {
    }

    /** The code's text, or null when the picture holds none. */
    public static String decode(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // Allocates width times height ints, so very large bitmaps cost memory in proportion.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        } catch (Exception e) {
            // Not-found, checksum and format errors all end here as null, as does any other
            // failure.
            return null;
        }
    }
}
