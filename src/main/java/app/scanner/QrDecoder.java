/*
 * Implements the journeyapps DecoderFactory so the camera scanner builds zxing decoders limited to
 * a chosen set of formats. It also offers a static helper that reads a code in a bitmap with no
 * format limit.
 */
package app.scanner;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.journeyapps.barcodescanner.Decoder;
import com.journeyapps.barcodescanner.DecoderFactory;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * zxing decoding for the scanner: the camera's decoders read the formats whose BarcodeFormat
 * ordinal bits are set (2052 = CODE_39 and QR_CODE); decode(Bitmap) reads a code in a picture.
 */
public class QrDecoder implements DecoderFactory {
    /**
     * A bit mask in which bit k selects the BarcodeFormat whose ordinal is k.
     */
    private final int formats;

    public QrDecoder(int formats) {
        this.formats = formats;
    }

    @Override
    public Decoder createDecoder(Map<DecodeHintType, ?> baseHints) {
        List<BarcodeFormat> list = new ArrayList<>();
        for (BarcodeFormat format : BarcodeFormat.values()) {
            // For example, formats = 5 sets bits 0 and 2 and selects the formats with ordinals 0
            // and 2.
            if ((formats >> format.ordinal() & 1) != 0) {
                list.add(format);
            }
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // The base hints are copied first, so the POSSIBLE_FORMATS entry put next replaces any
        // format list they carried.
        hints.putAll(baseHints);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, list);
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);
        return new Decoder(reader);
    }

    /** The text of the code in the picture, or "" when it holds none. */
    public static String decode(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        // Copies the pixels as ARGB ints, one row of width values after another (stride = width),
        // which is the layout RGBLuminanceSource expects.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // No POSSIBLE_FORMATS hint is set, so every format the reader supports is tried, with the
        // slower, more thorough search.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels))), hints).getText();
        } catch (NotFoundException e) {
            return "";
        }
    }
}
