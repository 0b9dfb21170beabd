/*
 * Writes and reads one zip stream: an optional settings entry built by SyncHelper, then one raw
 * database file per selected store. Export picks stores by matching each mask bit to the store at
 * the same position. Restore needs no mask: it matches entries by name, applies settings through
 * SyncHelper and overwrites database files in place.
 */
package app.browser.data.backup;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import app.browser.data.prefs.AppSettings;
import app.data.sync.SyncHelper;
import app.task.CleanupTask;
import timber.log.Timber;

/**
 * The full backup: a zip of the chosen kinds of data. The mask bits are 1 settings (with the
 * user scripts), 2 bookmarks, 4 history, 8 home page shortcuts, 16 closed tabs. Settings go as
 * "settings.json" (the JSON sync sends), the others as copies of their databases.
 */
public class BackupManager {
    private static final String SETTINGS_ENTRY = "settings.json";

    private final Context context;
    private final AppSettings settings;
    private final SQLiteOpenHelper[] stores;
    /**
     * Paired by index with stores: bookmarks 2, recordStore 4, entryStore 8, ruleStore 16,
     * webStorage 1, so webStorage goes with the settings bit.
     */
    private final int[] bits = {2, 4, 8, 16, 1};

    /** Saved pages (cacheStore) are files of their own and stay out of backups. */
    public BackupManager(Context context, AppSettings settings, SQLiteOpenHelper recordStore, SQLiteOpenHelper bookmarks,
                         SQLiteOpenHelper webStorage, SQLiteOpenHelper entryStore, SQLiteOpenHelper ruleStore, CleanupTask cacheStore) {
        // The application context is kept, and getDatabasePath is asked of it for every store.
        this.context = context.getApplicationContext();
        this.settings = settings;
        this.stores = new SQLiteOpenHelper[]{bookmarks, recordStore, entryStore, ruleStore, webStorage};
    }

    public boolean exportToFile(File file, int mask) {
        try {
            // The zip stream closes the FileOutputStream when export ends; a file that cannot be
            // opened returns false.
            return exportToStream(new FileOutputStream(file), mask);
        } catch (IOException e) {
            Timber.w(e);
            return false;
        }
    }

    public Boolean exportToStream(OutputStream output, int mask) {
        try (ZipOutputStream zip = new ZipOutputStream(output)) {
            if ((mask & 1) != 0) {
                zip.putNextEntry(new ZipEntry(SETTINGS_ENTRY));
                // The settings JSON is put in as a string under "setting", so it is encoded twice;
                // restore parses both levels.
                zip.write(new JSONObject().put("setting", SyncHelper.settingsJson(settings).toString())
                        .toString().getBytes(StandardCharsets.UTF_8));
            }
            for (int i = 0; i < stores.length; i++) {
                if ((mask & bits[i]) != 0 && stores[i] != null) {
                    // Opening creates the database if it is missing; closing releases the helper's
                    // connection before its file is copied byte for byte.
                    stores[i].getReadableDatabase();
                    stores[i].close();
                    File db = context.getDatabasePath(stores[i].getDatabaseName());
                    // Each putNextEntry closes the entry before it, so no closeEntry call is
                    // needed.
                    zip.putNextEntry(new ZipEntry(db.getName()));
                    java.nio.file.Files.copy(db.toPath(), zip);
                }
            }
            return true;
        } catch (IOException | JSONException | RuntimeException e) {
            Timber.w(e);
            return false;
        }
    }

    /** Puts back each kind the zip holds; false when it holds none. */
    public boolean restore(InputStream input) {
        boolean restored = false;
        try (ZipInputStream zip = new ZipInputStream(input)) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                // Entries are handled in zip order; names that match nothing are skipped.
                if (SETTINGS_ENTRY.equals(entry.getName())) {
                    JSONObject all = new JSONObject(new String(readAll(zip), StandardCharsets.UTF_8));
                    SyncHelper.applySettings(settings, new JSONObject(all.getString("setting")));
                    restored = true;
                    continue;
                }
                for (SQLiteOpenHelper store : stores) {
                    if (store != null && entry.getName().equals(store.getDatabaseName())) {
                        // The helper is closed and its journal and WAL files removed, so no
                        // leftover log is applied to the restored file when the helper opens it
                        // again.
                        store.close();
                        File db = context.getDatabasePath(store.getDatabaseName());
                        db.getParentFile().mkdirs();
                        new File(db.getPath() + "-journal").delete();
                        new File(db.getPath() + "-wal").delete();
                        try (OutputStream out = new FileOutputStream(db)) {
                            out.write(readAll(zip));
                        }
                        restored = true;
                    }
                }
            }
        } catch (IOException | JSONException | RuntimeException e) {
            Timber.w(e);
            // A failure midway returns false even when earlier entries were already put back.
            return false;
        }
        return restored;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Reads to the end of the current zip entry, where ZipInputStream returns -1.
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
