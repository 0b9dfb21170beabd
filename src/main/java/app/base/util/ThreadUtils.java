/*
 * Hands each Runnable to RxJava's shared io scheduler without keeping a handle to track or cancel
 * it.
 */
package app.base.util;

import io.reactivex.rxjava3.schedulers.Schedulers;

/** Runs work off the main thread. */
public class ThreadUtils {

    public static void runInBackground(Runnable work) {
        Schedulers.io().scheduleDirect(work);
    }
}
