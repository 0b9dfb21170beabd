package lib.widget.kit.item;

import lib.support.ui.items.SwitchDelegate;


/** Binds its rows like {@link SwitchDelegate}: the screen changes the row when it hears of a tap. */
public class RadioItemDelegate extends SwitchDelegate<RadioItem> {
}
