/*
 * Formats epoch milliseconds as a medium date and a short time in the default locale and time
 * zone.
 */
package app.browser.common.util;

import java.text.DateFormat;
import java.util.Date;

public final class DateFormats {
    private DateFormats() {
    }

    public static String format(long time) {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(time));
    }
}
