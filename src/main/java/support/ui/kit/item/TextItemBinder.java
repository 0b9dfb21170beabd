package support.ui.kit.item;

import core.kit.ui.items.SettingBinder;

/** Binds title and summary rows. */
public class TextItemBinder extends SettingBinder {
}
