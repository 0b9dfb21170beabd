/*
 * Decides whether a task's target folder can be written before the download runs. A task with no
 * folder is given the supplied path first. Document-tree URIs are checked against the persisted
 * URI grants. Before API 29, paths outside the app's data dir need the storage permission. Other
 * folders are created if needed and tested for writability.
 */
package app.files.browser;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;

import dev.kit.download.data.model.TaskRequest;

/** Whether a download can be written where it goes. */
public final class StorageChecker {
    /**
     * These return codes are mutually exclusive; CHANGED also means the folder can be written.
     */
    public static final int OK = 0;
    public static final int CHANGED = 1;
    public static final int ERROR = 2;
    public static final int NEEDS_ACCESS = 3;

    private StorageChecker() {
    }

    /**
     * OK; CHANGED when the task had no folder and now has path; ERROR when the folder cannot be
     * written; NEEDS_ACCESS when the storage permission or the folder grant is missing.
     */
    public static int check(Context context, TaskRequest item, String path) {
        int result = OK;
        // This changes the task passed in; CHANGED tells the caller the task now differs and may
        // need saving.
        if (item.getDirectory() == null) {
            item.setDirectory(path);
            result = CHANGED;
        }
        String directory = item.getDirectory();
        // The folder string must equal a persisted grant's URI exactly, and the grant must allow
        // writing.
        if (directory.startsWith("content://")) {
            // A document tree is writable once the user granted it (the picker's grant is persisted).
            for (android.content.UriPermission granted : context.getContentResolver().getPersistedUriPermissions()) {
                if (granted.isWritePermission() && granted.getUri().toString().equals(directory)) {
                    return result;
                }
            }
            return NEEDS_ACCESS;
        }
        // Only API 23 to 28 need the runtime permission for shared storage. Paths inside the app's
        // data dir never need it.
        if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT < 29
                && !directory.startsWith(context.getApplicationInfo().dataDir)
                && context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return NEEDS_ACCESS;
        }
        File dir = new File(directory);
        // The result of mkdirs is not used; the isDirectory and canWrite checks afterwards decide
        // the outcome, including for a folder that already existed.
        dir.mkdirs();
        return dir.isDirectory() && dir.canWrite() ? result : ERROR;
    }
}
