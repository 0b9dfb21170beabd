/*
 * Builds section title rows from RowLayout, with a bold title and no summary.
 */
package lib.ui.item;

import android.content.Context;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.TextView;

import core.kit.ui.holder.ViewHolder;
import lib.ui.kit.item.HeaderItem;

/** A section title. */
public class HeaderItemBinder extends ClickableItemBinder<HeaderItem> {
    @Override
    public ViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
        // The bold typeface is set once here rather than on each bind, because every header row
        // looks the same.
        RowLayout row = new RowLayout(context);
        row.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        ((TextView) row.findViewById(RowLayout.TITLE_ID)).setTypeface(Typeface.DEFAULT_BOLD);
        return new ViewHolder(row);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, HeaderItem item) {
        // No click listener is set, so taps on headers are not reported.
        holder.setText(RowLayout.TITLE_ID, item.getTitle());
        holder.setVisible(RowLayout.SUMMARY_ID, false);
    }
}
