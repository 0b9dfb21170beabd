/*
 * Builds each row as a RowLayout, fills it with a TextItem's title and summary, and reports taps
 * to the binder's click listener.
 */
package lib.ui.item;

import android.content.Context;
import android.view.ViewGroup;

import core.kit.ui.holder.ViewHolder;
import lib.ui.kit.item.TextItem;

/** A row of a title and an optional summary. */
public class TextItemBinder extends ClickableItemBinder<TextItem> {
    @Override
    public ViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
        RowLayout row = new RowLayout(context);
        row.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        return new ViewHolder(row);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, TextItem item) {
        holder.setText(RowLayout.TITLE_ID, item.getTitle());
        holder.setText(RowLayout.SUMMARY_ID, item.getSummary());
        // Set on every bind so a recycled row reports the item it now shows; itemClickListener is
        // checked at tap time.
        holder.itemView.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, holder.l(), item);
            }
        });
    }
}
