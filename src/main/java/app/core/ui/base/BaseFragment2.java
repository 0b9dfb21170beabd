/*
 * Base page that builds its body through overridable hooks. Content comes from onCreateContentView
 * and is wrapped in a GestureLayout when isDraggable returns true. After the parent inflates the
 * root in E1, a leading ActionBarView child is handed to the subclass hooks. setupToolbar runs
 * before appBar is assigned, so appBar is not yet set for this view inside it; styleToolbar runs
 * after.
 */
package app.core.ui.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.browser.common.base.BaseFragment;
import dev.kit.ui.widget.GestureLayout;
import lib.common.ui.util.FocusUtils;

/**
 * A page whose content the screen builds itself (createContentView) under the title bar.
 */
public class BaseFragment2 extends BaseFragment {

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        View content = onCreateContentView(inflater, container);
        // Non-draggable pages return their content unwrapped, with no gesture layer.
        if (!isDraggable()) {
            return content;
        }
        GestureLayout gestures = new GestureLayout(requireContext());
        gestures.setId(FocusUtils.GESTURE_LAYOUT_ID);
        // The content fills the gesture layer in both directions.
        gestures.addView(content, new ViewGroup.LayoutParams(-1, -1));
        return gestures;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // Placeholder that returns an empty view, so a page that overrides neither hook shows
        // nothing.
        return new View(requireContext());
    }

    /** The page's content; by default onCreateView's. */
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        return onCreateView(inflater, container);
    }

    /** A draggable page goes back on a swipe from its left edge. */
    public boolean isDraggable() {
        return false;
    }
    /** The page's root view (the keyboard is hidden from it). */
    public View rootView;

    @Override
    public View E1(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
        rootView = super.E1(inflater, container, savedInstanceState);
        // Only a root ViewGroup whose first child is an ActionBarView gets toolbar setup; other
        // layouts leave appBar unchanged.
        if (rootView instanceof ViewGroup && ((ViewGroup) rootView).getChildAt(0) instanceof lib.common.ui.widget.ActionBarView) {
            setupToolbar((lib.common.ui.widget.ActionBarView) ((ViewGroup) rootView).getChildAt(0));
            appBar = (app.widget.ToolbarView) ((ViewGroup) rootView).getChildAt(0);
            styleToolbar(appBar);
        }
        return rootView;
    }

    public void setupToolbar(lib.common.ui.widget.ActionBarView toolbar) {
    }

    /** The page's title bar. */
    public app.widget.ToolbarView appBar;

    /** Colours and titles the page's title bar. */
    public void styleToolbar(app.widget.ToolbarView toolbar) {
    }

    /** Whether the page brings its own title bar in place of the standard one. */
    public boolean hasCustomToolbar() {
        return false;
    }
}
