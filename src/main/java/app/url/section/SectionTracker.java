/*
 * Keeps one label per list row, computed once in setItems through the labeler, and derives each
 * row's header flags on demand from its neighbours. remove must accompany every row removal so
 * that indexes keep matching the list.
 */
package app.url.section;

import java.util.ArrayList;
import java.util.List;
import java.util.function.ToLongFunction;

import toolkit.lib.ui.list.SectionItem;

/**
 * The date sections of a list, by position: built from the items' times in list order and kept in
 * step with the list when a row is removed.
 */
public class SectionTracker {
    private final List<String> labels = new ArrayList<>();
    /**
     * Must be set before setItems, which calls it for every item.
     */
    private DateSectionLabeler labeler;

    public void setLabeler(DateSectionLabeler labeler) {
        this.labeler = labeler;
    }

    public <T> void setItems(List<T> items, ToLongFunction<T> time) {
        labels.clear();
        for (T item : items) {
            labels.add(labeler.label(time.applyAsLong(item)));
        }
    }

    public SectionItem getItem(int position) {
        String label = labels.get(position);
        // Example: labels Today, Today, Yesterday give position 1 start false and end true, and
        // position 2 both true.
        boolean start = position == 0 || !labels.get(position - 1).equals(label);
        boolean end = position == labels.size() - 1 || !labels.get(position + 1).equals(label);
        return new SectionItem(label, start, end);
    }

    public void remove(int position) {
        // Later labels shift down by one, so the flags of the neighbouring rows are recomputed on
        // their next getItem call.
        labels.remove(position);
    }
}
