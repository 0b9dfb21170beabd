/*
 * Keeps two host lists and answers, per host, whether it is allowed; put moves a host between
 * them, so changes made through put never leave a host on both sides. The constructor copies the
 * given lists, but the getters hand out those same copies, so changes made through them skip put's
 * rules.
 */
package app.browser.ui.settings.rules;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts split in two lists: blocked (off) and allowed (on). Screens name the two sides and the
 * members in their own words; the aliases at the end are the same members.
 */
public class HostRuleSet {
    private final List<String> blocked;
    private final List<String> allowed;

    public HostRuleSet(List<String> blocked, List<String> allowed) {
        this.blocked = new ArrayList<>(blocked);
        this.allowed = new ArrayList<>(allowed);
    }

    public List<String> getBlockedHosts() {
        return blocked;
    }

    public List<String> getAllowedHosts() {
        return allowed;
    }

    /** The host's side, or the default when it is on neither. */
    public boolean isAllowed(String host, boolean defaultValue) {
        // The allowed list is checked first, so a host on both lists (possible when the
        // constructor's lists overlap) counts as allowed.
        if (allowed.contains(host)) return true;
        return !blocked.contains(host) && defaultValue;
    }

    /** Puts the host on a side; false when it was on that side already. */
    public boolean put(String host, boolean isAllowed) {
        List<String> side = isAllowed ? allowed : blocked;
        if (side.contains(host)) return false;
        (isAllowed ? blocked : allowed).remove(host);
        side.add(host);
        return true;
    }

    /** False when the host was on neither side. */
    public boolean remove(String host) {
        // The non-short-circuit | runs both removes, so the host leaves both lists; List.remove
        // drops only the first copy in each.
        return blocked.remove(host) | allowed.remove(host);
    }

    /**
     * Every alias below returns one of the same two live lists, or calls put or isAllowed, with no
     * rules of its own.
     */
    public List<String> getBlocked() { return blocked; }
    public List<String> getAllowed() { return allowed; }
    public List<String> getPrimaryKeys() { return blocked; }
    public List<String> getSecondaryKeys() { return allowed; }
    public List<String> getDisabledApps() { return blocked; }
    public List<String> getEnabledApps() { return allowed; }
    public List<String> getDefaultHosts() { return blocked; }
    public List<String> getUserHosts() { return allowed; }
    public boolean setAllowed(String host, boolean isAllowed) { return put(host, isAllowed); }
    public boolean setEnabled(String host, boolean enabled) { return put(host, enabled); }
    public boolean isEnabled(String host, boolean defaultValue) { return isAllowed(host, defaultValue); }
}
