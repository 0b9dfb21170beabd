/*
 * Turns a millisecond time into a section heading by counting whole calendar days between its
 * local midnight and today's. The device's default time zone and locale decide both the day
 * boundaries and the date format.
 */
package app.url.section;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Names the day a time falls on: today, yesterday, or the date.
 */
public class DateSectionLabeler {
    private final Context context;

    public DateSectionLabeler(Context context) {
        this.context = context;
    }

    public String label(long time) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(time);
        Calendar today = Calendar.getInstance();
        // Both sides are cut to midnight first, so the clock time drops out: 23:50 yesterday
        // against 00:10 now differs by one full day and gives 1. Later days give negative counts
        // and fall through to the date.
        int days = (int) ((startOfDay(today) - startOfDay(day)) / DateUtils.DAY_IN_MILLIS);
        if (days == 0) {
            return context.getString(via.mod.R.string.section_today);
        }
        if (days == 1) {
            return context.getString(via.mod.R.string.section_yesterday);
        }
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(time));
    }

    private static long startOfDay(Calendar calendar) {
        // Cloned so the caller's Calendar is not moved to midnight.
        Calendar c = (Calendar) calendar.clone();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
