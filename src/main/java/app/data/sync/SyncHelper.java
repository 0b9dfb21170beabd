/*
 * Serialises local preferences, and optionally bookmarks as HTML, into request fields for an
 * upload, and restores both from a downloaded JSON object. Settings are tagged with a one-letter
 * type so applySettings can write each value back with the matching SharedPreferences putter. Keys
 * in LOCAL_KEYS are skipped in both directions. Both buildParams and applyData stamp the session's
 * last sync time.
 */
package app.data.sync;

import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import app.browser.core.endpoints.ServiceEndpoints;
import app.browser.data.prefs.AppSettings;
import app.browser.data.prefs.AppStateManager;
import app.main.data.bookmark.BookmarkHtml;
import app.main.data.bookmark.BookmarkRepository;
import lib.core.Session;

/**
 * Builds the data an upload sends (the field "setting", and "bookmark" for the bookmarks) and
 * applies the data a download brings back. Settings go as JSON of [type, value] pairs; the
 * account itself and the server choice stay with this install.
 */
public class SyncHelper {
    /**
     * Checked on both export and import, so a server copy never overwrites these keys here.
     */
    private static final Set<String> LOCAL_KEYS = new HashSet<>(Arrays.asList(
            "account_logged_in", "account_name", "account_password", "server_index", "sync_server", "login_mode"));

    public static Map<String, String> buildParams(AppSettings account, BookmarkRepository syncStore, ServiceEndpoints syncClient,
                                                  Session session, AppStateManager controller, AppSettings prefs, boolean withBookmarks) {
        Map<String, String> params = new HashMap<>();
        JSONObject settings = settingsJson(prefs);
        params.put("setting", settings.toString());
        // Bookmarks are exported as HTML in memory and sent as UTF-8 text.
        if (withBookmarks && syncStore != null) {
            java.io.ByteArrayOutputStream html = new java.io.ByteArrayOutputStream();
            try {
                BookmarkHtml.write(syncStore, html);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            params.put("bookmark", new String(html.toByteArray(), java.nio.charset.StandardCharsets.UTF_8));
        }
        // The time is stamped when the request data is built, before any upload happens.
        session.setLastSyncTime(System.currentTimeMillis());
        return params;
    }

    /** Applies downloaded data; false when it is not sync data. */
    public static boolean applyData(AppSettings account, BookmarkRepository syncStore, ServiceEndpoints syncClient,
                                    Session session, AppStateManager controller, AppSettings prefs, String data) {
        try {
            JSONObject all = new JSONObject(data);
            if (all.has("setting")) {
                // The setting field holds a JSON object encoded as a string, the form buildParams
                // writes, so it is parsed a second time.
                applySettings(prefs, new JSONObject(all.getString("setting")));
            }
            if (all.has("bookmark") && syncStore != null) {
                BookmarkHtml.read(syncStore, new java.io.ByteArrayInputStream(all.getString("bookmark").getBytes(java.nio.charset.StandardCharsets.UTF_8)));
            }
            session.setLastSyncTime(System.currentTimeMillis());
            return true;
        } catch (JSONException | java.io.IOException e) {
            return false;
        }
    }

    /** The settings as JSON of [type, value] pairs, without the account's own. */
    public static JSONObject settingsJson(AppSettings prefs) {
        JSONObject settings = new JSONObject();
        try {
            for (Map.Entry<String, Object> e : prefs.getMap("").entrySet()) {
                Object v = e.getValue();
                // Values of any other type, such as string sets, get null and are left out. For
                // example, an Integer 3 becomes ["i", 3].
                String type = v instanceof Boolean ? "b" : v instanceof Integer ? "i" : v instanceof Long ? "l"
                        : v instanceof Float ? "f" : v instanceof String ? "s" : null;
                if (type != null && !LOCAL_KEYS.contains(e.getKey())) {
                    settings.put(e.getKey(), new JSONArray().put(type).put(v));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return settings;
    }

    /** Stores settings given as settingsJson writes them. */
    public static void applySettings(AppSettings prefs, JSONObject settings) throws JSONException {
        SharedPreferences.Editor editor = prefs.getPreferences().edit();
        for (Iterator<String> keys = settings.keys(); keys.hasNext(); ) {
            String key = keys.next();
            JSONArray pair = settings.getJSONArray(key);
            if (LOCAL_KEYS.contains(key)) {
                continue;
            }
            switch (pair.getString(0)) {
                case "b": editor.putBoolean(key, pair.getBoolean(1)); break;
                case "i": editor.putInt(key, pair.getInt(1)); break;
                case "l": editor.putLong(key, pair.getLong(1)); break;
                // getDouble returns a double, so the value is narrowed back to float. Unknown
                // tags, like "s", fall to the string case.
                case "f": editor.putFloat(key, (float) pair.getDouble(1)); break;
                default: editor.putString(key, pair.getString(1)); break;
            }
        }
        // Writes all keys in one step. A JSONException earlier in the loop skips this line, so
        // nothing from a bad object is stored.
        editor.commit();
    }
}
