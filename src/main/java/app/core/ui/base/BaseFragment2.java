package app.core.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.browser.common.base.BaseFragment;
import app.browser.common.style.AnimationUtils;
import app.widget.ToolbarView;
import lib.common.ui.widget.ActionBarView;
import lib.ui.kit.bar.TitleBar;

/**
 * A page with a title bar above the content the page builds; j0_2 is the page's root view.
 */
public class BaseFragment2 extends BaseFragment {
    public View j0_2;
    public TitleBar titleBar;

    @Override
    public View E1(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(g0());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(AnimationUtils.getBackgroundColor(g0()));
        root.setClickable(true);
        titleBar = new TitleBar(g0());
        root.addView(titleBar, new LinearLayout.LayoutParams(-1, -2));
        View content = createContentView(inflater, root);
        root.addView(content, new LinearLayout.LayoutParams(-1, 0, 1));
        j0_2 = root;
        setupToolbar((ToolbarView) titleBar);
        setupToolbar((ActionBarView) titleBar);
        return root;
    }

    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        return onCreateView(inflater, container);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return new View(g0());
    }

    public void setupToolbar(ToolbarView toolbar) {
    }

    public void setupToolbar(ActionBarView toolbar) {
    }
}
