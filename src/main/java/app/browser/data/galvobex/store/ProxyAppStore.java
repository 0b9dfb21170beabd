/*
 * Stores per-site settings in the sites table of "sites.db", one JSON row per normalized host.
 * Reads go through getOwn for the exact host or through getGalvoBex, which also folds in the
 * settings of each parent domain; writes replace the whole row. Callers change a copy from edit
 * and pass it back to save, and the many one-line aliases lead to the same few methods.
 */
package app.browser.data.galvobex.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.galvobex.GalvoBex;
import app.galvobex.GalvoBexEditor;
import app.galvobex.GalvoBexUtils;
import mark.via.BrowserApp;

/**
 * The per-site settings: one GalvoBex per host, kept in SQLite as the JSON of GalvoBexUtils.
 */
public class ProxyAppStore extends SQLiteOpenHelper {
    private static ProxyAppStore instance;
    private final Context context;

    public ProxyAppStore(Context context) {
        super(context, "sites.db", null, 1);
        this.context = context;
    }

    public static synchronized ProxyAppStore getInstance() {
        // Rebuilt when BrowserApp returns a different instance, so the helper always wraps the
        // current application object.
        if (instance == null || instance.context != BrowserApp.getInstance()) {
            instance = new ProxyAppStore(BrowserApp.getInstance());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // host is the primary key, which lets save overwrite a row with CONFLICT_REPLACE.
        db.execSQL("CREATE TABLE sites (host TEXT PRIMARY KEY, conf TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static String key(String host) {
        // Trimmed, passed through UrlUtils.toAsciiHost and lowercased under Locale.ROOT, so "
        // Ex.COM " and "ex.com" share one row; null maps to the empty key.
        return host == null ? "" : app.webutil.UrlUtils.toAsciiHost(host.trim()).toLowerCase(Locale.ROOT);
    }

    /** The host's settings, or null when it has none. */
    /** The host's settings over those of its parent domains (m.example.com over example.com). */
    public GalvoBex getGalvoBex(String host) {
        int dot = host == null ? -1 : host.indexOf('.');
        GalvoBex conf = getOwn(host);
        // Trace for "a.b.c": dot is 1 and another dot follows, so its own settings merge with
        // those of "b.c"; "b.c" has no second dot and returns only its own. A host with no dot, or
        // just one, returns only its own.
        return dot < 0 || host.indexOf('.', dot + 1) < 0 ? conf : GalvoBexUtils.mergeConfs(conf, getGalvoBex(host.substring(dot + 1)));
    }

    /** The settings stored for exactly this host, or null. */
    public GalvoBex getOwn(String host) {
        try (Cursor c = getReadableDatabase().query("sites", new String[]{"conf"}, "host = ?",
                new String[]{key(host)}, null, null, null)) {
            // A missing row gives null; the stored text is parsed again on every call.
            return c.moveToFirst() ? GalvoBexUtils.parseJson(c.getString(0)) : null;
        }
    }

    /** A copy of the host's settings to change and hand to save; empty when it has none. */
    public GalvoBexEditor edit(String host) {
        GalvoBex conf = getOwn(host);
        // A host with no row gets a fresh empty editor, and save then adds the row.
        return conf == null ? new GalvoBexEditor() : GalvoBexUtils.copyConf(conf);
    }

    public void save(String host, GalvoBex conf) {
        ContentValues values = new ContentValues();
        values.put("host", key(host));
        values.put("conf", GalvoBexUtils.toJsonString(conf));
        // Replaces any earlier row with the same key, so the whole settings object is written each
        // time.
        getWritableDatabase().insertWithOnConflict("sites", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void delete(String host) {
        getWritableDatabase().delete("sites", "host = ?", new String[]{key(host)});
    }

    /** Every host with settings, in stored order. */
    public List<String> getAll() {
        List<String> hosts = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query("sites", new String[]{"host"}, null, null, null, null, null)) {
            while (c.moveToNext()) hosts.add(c.getString(0));
        }
        return hosts;
    }

    // The same members under the names other callers use.
    public GalvoBex get(String host) { return getGalvoBex(host); }
    public GalvoBex getConf(String host) { return getGalvoBex(host); }
    public GalvoBex findByDomain(String host) { return getGalvoBex(host); }
    /**
     * exact true skips the parent domains.
     */
    public GalvoBex find(String host, boolean exact) { return exact ? getOwn(host) : getGalvoBex(host); }
    public GalvoBexEditor getEditor(String host) { return edit(host); }
    public GalvoBexEditor getOrCreateEditor(String host) { return edit(host); }
    public void put(String host, GalvoBex conf) { save(host, conf); }
    public void remove(String host) { delete(host); }
    public List<String> keys() { return getAll(); }
    public List<String> getKeys() { return getAll(); }
    public List<String> getHosts() { return getAll(); }
}
