/*
 * Wraps a row view and looks up its children by id on each call, without caching; the typed
 * setters cast the found view, so a missing id throws NullPointerException and a view of another
 * type throws ClassCastException.
 */
package lib.support.ui.adapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list row's holder.
 */
public class ItemHolder extends RecyclerView.ViewHolder {

    public ItemHolder(View itemView) {
        super(itemView);
    }

    public Context getContext() {
        return itemView.getContext();
    }

    public android.view.View findView(int id) {
        return itemView.findViewById(id);
    }

    public android.view.View getView(int id) {
        return findView(id);
    }

    public void setVisible(int id, boolean visible) {
        // GONE rather than INVISIBLE, so a hidden view takes no space in the row.
        itemView.findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setChecked(int id, boolean checked) {
        ((android.widget.CompoundButton) itemView.findViewById(id)).setChecked(checked);
    }

    public void setText(int id, CharSequence text) {
        ((android.widget.TextView) itemView.findViewById(id)).setText(text);
    }

    public void setImageResource(int id, int drawableRes) {
        ((android.widget.ImageView) itemView.findViewById(id)).setImageResource(drawableRes);
    }
}
