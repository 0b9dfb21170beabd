/*
 * Binds MenuEntry items to plain text rows and leaves the tap and long-press handling to
 * ClickableRowAdapter through bindListeners.
 */
package app.main.web.translate.items;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ui.picker.rows.ClickableRowAdapter;
import core.kit.ui.holder.ViewHolder;
import lib.common.ui.model.MenuEntry;

/**
 * A menu entry's row: its label, tapped or long-pressed.
 */
public class ClickableItem extends ClickableRowAdapter<MenuEntry> {

    @Override
    public ViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
        TextView label = new TextView(context);
        // 16 dp converted to pixels by rounding the screen density, used on all four sides.
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        label.setPadding(padding, padding, padding, padding);
        label.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        return new ViewHolder(label);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, MenuEntry item) {
        ((TextView) holder.b_4).setText(item.getLabel());
        // Listeners are attached again on every bind, so a reused row always acts on the entry it
        // currently shows.
        bindListeners(holder, item);
    }
}
