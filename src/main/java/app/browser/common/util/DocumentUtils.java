/*
 * Gives shared-storage files one set of calls for both file and content URIs. Failures are logged
 * and turned into null or false instead of throwing. Each method splits on the URI scheme: file
 * URIs go through java.io.File and the others through the ContentResolver. createDocument picks
 * its route from the form of the directory string. copyContent moves data between any two URIs and
 * then deletes the source.
 */
package app.browser.common.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import logging.core.Logger;

/**
 * Files in shared storage reached through content URIs.
 */
public class DocumentUtils {

    /** Makes a new file in the folder (a path, a document tree or a public folder such as Downloads); null when that fails. */
    public static Uri createDocument(Context context, String directory, String name, String mimeType) {
        try {
            // An absolute path: createNewFile returns false when the file already exists, so an
            // existing name gives null rather than overwriting the file.
            if (directory != null && directory.startsWith("/")) {
                File file = new File(directory, name);
                return file.createNewFile() ? Uri.fromFile(file) : null;
            }
            // A document tree URI: the new document is created under the tree's root document.
            if (directory != null && directory.startsWith("content://")) {
                Uri tree = Uri.parse(directory);
                return DocumentsContract.createDocument(context.getContentResolver(),
                        DocumentsContract.buildDocumentUriUsingTree(tree, DocumentsContract.getTreeDocumentId(tree)), mimeType, name);
            }
            // Otherwise directory is a relative path; from API 29 a MediaStore entry is inserted
            // into Downloads at that RELATIVE_PATH, and the result is its content URI or null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
                return context.getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
            }
            // Before API 29, directory names a public folder; the returned URI points at a file
            // that is not created here.
            File dir = Environment.getExternalStoragePublicDirectory(directory);
            dir.mkdirs();
            return Uri.fromFile(new File(dir, name));
        } catch (Exception e) {
            Logger.i(e);
            return null;
        }
    }

    public static String getFileName(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            // A file URI's last segment is the file name; other schemes ask the provider for
            // DISPLAY_NAME.
            return uri.getLastPathSegment();
        }
        try (Cursor c = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                return c.getString(0);
            }
        } catch (Exception e) {
            Logger.i(e);
        }
        // Falls back to the last path segment when the query gives no row or fails.
        return uri.getLastPathSegment();
    }

    public static InputStream openInputStream(Context context, Uri uri) {
        try {
            return context.getContentResolver().openInputStream(uri);
        } catch (Exception e) {
            Logger.i(e);
            return null;
        }
    }

    public static OutputStream openOutputStream(Context context, Uri uri) {
        try {
            return context.getContentResolver().openOutputStream(uri);
        } catch (Exception e) {
            Logger.i(e);
            return null;
        }
    }

    public static boolean exists(Context context, Uri uri) {
        if (uri == null) {
            return false;
        }
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath()).exists();
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // For content URIs, opening for read is the existence test; any failure, such as a
            // missing item or a denied permission, counts as not existing.
            return in != null;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean delete(Context context, Uri uri) {
        if (uri == null) {
            return false;
        }
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath()).delete();
        }
        try {
            // Counts as deleted only when the provider reports at least one row removed.
            return context.getContentResolver().delete(uri, null, null) > 0;
        } catch (Exception e) {
            Logger.i(e);
            return false;
        }
    }

    /**
     * Renames a document in place, keeping its URI (a MediaStore item); false when it cannot be
     * (a plain file's URI names the file), and the caller copies it to a new one.
     */
    public static boolean rename(Context context, Uri uri, String name) {
        if (uri == null || !"content".equals(uri.getScheme())) {
            return false;
        }
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            // A provider that rejects the update throws or reports 0 rows; both give false.
            return context.getContentResolver().update(uri, values, null, null) > 0;
        } catch (Exception e) {
            Logger.i(e);
            return false;
        }
    }

    public static boolean copyContent(Context context, Uri from, Uri to) {
        if (from == null || to == null) {
            return false;
        }
        // File URIs open streams directly, others through the methods above, which return null on
        // failure. A null stream then fails the read with an exception that is caught below,
        // giving false.
        try (InputStream in = "file".equals(from.getScheme()) ? new java.io.FileInputStream(from.getPath()) : openInputStream(context, from);
             OutputStream out = "file".equals(to.getScheme()) ? new java.io.FileOutputStream(to.getPath()) : openOutputStream(context, to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            Logger.i(e);
            return false;
        }
        // The source is deleted only after every byte is written and both streams are closed, so a
        // failed copy leaves it in place; true reports the copy, not the delete.
        delete(context, from);
        return true;
    }

    public static String getDisplayName(Context context, Uri uri) {
        // Same lookup as getFileName.
        return getFileName(context, uri);
    }
}
