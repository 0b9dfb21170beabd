/*
 * One background thread shared by the whole app runs every task in the order it was submitted;
 * post and execute do exactly the same thing.
 */
package app.main.ui.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs small jobs (icon files and the like) one after another off the main thread.
 */
public class TaskRunner {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }

    public static void post(Runnable task) {
        execute(task);
    }
}
