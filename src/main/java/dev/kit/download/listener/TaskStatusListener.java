/*
 * Called by TaskStore on the main thread after a status is stored, with the states before and
 * after.
 */
package dev.kit.download.listener;

import dev.kit.download.data.model.TaskRequest;

public interface TaskStatusListener {
    void onTaskStatusChanged(TaskRequest item, int oldStatus, int newStatus);
}
