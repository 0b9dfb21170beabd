/*
 * Adapts a list of DialogBuilder.ListItem entries to single-line text rows built by ChoiceRows.
 * Each row shows the item's text and reports the item's own index as its id.
 */
package app.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a DialogBuilder item list.
 */
public class ListItemAdapter extends BaseAdapter {
    private final Context context;
    /**
     * The adapter keeps its own copy, so later changes to the caller's list have no effect until
     * setItems is called.
     */
    private final List<DialogBuilder.ListItem> items = new ArrayList<>();
    private boolean hasMessage;

    public ListItemAdapter(Context context, List<DialogBuilder.ListItem> items) {
        this.context = context;
        this.items.addAll(items);
    }

    /** With a message above it the list starts with a gap instead of the top padding. */
    public void setHasMessage(boolean hasMessage) {
        this.hasMessage = hasMessage;
        notifyDataSetChanged();
    }

    /**
     * Replaces the whole contents and redraws. An empty list leaves the dialog list with no rows.
     */
    public void setItems(List<DialogBuilder.ListItem> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public DialogBuilder.ListItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the item's own index rather than its position, so click listeners receive that
        // index in their id argument.
        return items.get(position).getIndex();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only if it is a TextView; otherwise a new non-checkable row is
        // built.
        TextView view = convertView instanceof TextView ? (TextView) convertView : ChoiceRows.newRow(context, false);
        view.setText(items.get(position).getText());
        return view;
    }
}
