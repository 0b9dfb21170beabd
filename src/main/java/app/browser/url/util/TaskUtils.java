/*
 * runAsync only forwards to the inherited AsyncRunner.run and adds no behaviour of its own.
 */
package app.browser.url.util;

import app.main.common.util.AsyncRunner;

/** {@link AsyncRunner} under the name the home page designer uses. */
public class TaskUtils extends AsyncRunner {
    public static void runAsync(Runnable task) {
        run(task);
    }
}
