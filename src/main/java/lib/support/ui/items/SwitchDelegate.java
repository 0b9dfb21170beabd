/*
 * Binds switch rows through SettingBinder, clearing the inherited toggleOnClick flag every time an
 * instance is built.
 */
package lib.support.ui.items;

import core.kit.ui.items.SettingBinder;
import lib.ui.list.ListItem;

/** Binds switch rows; the screen flips the switch when it hears of a tap. */
public class SwitchDelegate<T extends ListItem> extends SettingBinder<T> {
    public SwitchDelegate() {
        toggleOnClick = false;
    }
}
