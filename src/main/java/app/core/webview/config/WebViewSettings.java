package app.core.webview.config;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import app.browser.data.prefs.AppSettings;
import core.browser.net.Downloader;
import core.browser.scripts.model.ScriptDownload;
import core.browser.scripts.model.ScriptEntry;
import lib.toolkit.engine.data.model.EntryLists;
import lib.toolkit.engine.data.model.PageData;
import lib.toolkit.engine.data.model.PageInfo;
import lib.toolkit.engine.util.ListUtils;
import mark.via.BrowserApp;

/**
 * The user-script store: scripts and the user's changes to their rules in SQLite ("scripts.db"),
 * the files they require under files/scripts/. Pages ask it which scripts to run
 * ({@link #getScriptsFor}).
 */
public class WebViewSettings extends SQLiteOpenHelper {
    /** The global switch of the script manager. */
    public static final String KEY_ENABLED = "scripts_enabled";
    private static WebViewSettings instance;
    private final Context context;

    public WebViewSettings(Context context) {
        super(context, "scripts.db", null, 1);
        this.context = context;
    }

    public static synchronized WebViewSettings getInstance() {
        Context app = BrowserApp.getInstance();
        if (instance == null || instance.context != app) {
            instance = new WebViewSettings(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE scripts (_id INTEGER PRIMARY KEY AUTOINCREMENT, code TEXT, url TEXT,"
                + " enabled INTEGER, updatable INTEGER, created INTEGER, modified INTEGER,"
                + " level INTEGER, excludes TEXT, includes TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static ScriptEntry read(Cursor c) {
        ScriptDownload download = ScriptDownload.of(c.getString(1), c.getString(2));
        ScriptEntry entry = download != null ? download.getEntry() : new PageInfo();
        entry.id = c.getInt(0);
        entry.url = c.getString(2);
        entry.enabled = c.getInt(3) != 0;
        entry.updatable = c.getInt(4) != 0;
        entry.createdTime = c.getLong(5);
        entry.modifiedTime = c.getLong(6);
        entry.runMode = c.getInt(7) != 0 ? c.getInt(7) : entry.runAt;
        if (entry.name == null) {
            entry.name = String.valueOf(entry.url);
        }
        return entry;
    }

    private List<ScriptEntry> query(String selection, String... args) {
        List<ScriptEntry> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query("scripts", null, selection, args, null, null, "_id DESC")) {
            while (c.moveToNext()) {
                list.add(read(c));
            }
        }
        return list;
    }

    private String[] userRules(int id) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT level, excludes, includes FROM scripts WHERE _id = ?",
                new String[]{String.valueOf(id)})) {
            return c.moveToFirst() ? new String[]{String.valueOf(c.getInt(0)), c.getString(1), c.getString(2)} : null;
        }
    }

    public List<ScriptEntry> getScripts() {
        return query(null);
    }

    public ScriptEntry getScript(int id) {
        List<ScriptEntry> list = query("_id = ?", String.valueOf(id));
        return list.isEmpty() ? null : list.get(0);
    }

    /** The stored script with the identity (ScriptDownload.getId) of a download, or null. */
    public ScriptEntry findScript(String key) {
        for (ScriptEntry entry : getScripts()) {
            if (key.equals(entry.namespace + "\n" + entry.name)) {
                return entry;
            }
        }
        return null;
    }

    /** The run-at stage in force: the user's override, else the header's. */
    public int getRunMode(int id) {
        ScriptEntry entry = getScript(id);
        return entry == null ? 0 : entry.runMode;
    }

    /** Scripts come from http(s) URLs or from local text (no URL). */
    public boolean canDownload(String url) {
        return url == null || url.startsWith("http://") || url.startsWith("https://");
    }

    /** Replaces script id with the download; false when no such script is stored. */
    public boolean checkDependency(int id, ScriptDownload download) {
        if (getScript(id) == null) {
            return false;
        }
        store(id, download);
        return true;
    }

    /** Stores the download as a new script, or over the stored one with its identity; returns its id. */
    public int resolveDependencyId(ScriptDownload download) {
        ScriptEntry old = findScript(download.getId());
        return store(old != null ? old.id : 0, download);
    }

    private int store(int id, ScriptDownload download) {
        ScriptEntry entry = download.getEntry();
        long now = System.currentTimeMillis();
        ContentValues v = new ContentValues();
        v.put("code", entry.code);
        v.put("url", entry.url);
        v.put("updatable", entry.updatable ? 1 : 0);
        v.put("modified", now);
        if (id > 0) {
            getWritableDatabase().update("scripts", v, "_id = ?", new String[]{String.valueOf(id)});
        } else {
            v.put("enabled", 1);
            v.put("created", now);
            v.put("level", 0);
            id = (int) getWritableDatabase().insert("scripts", null, v);
        }
        for (String url : entry.requires) {
            hasEntry(url);
        }
        for (String[] pair : entry.resources) {
            hasEntry(pair[1]);
        }
        return id;
    }

    public ScriptEntry getScriptData(int id) {
        return getScript(id);
    }

    /** Writes a script's code back (after an edit in the code editor). */
    public void updateScriptData(ScriptEntry entry) {
        if (entry == null) {
            return;
        }
        ContentValues v = new ContentValues();
        v.put("code", entry.code);
        v.put("modified", System.currentTimeMillis());
        getWritableDatabase().update("scripts", v, "_id = ?", new String[]{String.valueOf(entry.id)});
    }

    /** Every change is written at once; nothing is pending. */
    public void flush() {
    }

    public void commit() {
    }

    public void deleteScript(int id) {
        getWritableDatabase().delete("scripts", "_id = ?", new String[]{String.valueOf(id)});
    }

    public void setEnabled(int id, boolean enabled) {
        ContentValues v = new ContentValues();
        v.put("enabled", enabled ? 1 : 0);
        getWritableDatabase().update("scripts", v, "_id = ?", new String[]{String.valueOf(id)});
    }

    /** The local file a required URL is kept in. */
    public String getDisplayName(String url) {
        String name = Integer.toHexString(url.hashCode()) + "_" + url.replaceAll("^.*/", "").replaceAll("[^\\w.-]", "_");
        return new File(new File(context.getFilesDir(), "scripts"), name).getAbsolutePath();
    }

    /** Downloads a required URL into its local file unless it is there; true when it is. */
    public boolean hasEntry(String url) {
        File file = new File(getDisplayName(url));
        if (file.isFile()) {
            return true;
        }
        try {
            String text = Downloader.download(url);
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(text.getBytes(StandardCharsets.UTF_8));
            }
            return true;
        } catch (Exception e) {
            timber.log.Timber.w(e, "required file %s", url);
            return false;
        }
    }

    /**
     * The code to run on a page of url at a run-at stage (1 start, 2 end, 4 idle): each enabled
     * script whose rules (header and user's) take the URL, after the files it requires. Empty
     * when the script manager is switched off.
     */
    public List<String> getScriptsFor(String url, int runAt) {
        List<String> codes = new ArrayList<>();
        if (url == null || !AppSettings.getInstance().getPreferences().getBoolean(KEY_ENABLED, true)) {
            return codes;
        }
        for (ScriptEntry entry : getScripts()) {
            if (!entry.enabled || entry.runMode != runAt || !appliesTo(entry, url)) {
                continue;
            }
            StringBuilder code = new StringBuilder();
            boolean missing = false;
            for (String require : entry.requires) {
                try {
                    code.append(new String(Files.readAllBytes(new File(getDisplayName(require)).toPath()),
                            StandardCharsets.UTF_8)).append('\n');
                } catch (Exception e) {
                    timber.log.Timber.w(e, "required file %s", require);
                    // Fetched again in the background, for a later page.
                    app.main.common.util.AsyncRunner.run(() -> hasEntry(require));
                    missing = true;
                    break;
                }
            }
            if (missing) {
                continue;
            }
            codes.add(code.append(entry.code).toString());
        }
        return codes;
    }

    /** Whether the script's rules (header and user's) take the URL. */
    public boolean appliesTo(ScriptEntry entry, String url) {
        String[] user = userRules(entry.id);
        List<String> includes = new ArrayList<>(entry.includes);
        List<String> excludes = new ArrayList<>(entry.excludes);
        addLines(includes, user[2]);
        addLines(excludes, user[1]);
        includes.removeAll(lines(user[1]));
        excludes.removeAll(lines(user[2]));
        return matches(includes, url) && !matches(excludes, url);
    }

    /** The scripts, enabled or not, whose rules take the URL (the per-site chooser's list). */
    public List<PageInfo> getPagesFor(String url) {
        List<PageInfo> pages = new ArrayList<>();
        for (ScriptEntry entry : url == null ? new ArrayList<ScriptEntry>() : getScripts()) {
            if (appliesTo(entry, url)) {
                pages.add((PageInfo) entry);
            }
        }
        return pages;
    }

    static List<String> lines(String text) {
        List<String> list = new ArrayList<>();
        addLines(list, text);
        return list;
    }

    private static void addLines(List<String> list, String text) {
        if (text != null) {
            for (String line : text.split("\n")) {
                if (!line.trim().isEmpty()) {
                    list.add(line.trim());
                }
            }
        }
    }

    /** Userscript rules: "*" stands for any text, /.../ is a regular expression, "<all_urls>" is all. */
    public static boolean matches(List<String> rules, String url) {
        for (String rule : rules) {
            if (rule.equals("<all_urls>") || rule.equals("*")) {
                return true;
            }
            String regex;
            if (rule.length() > 2 && rule.startsWith("/") && rule.endsWith("/")) {
                regex = rule.substring(1, rule.length() - 1);
            } else {
                StringBuilder b = new StringBuilder();
                for (String part : rule.replace("://*.", "://\u0000").split("((?<=[*\u0000])|(?=[*\u0000]))")) {
                    b.append(part.equals("*") ? ".*" : part.equals("\u0000") ? "([^/]*\\.)?" : Pattern.quote(part));
                }
                regex = b.toString();
            }
            try {
                if (Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(url.toLowerCase(Locale.ROOT)).matches()) {
                    return true;
                }
            } catch (Exception e) {
                timber.log.Timber.w(e, "bad rule %s", rule);
            }
        }
        return false;
    }

    public PageInfo getPageInfo(int id) {
        return (PageInfo) getScript(id);
    }

    public PageData getPageData(int id) {
        ScriptEntry entry = getScript(id);
        return entry == null ? null : new PageData(entry.code, entry.requires, entry.resources);
    }

    /** The rules the script's header gives. */
    public EntryLists getBaseEntries(int id) {
        ScriptEntry entry = getScript(id);
        if (entry == null) {
            return null;
        }
        EntryLists lists = new EntryLists();
        lists.setLevel(entry.runAt);
        lists.setRemovedPaths(ListUtils.joinPaths(entry.excludes));
        lists.setAddedPaths(ListUtils.joinPaths(entry.includes));
        return lists;
    }

    /** The user's changes to the rules (level 0 = the header's run-at). */
    public EntryLists getCurrentEntries(int id) {
        String[] user = userRules(id);
        if (user == null) {
            return null;
        }
        EntryLists lists = new EntryLists();
        lists.setLevel(Integer.parseInt(user[0]));
        lists.setRemovedPaths(user[1]);
        lists.setAddedPaths(user[2]);
        return lists;
    }

    public void saveEntries(int id, EntryLists lists) {
        ContentValues v = new ContentValues();
        v.put("level", lists.getLevel());
        v.put("excludes", lists.getRemovedPaths());
        v.put("includes", lists.getAddedPaths());
        getWritableDatabase().update("scripts", v, "_id = ?", new String[]{String.valueOf(id)});
    }
}
