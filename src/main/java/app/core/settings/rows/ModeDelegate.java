/*
 * Creates a plain TextView preview for ModeItem rows and colours it during binding. Because all
 * styling happens in binding, a recycled view shows the latest item.
 */
package app.core.settings.rows;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import core.kit.ui.holder.ViewHolder;
import lib.common.ui.util.FocusUtils;
import lib.kit.ui.item.ItemBinder;
import via.mod.R;

/**
 * Binds the appearance preview: a page sample in the colours the chosen mode gives (dark for
 * night, light otherwise, dimmed further when pages are darkened), with the side bar on its side.
 */
public class ModeDelegate extends ItemBinder<ModeItem, ViewHolder> {

    @Override
    public ViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
        TextView preview = new TextView(context);
        int pad = FocusUtils.dpToPx(context, 24);
        preview.setPadding(pad, pad, pad, pad);
        preview.setText(R.string.preview_text);
        // Full width, with height wrapping the sample text; the margins are half the 24dp padding.
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(-1, -2);
        lp.setMargins(pad / 2, pad / 2, pad / 2, pad / 2);
        preview.setLayoutParams(lp);
        return new ViewHolder(preview);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, ModeItem item) {
        TextView preview = (TextView) holder.b_4;
        // Only mode 1 counts as night. forceDark picks between the two dark backgrounds and has no
        // effect on the light one.
        boolean night = item.mode == 1;
        preview.setBackgroundColor(night ? (item.forceDark ? 0xFF121212 : 0xFF303134) : 0xFFF8F9FA);
        preview.setTextColor(night ? 0xFFE8EAED : 0xFF202124);
        // A side bar value of 1 pushes the text to the end edge; any other value keeps it at the
        // start.
        preview.setGravity(item.sideBar == 1 ? Gravity.END : Gravity.START);
    }
}
