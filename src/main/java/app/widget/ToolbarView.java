package app.widget;

/**
 * The screen title bar as the fixed-row screens see it (they only title it); implemented by
 * {@link lib.ui.kit.bar.TitleBar}.
 */
public interface ToolbarView {
    void setTitle(String title);

    class Item extends lib.ui.kit.bar.TitleBar.Action {
        public Item(int id, int order, Object icon, String title) {
            super(id, order, icon, title);
        }
    }

    void addAction(lib.ui.kit.bar.TitleBar.Action action, android.view.View.OnClickListener listener);

    default void addItem(Item item, android.view.View.OnClickListener listener) {
        addAction(item, listener);
    }
}
