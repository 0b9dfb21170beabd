/*
 * Parses a backup text as one JSON object and passes its parts on. The "setting" member, itself
 * JSON text, goes to SyncHelper.applySettings, and the "bookmark" member goes to BookmarkHtml.read
 * as UTF-8 bytes. Either member may be missing, but at least one must be present.
 */
package app.browser.data.restore;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import android.database.sqlite.SQLiteOpenHelper;

import app.browser.data.prefs.AppSettings;
import app.data.sync.SyncHelper;
import app.main.data.bookmark.BookmarkHtml;
import app.main.data.bookmark.BookmarkRepository;

/**
 * Restores a text backup: JSON with "setting" (the settings as sync sends them) and "bookmark"
 * (a bookmarks file), the same data sync carries.
 */
public class BookmarkRestorer {

    /** False when the text is not such a backup. */
    public static boolean restore(AppSettings settings, SQLiteOpenHelper recordStore, SQLiteOpenHelper entryStore,
                                  BookmarkRepository bookmarks, SQLiteOpenHelper webStorage, SQLiteOpenHelper ruleStore, String text) {
        try {
            JSONObject all = new JSONObject(text);
            // An object with neither key counts as no backup, so other JSON is turned down without
            // changing anything.
            if (!all.has("setting") && !all.has("bookmark")) {
                return false;
            }
            if (all.has("setting")) {
                // Settings are applied before the bookmarks are read, so if the bookmark part then
                // fails, the settings stay changed even though false is returned.
                SyncHelper.applySettings(settings, new JSONObject(all.getString("setting")));
            }
            if (all.has("bookmark")) {
                BookmarkHtml.read(bookmarks, new ByteArrayInputStream(all.getString("bookmark").getBytes(StandardCharsets.UTF_8)));
            }
            return true;
        } catch (JSONException | IOException e) {
            // Text that is not JSON, settings text that is not valid JSON, and read errors all end
            // here as false.
            return false;
        }
    }
}
