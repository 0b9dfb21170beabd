/*
 * Two small helpers: a theme color lookup through ThemeUtils, and a length check that treats a
 * null array as too short.
 */
package dev.kit.ui.util;

import android.content.Context;

import lib.common.ui.util.ThemeUtils;

public final class CommonUtils {
    private CommonUtils() {
    }

    public static int getAttrColor(Context context, int attr) {
        return ThemeUtils.resolveColor(context, attr);
    }

    /** True for a null array or one with fewer than length items. */
    public static boolean isShorterThan(Object[] array, int length) {
        return array == null || array.length < length;
    }
}
