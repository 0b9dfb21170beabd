/*
 * Called by TaskStore on the main thread with a task's totals; totalBytes is -1 when unknown.
 */
package dev.kit.download.listener;

import dev.kit.download.data.model.TaskRequest;

public interface TaskProgressListener {
    void onTaskProgress(TaskRequest item, long totalBytes, long loadedBytes);
}
