/*
 * The title-bar calls the script manager uses, which are finding views and adding an action with
 * its click listener.
 */
package core.ui.widget;

import android.graphics.drawable.Drawable;
import android.view.View;

import lib.ui.kit.bar.TitleBar;

/** The screen title bar as the script manager sees it; {@link TitleBar} implements it. */
public interface AppToolbar {

    /**
     * TitleBar.Action with the same constructor, so actions made here can be passed to addAction.
     */
    class Action extends TitleBar.Action {
        public Action(int id, int order, Object icon, String title) {
            super(id, order, icon, title);
        }

        public static Action create(Drawable icon, String title) {
            // Each call generates a new view id that is unique within the process and uses order
            // 0.
            return new Action(View.generateViewId(), 0, icon, title);
        }
    }

    <T extends View> T findViewById(int id);

    /**
     * The listener runs when the action's view is tapped.
     */
    void addAction(TitleBar.Action action, View.OnClickListener listener);
}
