/*
 * Plain public fields hold a script's header values, code and store state, and the SettingItem
 * methods map them onto a list row: title, summary, the enabled switch and the reinstall check.
 * ScriptDownload.of fills the fields directly; the setters below make the same writes.
 */
package core.browser.scripts.model;

import java.util.ArrayList;
import java.util.List;

import app.webview2.settings.model.SettingItem;

/** One installed user script: its header values, its code and its state in the script store. */
public class ScriptEntry implements SettingItem {
    /**
     * Run-at stages: RUN_AT_START for document-start, RUN_AT_END for document-end and RUN_AT_IDLE
     * for anything else, as ScriptDownload maps them.
     */
    public static final int RUN_AT_START = 1;
    public static final int RUN_AT_END = 2;
    public static final int RUN_AT_IDLE = 4;

    public int id;
    public String name;
    public String namespace;
    public String version;
    public String description;
    public String author;
    public String homepage;
    public String url;
    public String code;
    /**
     * runAt is the header's stage and runMode the one in force; setRunAt sets both to the same
     * value.
     */
    public int runAt = RUN_AT_IDLE;
    public int runMode;
    public boolean enabled = true;
    public boolean updatable = true;
    public long createdTime;
    public long modifiedTime;
    /**
     * The four lists are final, so they are changed in place and never replaced.
     */
    public final List<String> includes = new ArrayList<>();
    public final List<String> excludes = new ArrayList<>();
    public final List<String> requires = new ArrayList<>();
    /** Resource pairs {name, url}. */
    public final List<String[]> resources = new ArrayList<>();

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getHomepage() {
        return homepage;
    }

    @Override
    public String getUrl() {
        return url;
    }

    public String getCode() {
        return code;
    }

    public boolean isUpdatable() {
        return updatable;
    }

    /** The run-at stage in force (the user's override or the header's). */
    public void setRunMode(int runMode) {
        this.runMode = runMode;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public String getTitle() {
        // Example: name Foo with version 1.2 gives "Foo 1.2"; with no version, just "Foo".
        return version == null ? name : name + " " + version;
    }

    @Override
    public String getSummary() {
        return description;
    }

    @Override
    public boolean isChecked() {
        return enabled;
    }

    @Override
    public boolean isDisabled() {
        return false;
    }

    /** A script installed from a URL whose code is gone must be downloaded again. */
    @Override
    public boolean needsReinstall() {
        // Example: a URL with code "" gives true; any script without a URL gives false, whatever
        // its code.
        return url != null && (code == null || code.isEmpty());
    }

    /** The uuid of a built-in script. */
    public String uuid;

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /** The match patterns as a JSON array of strings. */
    public void setMatches(String json) {
        // includes is cleared first, so JSON that fails to parse is logged and leaves it empty.
        includes.clear();
        try {
            org.json.JSONArray array = new org.json.JSONArray(json);
            for (int i = 0; i < array.length(); i++) includes.add(array.getString(i));
        } catch (org.json.JSONException e) {
            timber.log.Timber.w(e);
        }
    }

    public void setRunAt(int runAt) {
        this.runAt = runAt;
        this.runMode = runAt;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Another name for setEnabled, which isChecked reads back.
     */
    public void setChecked(boolean checked) {
        setEnabled(checked);
    }
}
