/*
 * Binds SelectableItem rows into checkbox rows and reports each checkbox toggle to one optional
 * OnItemCheckListener. Each bind resets title, summary, check state, enabled state and opacity
 * from the item, so a recycled row shows nothing left over from its previous item.
 */
package app.checklist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import app.webview2.settings.model.SettingItem;
import app.widget.holder.RowViewHolder;
import app.widget.list.CheckboxRowView;
import lib.common.ui.util.FocusUtils;
import lib.ui.util.StringUtils;
import core.kit.ui.holder.ViewHolder;

import app.ui.picker.rows.ClickableRowAdapter;

public class SelectableItemAdapter extends ClickableRowAdapter<SelectableItem> {

    public interface OnItemCheckListener {
        void onItemChecked(View v, int position, boolean isChecked, SelectableItem item);
    }

    public OnItemCheckListener listener;

    @Override
    public RowViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
        CheckboxRowView swrc = new CheckboxRowView(context);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        swrc.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
        return new RowViewHolder(swrc);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final SelectableItem item) {
        RowViewHolder viewHolder = (RowViewHolder) holder; super.bindListeners(viewHolder, item);

        SettingItem setting = item.getSetting();
        viewHolder.setText(CheckboxRowView.TITLE_ID, setting.getTitle());

        viewHolder.setVisible(CheckboxRowView.SUMMARY_ID, !StringUtils.isEmpty(setting.getSummary()));
        viewHolder.setText(CheckboxRowView.SUMMARY_ID, setting.getSummary());

        CheckBox cb = (CheckBox) viewHolder.getView(CheckboxRowView.CHECKBOX_ID);
        // Widens the checkbox's touch target by 24dp, converted to pixels for the holder's
        // context.
        FocusUtils.expandTouchArea(cb, FocusUtils.dpToPx(viewHolder.getContext(), 24f));
        cb.setVisibility(View.VISIBLE);
        cb.setClickable(true);
        cb.setFocusable(true);
        // Clearing the old listener first keeps setChecked from firing the previous binding's
        // callback when a recycled row changes state.
        cb.setOnCheckedChangeListener(null);
        cb.setChecked(setting.isChecked());

        // The listener field is read at toggle time, so a listener set after binding still
        // receives events; with none set, toggles are dropped.
        cb.setOnCheckedChangeListener((v, isChecked) -> {
            if (listener != null)
                listener.onItemChecked(v, viewHolder.l(), isChecked, item);
        });

        viewHolder.itemView.setEnabled(item.getEnabled());
        cb.setEnabled(item.getEnabled());

        // Both flags dim the row, but only item.getEnabled() blocks input: an enabled item whose
        // setting is disabled shows at 0.5 yet stays clickable.
        float opacity = item.getEnabled() && !setting.isDisabled() ? 1f : 0.5f;
        viewHolder.setAlpha(CheckboxRowView.TITLE_ID, opacity);
        viewHolder.setAlpha(CheckboxRowView.SUMMARY_ID, opacity);
        viewHolder.setAlpha(CheckboxRowView.CHECKBOX_ID, opacity);
    }

    public void setListener(OnItemCheckListener listener) {
        this.listener = listener;
    }

}
