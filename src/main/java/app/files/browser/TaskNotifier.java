/*
 * Wraps the system NotificationManager to cancel a download's notification by task id.
 */
package app.files.browser;

import android.app.NotificationManager;
import android.content.Context;

/** The notifications of downloads, one per task id. */
public class TaskNotifier {
    private final NotificationManager manager;

    private TaskNotifier(NotificationManager manager) {
        this.manager = manager;
    }

    public static TaskNotifier getInstance(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns null when the notification service is unavailable, so callers must check before
        // using the result.
        return manager == null ? null : new TaskNotifier(manager);
    }

    public void cancel(long id) {
        // The long id is narrowed to int, so ids beyond the int range wrap around before
        // cancelling.
        manager.cancel((int) id);
    }
}
