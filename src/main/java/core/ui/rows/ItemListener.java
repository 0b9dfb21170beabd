/*
 * Callback that RowBinder calls on a row tap with the view, the row's position (possibly
 * NO_POSITION) and its data.
 */
package core.ui.rows;

import android.view.View;

public interface ItemListener<T> {
    void onItemClick(View view, int position, T item);
}
