package lib.base.ui.item;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.browser.common.style.AnimationUtils;
import lib.common.ui.util.FocusUtils;

/**
 * Shows settings rows. A click on a row with a switch flips it before the listener is told.
 */
public class SettingItemAdapter extends RecyclerView.Adapter<SettingItemAdapter.Holder> {
    private final List<SettingItem> items;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(View view, int pos, SettingItem item);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView summary;
        final Switch toggle;

        Holder(LinearLayout row, TextView title, TextView summary, Switch toggle) {
            super(row);
            this.title = title;
            this.summary = summary;
            this.toggle = toggle;
        }
    }

    public SettingItemAdapter(List<SettingItem> items) {
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void refreshItem(int pos) {
        notifyItemChanged(pos);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LinearLayout row = new LinearLayout(context);
        row.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
        row.setGravity(Gravity.CENTER_VERTICAL);
        int padding = FocusUtils.dpToPx(context, 16);
        row.setPadding(padding, padding * 3 / 4, padding, padding * 3 / 4);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setTextColor(AnimationUtils.getTextColor(context));
        TextView summary = new TextView(context);
        summary.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        summary.setTextColor(AnimationUtils.getHintColor(context));
        texts.addView(title);
        texts.addView(summary);
        row.addView(texts, new LinearLayout.LayoutParams(0, -2, 1));
        Switch toggle = new Switch(context);
        toggle.setClickable(false);
        toggle.setFocusable(false);
        row.addView(toggle);
        return new Holder(row, title, summary, toggle);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        SettingItem item = items.get(position);
        holder.title.setText(item.getTitle());
        holder.summary.setText(item.getSummary());
        holder.summary.setVisibility(item.getSummary() == null ? View.GONE : View.VISIBLE);
        holder.toggle.setVisibility(item.hasSwitch() ? View.VISIBLE : View.GONE);
        holder.toggle.setChecked(item.isChecked());
        holder.itemView.setEnabled(item.isEnabled());
        holder.itemView.setAlpha(item.isEnabled() ? 1f : 0.5f);
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getBindingAdapterPosition();
            if (pos < 0 || !item.isEnabled()) {
                return;
            }
            if (item.hasSwitch()) {
                item.setChecked(!item.isChecked());
            }
            if (listener != null) {
                listener.onItemClick(v, pos, item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
