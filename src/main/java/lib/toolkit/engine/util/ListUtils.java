/*
 * Converts rule texts between newline-separated strings and lists of patterns.
 */
package lib.toolkit.engine.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class ListUtils {
    private ListUtils() {
    }

    /** The patterns of a rule text (one per line); flags, when given, add their own lines. */
    public static Collection<String> mergePaths(String paths, String flags) {
        // Lines are trimmed, blank ones are dropped and repeats are kept once, in first-seen
        // order. For example, paths with the lines a, " a", "" and b, plus flags with b and c,
        // give [a, b, c]. A null text is skipped.
        List<String> list = new ArrayList<>();
        for (String text : new String[]{paths, flags}) {
            if (text != null) {
                for (String line : text.split("\n")) {
                    if (!line.trim().isEmpty() && !list.contains(line.trim())) {
                        list.add(line.trim());
                    }
                }
            }
        }
        return list;
    }

    public static String joinPaths(List<String> paths) {
        // Joins with single newlines, so mergePaths splits the result back into the same patterns
        // when none of them is blank or untrimmed.
        return String.join("\n", paths);
    }
}
