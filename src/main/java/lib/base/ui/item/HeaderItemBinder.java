/*
 * Turns a HeaderItem into a FileRowView row. onCreateViewHolder builds a row that fills the
 * parent's width (-1, MATCH_PARENT) and wraps its content in height (-2, WRAP_CONTENT).
 * onBindViewHolder fills the title and subtitle from the item and sends taps to whatever listener
 * setOnItemClickListener last stored.
 */
package lib.base.ui.item;

import android.content.Context;
import android.view.ViewGroup;

import lib.kit.ui.item.ItemBinder;
import core.kit.ui.holder.ViewHolder;
import core.kit.ui.items.FileRowView;

/**
 * Binds a HeaderItem as a row with its label and value; a tap goes to the listener.
 */
public class HeaderItemBinder extends ItemBinder<HeaderItem, ViewHolder> {
    /**
     * Read when the tap happens, not when the row is bound, so a listener set after binding still
     * gets taps; while it is null, taps are ignored.
     */
    private ItemClickListener<HeaderItem> listener;

    public void setOnItemClickListener(ItemClickListener<HeaderItem> listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
        FileRowView view = new FileRowView(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, HeaderItem item) {
        holder.setText(FileRowView.titleId, item.label);
        holder.setText(FileRowView.subtitleId, item.info);
        holder.setText(FileRowView.detailId, null);
        holder.b_4.setOnClickListener(v -> {
            if (listener != null) {
                // The position comes from holder.l() at tap time, so it follows the row if it has
                // moved since it was bound.
                listener.onItemClick(v, holder.l(), item);
            }
        });
    }
}
