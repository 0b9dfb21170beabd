/*
 * A Callable that produces a TaskResult and can also be paused on request.
 */
package app.task;

import java.util.concurrent.Callable;

public interface PausableTask extends Callable<TaskResult> {
    /**
     * pause the task
     */
    void pause();
}
