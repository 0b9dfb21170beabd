/*
 * Maps the two old fields to a (choice id, custom string) pair.
 */
package app.browser.core.util.useragent;

import androidx.core.util.Pair;

/**
 * Reads the legacy user-agent fields ("uac" choice, "ua" string) as a current choice id and its
 * custom string.
 */
public final class UserAgentResolver {

    /** A non-empty string is a custom agent (-999); else a positive choice; else unset (-1000). */
    public static Pair<Integer, String> resolve(int uac, String ua) {
        // Example: (3, "  ") gives (3, null) and (0, null) gives (-1000, null); text that is kept
        // is trimmed first.
        if (ua != null && !ua.trim().isEmpty()) {
            return new Pair<>(-999, ua.trim());
        }
        return new Pair<>(uac > 0 ? uac : -1000, null);
    }
}
