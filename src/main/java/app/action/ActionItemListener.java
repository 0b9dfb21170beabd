/*
 * Single callback that hands over the clicked menu item together with the currently selected text.
 */
package app.action;

/**
 * Receives a click on a custom selection-menu item with the selected text.
 */
public interface ActionItemListener {
    void onActionItemClick(ActionItem item, String selection);
}
