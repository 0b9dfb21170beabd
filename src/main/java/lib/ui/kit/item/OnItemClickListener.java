/*
 * Declares the one callback that row binders call when a row is tapped.
 */
package lib.ui.kit.item;

import android.view.View;

/**
 * A tapped list row: its view, its position and its item.
 */
public interface OnItemClickListener<T> {
    void onItemClick(View view, int position, T item);
}
