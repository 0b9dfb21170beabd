/*
 * Interface for setting a screen title and adding clickable actions. Its nested Action only passes
 * its arguments to TitleBar.Action, and addAction accepts any TitleBar.Action.
 */
package lib.widget.kit.toolbar;

import android.graphics.drawable.Drawable;
import android.view.View;

import lib.ui.kit.bar.TitleBar;

/**
 * The screen title bar as the editor-style screens see it; {@link TitleBar} implements it.
 */
public interface ActionToolbar {

    class Action extends TitleBar.Action {
        public Action(int id, int order, Drawable icon, String title) {
            super(id, order, icon, title);
        }
    }

    void setTitle(CharSequence title);

    void addAction(TitleBar.Action action, View.OnClickListener listener);
}
