package lib.support.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import app.browser.data.prefs.AppSettings;
import i.a.z.e.Bookmark;
import mark.via.BrowserApp;

/**
 * The browsing history in SQLite: one record per visit of a page (URL, title, time in seconds);
 * a page seen again moves to the top. Nothing is recorded while no-history mode is on.
 */
public class HistoryStore extends SQLiteOpenHelper {
    private static HistoryStore instance;
    private final Context app;

    public HistoryStore(Context context) {
        super(context, "history.db", null, 1);
        app = context;
    }

    public static synchronized HistoryStore getInstance() {
        if (instance == null || instance.app != BrowserApp.getInstance()) {
            instance = new HistoryStore(BrowserApp.getInstance());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE history (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT UNIQUE, title TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static boolean isNoHistory() {
        return AppSettings.getInstance().getHistoryMode() != 0;
    }

    /** Records a visit of a web or file page now; false when not recorded (no-history mode, other URLs). */
    public boolean add(String title, String url) {
        return add(title, url, System.currentTimeMillis() / 1000);
    }

    public boolean add(String title, String url, long timeSeconds) {
        if (url == null || !(url.startsWith("http:") || url.startsWith("https:") || url.startsWith("file:")) || isNoHistory()) {
            return false;
        }
        ContentValues v = new ContentValues();
        v.put("url", url);
        v.put("title", title == null || title.isEmpty() ? url : title);
        v.put("time", timeSeconds);
        return getWritableDatabase().insertWithOnConflict("history", null, v, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    /** Up to count records, newest first (oldest first when ascending), whose title or URL holds the query. */
    public List<Bookmark> list(String query, int count, boolean ascending) {
        List<Bookmark> list = new ArrayList<>();
        String where = query == null || query.isEmpty() ? null : "title LIKE ? OR url LIKE ?";
        String[] args = where == null ? null : new String[]{"%" + query + "%", "%" + query + "%"};
        try (Cursor c = getReadableDatabase().query("history", null, where, args, null, null,
                ascending ? "time, id" : "time DESC, id DESC", String.valueOf(count))) {
            while (c.moveToNext()) {
                list.add(new Bookmark(c.getLong(0), c.getString(1), c.getString(2), c.getLong(3)));
            }
        }
        return list;
    }

    public int count() {
        return countSince(0);
    }

    public int countSince(long timeSeconds) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM history WHERE time >= ?",
                new String[]{String.valueOf(timeSeconds)})) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    public boolean delete(long id) {
        return getWritableDatabase().delete("history", "id = ?", new String[]{String.valueOf(id)}) > 0;
    }

    /** Deletes the records from the time on. */
    public int deleteSince(long timeSeconds) {
        return getWritableDatabase().delete("history", "time >= ?", new String[]{String.valueOf(timeSeconds)});
    }
}
