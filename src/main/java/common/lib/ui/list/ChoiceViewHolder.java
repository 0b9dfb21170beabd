/*
 * Made by ChoiceAdapter.createHolder for every row unless a subclass returns its own holder.
 */
package common.lib.ui.list;

import android.view.View;

import core.kit.ui.holder.ViewHolder;

/** The holder of a {@link ChoiceAdapter} row. */
public class ChoiceViewHolder extends ViewHolder {
    public ChoiceViewHolder(View itemView) {
        super(itemView);
    }
}
