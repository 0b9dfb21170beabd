package app.ui.picker.rows;

import android.view.View;

/**
 * Returns true when the long press is consumed.
 */
public interface OnRowLongClickListener<T> {
	boolean onItemLongClick(View view, int position, T item);
}
