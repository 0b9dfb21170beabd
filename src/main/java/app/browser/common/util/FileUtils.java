/*
 * Gathers file helpers for plain files and for URIs. They read and write UTF-8 text, copy
 * documents into the app's files or cache, and open streams that choose between a direct file
 * stream and DocumentUtils by URI scheme. Most methods report failure as null, false, 0 or -1
 * instead of throwing. copyFromUri instead delivers its errors through the returned Maybe.
 * getFilterDir creates the filters folder under the app's files on every call, so callers can
 * write into it at once.
 */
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
            // A missing file reads as empty text, kept apart from null for a read error, so
            // callers can tell nothing saved from could not read.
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
                // mkdirs's result is not checked here; if the folder is still missing, Files.write
                // throws and the method returns false.
                parent.mkdirs();
            }
            // Files.write with no options creates or truncates, so the file holds exactly the new
            // text.
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean delete(String path) {
        // A null path gives false without touching the file system.
        return path != null && new File(path).delete();
    }

    public static long sizeOf(String path) {
        // A null path gives 0, and File.length is also 0 for a file that does not exist.
        return path == null ? 0 : new File(path).length();
    }

    /** Copies the document into the file; its path, or null when it cannot be read. */
    public static String copyUriToFile(Context context, android.net.Uri uri, File file) {
        try (java.io.InputStream in = context.getContentResolver().openInputStream(uri)) {
            // REPLACE_EXISTING overwrites a file already at the target. RuntimeException is caught
            // too, for example the NullPointerException from Files.copy when the resolver returns
            // a null stream.
            Files.copy(in, file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            return file.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** Copies the picked document into a new file PREFIX*SUFFIX of the app's files, off the main thread; the result is its path. */
    public static io.reactivex.rxjava3.core.Maybe<String> copyFromUri(Context context, android.net.Uri uri, String prefix, String suffix) {
        return io.reactivex.rxjava3.core.Maybe.fromCallable(() -> {
            // The name is prefix, current milliseconds, suffix; two copies in the same millisecond
            // get the same name, and the second replaces the first.
            File file = new File(context.getFilesDir(), prefix + System.currentTimeMillis() + suffix);
            try (java.io.InputStream in = context.getContentResolver().openInputStream(uri)) {
                // A null stream or an I/O error is thrown from the callable and reaches the
                // subscriber as onError.
                Files.copy(in, file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
            return file.getAbsolutePath();
        }).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io());
    }

    public static String getFilterDir(Context context) {
        File dir = new File(context.getFilesDir(), "filters");
        // Made on every call; the path is returned even when mkdirs fails.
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
        // isDirectory is checked first because mkdirs returns false for a folder that already
        // exists.
        return dir.isDirectory() || dir.mkdirs() ? new File(dir, name).getAbsolutePath() : null;
    }

    /** Writes to a document (a file:// URI straight to the file); null when it cannot be opened. */
    public static java.io.OutputStream openOutputStream(Context context, android.net.Uri uri) {
        try {
            // For file URIs, FileOutputStream creates or truncates the file.
            return "file".equals(uri.getScheme()) ? new java.io.FileOutputStream(uri.getPath()) : DocumentUtils.openOutputStream(context, uri);
        } catch (IOException e) {
            return null;
        }
    }

    public static java.io.InputStream openInputStream(Context context, android.net.Uri uri) {
        try {
            return "file".equals(uri.getScheme()) ? new java.io.FileInputStream(uri.getPath()) : DocumentUtils.openInputStream(context, uri);
        } catch (IOException e) {
            return null;
        }
    }

    /** Copies the content of one URI to another; false when either cannot be opened. */
    public static boolean copy(Context context, android.net.Uri from, android.net.Uri to) {
        // try-with-resources skips null resources, so the null check below can run and both
        // streams still close in reverse order.
        try (java.io.InputStream in = openInputStream(context, from); java.io.OutputStream out = openOutputStream(context, to)) {
            if (in == null || out == null) {
                return false;
            }
            byte[] buffer = new byte[8192];
            // Loops while read returns a positive count; -1 at end of stream stops it.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static android.net.Uri createDownload(Context context, String dir, String name, String mimeType) {
        return DocumentUtils.createDocument(context, dir, name, mimeType);
    }

    public static String getFileName(Context context, android.net.Uri uri) {
        return DocumentUtils.getFileName(context, uri);
    }

    /** The size in bytes of the document, -1 when it cannot be told. */
    public static long getFileSize(Context context, android.net.Uri uri) {
        if ("file".equals(uri.getScheme())) {
            // A missing file reports 0 here, not -1.
            return new File(uri.getPath()).length();
        }
        try (android.database.Cursor c = context.getContentResolver().query(uri, new String[]{android.provider.OpenableColumns.SIZE}, null, null, null)) {
            // A row whose SIZE is null, meaning the provider does not know the size, gives -1.
            if (c != null && c.moveToFirst() && !c.isNull(0)) {
                return c.getLong(0);
            }
        } catch (Exception e) {
            return -1;
        }
        return -1;
    }

    public static boolean isUri(String value) {
        return value != null && value.contains("://");
    }
}
