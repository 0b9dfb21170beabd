package lib.support.ui.items;

import core.kit.ui.items.SettingBinder;
import lib.ui.list.ListItem;

/** Binds text rows (title and summary). */
public class TextDelegate extends SettingBinder<ListItem> {
}
