/*
 * Stores the sync setup as one JSON string in the app preferences and runs it against the server.
 * Every sync entry point ends in run(), which reads the saved config again and loops over the
 * three content kinds in a fixed order. For each kind it reads local data, makes the HTTP calls
 * and writes local data back where the action calls for it. A failing kind is recorded and the
 * loop moves on; the last-sync time is stored only when no kind failed.
 */
package app.ui.protection.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.browser.common.util.FileUtils;
import app.browser.data.prefs.AppSettings;
import app.data.sync.SyncHelper;
import app.ui.protection.config.ServerAccount;
import app.ui.protection.config.SyncConfig;
import app.ui.protection.result.SyncFailure;
import lib.base.adblock.AdblockManager;
import lib.core.Session;
import via.mod.R;

/**
 * Keeps the own-server sync setup and syncs the chosen content with the server: each kind is one
 * file under {@code <server>/dav/<user>/}, written with PUT and read with GET, signed in with the
 * user and password (HTTP basic). Push sends the local copy, pull takes the server's (bookmarks
 * are added), merge joins both (local values win; bookmarks go as they are here) and sends the
 * result; a two-way sync merges.
 */
public class SyncRepository {
    /**
     * Bit values of the SyncConfig content flags; they also choose each kind's file name and
     * failure label.
     */
    private static final int BOOKMARKS = 64, SETTINGS = 16, FILTERS = 32;
    private final Context context;
    private final SharedPreferences prefs;

    public SyncRepository(Context context) {
        this.context = context.getApplicationContext();
        // The preferences come from AppSettings, not from the passed context, so the config and
        // last-sync time sit with the other app settings.
        this.prefs = AppSettings.getInstance().getPreferences();
    }

    public SyncConfig getConfig() {
        String json = prefs.getString("sync_config", null);
        // With no saved config the result is null, and the same holds for JSON missing any key,
        // because the typed getters throw JSONException.
        if (json == null) {
            return null;
        }
        try {
            JSONObject o = new JSONObject(json);
            SyncConfig config = new SyncConfig(o.getString("name"), o.getInt("type"), o.getInt("options"),
                    new ServerAccount(o.getString("server"), o.getString("user"), o.getString("password")));
            config.setContentFlags(o.getInt("content"));
            config.setAutoSync(o.getBoolean("auto"));
            return config;
        } catch (JSONException e) {
            return null;
        }
    }

    public void saveConfig(SyncConfig config) {
        ServerAccount account = (ServerAccount) config.getTarget();
        try {
            // All fields, the password included, go into one JSON string under sync_config;
            // apply() writes it in the background.
            prefs.edit().putString("sync_config", new JSONObject().put("name", config.getName()).put("type", config.getType())
                    .put("options", config.getOptions()).put("server", account.getServer()).put("user", account.getUser())
                    .put("password", account.getPassword()).put("content", config.getContentFlags())
                    .put("auto", config.isAutoSync()).toString()).apply();
        } catch (JSONException e) {
            // The keys are fixed literals, so a JSONException is not expected here; if one occurs
            // it is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    public long getLastSyncTime() {
        return prefs.getLong("sync_last_time", 0);
    }

    public List<SyncFailure> syncAll(boolean all) {
        return mergeAll(all);
    }

    public List<SyncFailure> pushAll(boolean all) {
        return run(2);
    }

    public List<SyncFailure> mergeAll(boolean all) {
        return run(3);
    }

    public List<SyncFailure> pullAll(boolean all) {
        return run(4);
    }

    /** 2 push, 3 merge, 4 pull, for each chosen kind; the kinds that failed come back. */
    private List<SyncFailure> run(int action) {
        List<SyncFailure> failures = new ArrayList<>();
        SyncConfig config = getConfig();
        // Kinds run in the order bookmarks, settings, filters. A kind whose bit is clear is
        // skipped, and with no config every kind is skipped; with flags 80 only filters are
        // skipped.
        for (int kind : new int[]{BOOKMARKS, SETTINGS, FILTERS}) {
            if (config == null || (config.getContentFlags() & kind) == 0) {
                continue;
            }
            try {
                String url = fileUrl((ServerAccount) config.getTarget(), kind);
                String auth = auth((ServerAccount) config.getTarget());
                // The local copy is read for every action, pull included, so a local read error
                // fails the kind before the server is contacted.
                String local = readLocal(kind);
                if (action == 2) {
                    // Push overwrites the server file with the local copy and never reads the
                    // server's copy.
                    put(url, auth, local);
                    continue;
                }
                String remote = get(url, auth);
                if (action == 4) {
                    // When the server has no file, get returns null and a pull leaves local data
                    // untouched.
                    if (remote != null) {
                        writeLocal(kind, remote);
                    }
                } else {
                    // Merge uses the local copy unchanged when the server has nothing or the kind
                    // is bookmarks. Settings and filters with both sides present go through
                    // merge(), and the result replaces local data and is sent back.
                    String merged = remote == null || kind == BOOKMARKS ? local : merge(kind, local, remote);
                    if (kind != BOOKMARKS) {
                        writeLocal(kind, merged);
                    }
                    put(url, auth, merged);
                }
            } catch (IOException | JSONException | RuntimeException e) {
                // An IO, JSON or runtime error ends only this kind, recording a failure with its
                // localised label.
                failures.add(new SyncFailure(context.getString(kind == BOOKMARKS ? R.string.sc : kind == SETTINGS ? R.string.sb : R.string.se)));
            }
        }
        // An empty failure list also results when there is no config or no kind is chosen, so the
        // timestamp is updated then too.
        if (failures.isEmpty()) {
            prefs.edit().putLong("sync_last_time", System.currentTimeMillis()).apply();
        }
        return failures;
    }

    private String readLocal(int kind) throws IOException {
        if (kind == SETTINGS) {
            AppSettings settings = AppSettings.getInstance();
            // The settings text is the value under "setting" in the map that
            // SyncHelper.buildParams returns.
            return SyncHelper.buildParams(settings, null, null, new Session(), null, settings, false).get("setting");
        }
        if (kind == FILTERS) {
            return FileUtils.readText(new File(AdblockManager.getInstance(context).getCustomFilterPath()));
        }
        java.io.ByteArrayOutputStream html = new java.io.ByteArrayOutputStream();
        app.main.data.bookmark.BookmarkHtml.write(app.main.data.bookmark.BookmarkRepository.getInstance(), html);
        return new String(html.toByteArray(), StandardCharsets.UTF_8);
    }

    private void writeLocal(int kind, String data) throws IOException, JSONException {
        if (kind == SETTINGS) {
            AppSettings settings = AppSettings.getInstance();
            // The text is wrapped as an object with one "setting" key before it is passed to
            // applyData, the key readLocal takes it from.
            SyncHelper.applyData(settings, null, null, new Session(), null, settings, new JSONObject().put("setting", data).toString());
        } else if (kind == BOOKMARKS) {
            app.main.data.bookmark.BookmarkHtml.read(app.main.data.bookmark.BookmarkRepository.getInstance(),
                    new java.io.ByteArrayInputStream(data.getBytes(StandardCharsets.UTF_8)));
        } else if (kind == FILTERS) {
            FileUtils.writeText(new File(AdblockManager.getInstance(context).getCustomFilterPath()), data);
            AdblockManager.invalidate();
        }
    }

    /** Settings: the server's entries that are not set here are added. Filters: both lists' lines. */
    private static String merge(int kind, String local, String remote) throws JSONException {
        if (kind == SETTINGS) {
            // Every local key is put over the remote object, so a key on both sides keeps the
            // local value: remote {a:1,b:2} with local {b:3} gives {a:1,b:3}.
            JSONObject merged = new JSONObject(remote);
            JSONObject mine = new JSONObject(local);
            for (Iterator<String> keys = mine.keys(); keys.hasNext(); ) {
                String key = keys.next();
                merged.put(key, mine.get(key));
            }
            return merged.toString();
        }
        // Keeps the first appearance of each non-blank line, local lines first: local x, y with
        // remote y, z gives x, y, z. Lines are compared untrimmed.
        Set<String> lines = new LinkedHashSet<>();
        for (String text : new String[]{local, remote}) {
            for (String line : text.split("\n")) {
                if (!line.trim().isEmpty()) {
                    lines.add(line);
                }
            }
        }
        // The result ends in a newline even when both inputs are empty, which gives just "\n".
        return String.join("\n", lines) + "\n";
    }

    private static String fileUrl(ServerAccount account, int kind) {
        // A slash is added when the server lacks one, so server "host" and user "u" give
        // "host/dav/u/settings.json".
        String base = account.getServer().endsWith("/") ? account.getServer() : account.getServer() + "/";
        return base + "dav/" + account.getUser() + "/" + (kind == BOOKMARKS ? "bookmarks.json" : kind == SETTINGS ? "settings.json" : "filters.txt");
    }

    private static String auth(ServerAccount account) {
        // user:password is encoded as UTF-8, then Base64 with NO_WRAP so the header value has no
        // line breaks.
        String pair = account.getUser() + ":" + account.getPassword();
        return "Basic " + Base64.encodeToString(pair.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** The file's text, or null when the server has none yet. */
    private static String get(String url, String auth) throws IOException {
        HttpURLConnection c = open(url, auth);
        try {
            // getResponseCode sends the request; 404 means no file yet, and any code other than
            // 200 is an error.
            int code = c.getResponseCode();
            if (code == HttpURLConnection.HTTP_NOT_FOUND) {
                return null;
            }
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } finally {
            c.disconnect();
        }
    }

    private static void put(String url, String auth, String body) throws IOException {
        HttpURLConnection c = open(url, auth);
        try {
            c.setRequestMethod("PUT");
            // setDoOutput comes before getOutputStream, and the body is written and closed before
            // the response code is read.
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int code = c.getResponseCode();
            // 200, 201 and 204 all count as the file stored; any other code fails this kind.
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_CREATED && code != HttpURLConnection.HTTP_NO_CONTENT) {
                throw new IOException("HTTP " + code);
            }
        } finally {
            c.disconnect();
        }
    }

    private static HttpURLConnection open(String url, String auth) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // 15-second connect and read limits make an unreachable server fail the kind instead of
        // stalling the loop.
        c.setConnectTimeout(15000);
        c.setReadTimeout(15000);
        c.setRequestProperty("Authorization", auth);
        return c;
    }
}
