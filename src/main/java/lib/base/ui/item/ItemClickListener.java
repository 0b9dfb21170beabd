/*
 * Called by HeaderItemBinder with the tapped view, the row's position and its item.
 */
package lib.base.ui.item;

import android.view.View;

/**
 * Told of a click on a row, with its position and item.
 */
public interface ItemClickListener<T> {
    void onItemClick(View view, int position, T item);
}
