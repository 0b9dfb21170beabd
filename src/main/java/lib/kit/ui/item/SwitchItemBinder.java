/*
 * Binds as SettingBinder does, then replaces the row's click listener with one that reports the
 * item, or clears it when no listener is set.
 */
package lib.kit.ui.item;

import core.kit.ui.holder.ViewHolder;
import core.kit.ui.items.SettingBinder;
import lib.ui.list.ListItem;

/**
 * Binds switch rows whose listener changes the setting itself: the item still holds the state
 * shown before the tap.
 */
public class SwitchItemBinder extends SettingBinder {

    @Override
    public void onBindViewHolder(ViewHolder holder, ListItem item) {
        super.onBindViewHolder(holder, item);
        holder.b_4.setOnClickListener(itemClickListener == null ? null
                : v -> itemClickListener.onItemClick(v, holder.l(), item));
    }
}
