/*
 * Holds the on/off state of the built-in script; id and name are fixed, and enabled, which starts
 * false, is the only thing that changes.
 */
package app.webview2.script.model;

/**
 * The switch of a built-in user script.
 */
public class ScriptConfig {
    private final int id = -1;
    private final String name = "Expand folded articles";
    private boolean enabled;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
