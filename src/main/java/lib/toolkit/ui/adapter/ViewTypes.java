/*
 * Creates the row views for a ListAdapter: a padded, full-width TextView tagged with the id TEXT.
 */
package lib.toolkit.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** The row view a ListAdapter creates; the default is one line of text with the id TEXT. */
public class ViewTypes {
    /**
     * Generated once when the class loads, so every row this process makes shares this id and
     * bindView can look the text up by it.
     */
    public static final int TEXT = View.generateViewId();

    public static ViewTypes createDefault() {
        return new ViewTypes();
    }

    public View createView(Context context, ViewGroup parent) {
        TextView text = new TextView(context);
        text.setId(TEXT);
        // Converts 16 dp to pixels; at density 2.0 this is 32 px on every side.
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        return text;
    }
}
