/*
 * Finds a script's metadata block, turns each @key value line in it into fields of a new
 * ScriptEntry, and wraps the result; getId gives the key that tells two scripts apart.
 */
package core.browser.scripts.model;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A user script read from a file or a URL, parsed from its "// ==UserScript==" header. */
public class ScriptDownload {
    private static final Pattern META = Pattern.compile("^\\s*//\\s*@(\\S+)(?:\\s+(.*?))?\\s*$");

    private final ScriptEntry entry;

    private ScriptDownload(ScriptEntry entry) {
        this.entry = entry;
    }

    /** The parsed script, or null when the content has no header with a @name. */
    public static ScriptDownload of(String content, String url) {
        if (content == null) {
            return null;
        }
        int start = content.indexOf("==UserScript==");
        int end = content.indexOf("==/UserScript==");
        // Fails when the opening marker is missing, or when the closing one is missing or comes
        // first.
        if (start < 0 || end < start) {
            return null;
        }
        ScriptEntry entry = new lib.toolkit.engine.data.model.PageInfo();
        entry.code = content;
        entry.url = url;
        // Stays in force unless a run-at line says otherwise; unknown run-at values also fall back
        // to idle.
        entry.runAt = ScriptEntry.RUN_AT_IDLE;
        for (String line : content.substring(start, end).split("\n")) {
            Matcher m = META.matcher(line);
            if (!m.matches() || m.group(2) == null) {
                continue;
            }
            String value = m.group(2);
            // Single-value keys keep the last line's value; include, exclude, require and resource
            // lines add up.
            switch (m.group(1)) {
                case "name": entry.name = value; break;
                case "namespace": entry.namespace = value; break;
                case "version": entry.version = value; break;
                case "description": entry.description = value; break;
                case "author": entry.author = value; break;
                case "homepage": case "homepageURL": case "website": entry.homepage = value; break;
                // A header update or download URL is used only for a script read without a URL of
                // its own.
                case "updateURL": case "downloadURL": if (entry.url == null) entry.url = value; break;
                case "match": case "include": entry.includes.add(value); break;
                case "exclude": case "exclude-match": entry.excludes.add(value); break;
                case "require": entry.requires.add(value); break;
                case "resource":
                    String[] pair = value.split("\\s+", 2);
                    // The value splits at its first run of spaces into name and URL; a resource
                    // with no URL is skipped.
                    if (pair.length == 2) entry.resources.add(pair);
                    break;
                case "run-at":
                    entry.runAt = value.equals("document-start") ? ScriptEntry.RUN_AT_START
                            : value.equals("document-end") ? ScriptEntry.RUN_AT_END : ScriptEntry.RUN_AT_IDLE;
                    break;
                default:
                    break;
            }
        }
        return entry.name == null ? null : new ScriptDownload(entry);
    }

    /** The script's identity: the same namespace and name is the same script. */
    public String getId() {
        // A missing namespace appears as the text "null", so a script named X with no namespace
        // has the id "null\nX".
        return entry.namespace + "\n" + entry.name;
    }

    public ScriptEntry getEntry() {
        return entry;
    }

    public String getUrl() {
        return entry.url;
    }

    public void setUpdatable(boolean updatable) {
        entry.updatable = updatable;
    }
}
