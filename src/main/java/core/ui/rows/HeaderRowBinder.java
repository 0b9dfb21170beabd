/*
 * Shows a section title in the shared RowBinder layout, with no tap handling.
 */
package core.ui.rows;

import android.content.Context;
import android.view.ViewGroup;

import core.kit.ui.holder.ViewHolder;

/** A section title. */
public class HeaderRowBinder extends RowBinder<HeaderRow> {
    @Override
    public ViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
        return new ViewHolder(createRow(context));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, HeaderRow item) {
        holder.setText(TITLE_ID, item.title);
        // The shared layout has a summary line; a header hides it so only the title takes space.
        holder.setVisible(SUMMARY_ID, false);
    }
}
