/*
 * Lists what a checklist row needs from a setting: its identity, display texts, checked and
 * disabled states, and a way to switch it.
 */
package app.webview2.settings.model;

/** A row of a checklist: one setting the user switches on or off (a user script). */
public interface SettingItem {
    int getId();

    String getTitle();

    String getSummary();

    boolean isChecked();

    boolean isDisabled();

    void setEnabled(boolean enabled);

    boolean needsReinstall();

    String getName();

    String getUrl();
}
