/*
 * Turns hosts and origins into one key, so differences of spacing, case or script in a host give
 * the same store entry. normalize and toKey return the same result as normalizeKey.
 */
package app.core.proxy.ui.filter;

import java.util.Locale;

import app.webutil.UrlUtils;

/**
 * The store key of a host: its ASCII (punycode) form in lower case.
 */
public final class AppKeyUtils {

    public static String normalizeKey(String host) {
        // Null gives the empty string. Lower-casing uses Locale.ROOT, so the key does not change
        // with the device language.
        return host == null ? "" : UrlUtils.toAsciiHost(host.trim()).toLowerCase(Locale.ROOT);
    }

    public static String normalize(String host) {
        return normalizeKey(host);
    }

    public static String toKey(String host) {
        return normalizeKey(host);
    }

    /** The key of the site of an origin (scheme://host:port) or of a host:port. */
    public static String getSiteKey(String origin) {
        // A value without "://" is normalized as it stands.
        return normalizeKey(origin != null && origin.contains("://") ? UrlUtils.getHostWithPort(origin) : origin);
    }
}
