package common.lib.ui.item;

import lib.support.ui.items.SwitchDelegate;
import lib.ui.kit.item.SwitchItem;

/** Binds switch rows; the screen flips the switch when it hears of a tap. */
public class SwitchBinder extends SwitchDelegate<SwitchItem> {
}
