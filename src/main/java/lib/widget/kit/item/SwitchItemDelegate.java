package lib.widget.kit.item;

import lib.support.ui.items.SwitchDelegate;
import lib.ui.kit.item.SwitchItem;


/** Binds its rows like {@link SwitchDelegate}: the screen changes the row when it hears of a tap. */
public class SwitchItemDelegate extends SwitchDelegate<SwitchItem> {
}
