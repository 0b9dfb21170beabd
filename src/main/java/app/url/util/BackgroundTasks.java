/*
 * Hands a task to RxJava's IO scheduler and returns at once; tasks from separate calls may run in
 * any order.
 */
package app.url.util;

import io.reactivex.rxjava3.schedulers.Schedulers;

/** Runs small store writes off the main thread. */
public final class BackgroundTasks {
    private BackgroundTasks() {
    }

    public static void run(Runnable task) {
        Schedulers.io().scheduleDirect(task);
    }
}
