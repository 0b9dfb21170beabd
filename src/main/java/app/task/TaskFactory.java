package app.task;

import app.core.service.request.entity.TaskRequest;

public interface TaskFactory {
    PausableTask createTask(TaskRequest request);

    PausableTask createAltTask(TaskRequest request);
}
