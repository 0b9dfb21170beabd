/*
 * Static helpers: a theme colour lookup delegated to ThemeUtils, and an array length check that
 * counts null as too short.
 */
package lib.ui.kit.util;

import android.content.Context;

import lib.common.ui.util.ThemeUtils;

/**
 * Theme and array helpers.
 */
public final class ResourceUtils {

    /** The colour a theme attribute names. */
    public static int getColor(Context context, int attr) {
        return ThemeUtils.resolveColor(context, attr);
    }

    /** True when the array is null or holds fewer than count entries. */
    public static boolean isShorterThan(String[] array, int count) {
        // Example: a two-entry array with count 3 gives true.
        return array == null || array.length < count;
    }
}
