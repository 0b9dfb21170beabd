/*
 * Rate-limits alerts per URL, keeping an AlertRecord per URL in a process-wide map. tally is
 * called once per alert, and suppress marks a URL so that later tallies report it as suppressed.
 */
package i.a.w.alertguard;

import android.os.SystemClock;

import java.util.HashMap;

public class JsAlertLimiter {
    public static JsAlertLimiter instance;

    public final HashMap<String, AlertRecord> records = new HashMap<>();

    public static JsAlertLimiter getInstance() {
        if (instance == null) {
            instance = new JsAlertLimiter();
        }
        return instance;
    }

    // 0 while below the limit, 1 at the limit, 2 once suppressed
    public int tally(String url, boolean mainFrame) {
        if (url == null || url.isEmpty()) {
            return 0;
        }

        AlertRecord record = records.get(url);
        if (record == null) {
            record = new AlertRecord();
        }

        // Each call adds 15, 10, 2 or 1 when the gap since the last counted call is within 5, 10,
        // 30 or 60 seconds, capped at 30. A gap of 60 seconds or more resets the count to 0.
        // Example: three quick calls on a fresh record, whose time is 0, give counts 0, 15, 30 and
        // return 0, 0, 1. At 30 the count stays there and the time keeps refreshing.
        int count = record.getCount(mainFrame);
        long now = SystemClock.elapsedRealtime();
        long age = now - record.getTime(mainFrame);
        if (age >= 60_000) {
            count = 0;
        } else if (count < 30) {
            if (age <= 5_000) {
                count += 15;
            } else if (age <= 10_000) {
                count += 10;
            } else if (age <= 30_000) {
                count += 2;
            } else {
                count += 1;
            }
            count = Math.min(30, count);
        }

        record.setCount(mainFrame, count);
        // A suppressed count of 31 is not raised and its time is not refreshed, so tally returns 2
        // until 60 s after suppress ran and then resets.
        if (count <= 30) {
            record.setTime(mainFrame, now);
        }
        records.put(url, record);

        if (count <= 30 - 1) {
            return 0;
        }
        if (count > 30) {
            return 2;
        }
        return 1;
    }

    public void suppress(String url, boolean mainFrame, boolean suppressAll) {
        if (url == null || url.isEmpty()) {
            return;
        }

        AlertRecord record = records.get(url);
        if (record == null) {
            record = new AlertRecord();
        }

        if (record.getCount(mainFrame) > 30) {
            return;
        }

        if (suppressAll) {
            record.setCount(mainFrame, 30 + 1);
        }
        record.setTime(mainFrame, SystemClock.elapsedRealtime());
        records.put(url, record);
    }
}
