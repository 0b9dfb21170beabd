/*
 * Takes SimpleAdapter's row views from a ViewTypes, so a subclass writes only bindView and finds
 * the row's parts by the ids that ViewTypes assigns.
 */
package lib.toolkit.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/** A SimpleAdapter whose rows come from a ViewTypes. */
public abstract class ListAdapter<T> extends SimpleAdapter<T> {
    private final ViewTypes viewTypes;

    public ListAdapter(ViewTypes viewTypes, List<T> items) {
        super(items);
        this.viewTypes = viewTypes;
    }

    @Override
    public View createView(Context context, ViewGroup parent) {
        return viewTypes.createView(context, parent);
    }
}
