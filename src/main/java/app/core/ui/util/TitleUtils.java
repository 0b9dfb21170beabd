/*
 * Compares strings with a Collator for the default locale, fetched on every call.
 */
package app.core.ui.util;

import java.text.Collator;

/**
 * Orders titles the way the user's language sorts them.
 */
public class TitleUtils {

    public static int compare(String a, String b) {
        return Collator.getInstance().compare(a, b);
    }
}
