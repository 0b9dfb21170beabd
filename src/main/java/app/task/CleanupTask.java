/*
 * Single-method callback; callers invoke execute() to run one store's clean-up.
 */
package app.task;

/** A store's own clean-up, run when the user clears its kind of data. */
public interface CleanupTask {
    void execute();
}
