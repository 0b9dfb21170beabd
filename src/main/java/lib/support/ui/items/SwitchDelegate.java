package lib.support.ui.items;

import core.kit.ui.items.SettingBinder;

/** Binds switch rows; the screen flips the switch when it hears of a tap. */
public class SwitchDelegate extends SettingBinder {
    public SwitchDelegate() {
        toggleOnClick = false;
    }
}
