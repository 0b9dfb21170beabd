/*
 * Path text helpers: join two parts with one slash, make a cache subfolder and name a file in it,
 * and pass a path through unchanged as display text.
 */
package app.browser.common.util;

/**
 * Paths as text.
 */
public class PathUtils {

    public static String join(String parent, String child) {
        // A null or empty parent returns the child alone; join("a/", "b") and join("a", "b") both
        // give "a/b".
        if (parent == null || parent.isEmpty()) {
            return child;
        }
        return parent.endsWith("/") ? parent + child : parent + "/" + child;
    }

    /** The path of a new file in a folder of the app cache (made when missing); null when that fails. */
    public static String getCachePath(android.content.Context context, String dir, String name) {
        java.io.File folder = new java.io.File(context.getCacheDir(), dir);
        return folder.isDirectory() || folder.mkdirs() ? new java.io.File(folder, name).getAbsolutePath() : null;
    }

    public static CharSequence describe(String path) {
        return path;
    }
}
