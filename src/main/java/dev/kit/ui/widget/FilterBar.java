/*
 * Builds one radio button per filter in a horizontal RadioGroup, which keeps at most one checked.
 */
package dev.kit.ui.widget;

import android.content.Context;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.List;

/** A row of filters of which one is checked. */
public class FilterBar extends RadioGroup {
    public static class Filter {
        public final int id;
        public final String title;

        public Filter(int id, String title) {
            this.id = id;
            this.title = title;
        }
    }

    public FilterBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public void setFilters(List<Filter> filters) {
        // Old buttons are removed first, so each call replaces the whole row.
        removeAllViews();
        for (Filter filter : filters) {
            RadioButton button = new RadioButton(getContext());
            // The filter's id becomes the view id, so RadioGroup check and checked-id calls work
            // in filter ids.
            button.setId(filter.id);
            button.setText(filter.title);
            addView(button);
        }
    }
}
