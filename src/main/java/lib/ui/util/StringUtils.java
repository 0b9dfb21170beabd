/*
 * Text helpers for emptiness checks, trimming, joining, number parsing and cutting, most of which
 * accept null.
 */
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
            // A line break goes before every pair except the first: two pairs give "a: 1\nb: 2",
            // and no pairs give "".
            text.append(text.length() == 0 ? "" : "\n").append(pair.first).append(": ").append(pair.second);
        }
        // Returns the builder itself, not a copied String.
        return text;
    }

    public static String nullToEmpty(String text) {
        return text == null ? "" : text;
    }

    /** The text on one line with single blanks, or "" for null. */
    public static String normalize(String text) {
        // Example: "  a \n  b " becomes "a b".
        return text == null ? "" : text.trim().replaceAll("\\s+", " ");
    }

    /** The numbers of a separated list; parts that are no number are skipped. */
    public static int[] splitToInts(String text, char separator) {
        java.util.List<Integer> values = new java.util.ArrayList<>();
        // Pattern.quote makes a separator such as '.' or '|' match literally. text must not be
        // null.
        for (String part : text.split(java.util.regex.Pattern.quote(String.valueOf(separator)))) {
            try {
                // Blank, non-numeric or out-of-int-range parts throw NumberFormatException and are
                // dropped: "1, x,3" gives [1, 3].
                values.add(Integer.parseInt(part.trim()));
            } catch (NumberFormatException ignored) {
            }
        }
        int[] result = new int[values.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = values.get(i);
        }
        return result;
    }

    public static String truncate(String text, int max) {
        // Gives the same result as ellipsize. max must not be negative when text is longer than
        // it.
        return text != null && text.length() > max ? text.substring(0, max) : text;
    }

    /** The text cut to at most max characters; null stays null. */
    public static String ellipsize(String text, int max) {
        return text == null || text.length() <= max ? text : text.substring(0, max);
    }

    public static String escape(String text) {
        return android.text.Html.escapeHtml(text);
    }

    /** The title as plain text: trimmed, without markup. */
    public static String sanitize(String text) {
        // text must not be null. It is trimmed first, then its tags are removed: "<b>Hi</b>" gives
        // "Hi".
        return text.trim().replaceAll("<.*?>", "");
    }
}
