/*
 * Builds each row as a RowLayout and fills it with an ActionItem's label and icon, hiding the
 * summary line.
 */
package lib.ui.item;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import core.kit.ui.holder.ViewHolder;

/** A row with an icon and a label that runs an action. */
public class ActionItemBinder extends ClickableItemBinder<ActionItem> {
    @Override
    public ViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
        RowLayout row = new RowLayout(context);
        row.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        return new ViewHolder(row);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, ActionItem item) {
        holder.setText(RowLayout.TITLE_ID, item.title);
        holder.setVisible(RowLayout.SUMMARY_ID, false);
        ((TextView) holder.getView(RowLayout.TITLE_ID)).setCompoundDrawablesRelativeWithIntrinsicBounds(item.icon, null, null, null);
        // The listener is set on every bind, so a recycled row always reports the item it now
        // shows. itemClickListener is read at tap time, so setting it after binding still works.
        holder.itemView.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, holder.l(), item);
            }
        });
    }
}
