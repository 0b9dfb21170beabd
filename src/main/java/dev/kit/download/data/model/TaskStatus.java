/*
 * Each state has its own bit value, and the helpers compare for equality, so a status holds one
 * state at a time. isRunning counts a queued task as running.
 */
package dev.kit.download.data.model;

/** Download states, stored as plain ints in the task store. */
public final class TaskStatus {
    public static final int PENDING = 1;
    public static final int RUNNING = 2;
    public static final int PAUSED = 4;
    public static final int SUCCESSFUL = 8;
    public static final int FAILED = 16;

    private TaskStatus() {
    }

    public static boolean isRunning(int status) {
        return status == PENDING || status == RUNNING;
    }

    public static boolean isSuccessful(int status) {
        return status == SUCCESSFUL;
    }
}
