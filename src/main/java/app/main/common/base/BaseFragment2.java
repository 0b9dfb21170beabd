package app.main.common.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A screen with a title bar above content that the screen builds itself.
 */
public class BaseFragment2 extends BaseFragment {

    @Override
    public View createContent(LayoutInflater inflater, ViewGroup container) {
        return onCreateView(inflater, container);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return new View(g0());
    }
}
