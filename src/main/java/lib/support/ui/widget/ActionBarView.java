/*
 * Wraps BottomActionBar so the saved-pages screen works with Item objects and an Item-typed click
 * listener. Every method here only forwards to the inherited action method that has the same role.
 */
package lib.support.ui.widget;

import android.content.Context;
import android.view.View;

import dev.kit.ui.widget.BottomActionBar;

/** {@link BottomActionBar} under the names the saved-pages screen uses. */
public class ActionBarView extends BottomActionBar {
    public interface OnItemClickListener {
        void onItemClick(View view, Item item);
    }

    /**
     * Item's setters rename Action's: setLabel sets the title, setActive the highlight and
     * setCheckable the warning state.
     */
    public static class Item extends Action {
        public Item(int id, String label) {
            super(id, label);
        }

        public void setLabel(String label) {
            setTitle(label);
        }

        public void setActive(boolean active) {
            setHighlighted(active);
        }

        /** Shown in the warning colour while active. */
        public void setCheckable(boolean checkable) {
            setWarning(checkable);
        }
    }

    public ActionBarView(Context context) {
        super(context);
    }

    public void addItem(Item item) {
        addAction(item);
    }

    public void addTrailingItem(Item item) {
        addEndAction(item);
    }

    public void setItems(Item... items) {
        refreshActions(items);
    }

    public void refresh(Item item) {
        refreshAction(item);
    }

    public void setOnActionClickListener(OnItemClickListener listener) {
        // The explicit cast picks the inherited OnActionClickListener overload, because the
        // two-argument lambda could otherwise match this method's listener type too. The (Item)
        // cast holds only while every action on the bar is an Item, as addItem, addTrailingItem
        // and setItems ensure.
        setOnActionClickListener((OnActionClickListener) (view, action) -> listener.onItemClick(view, (Item) action));
    }
}
