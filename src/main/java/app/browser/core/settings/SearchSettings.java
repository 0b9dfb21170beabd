/*
 * Holds search configuration in two stores behind one lazily made singleton: the SharedPreferences
 * file "search" for the active and default engine codes and the per-engine parameter strings, and
 * the SQLite database "engines.db" for user-added rows of the engines table. The row methods read
 * and write that table directly, and contains compares a URL's host with the host of the default
 * engine's mobile URL. getConfig hands back this same object as its SearchConfig.
 */
package app.browser.core.settings;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import app.search.config.SearchConfig;
import app.search.model.SearchEntry;
import mark.via.BrowserApp;

/**
 * Search settings: the chosen engine codes and per-engine parameters in SharedPreferences, and the
 * user's own engines in SQLite.
 */
public class SearchSettings extends SQLiteOpenHelper implements SearchConfig {
    /**
     * Built on the first getInstance from the BrowserApp instance and never replaced afterwards.
     */
    private static SearchSettings instance;
    private final SharedPreferences prefs;

    private SearchSettings(Context context) {
        super(context, "engines.db", null, 1);
        prefs = context.getSharedPreferences("search", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that concurrent first calls build only one helper.
     */
    public static synchronized SearchSettings getInstance() {
        if (instance == null) {
            instance = new SearchSettings(BrowserApp.getInstance());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // type falls back to 2 when an insert leaves it out; insertEntry always sets it.
        db.execSQL("CREATE TABLE engines (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, url TEXT NOT NULL, type INTEGER NOT NULL DEFAULT 2)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public String getActiveCode() {
        // An unset code reads as the empty string, and so do all the parameter getters below.
        return prefs.getString("active_code", "");
    }

    @Override
    public String getDefaultCode() {
        return prefs.getString("default_code", "");
    }

    private String param(String key) {
        return prefs.getString(key, "");
    }

    public String getBaiduFrom() {
        return param("baidu_from");
    }

    public String getBingParams() {
        return param("bing_params");
    }

    public String getGoogleParams() {
        return param("google_params");
    }

    public String getHaosouParams() {
        return param("haosou_params");
    }

    public String getMetasoParams() {
        return param("metaso_params");
    }

    public String getShenmaFrom() {
        return param("shenma_from");
    }

    public String getSogouBid() {
        return param("sogou_bid");
    }

    public String getToutiaoParams() {
        return param("toutiao_params");
    }

    public String getYahooParams() {
        return param("yahoo_params");
    }

    private static SearchEntry read(Cursor c) {
        // Column order must match the SELECT lists: id, name, url, type.
        return new SearchEntry(c.getInt(0), c.getString(1), c.getString(2), c.getInt(3));
    }

    public SearchEntry getEntry(int id) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT id, name, url, type FROM engines WHERE id = ?",
                new String[]{String.valueOf(id)})) {
            // null when no row has the id.
            return c.moveToFirst() ? read(c) : null;
        }
    }

    public List<SearchEntry> getEntriesByType(int type) {
        List<SearchEntry> list = new ArrayList<>();
        // Rows come back in id order, which under AUTOINCREMENT is the order they were added.
        try (Cursor c = getReadableDatabase().rawQuery("SELECT id, name, url, type FROM engines WHERE type = ? ORDER BY id",
                new String[]{String.valueOf(type)})) {
            while (c.moveToNext()) {
                list.add(read(c));
            }
        }
        return list;
    }

    /** Adds an entry (type 2 an engine, type 1 a user agent); returns its new id. */
    public int insertEntry(String name, String url, int type) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("url", url);
        values.put("type", type);
        // insert gives the new row id, or -1 when the insert fails; the cast keeps its low 32
        // bits.
        return (int) getWritableDatabase().insert("engines", null, values);
    }

    public boolean updateEntry(int id, String name, String url) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("url", url);
        // true only when a row with the id exists; the type column is never changed here.
        return getWritableDatabase().update("engines", values, "id = ?", new String[]{String.valueOf(id)}) > 0;
    }

    public void deleteEntry(int id) {
        // Deleting an id that has no row does nothing.
        getWritableDatabase().delete("engines", "id = ?", new String[]{String.valueOf(id)});
    }

    /** Whether the URL is a results page of the default search engine. */
    public boolean contains(String url) {
        String host = app.webutil.UrlUtils.getHost(url);
        // The engine is created anew on each call from the current default engine id.
        String engine = app.url.util.SearchEngines.createEngine(app.url.util.SearchEngines.getDefaultEngineId(), null).getMobileUrl();
        // Equal hosts give true; a null or empty host from the URL gives false, even when the
        // engine's host is empty too.
        return host != null && !host.isEmpty() && host.equals(app.webutil.UrlUtils.getHost(engine));
    }

    public SearchSettings getConfig() {
        return this;
    }

    /** Whether the server-delivered search options are on; no server delivers them here. */
    public boolean isEnabled() {
        return false;
    }
}
