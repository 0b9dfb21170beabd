/*
 * Adds click handling to the checked list. bind attaches the adapter and one click listener to a
 * ListView. In multi mode a click toggles its row. In single mode a click clears all other rows
 * and checks the one clicked. The caller's listener runs afterwards.
 */
package app.dialog;

import android.widget.AdapterView;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

/**
 * A checked list that toggles its rows itself when it allows many choices, or picks one row.
 */
public class MultiChoiceAdapter extends SingleChoiceAdapter {

    public MultiChoiceAdapter(List<String> items, int[] selected, boolean multi) {
        super(items, selected, multi);
    }

    public boolean isMultiChoice() {
        return multi;
    }

    public void bind(ListView listView, AdapterView.OnItemClickListener clickListener, AdapterView.OnItemLongClickListener longClickListener) {
        listView.setAdapter(this);
        // The checked array is updated before the caller's listener runs, so getSelected already
        // reflects the click inside that listener.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (!multi) {
                Arrays.fill(checked, false);
            }
            // Single mode always sets the row to true after the clear. In multi mode the row
            // flips, e.g. from checked to unchecked.
            checked[position] = !multi || !checked[position];
            notifyDataSetChanged();
            if (clickListener != null) {
                clickListener.onItemClick(parent, view, position, id);
            }
        });
        listView.setOnItemLongClickListener(longClickListener);
    }
}
