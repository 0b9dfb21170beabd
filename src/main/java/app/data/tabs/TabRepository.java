/*
 * Stores closed tabs in a SQLite table and reads them back newest first. A process-wide instance
 * is handed out by getInstance. add writes one row, and getAll reads every row into TabRecord
 * values. get, remove and clear work by the string id that getAll builds from the row key.
 */
package app.data.tabs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import mark.via.BrowserApp;

/**
 * The closed tabs, kept in SQLite ("tabs.db") so they can be reopened from the saved-tabs screen.
 */
public class TabRepository extends SQLiteOpenHelper {
    private static TabRepository instance;
    private final Context context;

    public TabRepository(Context context) {
        super(context, "tabs.db", null, 1);
        this.context = context;
    }

    /**
     * Builds a new helper whenever the application object differs from the one the cached helper
     * was made with, so the instance always holds the current application context.
     */
    public static synchronized TabRepository getInstance() {
        if (instance == null || instance.context != BrowserApp.getInstance()) {
            instance = new TabRepository(BrowserApp.getInstance());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE tabs (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT NOT NULL, title TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Keeps a closed tab; pages without a URL are not kept. */
    public void add(String url, String title) {
        // A null or empty URL makes this a no-op, which also satisfies the NOT NULL constraint on
        // the url column.
        if (url == null || url.isEmpty()) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("title", title);
        values.put("time", System.currentTimeMillis());
        getWritableDatabase().insert("tabs", null, values);
    }

    public List<TabRecord> getAll() {
        List<TabRecord> list = new ArrayList<>();
        // Sorting by time DESC puts the most recently closed tab first. The try-with-resources
        // closes the cursor even if building a record throws.
        try (Cursor c = getReadableDatabase().query("tabs", new String[]{"_id", "url", "title", "time"}, null, null, null, null, "time DESC")) {
            while (c.moveToNext()) {
                list.add(new TabRecord(String.valueOf(c.getLong(0)), c.getString(1), c.getString(2), c.getLong(3)));
            }
        }
        return list;
    }

    /**
     * Loads every row and scans them linearly, so the cost grows with the table. The match is by
     * string equality, so "7" matches but "07" does not. Returns null when nothing matches.
     */
    public TabRecord get(String id) {
        for (TabRecord record : getAll()) {
            if (record.getId().equals(id)) {
                return record;
            }
        }
        return null;
    }

    public Boolean remove(String id) {
        // Returns true only if a row with that key existed and was deleted.
        return getWritableDatabase().delete("tabs", "_id = ?", new String[]{id}) > 0;
    }

    /**
     * Always returns true; the number of deleted rows is not checked.
     */
    public Boolean clear() {
        getWritableDatabase().delete("tabs", null, null);
        return true;
    }
}
