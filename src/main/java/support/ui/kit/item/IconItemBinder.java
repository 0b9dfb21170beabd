/*
 * Lets SettingBinder bind the row first, then puts the item's icon at the start of the title view,
 * 16 dp from the text.
 */
package support.ui.kit.item;

import android.widget.TextView;

import core.kit.ui.holder.ViewHolder;
import core.kit.ui.items.SettingBinder;
import lib.common.ui.util.FocusUtils;
import lib.ui.kit.item.IconItem;
import lib.ui.list.ListItem;

/** Binds rows with an icon before the title, such as "Add". */
public class IconItemBinder extends SettingBinder {

    @Override
    public void onBindViewHolder(ViewHolder holder, ListItem item) {
        super.onBindViewHolder(holder, item);
        TextView title = holder.getView(TITLE_ID);
        // Every item bound here must be an IconItem or the cast fails. The relative variant keeps
        // the icon before the text in right-to-left layouts.
        title.setCompoundDrawablesRelativeWithIntrinsicBounds(((IconItem) item).getIcon(), null, null, null);
        title.setCompoundDrawablePadding(FocusUtils.dpToPx(holder.getContext(), 16));
    }
}
