package support.ui.kit.list;

import core.kit.ui.items.SettingBinder;

/** Binds value rows. */
public class ValueDelegate extends SettingBinder<ValueItem> {
}
