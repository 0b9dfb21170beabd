/*
 * Shows a list of strings as checkable rows and tracks their checked state in a boolean array
 * parallel to the items. Initial selections come in as indices. getSelected turns the array back
 * into a sorted index array.
 */
package app.dialog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.List;

/**
 * A list of texts with the selected ones checked.
 */
public class SingleChoiceAdapter extends BaseAdapter {
    protected final List<String> items;
    /**
     * Sized to the list when the adapter is built, so the items list must not change size
     * afterwards, or positions and flags stop lining up.
     */
    protected final boolean[] checked;
    protected final boolean multi;

    public SingleChoiceAdapter(List<String> items, int[] selected, boolean multi) {
        this.items = items;
        this.multi = multi;
        this.checked = new boolean[items.size()];
        // Indices outside the list are ignored and duplicates are harmless. This constructor does
        // not limit single mode to one index.
        for (int index : selected) {
            if (index >= 0 && index < checked.length) {
                checked[index] = true;
            }
        }
    }

    /**
     * Takes two passes: one counts the checked rows and one fills an array of exactly that size.
     * For example, flags {F,T,F,T} give [1,3], and no checked rows give an empty array.
     */
    public int[] getSelected() {
        int count = 0;
        for (boolean b : checked) {
            count += b ? 1 : 0;
        }
        int[] result = new int[count];
        for (int i = 0, j = 0; i < checked.length; i++) {
            if (checked[i]) {
                result[j++] = i;
            }
        }
        return result;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public String getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only if it is a CheckedTextView; otherwise a checkable row is
        // built.
        CheckedTextView view = convertView instanceof CheckedTextView ? (CheckedTextView) convertView
                : (CheckedTextView) ChoiceRows.newRow(parent.getContext(), true);
        view.setText(items.get(position));
        view.setChecked(checked[position]);
        // The checkmark drawable is set on every bind, because a recycled row may still carry the
        // previous row's state.
        view.setCheckMarkDrawable(checked[position] ? android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background);
        return view;
    }
}
