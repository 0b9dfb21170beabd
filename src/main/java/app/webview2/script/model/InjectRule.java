/*
 * Pairs a built-in user script's on/off switch with its script entry; PageScripts reads both to
 * decide whether and when the script runs.
 */
package app.webview2.script.model;

import core.browser.scripts.model.ScriptEntry;

/**
 * A built-in user script: its switch (config) and its script entry.
 */
public class InjectRule {
    public final ScriptConfig config;
    public final ScriptEntry entry;

    public InjectRule(ScriptConfig config, ScriptEntry entry) {
        this.config = config;
        this.entry = entry;
    }
}
