package lib.support.ui.items;

import core.kit.ui.items.ItemViewBinder;

/** A row binder with a click listener, under the name the builder-style screens use. */
public abstract class ItemDelegate<T> extends ItemViewBinder<T> {
}
