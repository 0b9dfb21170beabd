/*
 * Holds rows in an ArrayList and, once each change is applied, calls every observer in the order
 * they were added with the index and item involved. Observers can only be added, never removed.
 */
package app.files.common.list;

import java.util.ArrayList;
import java.util.List;

/** A list that tells its observers of every change (the downloads screen's rows). */
public class ObservableList<T> {
    private final List<T> items = new ArrayList<>();
    private final List<ListObserver<T>> observers = new ArrayList<>();

    /**
     * The backing list itself; changes made through it reach no observer.
     */
    public List<T> getItems() {
        return items;
    }

    public void addObserver(ListObserver<T> observer) {
        observers.add(observer);
    }

    public T get(int index) {
        return items.get(index);
    }

    public int size() {
        return items.size();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public void setAll(List<T> all) {
        items.clear();
        items.addAll(all);
        for (ListObserver<T> o : observers) {
            // onReset gets the backing list, not a copy, so an observer that keeps it sees later
            // changes.
            o.onReset(items);
        }
    }

    public void add(int index, T item) {
        items.add(index, item);
        for (ListObserver<T> o : observers) {
            o.onInserted(index, item);
        }
    }

    public void remove(int index) {
        // An out-of-range index throws here, before any observer runs.
        T item = items.remove(index);
        for (ListObserver<T> o : observers) {
            o.onRemoved(index, item);
        }
    }

    public void set(int index, T item, Object payload) {
        items.set(index, item);
        for (ListObserver<T> o : observers) {
            o.onChanged(index, item, payload);
        }
    }
}
