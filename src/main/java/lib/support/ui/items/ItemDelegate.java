package lib.support.ui.items;

import lib.ui.list.BindingDelegate;

/** A row binder with a click listener, under the name the builder-style screens use. */
public abstract class ItemDelegate<T> extends BindingDelegate<T> {
}
