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
}
