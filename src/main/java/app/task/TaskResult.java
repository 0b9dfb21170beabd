/*
 * Result holder with one shared empty instance, so every call to empty() returns the same object.
 */
package app.task;

/** What a PausableTask hands back; empty() is the result of a task with nothing to do. */
public class TaskResult {
    private static final TaskResult EMPTY = new TaskResult();

    public static TaskResult empty() {
        return EMPTY;
    }
}
