package lib.support.ui.items;

import core.kit.ui.items.SettingBinder;

/** Binds text rows (title and summary). */
public class TextDelegate extends SettingBinder {
}
