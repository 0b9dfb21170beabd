package app.ui.picker.rows;

import android.view.View;

/**
 * Receives the clicked view, the adapter position and the bound item.
 */
public interface OnRowClickListener<T> {
	void onItemClick(View view, int position, T item);
}
