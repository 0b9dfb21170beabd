/*
 * Extends ToolbarView with a bold title and a row of text buttons, one per added action, each
 * button taking its action's id. The actions list keeps the same order as the buttons, which is
 * how setActionVisible resolves an index. The title view gets its own generated id so that lookups
 * by id can tell it apart from the buttons.
 */
package lib.ui.kit.bar;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.widget.ToolbarView;
import lib.common.ui.util.FocusUtils;
import lib.support.ui.toolbar.ToolbarBuilder;
import core.ui.widget.AppToolbar;
import lib.widget.kit.toolbar.ActionToolbar;
import support.ui.kit.view.Toolbar;

/**
 * The title bar of a screen page: a title and text buttons for its actions. The screens name it
 * by several types; this one class is all of them.
 */
public class TitleBar extends ToolbarView implements ToolbarBuilder, Toolbar, AppToolbar, ActionToolbar, lib.common.ui.widget.ActionBarView {
    /**
     * Generated once per process and shared by the title view of every TitleBar.
     */
    public static final int titleId = View.generateViewId();
    private final List<Action> actions = new ArrayList<>();

    /** A toolbar action: its id, an order, its icon and its label (shown as text). */
    public static class Action {
        public final int id;
        /**
         * Typed Object so that any kind of icon fits; addAction shows only the title.
         */
        public final Object icon;
        public final String title;

        public Action(int id, int order, Object icon, String title) {
            this.id = id;
            this.icon = icon;
            this.title = title;
        }

        public static Action create(Drawable icon, String title) {
            // Gets a fresh generated id so it never collides with other generated ids.
            return new Action(View.generateViewId(), 0, icon, title);
        }
    }

    public TitleBar(Context context) {
        super(context);
        titleView.setId(titleId);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void addAction(Action action, View.OnClickListener listener) {
        TextView button = new TextView(getContext());
        button.setId(action.id);
        button.setText(action.title);
        button.setContentDescription(action.title);
        // Each button gets 8 dp of left padding and none on its other sides.
        button.setPadding(FocusUtils.dpToPx(getContext(), 8), 0, 0, 0);
        button.setOnClickListener(listener);
        actions.add(action);
        addView(button, new LayoutParams(-2, -2));
    }

    /** Shows or hides an action, found by its id or else by its index. */
    public void setActionVisible(int idOrIndex, boolean visible) {
        // Tries the id first, then the index, then any child view with that id. With actions of
        // ids 1001 and 1002, setActionVisible(1, false) finds no id 1, takes index 1 and hides
        // button 1002. An action whose id equals an index wins over that index.
        View button = null;
        for (Action action : actions) {
            if (action.id == idOrIndex) {
                button = findViewById(action.id);
                break;
            }
        }
        if (button == null && idOrIndex >= 0 && idOrIndex < actions.size()) {
            button = findViewById(actions.get(idOrIndex).id);
        }
        if (button == null) {
            button = findViewById(idOrIndex);
        }
        // The title is never hidden this way, even if its id is passed; GONE also frees the
        // button's space.
        if (button != null && button != titleView) {
            button.setVisibility(visible ? VISIBLE : GONE);
        }
    }
}
