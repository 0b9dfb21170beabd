package lib.ui.util;

/**
 * Text checks.
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static String trimToEmpty(String text) {
        return text == null ? "" : text.trim();
    }

    /** "label: value" lines. */
    public static CharSequence formatPairs(java.util.List<androidx.core.util.Pair<CharSequence, CharSequence>> pairs) {
        StringBuilder text = new StringBuilder();
        for (androidx.core.util.Pair<CharSequence, CharSequence> pair : pairs) {
            text.append(text.length() == 0 ? "" : "\n").append(pair.first).append(": ").append(pair.second);
        }
        return text;
    }

    public static String nullToEmpty(String text) {
        return text == null ? "" : text;
    }
}
