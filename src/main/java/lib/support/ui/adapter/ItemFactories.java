/*
 * Supplies ItemFactory lambdas that build a fresh row view on each create call, for adapters such
 * as SimpleRecyclerAdapter.
 */
package lib.support.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Makers of plain list rows.
 */
public class ItemFactories {

    public interface ItemFactory {
        View create(Context context);
    }

    /** A full-width text row. */
    public static ItemFactory textItem() {
        return context -> {
            TextView view = new TextView(context);
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
            view.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
            return view;
        };
    }
}
