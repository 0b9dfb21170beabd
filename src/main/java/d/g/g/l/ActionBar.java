/*
 * Adapts the library action bar to the history list's calls. Each method forwards to one
 * ActionBarView method, and the click listener is wrapped so callers receive this class's Action
 * type.
 */
package d.g.g.l;

import android.content.Context;
import android.view.View;

import lib.kit.ui.widget.ActionBarView;

/**
 * {@link ActionBarView} under the names the history list uses: leading actions go first, the
 * others at the end; an action's setEnabled(true) disables it, as its callers use it.
 */
public class ActionBar extends ActionBarView {

    public interface OnActionClickListener {
        void onActionClick(View view, Action action);
    }

    public static class Action extends ActionBarView.Action {
        public Action(int id, String title) {
            super(id, title);
        }

        public void setAlwaysShow(boolean alwaysShow) {
        }

        public void setEnabled(boolean disabled) {
            setDisabled(disabled);
        }
    }

    public ActionBar(Context context) {
        super(context);
    }

    public void setOnActionClickListener(OnActionClickListener listener) {
        // The base listener hands over its own Action type. The cast holds as long as only
        // ActionBar.Action objects are added to this bar.
        super.setOnActionClickListener((view, action) -> listener.onActionClick(view, (Action) action));
    }

    public void addLeading(Action action) {
        setPrimaryAction(action);
    }

    public void addTrailing(Action action) {
        addAction(action);
    }

    public void setVisibleActions(Action... actions) {
        updateActions(actions);
    }

    public void showAction(Action action) {
        updateAction(action);
    }

    public View getActionView(int id) {
        return findActionView(id);
    }
}
