/*
 * closeQuietly logs instead of throwing; a null argument fails inside the try and is logged too.
 */
package lib.kit.ui.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stream helpers.
 */
public class IoUtils {

    public static void closeQuietly(Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException | RuntimeException e) {
            timber.log.Timber.w(e);
        }
    }
}
