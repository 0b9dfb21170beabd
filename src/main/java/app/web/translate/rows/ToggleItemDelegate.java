/*
 * Builds a horizontal row of text buttons from the preset values when the view is created. On bind
 * it enables or dims all of the buttons together, following the item's flag.
 */
package app.web.translate.rows;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import core.kit.ui.holder.ViewHolder;
import lib.common.ui.util.FocusUtils;
import lib.kit.ui.item.ItemBinder;

/**
 * Binds a {@link ToggleItem} as one button per preset value; a press reports the value.
 */
public class ToggleItemDelegate extends ItemBinder<ToggleItem, ViewHolder> {
    /**
     * Read only in onCreateViewHolder, so values set later do not change rows that already exist.
     */
    private int[] values = new int[0];
    private ValueListener listener;

    public interface ValueListener {
        void onValue(int value);
    }

    public void setEnabledState(int[] values) {
        this.values = values;
    }

    public void setClickListener(ValueListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
        LinearLayout row = new LinearLayout(context);
        row.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        int pad = FocusUtils.dpToPx(context, 12);
        row.setPadding(pad, pad / 2, pad, pad / 2);
        // Each value is both the button's label and its text size in sp, so 18 shows as "18" drawn
        // at 18sp.
        for (int value : values) {
            TextView button = new TextView(context);
            button.setText(String.valueOf(value));
            button.setTextSize(value);
            button.setPadding(pad, pad / 2, pad, pad / 2);
            button.setOnClickListener(v -> {
                // The listener is read at click time, so it may be set after the rows exist; while
                // there is none, presses do nothing.
                if (listener != null) {
                    listener.onValue(value);
                }
            });
            row.addView(button);
        }
        return new ViewHolder(row);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, ToggleItem item) {
        ViewGroup row = (ViewGroup) holder.b_4;
        for (int i = 0; i < row.getChildCount(); i++) {
            row.getChildAt(i).setEnabled(item.isEnabled());
            // Disabled buttons are drawn at half opacity.
            row.getChildAt(i).setAlpha(item.isEnabled() ? 1f : 0.5f);
        }
    }
}
