/*
 * Holds one row of an ItemAdapter, whose createHolder makes every holder of this type.
 */
package lib.support.ui.list;

import android.view.View;

import common.lib.ui.list.ChoiceViewHolder;

/** The holder of a {@link ItemAdapter} row. */
public class ItemViewHolder extends ChoiceViewHolder {
    public ItemViewHolder(View itemView) {
        super(itemView);
    }
}
