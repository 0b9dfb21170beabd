package app.browser.common.dragselect;

/**
 * What a drag selection asks of the list: select a row, read and check a row's state.
 */
public interface DragSelectCallback {
    void setSelected(int position, boolean selected);

    boolean isSelected(int position);

    boolean isSelectable(int position);
}
