/*
 * Forwards pause, resume and restart requests for a single task id to Downloads, so the downloads
 * screen has one place for these calls.
 */
package app.files.browser;

import android.content.Context;

import dev.kit.download.Downloads;

/** What the downloads screen asks of the download engine for one task. */
public final class TaskActions {
    private TaskActions() {
    }

    public static void pause(Context context, long id) {
        Downloads.pause(context, id);
    }

    public static void resume(Context context, long id) {
        Downloads.resume(context, id);
    }

    public static void restart(Context context, long id) {
        Downloads.restart(context, id);
    }
}
