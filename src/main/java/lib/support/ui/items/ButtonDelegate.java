package lib.support.ui.items;

import core.kit.ui.holder.ViewHolder;
import core.kit.ui.items.SettingBinder;

/** Binds button rows: the label with the icon before it. */
public class ButtonDelegate extends SettingBinder<ButtonItem> {

    @Override
    public void onBindViewHolder(ViewHolder holder, ButtonItem item) {
        super.onBindViewHolder(holder, item);
        android.widget.TextView title = holder.getView(TITLE_ID);
        title.setCompoundDrawablesRelativeWithIntrinsicBounds(item.getIcon(), null, null, null);
    }
}
