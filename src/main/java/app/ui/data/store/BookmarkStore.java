/*
 * Keeps home-page entries in a single SQLite table with an auto-incrementing id, a url and a
 * title. query() is the only read path: it maps each row to a Bookmark, ordered by id, and list,
 * findById and findByUrl build on it. save() marks the generated home page dirty, then inserts or
 * updates depending on the entry's id.
 */
package app.ui.data.store;

import app.browser.data.prefs.AppStateManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import app.ui.data.model.Bookmark;
import mark.via.BrowserApp;

/**
 * The home-page entries (tiles), in SQLite, in the order they were added.
 */
public class BookmarkStore extends SQLiteOpenHelper {
    private static BookmarkStore instance;

    private final Context app;

    public BookmarkStore(Context context) {
        super(context, "entries.db", null, 1);
        app = context;
    }

    public static synchronized BookmarkStore getInstance() {
        // A new store is made when none exists, or when the cached one was built on a different
        // object than BrowserApp.getInstance() now returns.
        if (instance == null || instance.app != BrowserApp.getInstance()) {
            instance = new BookmarkStore(BrowserApp.getInstance());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE entries (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, title TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private List<Bookmark> query(String where, String[] args) {
        List<Bookmark> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query("entries", null, where, args, null, null, "id")) {
            while (c.moveToNext()) {
                // Columns are read by position in table order (0 id, 1 url, 2 title), because the
                // query asks for all columns with null.
                Bookmark b = new Bookmark(c.getString(1), c.getString(2));
                b.setId(c.getInt(0));
                list.add(b);
            }
        }
        return list;
    }

    public List<Bookmark> list() {
        return query(null, null);
    }

    public Bookmark findById(int id) {
        List<Bookmark> list = query("id = ?", new String[]{String.valueOf(id)});
        return list.isEmpty() ? null : list.get(0);
    }

    public Bookmark findByUrl(String url) {
        List<Bookmark> list = query("url = ?", new String[]{url});
        // When several rows share a URL, the lowest id wins because rows come ordered by id.
        return list.isEmpty() ? null : list.get(0);
    }

    /** Adds the entry (id 0) or updates it; returns its id, or -1 on failure. */
    public int save(Bookmark entry) {
        ContentValues v = new ContentValues();
        v.put("url", entry.getUrl());
        v.put("title", entry.getTitle());
        // The generated home page shows the entries: it is written again on its next load.
        AppStateManager.get().setHtmlDirty(true);
        if (entry.getId() > 0) {
            getWritableDatabase().update("entries", v, "id = ?", new String[]{String.valueOf(entry.getId())});
            return entry.getId();
        }
        // insert returns the new row id, or -1 on error; the entry is given that value even when
        // it is -1.
        int id = (int) getWritableDatabase().insert("entries", null, v);
        entry.setId(id);
        return id;
    }
}
