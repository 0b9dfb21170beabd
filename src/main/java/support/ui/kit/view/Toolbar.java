/*
 * Declares the title-bar members that the view-style screens call. Its Action only forwards its
 * arguments to TitleBar.Action.
 */
package support.ui.kit.view;

import android.graphics.drawable.Drawable;
import android.view.View;

import lib.ui.kit.bar.TitleBar;

/**
 * The screen title bar as the view-style screens see it; {@link TitleBar} implements it.
 */
public interface Toolbar {
    /**
     * The same id as TitleBar.titleId, so a lookup under either name finds the same view.
     */
    int titleId = TitleBar.titleId;

    class Action extends TitleBar.Action {
        public Action(int id, int order, Drawable icon, String title) {
            super(id, order, icon, title);
        }
    }

    <T extends View> T findViewById(int id);

    void addAction(TitleBar.Action action, View.OnClickListener listener);

    void setActionVisible(int idOrIndex, boolean visible);
}
