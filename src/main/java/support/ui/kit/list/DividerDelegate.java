/*
 * Builds each divider row in code as a bare View of fixed colour; a divider carries no data, so
 * binding does nothing.
 */
package support.ui.kit.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import core.kit.ui.holder.ViewHolder;
import lib.kit.ui.item.ItemBinder;

/** Binds dividers: a one-pixel grey line. */
public class DividerDelegate extends ItemBinder<DividerItem, ViewHolder> {

    @Override
    public ViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
        View line = new View(context);
        // -1 is MATCH_PARENT, so the line spans the list's width. Its height is a fixed single
        // pixel, whatever the screen density.
        line.setLayoutParams(new ViewGroup.LayoutParams(-1, 1));
        line.setBackgroundColor(0x1F000000);
        return new ViewHolder(line);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, DividerItem item) {
    }
}
