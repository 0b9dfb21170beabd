/*
 * Formats the current time for file names as 15 characters, with the date and time joined by an
 * underscore.
 */
package app.browser.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class TimeUtils {
    private TimeUtils() {
    }

    /** The time now as yyyyMMdd_HHmmss (for file names). */
    public static String timestamp() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ROOT).format(new Date());
    }
}
