/*
 * The holder ItemAdapter makes for each row, adding findView by id on top of ViewHolder.
 */
package d.g.g.h;

import android.view.View;

import core.kit.ui.holder.ViewHolder;

/**
 * A row holder of an ItemAdapter, with look-ups of the row's views by id.
 */
public class ItemHolder extends ViewHolder {
    public ItemHolder(View itemView) {
        super(itemView);
    }

    /**
     * Same lookup as getView; a wrong type or unknown id behaves the same way.
     */
    public <V extends View> V findView(int id) {
        return getView(id);
    }
}
