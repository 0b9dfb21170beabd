/*
 * Turns a time in milliseconds since the epoch into the date, a space and the time, each in the
 * format the system settings give for this context.
 */
package app.common.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Date;

public final class DateUtils {
    private DateUtils() {
    }

    /** A date and time in the user's format. */
    public static String formatDateTime(Context context, long time) {
        Date date = new Date(time);
        return DateFormat.getDateFormat(context).format(date) + " " + DateFormat.getTimeFormat(context).format(date);
    }
}
