/*
 * Lets DragSelector read and set the selection of adapter positions, and skip positions that
 * cannot be selected.
 */
package app.files.common.drag;

public interface DragSelectCallback {
    void setSelected(int position, boolean selected);

    boolean isSelected(int position);

    boolean isSelectable(int position);
}
