/*
 * A placeholder task that returns an empty TaskResult when called and only logs a message when
 * asked to pause.
 */
package app.task;

import android.util.Log;

public class EmptyTask implements PausableTask {
    public static final String TAG = "k";

    @Override
    public TaskResult call() {
        return TaskResult.empty();
    }

    @Override
    public void pause() {
        Log.d(TAG, "The empty task can not be paused");
    }
}
