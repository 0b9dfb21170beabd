/*
 * Row holder that adds setAlpha, fading one child found by id through the inherited getView.
 */
package app.widget.holder;

import android.view.View;

import core.kit.ui.holder.ViewHolder;

public class RowViewHolder extends ViewHolder {
    public RowViewHolder(View itemView) {
        super(itemView);
    }

    public void setAlpha(int id, float alpha) {
        getView(id).setAlpha(alpha);
    }
}
