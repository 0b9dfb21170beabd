/*
 * Binds ActionItem to a row from ExpandableItem.labelRow with one button per entry of the options
 * array. Each button passes its number to an ExpandableItem.Listener, read when the button is
 * tapped.
 */
package app.main.web.translate.items;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import core.kit.ui.holder.ViewHolder;
import lib.kit.ui.item.ItemBinder;
import via.mod.R;

/**
 * A setting row: its label and a button for each option; a tapped option is handed on.
 */
public class ToggleItem extends ItemBinder<ActionItem, ViewHolder> {

    /**
     * Starts empty, so without setOptions rows get no buttons.
     */
    private int[] options = new int[0];
    private ExpandableItem.Listener listener;

    public void setOptions(int[] options) {
        this.options = options;
    }

    public void setListener(ExpandableItem.Listener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
        LinearLayout row = ExpandableItem.labelRow(context, LinearLayout.VERTICAL);
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        LinearLayout buttons = new LinearLayout(context);
        // Options are read when a holder is created, so setOptions must come before rows are
        // built; later calls only affect new holders.
        for (int option : options) {
            TextView button = new TextView(context);
            button.setText(String.valueOf(option));
            // Half the padding above and below keeps the buttons lower than the label.
            button.setPadding(padding, padding / 2, padding, padding / 2);
            button.setOnClickListener(v -> {
                if (listener != null) {
                    // Each lambda keeps its own option, e.g. options {1, 5} give buttons reporting
                    // 1 and 5.
                    listener.onValue(option);
                }
            });
            buttons.addView(button);
        }
        row.addView(buttons);
        return new ViewHolder(row);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, ActionItem item) {
        holder.setText(R.id.eq, item.text);
    }
}
