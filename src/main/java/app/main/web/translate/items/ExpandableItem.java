/*
 * Binds HeaderItem to a vertical row: the label on top and a hidden SeekBar under it. A tap on the
 * label shows or hides the bar. Releasing the bar passes its position to the Listener, which is
 * read at that moment. labelRow is shared with CloseItem and ToggleItem, so all three keep the
 * label id eq and the same padding.
 */
package app.main.web.translate.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import core.kit.ui.holder.ViewHolder;
import lib.kit.ui.item.ItemBinder;
import via.mod.R;

/**
 * A setting row: its label, and below it, once tapped, a bar that picks a value from 0 to 10.
 */
public class ExpandableItem extends ItemBinder<HeaderItem, ViewHolder> {

    public interface Listener {
        void onValue(int value);
    }

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** A full-width row holding a padded label (id eq), laid out in the orientation. */
    static LinearLayout labelRow(Context context, int orientation) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(orientation);
        row.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        TextView label = new TextView(context);
        label.setId(R.id.eq);
        label.setPadding(padding, padding, padding, padding);
        // Vertical rows give the label full width. Horizontal rows give it zero width and weight
        // 1, so the label fills whatever later children leave.
        row.addView(label, new LinearLayout.LayoutParams(orientation == LinearLayout.VERTICAL ? -1 : 0, -2, 1));
        return row;
    }

    @Override
    public ViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
        LinearLayout row = labelRow(context, LinearLayout.VERTICAL);
        TextView label = row.findViewById(R.id.eq);
        SeekBar bar = new SeekBar(context);
        bar.setId(R.id.dd);
        // Progress runs from 0 to 10 in steps of 1.
        bar.setMax(10);
        // GONE takes no space, so a collapsed row is only as tall as its label.
        bar.setVisibility(View.GONE);
        row.addView(bar);
        // Each row's label toggles only its own bar, captured when the holder was made.
        label.setOnClickListener(v -> bar.setVisibility(bar.getVisibility() == View.GONE ? View.VISIBLE : View.GONE));
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onValue(seekBar.getProgress());
                }
            }
        });
        return new ViewHolder(row);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, HeaderItem item) {
        // Only the label is bound; the bar keeps its position and visibility when a holder is
        // reused.
        holder.setText(R.id.eq, item.text);
    }
}
