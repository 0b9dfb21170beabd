package lib.ui.item;

import core.kit.ui.items.ItemViewBinder;

/** A row binder whose taps go to one listener (the script settings screen's name for it). */
public abstract class ClickableItemBinder<T> extends ItemViewBinder<T> {
}
