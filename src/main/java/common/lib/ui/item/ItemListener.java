package common.lib.ui.item;

import lib.ui.kit.item.OnItemClickListener;

/** The row click listener under the name some screens use. */
public interface ItemListener<T> extends OnItemClickListener<T> {
}
