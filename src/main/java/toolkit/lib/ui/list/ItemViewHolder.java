/*
 * Wraps a row view with helpers that look up the row's children by id.
 */
package toolkit.lib.ui.list;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A row of an ItemAdapter; finds the row's views by id.
 */
public class ItemViewHolder extends RecyclerView.ViewHolder {

    public ItemViewHolder(View itemView) {
        super(itemView);
    }

    public View findView(int id) {
        return itemView.findViewById(id);
    }

    /**
     * The id must name a TextView inside this row; any other view fails the cast.
     */
    public void setText(int id, CharSequence text) {
        ((TextView) findView(id)).setText(text);
    }
}
