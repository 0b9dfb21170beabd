/*
 * Binds TitleItem to a row made by ExpandableItem.labelRow: the title label first, then two
 * buttons with ids es and ek. Both buttons report through a single Listener that is read when a
 * button is clicked, so a listener set after the rows were built still receives the taps.
 */
package app.main.web.translate.items;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import core.kit.ui.holder.ViewHolder;
import lib.kit.ui.item.ItemBinder;
import via.mod.R;

/**
 * The title row: the page's title (bold when marked) and two buttons.
 */
public class CloseItem extends ItemBinder<TitleItem, ViewHolder> {

    public interface Listener {
        void onPrimary();

        void onSecondary();
    }

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
        // Horizontal, so the label gets zero width and weight 1 and the two buttons sit at its
        // right.
        LinearLayout row = ExpandableItem.labelRow(context, LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        ((TextView) row.findViewById(R.id.eq)).setSingleLine(true);
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        // es gets the page_menu_forward text and ek gets t0. The click handler tells the two apart
        // by the view's id.
        for (int id : new int[]{R.id.es, R.id.ek}) {
            TextView button = new TextView(context);
            button.setId(id);
            button.setText(id == R.id.es ? R.string.page_menu_forward : R.string.t0);
            button.setPadding(padding, padding, padding, padding);
            button.setOnClickListener(v -> {
                // With no listener set, a tap does nothing; es calls onPrimary and every other id
                // calls onSecondary.
                if (listener != null && v.getId() == R.id.es) {
                    listener.onPrimary();
                } else if (listener != null) {
                    listener.onSecondary();
                }
            });
            row.addView(button);
        }
        return new ViewHolder(row);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, TitleItem item) {
        TextView title = holder.getView(R.id.eq);
        // An empty or null title falls back to the URL, so the row is never blank while a URL
        // exists.
        title.setText(item.title == null || item.title.isEmpty() ? item.url : item.title);
        title.setTypeface(item.marked ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
    }
}
