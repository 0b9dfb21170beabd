/*
 * Static logging wrappers over Timber: logError logs at error level, i logs a throwable at warning
 * level, and info logs at info level.
 */
package logging.core;

import timber.log.Timber;

/**
 * The app's error log.
 */
public final class Logger {

    public static void logError(Throwable t) {
        Timber.e(t);
    }

    public static void logError(String format, Object... args) {
        Timber.e(format, args);
    }

    public static void i(Throwable t) {
        Timber.w(t);
    }

    public static void info(String message) {
        Timber.i(message);
    }
}
