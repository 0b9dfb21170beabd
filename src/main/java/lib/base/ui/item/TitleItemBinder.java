/*
 * Builds one plain TextView per section title entirely in code and sets its text from a TitleItem
 * on each bind. Padding and accent colour are fixed when the view is created, so binding only
 * swaps the text.
 */
package lib.base.ui.item;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import app.browser.common.style.AnimationUtils;
import lib.kit.ui.item.ItemBinder;
import core.kit.ui.holder.ViewHolder;
import lib.common.ui.util.FocusUtils;

/**
 * Binds a TitleItem as a small accent-coloured section title.
 */
public class TitleItemBinder extends ItemBinder<TitleItem, ViewHolder> {

    @Override
    public ViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
        TextView view = new TextView(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        int padding = FocusUtils.dpToPx(context, 16);
        // The bottom padding is a quarter of the 16dp value in pixels, by integer division: on a
        // screen of density 2 that is 32px on three sides and 8px below, which keeps the title
        // close to the rows under it.
        view.setPadding(padding, padding, padding, padding / 4);
        view.setTextColor(AnimationUtils.getAccentColor(context));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, TitleItem item) {
        ((TextView) holder.b_4).setText(item.title);
    }
}
