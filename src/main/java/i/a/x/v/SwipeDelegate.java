/*
 * SwipeHelper's callback forwards setSelected, isSelected and isSelectable to these three methods,
 * one to one.
 */
package i.a.x.v;

/**
 * What a swipe selection asks of the list (a DragSelectCallback under the history list's names).
 */
public interface SwipeDelegate {
    void onSwipeSelect(int position, boolean selected);

    boolean isSwipeSelected(int position);

    boolean canSwipe(int position);
}
