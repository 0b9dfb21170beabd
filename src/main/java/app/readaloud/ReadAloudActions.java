/*
 * Static entry points that forward play, pause and seek to the single ReadAloudManager, creating
 * it from the context if needed.
 */
package app.readaloud;

import android.content.Context;

/**
 * What the dialog and the notification ask of the reading.
 */
public class ReadAloudActions {

    public static void play(Context context, String taskId) {
        ReadAloudManager.getInstance(context).play(taskId);
    }

    /** Pauses the task, or with a null id whichever is playing. */
    public static void pause(Context context, String taskId) {
        ReadAloudManager.getInstance(context).pause(taskId);
    }

    /**
     * An index with no sentence is ignored by the manager.
     */
    public static void seekTo(Context context, String taskId, int index) {
        ReadAloudManager.getInstance(context).seekTo(taskId, index);
    }
}
