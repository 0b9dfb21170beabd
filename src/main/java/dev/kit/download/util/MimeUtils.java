/*
 * Maps an extension to a MIME type in three tries. The extension is lowercased first so "PDF" and
 * "pdf" match.
 */
package dev.kit.download.util;

import android.webkit.MimeTypeMap;

import java.net.URLConnection;
import java.util.Locale;

public final class MimeUtils {
    private MimeUtils() {
    }

    /** The MIME type of a file extension: Android's table, then the JDK's, else defaultType. */
    public static String getMimeType(String extension, String defaultType) {
        String ext = extension == null ? "" : extension.toLowerCase(Locale.ROOT);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (type == null && !ext.isEmpty()) {
            // The JDK guesses from a file name, so a dummy name carrying the extension is built.
            type = URLConnection.guessContentTypeFromName("file." + ext);
        }
        // A last resort for Android packages when neither table knows apk.
        if (type == null && ext.equals("apk")) {
            type = "application/vnd.android.package-archive";
        }
        return type != null ? type : defaultType;
    }
}
