/*
 * Keeps one day label per row, in the same order as the adapter's rows, and tells for each row
 * whether it opens a new day. setFormatter must come before setItems or insert, because both
 * format through it.
 */
package app.files.common.group;

import java.util.ArrayList;
import java.util.List;
import java.util.function.ToLongFunction;

import dev.kit.ui.recycler.TimeGroup;

/** Groups rows (newest first) by day; the first row of each day carries the day's header. */
public class TimeGrouper {
    private final List<String> labels = new ArrayList<>();
    private DateLabelFormatter formatter;

    public void setFormatter(DateLabelFormatter formatter) {
        this.formatter = formatter;
    }

    /**
     * Rebuilds every label; the rows must already be newest first, as only neighbouring labels are
     * compared.
     */
    public <T> void setItems(List<T> items, ToLongFunction<T> time) {
        labels.clear();
        for (T item : items) {
            labels.add(formatter.format(time.applyAsLong(item)));
        }
    }

    /** A new row at the top. */
    public void insert(long time) {
        labels.add(0, formatter.format(time));
    }

    public void remove(int index) {
        // Callers must mirror every row removal here, or labels drift out of line with rows.
        labels.remove(index);
    }

    public TimeGroup getGroup(int index) {
        if (index < 0 || index >= labels.size()) {
            return new TimeGroup("", false);
        }
        // A row gets a header when it is first or its label differs from the row above: labels
        // Today, Today, Yesterday give headers at 0 and 2.
        return new TimeGroup(labels.get(index), index == 0 || !labels.get(index).equals(labels.get(index - 1)));
    }
}
