package app.core.ui.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.browser.common.base.BaseFragment;

/**
 * A page whose content the screen builds itself (createContentView) under the title bar.
 */
public class BaseFragment2 extends BaseFragment {

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        return onCreateView(inflater, container);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return new View(g0());
    }
}
