package lib.common.ui.list;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list row's holder.
 */
public class SimpleViewHolder extends RecyclerView.ViewHolder {

    public SimpleViewHolder(View itemView) {
        super(itemView);
    }

    /** The row's position in the adapter. */
    public int l() {
        return getBindingAdapterPosition();
    }
}
