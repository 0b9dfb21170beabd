/*
 * Reshapes the shared row into a title with a check box at the end. A tap hands the unchanged row
 * to the listener, which decides the new state.
 */
package core.ui.rows;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import core.kit.ui.holder.ViewHolder;

/** A title with a switch; tapping the row hands the row (with its old state) to the listener. */
public class ToggleRowBinder extends RowBinder<ToggleRow> {
    @Override
    public ViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
        LinearLayout row = createRow(context);
        // Switching to horizontal puts the check box beside the title instead of under it.
        row.setOrientation(LinearLayout.HORIZONTAL);
        // Child 0 is the title; zero width with weight 1 pushes the check box to the end.
        row.getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1));
        // Index 1 is the summary, so rows from this binder have no SUMMARY_ID view to set.
        row.removeViewAt(1);
        CheckBox box = new CheckBox(context);
        box.setId(CHECKBOX_ID);
        // The box takes no taps, so only the row handler fires and the box never flips on its own.
        box.setClickable(false);
        row.addView(box);
        return new ViewHolder(row);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, ToggleRow item) {
        holder.setText(TITLE_ID, item.title);
        // The box shows only the stored state; it changes only when a new row is bound.
        holder.setChecked(CHECKBOX_ID, item.isChecked());
        bindClick(holder, item);
    }
}
