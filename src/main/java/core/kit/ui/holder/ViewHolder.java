/*
 * Wraps a RecyclerView row so binders can find a child by id and set its text, check state,
 * visibility, enabled state, image or tint in one call. Every setter looks the child up again by
 * id, so the id must exist in the row and match the widget type the setter casts to.
 */
package core.kit.ui.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list row's holder with lookups by view id; {@code b_4} is the row view, {@code l()} the
 * position the row has now.
 */
public class ViewHolder extends RecyclerView.ViewHolder {
    public final View b_4;
    /**
     * Both fields hold the same row view as itemView.
     */
    public final View view;

    public ViewHolder(View itemView) {
        super(itemView);
        b_4 = itemView;
        view = itemView;
    }

    public final int l() {
        // Gives NO_POSITION when the row is not bound to current adapter data, such as while it is
        // being removed.
        return getBindingAdapterPosition();
    }

    public Context getContext() {
        return itemView.getContext();
    }

    public <T extends View> T getView(int id) {
        // Casts to whatever type the caller asks for; an unknown id gives null, and a wrong type
        // fails only where the result is used.
        return itemView.findViewById(id);
    }

    public void setText(int id, CharSequence text) {
        TextView view = getView(id);
        view.setText(text);
        // Null or empty text hides the view with GONE so it takes no space, and any other text
        // shows it again, which recycled rows need.
        view.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public void setChecked(int id, boolean checked) {
        ((CompoundButton) getView(id)).setChecked(checked);
    }

    public void setVisible(int id, boolean visible) {
        getView(id).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setEnabled(int id, boolean enabled) {
        getView(id).setEnabled(enabled);
    }

    public void setImage(int id, Drawable drawable) {
        ((ImageView) getView(id)).setImageDrawable(drawable);
    }

    public void setImage(int id, int drawableRes) {
        ((ImageView) getView(id)).setImageResource(drawableRes);
    }

    /** Tints an image; 0 clears the tint. */
    public void setTint(int id, int color) {
        ((ImageView) getView(id)).setImageTintList(color == 0 ? null : android.content.res.ColorStateList.valueOf(color));
    }
}
