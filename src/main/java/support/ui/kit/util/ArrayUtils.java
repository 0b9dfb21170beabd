/*
 * Static helpers for lookups in arrays; the private constructor keeps the class from being
 * instantiated.
 */
package support.ui.kit.util;

import android.content.Context;

public final class ArrayUtils {
    private ArrayUtils() {
    }

    /** Item index of a string array resource, or "" when out of range. */
    public static String getItem(Context context, int arrayRes, int index) {
        String[] items = context.getResources().getStringArray(arrayRes);
        return index >= 0 && index < items.length ? items[index] : "";
    }

    public static boolean contains(int[] values, int value) {
        // Linear scan that stops at the first match; an empty array gives false.
        for (int v : values) {
            if (v == value) {
                return true;
            }
        }
        return false;
    }

    /** Whether the array is null or has fewer than count items. */
    public static boolean isShorterThan(String[] array, int count) {
        // A null array counts as too short, so one call covers both checks.
        return array == null || array.length < count;
    }
}
