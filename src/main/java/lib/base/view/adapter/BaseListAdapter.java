/*
 * Routes ItemAdapter's setupView hook to an overridable initView, which does nothing by default.
 */
package lib.base.view.adapter;

import android.view.View;

import java.util.List;

import lib.support.ui.adapter.ItemAdapter;

/** {@link ItemAdapter} whose rows are set up once in initView. */
public abstract class BaseListAdapter<T> extends ItemAdapter<T> {
    public BaseListAdapter(int layout, List<T> items) {
        super(layout, items);
    }

    @Override
    public void setupView(View view) {
        initView(view);
    }

    /**
     * Empty by default, so a subclass that needs no per-row setup can leave it alone.
     */
    public void initView(View view) {
    }
}
