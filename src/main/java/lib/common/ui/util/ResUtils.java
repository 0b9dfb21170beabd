/*
 * Static wrappers that read colours, pixel dimensions, drawables and string-array entries from a
 * Context's resources, and check a runtime permission; each method is one framework call with no
 * caching or state.
 */
package lib.common.ui.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Resource look-ups.
 */
public class ResUtils {

    public static int getColor(Context context, int resId) {
        return context.getColor(resId);
    }

    /**
     * Returns the dimension converted to whole pixels by getDimensionPixelSize; getDimen and
     * dimenPx give the same value.
     */
    public static int getDimension(Context context, int resId) {
        return context.getResources().getDimensionPixelSize(resId);
    }

    public static Drawable getDrawable(Context context, int resId) {
        return context.getDrawable(resId);
    }

    public static int getDimen(Context context, int resId) {
        return getDimension(context, resId);
    }

    public static boolean hasPermission(Context context, String permission) {
        return context.checkSelfPermission(permission) == android.content.pm.PackageManager.PERMISSION_GRANTED;
    }

    /**
     * An index outside the array throws ArrayIndexOutOfBoundsException.
     */
    public static String getArrayItem(Context context, int arrayRes, int index) {
        return context.getResources().getStringArray(arrayRes)[index];
    }

    public static int dimenPx(Context context, int resId) {
        return context.getResources().getDimensionPixelSize(resId);
    }
}
