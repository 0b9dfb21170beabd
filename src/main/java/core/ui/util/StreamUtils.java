/*
 * Closes any Closeable without throwing, logging a failure as a warning instead.
 */
package core.ui.util;

import java.io.Closeable;

public final class StreamUtils {
    private StreamUtils() {
    }

    public static void closeQuietly(Closeable closeable) {
        // Null is ignored, so a caller can pass a stream that was never opened.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                timber.log.Timber.w(e);
            }
        }
    }
}
