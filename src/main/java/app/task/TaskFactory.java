/*
 * Builds pausable tasks from a download TaskRequest, with a second, alternative creation method.
 */
package app.task;

import dev.kit.download.data.model.TaskRequest;

public interface TaskFactory {
    PausableTask createTask(TaskRequest request);

    PausableTask createAltTask(TaskRequest request);
}
