/*
 * Turns a millisecond timestamp into a day label: today is checked first, then yesterday, and
 * anything else gets the platform's date format for the locale.
 */
package app.files.common.group;

import android.content.Context;
import android.text.format.DateUtils;

import via.mod.R;

/** The label of a day: "Today", "Yesterday", else the date. */
public class DateLabelFormatter {
    private final Context context;

    public DateLabelFormatter(Context context) {
        this.context = context;
    }

    public String format(long time) {
        if (DateUtils.isToday(time)) {
            return context.getString(R.string.day_today);
        }
        // Adding one day tests for yesterday, since a time at 23:00 yesterday plus 24 hours falls
        // today.
        if (DateUtils.isToday(time + DateUtils.DAY_IN_MILLIS)) {
            return context.getString(R.string.day_yesterday);
        }
        return DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_DATE);
    }
}
