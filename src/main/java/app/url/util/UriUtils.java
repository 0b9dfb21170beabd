package app.url.util;

import android.content.Context;
import android.net.Uri;

import java.io.InputStream;

public final class UriUtils {
    private UriUtils() {
    }

    /** The content of a picked document, or null when it cannot be opened. */
    public static InputStream openStream(Context context, Uri uri) {
        try {
            return context.getContentResolver().openInputStream(uri);
        } catch (Exception e) {
            timber.log.Timber.w(e);
            return null;
        }
    }

    public static InputStream openInputStream(Context context, Uri uri) {
        return openStream(context, uri);
    }

    public static java.io.OutputStream openOutputStream(Context context, Uri uri) {
        try {
            return context.getContentResolver().openOutputStream(uri);
        } catch (Exception e) {
            timber.log.Timber.w(e);
            return null;
        }
    }

    /** Copies a file or document to another; false on failure. */
    public static boolean copy(Context context, Uri from, Uri to) {
        try (InputStream in = openInputStream(context, from); java.io.OutputStream out = openOutputStream(context, to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (Exception e) {
            timber.log.Timber.w(e);
            return false;
        }
    }
}
