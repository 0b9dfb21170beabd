package lib.support.ui.items;

import lib.ui.kit.item.OnItemClickListener;

/** The row click listener under the name the builder-style screens use. */
public interface ItemClickListener<T> extends OnItemClickListener<T> {
}
