package app.browser.common.util;

import android.content.Context;

import java.io.File;

public final class FileUtils {
    private FileUtils() {
    }

    /** A new path cacheDir/folder/name (its folder made); null when the folder cannot be made. */
    public static String createPath(Context context, String folder, String name) {
        File dir = new File(context.getCacheDir(), folder);
        return dir.isDirectory() || dir.mkdirs() ? new File(dir, name).getAbsolutePath() : null;
    }

    public static boolean delete(String path) {
        return new File(path).delete();
    }
}
