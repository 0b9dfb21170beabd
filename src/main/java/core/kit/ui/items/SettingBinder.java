/*
 * Builds a settings row in code and binds a ListItem to it. onCreateViewHolder makes the layout
 * once per holder. onBindViewHolder then fills the texts, shows the switch only for checkable
 * items, dims disabled rows and sets new click handlers on every bind. A tap may flip the item
 * before the click listener runs, so that listener and the switch see the same state.
 */
package core.kit.ui.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import core.kit.ui.holder.ViewHolder;
import lib.common.ui.util.FocusUtils;
import lib.support.ui.items.ItemDelegate;
import lib.ui.list.ListItem;

/**
 * Binds a settings row: title, summary and, for switch rows, a switch. A tap on a switch row
 * flips its state first, so the listener reads the new state.
 */
public class SettingBinder<T extends ListItem> extends ItemDelegate<T> {
    /**
     * Ids come from resources, so binders and screens can find these views by id.
     */
    public static final int TITLE_ID = via.mod.R.id.setting_title;
    public static final int SUMMARY_ID = via.mod.R.id.setting_summary;
    public static final int SWITCH_ID = via.mod.R.id.setting_switch;
    /** Whether a tap flips a switch row before the listener hears of it (else the screen flips it). */
    protected boolean toggleOnClick = true;

    @Override
    public ViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
        LinearLayout row = new LinearLayout(context);
        row.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        int pad = FocusUtils.dpToPx(context, 16);
        // With pad = 48 px (16 dp at density 3), top and bottom are 24 + 12 = 36 px, which is
        // three quarters of the side padding.
        row.setPadding(pad, pad / 2 + pad / 4, pad, pad / 2 + pad / 4);
        row.setGravity(android.view.Gravity.CENTER_VERTICAL);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setId(TITLE_ID);
        // setTextSize without a unit takes sp.
        title.setTextSize(16);
        TextView summary = new TextView(context);
        summary.setId(SUMMARY_ID);
        summary.setTextSize(13);
        texts.addView(title);
        texts.addView(summary);
        // Zero width with weight 1 lets the texts take all space left beside the switch.
        row.addView(texts, new LinearLayout.LayoutParams(0, -2, 1));
        Switch toggle = new Switch(context);
        toggle.setId(SWITCH_ID);
        // The switch takes no taps or focus, so a tap always reaches the row handler, which keeps
        // the item and the switch in step.
        toggle.setClickable(false);
        toggle.setFocusable(false);
        row.addView(toggle, new LinearLayout.LayoutParams(-2, -2));
        return new ViewHolder(row);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, T item) {
        // ViewHolder.setText hides an empty summary, leaving a title-only row.
        holder.setText(TITLE_ID, item.getTitle());
        holder.setText(SUMMARY_ID, item.getSummary());
        holder.setVisible(SWITCH_ID, item.isCheckable());
        // Checked state is set even while the switch is hidden, so a recycled row never keeps an
        // older row's state.
        holder.setChecked(SWITCH_ID, item.isChecked());
        // A disabled row gets no click and is drawn at half opacity; both are reset for enabled
        // items because rows are recycled.
        holder.b_4.setEnabled(!item.isDisabled());
        holder.b_4.setAlpha(item.isDisabled() ? 0.5f : 1f);
        // The handler is rebuilt on every bind, so it always acts on the item bound now.
        holder.b_4.setOnClickListener(v -> {
            // The item and the switch are flipped before the listener runs, so the listener reads
            // the new state; CheckableBinder turns this off.
            if (item.isCheckable() && toggleOnClick) {
                item.setChecked(!item.isChecked());
                holder.setChecked(SWITCH_ID, item.isChecked());
            }
            if (itemClickListener != null) {
                // holder.l() is read at tap time and may be NO_POSITION if the row is leaving the
                // list.
                itemClickListener.onItemClick(v, holder.l(), item);
            }
        });
        // Passing null clears any long-press handler left from an earlier bind of this recycled
        // view.
        holder.b_4.setOnLongClickListener(itemLongClickListener == null ? null
                : v -> itemLongClickListener.onItemLongClick(v, holder.l(), item));
    }
}
