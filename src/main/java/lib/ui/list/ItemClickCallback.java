package lib.ui.list;

import lib.ui.kit.item.OnItemClickListener;

/** The row click listener under the name some screens use. */
public interface ItemClickCallback<T> extends OnItemClickListener<T> {
}
