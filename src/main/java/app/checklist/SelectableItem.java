/*
 * Pairs a SettingItem with a flag for whether its row accepts input; both are fixed at
 * construction.
 */
package app.checklist;

import app.webview2.settings.model.SettingItem;

public class SelectableItem {

    public final SettingItem setting;
    public final boolean enabled;

    public SelectableItem(SettingItem setting, boolean enabled) {
        this.setting = setting;
        this.enabled = enabled;
    }

    public SettingItem getSetting() {
        return setting;
    }

    public boolean getEnabled() {
        return enabled;
    }

}
