/*
 * Turns a setting's stored string into what a row shows; null and empty strings both show the
 * R.string.ib label.
 */
package app.browser.common.util;

import android.content.Context;

/**
 * Setting values as a row shows them.
 */
public class DisplayUtils {

    /** The value, or the "Default" label when it is not set. */
    public static String format(Context context, String value) {
        return value == null || value.isEmpty() ? context.getString(via.mod.R.string.ib) : value;
    }
}
