/*
 * Lets screens add title bar actions and show or hide them through two abstract methods. addItem
 * and setItemVisible only forward to those two, so an implementer writes just addAction and
 * setActionVisible. The nested Action, ActionItem and Item classes add nothing to TitleBar.Action
 * except their names, and each passes its Drawable on as the icon.
 */
package lib.support.ui.toolbar;

import android.graphics.drawable.Drawable;
import android.view.View;

import lib.ui.kit.bar.TitleBar;

/**
 * The screen title bar as the builder-style screens see it; {@link TitleBar} implements it.
 */
public interface ToolbarBuilder {

    class Action extends TitleBar.Action {
        public Action(int id, int order, Drawable icon, String title) {
            super(id, order, icon, title);
        }
    }

    class ActionItem extends Action {
        public ActionItem(int id, int order, Drawable icon, String title) {
            super(id, order, icon, title);
        }
    }

    class Item extends Action {
        public Item(int id, int order, Drawable icon, String title) {
            super(id, order, icon, title);
        }
    }

    void addAction(TitleBar.Action action, View.OnClickListener listener);

    void setActionVisible(int idOrIndex, boolean visible);

    default void addItem(TitleBar.Action item, View.OnClickListener listener) {
        addAction(item, listener);
    }

    default void setItemVisible(int idOrIndex, boolean visible) {
        setActionVisible(idOrIndex, visible);
    }
}
