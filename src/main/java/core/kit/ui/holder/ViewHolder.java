package core.kit.ui.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A row holder with look-ups of the row's views by id.
 */
public class ViewHolder extends RecyclerView.ViewHolder {
    public final View b_4;

    public ViewHolder(View itemView) {
        super(itemView);
        b_4 = itemView;
    }

    public int l() {
        return getBindingAdapterPosition();
    }

    public Context getContext() {
        return itemView.getContext();
    }

    public View getView(int id) {
        return itemView.findViewById(id);
    }

    public void setText(int id, CharSequence text) {
        ((TextView) getView(id)).setText(text);
    }

    /** Shows the detail text, or hides its view when there is none. */
    public void setDetail(int id, String text) {
        setText(id, text);
        getView(id).setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
