/*
 * Binds the title and current value of an IntervalRow into the shared two-line row and sends taps
 * to the binder's listener.
 */
package core.ui.rows;

import android.content.Context;
import android.view.ViewGroup;

import core.kit.ui.holder.ViewHolder;

/** A title with its chosen value below; tapping it opens the choice. */
public class IntervalRowBinder extends RowBinder<IntervalRow> {
    @Override
    public ViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
        return new ViewHolder(createRow(context));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, IntervalRow item) {
        holder.setText(TITLE_ID, item.title);
        // An empty or null value hides the second line.
        holder.setText(SUMMARY_ID, item.value);
        bindClick(holder, item);
    }
}
