/*
 * Treats null, empty, and the literal text "null" alike as missing.
 */
package app.url.util;

public class StringChecks {

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.isEmpty() || "null".equals(str);
    }

}
