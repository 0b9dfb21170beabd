/*
 * Declares the title and action calls that folder screens make on their title bar; Action only
 * forwards its constructor arguments to TitleBar.Action.
 */
package lib.common.ui.widget;

import android.view.View;

import lib.ui.kit.bar.TitleBar;

/**
 * The screen title bar as the folder screens see it; {@link TitleBar} implements it.
 */
public interface ActionBarView {
    class Action extends TitleBar.Action {
        public Action(int id, int order, Object icon, String title) {
            super(id, order, icon, title);
        }
    }

    void setTitle(String title);

    void addAction(TitleBar.Action action, View.OnClickListener listener);
}
