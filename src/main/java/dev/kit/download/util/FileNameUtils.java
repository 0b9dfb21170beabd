/*
 * Small naming helpers: one passes name guessing to Android's URLUtil, the other stamps the names
 * of exported files.
 */
package dev.kit.download.util;

import android.webkit.URLUtil;

public final class FileNameUtils {
    private FileNameUtils() {
    }

    /** The file name a download of url gets, from the Content-Disposition or the URL's path. */
    public static String guessFileName(String url, String contentDisposition, String mimeType) {
        return URLUtil.guessFileName(url, contentDisposition, mimeType);
    }

    /** A time stamp for the names of exported files. */
    public static String suffix() {
        // Locale.ROOT keeps ASCII digits. The stamp uses local time: year, month and day, an
        // underscore, then 24-hour hours, minutes and seconds, with no separators.
        return new java.text.SimpleDateFormat("yyyyMMdd_HHmmss", java.util.Locale.ROOT).format(new java.util.Date());
    }
}
