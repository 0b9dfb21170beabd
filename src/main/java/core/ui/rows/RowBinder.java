/*
 * Base of the settings-row binders. createRow builds a vertical title-and-summary layout, and
 * subclasses reuse or reshape it. bindClick sends a row tap to the single listener the binder
 * holds.
 */
package core.ui.rows;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import core.kit.ui.holder.ViewHolder;
import lib.common.ui.util.FocusUtils;
import lib.kit.ui.item.ItemBinder;

/** A settings row (title, value, optional switch) whose taps go to one listener. */
public abstract class RowBinder<T> extends ItemBinder<T, ViewHolder> {
    /**
     * Platform ids, so every row built here uses the same ids for its title, summary and check
     * box.
     */
    public static final int TITLE_ID = android.R.id.title;
    public static final int SUMMARY_ID = android.R.id.summary;
    public static final int CHECKBOX_ID = android.R.id.checkbox;
    /**
     * Public as well as settable through setListener; null means taps are ignored.
     */
    public ItemListener<T> listener;

    public void setListener(ItemListener<T> listener) {
        this.listener = listener;
    }

    /** A row of a title and a secondary text below it. */
    public static LinearLayout createRow(Context context) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        int pad = FocusUtils.dpToPx(context, 16);
        // 16 dp on the sides and 8 dp above and below.
        row.setPadding(pad, pad / 2, pad, pad / 2);
        TextView title = new TextView(context);
        title.setId(TITLE_ID);
        title.setTextSize(16);
        row.addView(title);
        TextView summary = new TextView(context);
        summary.setId(SUMMARY_ID);
        // The summary keeps the default text size.
        row.addView(summary);
        row.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        return row;
    }

    protected void bindClick(ViewHolder holder, T item) {
        // The listener field is read at tap time, so a listener set after binding still gets taps.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(v, holder.l(), item);
            }
        });
    }
}
