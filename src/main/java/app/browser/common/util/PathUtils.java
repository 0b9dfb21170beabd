package app.browser.common.util;

/**
 * Paths as text.
 */
public class PathUtils {

    public static String join(String parent, String child) {
        if (parent == null || parent.isEmpty()) {
            return child;
        }
        return parent.endsWith("/") ? parent + child : parent + "/" + child;
    }
}
