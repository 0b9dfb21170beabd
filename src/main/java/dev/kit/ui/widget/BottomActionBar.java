/*
 * Wraps ActionBarView for the downloads screen. Clicks come back typed as this class's Action, and
 * added actions are moved to the front in the order they were added.
 */
package dev.kit.ui.widget;

import android.content.Context;
import android.view.View;

import lib.kit.ui.widget.ActionBarView;

/** {@link ActionBarView} under the names the downloads screen uses: added actions sit at the start, in order. */
public class BottomActionBar extends ActionBarView {
    public interface OnActionClickListener extends ActionBarView.OnActionClickListener {
        void onActionClick(View view, Action action);

        @Override
        default void onActionClick(View view, ActionBarView.Action action) {
            onActionClick(view, (Action) action);
        }
    }

    public static class Action extends ActionBarView.Action {
        public Action(int id, String title) {
            super(id, title);
        }
    }

    /**
     * The index the next added action's view goes to; it only grows.
     */
    private int leading;

    public BottomActionBar(Context context) {
        super(context);
    }

    public void setOnActionClickListener(OnActionClickListener listener) {
        super.setOnActionClickListener(listener);
    }

    public void addAction(Action action) {
        setPrimaryAction(action);
        View view = findActionView(action.getId());
        // The view is taken out and put back at index leading, so the first action lands at 0 and
        // the second at 1, ahead of views already there.
        removeView(view);
        addView(view, leading++);
    }

    public void refreshActions(Action... actions) {
        updateActions(actions);
    }

    public void refreshAction(Action action) {
        updateAction(action);
    }
}
