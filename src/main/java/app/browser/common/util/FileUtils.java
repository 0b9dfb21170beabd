package app.browser.common.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * File helpers: text files, sizes, and the folder the filter lists are kept in.
 */
public class FileUtils {

    /** The text of a file; a file that is not there reads as empty, an unreadable one as null. */
    public static String readText(File file) {
        if (!file.exists()) {
            return "";
        }
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean writeText(File file, String text) {
        try {
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean delete(String path) {
        return path != null && new File(path).delete();
    }

    public static long sizeOf(String path) {
        return path == null ? 0 : new File(path).length();
    }

    /** Copies the document into the file; its path, or null when it cannot be read. */
    public static String copyUriToFile(Context context, android.net.Uri uri, File file) {
        try (java.io.InputStream in = context.getContentResolver().openInputStream(uri)) {
            Files.copy(in, file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            return file.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** Copies the picked document into a new file PREFIX*SUFFIX of the app's files, off the main thread; the result is its path. */
    public static io.reactivex.rxjava3.core.Maybe<String> copyFromUri(Context context, android.net.Uri uri, String prefix, String suffix) {
        return io.reactivex.rxjava3.core.Maybe.fromCallable(() -> {
            File file = new File(context.getFilesDir(), prefix + System.currentTimeMillis() + suffix);
            try (java.io.InputStream in = context.getContentResolver().openInputStream(uri)) {
                Files.copy(in, file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
            return file.getAbsolutePath();
        }).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io());
    }

    public static String getFilterDir(Context context) {
        File dir = new File(context.getFilesDir(), "filters");
        dir.mkdirs();
        return dir.getPath();
    }

    public static String getFilterFile(Context context, String name) {
        return new File(getFilterDir(context), name).getPath();
    }

    public static boolean delete(File file) {
        return file.delete();
    }

    /** A new path cacheDir/folder/name (its folder made); null when the folder cannot be made. */
    public static String createPath(Context context, String folder, String name) {
        File dir = new File(context.getCacheDir(), folder);
        return dir.isDirectory() || dir.mkdirs() ? new File(dir, name).getAbsolutePath() : null;
    }
}
