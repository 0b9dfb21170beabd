/*
 * Creates header rows as a padded, bold TextView and sets the header's title on each bind, sending
 * taps to itemClickListener when one is set.
 */
package lib.ui.kit.item;

import android.content.Context;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.TextView;

import core.kit.ui.holder.ViewHolder;
import core.kit.ui.items.ItemViewBinder;
import lib.common.ui.util.FocusUtils;

/** Binds section headers: small bold text. */
public class HeaderBinder extends ItemViewBinder<HeaderItem> {

    @Override
    public ViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
        TextView view = new TextView(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        int pad = FocusUtils.dpToPx(context, 16);
        // The bottom padding is a quarter of pad, so with pad at 32 px the gap below is 8 px.
        view.setPadding(pad, pad, pad, pad / 4);
        // setTextSize(float) reads the value as sp.
        view.setTextSize(13);
        view.setTypeface(Typeface.DEFAULT_BOLD);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, HeaderItem item) {
        ((TextView) holder.b_4).setText(item.getTitle());
        // Setting null when there is no listener clears one left by an earlier bind of a recycled
        // view, so taps never report a stale item.
        holder.b_4.setOnClickListener(itemClickListener == null ? null
                : v -> itemClickListener.onItemClick(v, holder.l(), item));
    }
}
