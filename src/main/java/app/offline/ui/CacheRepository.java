/*
 * Keeps the saved pages in two places: files under files/offline/ and rows in the pages table. It
 * exposes LiveData for the filtered list and for whether that list is empty. Every change (add,
 * setQuery, execute) ends in reload, which queries the rows again on the main thread and publishes
 * the result. removeItem instead edits the list already shown. As a cleanup task, execute deletes
 * every saved page.
 */
package app.offline.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.webkit.WebView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.browser.data.entity.CacheItem;

/**
 * The saved pages: files under files/offline/ and their rows in SQLite ("offline.db"). The list
 * shown follows the search query.
 */
public class CacheRepository extends SQLiteOpenHelper implements app.task.CleanupTask {
    private static CacheRepository instance;
    private final Context context;
    private final MutableLiveData<List<CacheItem>> items = new MutableLiveData<>(new ArrayList<>());
    private final MutableLiveData<Boolean> empty = new MutableLiveData<>(true);
    private String query = "";

    public CacheRepository(Context context) {
        super(context, "offline.db", null, 1);
        this.context = context;
    }

    public static synchronized CacheRepository getInstance(Context context) {
        // A new instance is built whenever a different application context is passed; the list is
        // loaded once at creation.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new CacheRepository(context.getApplicationContext());
            instance.reload();
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order matters: reload reads the columns by position 0 to 4 in this order.
        db.execSQL("CREATE TABLE pages (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, path TEXT, mime TEXT, date INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public LiveData<List<CacheItem>> getItems() {
        return items;
    }

    public LiveData<Boolean> getEmpty() {
        return empty;
    }

    public void setQuery(String query) {
        // A null query is stored as "", which makes the pattern %% and so matches every row with a
        // name.
        this.query = query == null ? "" : query;
        reload();
    }

    /** The shown item at a position, or null. */
    public CacheItem getItem(int index) {
        List<CacheItem> list = items.getValue();
        // Out-of-range indexes and a missing list give null instead of throwing.
        return list != null && index >= 0 && index < list.size() ? list.get(index) : null;
    }

    /** Deletes the shown item at a position, its file and its row; returns it, or null. */
    public CacheItem removeItem(int index) {
        // index refers to the filtered list shown, not to the table; the row is deleted by the
        // item's id.
        CacheItem item = getItem(index);
        if (item != null) {
            new File(item.getFilePath()).delete();
            getWritableDatabase().delete("pages", "_id = ?", new String[]{String.valueOf(item.getId())});
            List<CacheItem> list = new ArrayList<>(items.getValue());
            list.remove(index);
            items.getValue().remove(index);
            empty.setValue(list.isEmpty());
        }
        return item;
    }

    /** Saves the page of a WebView as a web archive; the new item shows once it is written. */
    public void savePage(WebView webView) {
        String title = webView.getTitle() == null || webView.getTitle().isEmpty() ? webView.getUrl() : webView.getTitle();
        File dir = new File(context.getFilesDir(), "offline");
        dir.mkdirs();
        // Named after the current time in milliseconds with .mht, e.g. 1700000000000.mht.
        File file = new File(dir, System.currentTimeMillis() + ".mht");
        // The callback receives null when saving fails, and then no row is added.
        webView.saveWebArchive(file.getAbsolutePath(), false, path -> {
            if (path != null) {
                add(title, path, "multipart/related");
            }
        });
    }

    /** Lists a file already in storage (a web archive or a PDF). */
    public void add(String name, String path, String mimeType) {
        ContentValues v = new ContentValues();
        v.put("name", name);
        v.put("path", path);
        v.put("mime", mimeType);
        v.put("date", System.currentTimeMillis());
        getWritableDatabase().insert("pages", null, v);
        reload();
    }

    /** Deletes every saved page, its file and its row (the clear-data dialog's saved-pages choice). */
    @Override
    public void execute() {
        // The paths are read before the rows are deleted, because the rows are the only record of
        // where the files are.
        try (Cursor c = getReadableDatabase().query("pages", new String[]{"path"}, null, null, null, null, null)) {
            while (c.moveToNext()) {
                new File(c.getString(0)).delete();
            }
        }
        getWritableDatabase().delete("pages", null, null);
        reload();
    }

    /** Reads the shown list again; off the main thread it is done on the main thread. */
    private void reload() {
        // LiveData.setValue must be called on the main thread, so a call from elsewhere is posted
        // there and repeated.
        if (android.os.Looper.myLooper() != android.os.Looper.getMainLooper()) {
            new android.os.Handler(android.os.Looper.getMainLooper()).post(this::reload);
            return;
        }
        List<CacheItem> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query("pages", null, "name LIKE ?",
                new String[]{"%" + query.toLowerCase(Locale.ROOT) + "%"}, null, null, "date DESC")) {
            while (c.moveToNext()) {
                list.add(new CacheItem(c.getLong(0), c.getString(1), c.getString(2), c.getString(3), c.getLong(4)));
            }
        }
        items.setValue(list);
        empty.setValue(list.isEmpty());
    }
}
