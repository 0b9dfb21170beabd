/*
 * Getters over fields inherited from ScriptEntry, computing no value; getUpdateUrl returns the
 * inherited url field.
 */
package lib.webview.script.model;

import core.browser.scripts.model.ScriptEntry;

/** A user script with the details its statistics show. */
public class UserScript extends ScriptEntry {
    public String getUpdateUrl() {
        return url;
    }

    public String getAuthor() {
        return author;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public long getCreatedTime() {
        return createdTime;
    }
}
