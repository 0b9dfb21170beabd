/*
 * Gives a Uri for a new file in a shared storage folder and opens a stream to write it. From API
 * 29 the entry is inserted through the content resolver with its name, type and relative path;
 * before that it is a file Uri in the public folder. Callers must check both results for null.
 */
package app.browser.url.util;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;

/**
 * New files in the shared folders: through MediaStore from API 29, as plain files before.
 */
public class MediaStoreUtils {

    /** A new entry named name in the public folder dir (for example Downloads), or null. */
    public static Uri createUri(Context context, String dir, String name, String mimeType) {
        if (Build.VERSION.SDK_INT >= 29) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, dir);
            // Only a dir equal to the Downloads name goes to the Downloads collection; any other
            // folder is inserted into the general external files collection.
            Uri collection = Environment.DIRECTORY_DOWNLOADS.equals(dir)
                    ? MediaStore.Downloads.EXTERNAL_CONTENT_URI : MediaStore.Files.getContentUri("external");
            return context.getContentResolver().insert(collection, values);
        }
        File folder = Environment.getExternalStoragePublicDirectory(dir);
        // The folder is made when missing, and null is returned when that fails; the file itself
        // is only named here, not created.
        return folder.isDirectory() || folder.mkdirs() ? Uri.fromFile(new File(folder, name)) : null;
    }

    public static OutputStream openOutputStream(Context context, Uri uri) {
        try {
            return context.getContentResolver().openOutputStream(uri);
        } catch (FileNotFoundException e) {
            // The failure is logged and null is returned, so callers see no exception.
            timber.log.Timber.w(e);
            return null;
        }
    }
}
