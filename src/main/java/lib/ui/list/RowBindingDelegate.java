package lib.ui.list;

import core.kit.ui.items.SettingBinder;

/** Binds settings rows ({@link ListItem}). */
public class RowBindingDelegate extends SettingBinder<ListItem> {
}
