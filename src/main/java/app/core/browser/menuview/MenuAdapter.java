/*
 * Adapter that builds each menu grid cell in code and binds a MenuItem to it. onCreateViewHolder
 * sizes the cell to a fifth of the list's width. It also attaches click and long-click handlers
 * that look up the item when clicked, so listeners set after the cells exist still take effect.
 * onBindViewHolder maps the item's checked, visible and id state onto selection, text colour,
 * alpha and focusability.
 */
package app.core.browser.menuview;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.browser.common.style.AnimationUtils;
import lib.common.ui.util.FocusUtils;

/**
 * The main menu's grid cells, five to a row: icon over label. A checked item is shown selected,
 * one that does not apply to the page is dimmed, an empty cell is blank and takes no clicks.
 */
public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.Holder> {
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(View view, int position);
    }

    private final List<MenuItem> items;
    /**
     * Either listener may stay null; clicks then do nothing.
     */
    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;

    public MenuAdapter(List<MenuItem> items) {
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        longClickListener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout cell = new LinearLayout(parent.getContext());
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER);
        // Before the first layout the parent's measured width is 0, so the screen width is used
        // instead; on a 1080 px screen each cell is 216 px wide.
        int width = parent.getMeasuredWidth() > 0 ? parent.getMeasuredWidth() : FocusUtils.getScreenWidth(parent.getContext());
        int pad = FocusUtils.dp2px(parent.getContext(), 8);
        cell.setPadding(0, pad, 0, pad);
        cell.setLayoutParams(new RecyclerView.LayoutParams(width / 5, ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView icon = new ImageView(parent.getContext());
        int size = FocusUtils.dp2px(parent.getContext(), 24);
        cell.addView(icon, new LinearLayout.LayoutParams(size, size));
        TextView label = new TextView(parent.getContext());
        label.setGravity(Gravity.CENTER);
        label.setSingleLine(true);
        label.setTextSize(12);
        cell.addView(label, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Holder holder = new Holder(cell, icon, label);
        cell.setOnClickListener(v -> {
            int pos = holder.getBindingAdapterPosition();
            // NO_POSITION means the holder is being removed or is not laid out yet. Id 0 marks an
            // empty filler cell, so neither case reaches the listener.
            if (clickListener != null && pos != RecyclerView.NO_POSITION && items.get(pos).getId() != 0) {
                clickListener.onItemClick(v, pos);
            }
        });
        cell.setOnLongClickListener(v -> {
            int pos = holder.getBindingAdapterPosition();
            // Returning false when the press is ignored leaves the long press unconsumed.
            return longClickListener != null && pos != RecyclerView.NO_POSITION && items.get(pos).getId() != 0
                    && longClickListener.onItemLongClick(v, pos);
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        MenuItem item = items.get(position);
        holder.icon.setImageDrawable(item.getIcon());
        holder.label.setText(item.getTitle());
        // Screen readers hear the subtitle, which states the item's state, when there is one;
        // otherwise they hear the title.
        holder.itemView.setContentDescription(item.getSubtitle() != null ? item.getSubtitle() : item.getTitle());
        holder.itemView.setSelected(item.isChecked());
        holder.label.setTextColor(item.isChecked() ? AnimationUtils.getAccentColor(holder.itemView.getContext())
                : AnimationUtils.getTextColor(holder.itemView.getContext()));
        // A dimmed item still takes clicks; only id 0 blocks them.
        holder.itemView.setAlpha(item.isVisible() ? 1f : 0.35f);
        // Filler cells never take focus, so key navigation skips them.
        holder.itemView.setFocusable(item.getId() != 0);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Keeps the icon and label built in onCreateViewHolder, so binding needs no view lookups.
     */
    public static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView label;

        Holder(View view, ImageView icon, TextView label) {
            super(view);
            this.icon = icon;
            this.label = label;
        }
    }
}
