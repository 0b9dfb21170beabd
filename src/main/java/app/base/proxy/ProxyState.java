/*
 * Reads the proxy settings from SharedPreferences once, at construction, and lets callers edit
 * them in memory. persist writes all four back together. Each setter ORs into a changed flag only
 * when the value really differs, so isChanged tells whether anything is unsaved, and persist
 * clears it.
 */
package app.base.proxy;

import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The WebView proxy settings as the proxy screen edits them: on/off, the proxy URL, whether the
 * rules list the hosts that go through the proxy (reversed) or those that bypass it, and the rules.
 * Changes are kept until persist().
 */
public class ProxyState {
    private final SharedPreferences prefs;
    private boolean enabled;
    private String proxyUrl;
    private boolean reversed;
    private final Set<String> rules;
    private boolean changed;

    ProxyState(SharedPreferences prefs) {
        this.prefs = prefs;
        enabled = prefs.getBoolean("proxy_enabled", false);
        proxyUrl = prefs.getString("proxy_url", "");
        reversed = prefs.getBoolean("proxy_reversed", false);
        // The rules are copied into a new HashSet because the set returned by getStringSet must
        // not be modified.
        rules = new HashSet<>(prefs.getStringSet("proxy_rules", new HashSet<>()));
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        changed |= this.enabled != enabled;
        this.enabled = enabled;
    }

    public String getProxyUrl() {
        return proxyUrl;
    }

    public void setProxyUrl(String proxyUrl) {
        // Compares with equals on the new value, so proxyUrl must not be null here.
        changed |= !proxyUrl.equals(this.proxyUrl);
        this.proxyUrl = proxyUrl;
    }

    public boolean isReversed() {
        return reversed;
    }

    public void setReversed(boolean reversed) {
        changed |= this.reversed != reversed;
        this.reversed = reversed;
    }

    /**
     * Returns the live set, so direct edits to it bypass the changed flag; edits go through
     * addRule and removeRule.
     */
    public Set<String> getRules() {
        return rules;
    }

    /** Adds a host rule; an empty one is not added. */
    public void addRule(String rule) {
        if (!rule.isEmpty()) {
            // Set.add returns false for a duplicate, so adding an existing rule leaves changed as
            // it was.
            changed |= rules.add(rule);
        }
    }

    public void removeRule(String rule) {
        changed |= rules.remove(rule);
    }

    public boolean isChanged() {
        return changed;
    }

    public synchronized void persist() {
        // Writes a fresh copy of the rules and uses commit, which finishes writing before changed
        // is cleared.
        prefs.edit().putBoolean("proxy_enabled", enabled).putString("proxy_url", proxyUrl)
                .putBoolean("proxy_reversed", reversed).putStringSet("proxy_rules", new HashSet<>(rules)).commit();
        changed = false;
    }
}
