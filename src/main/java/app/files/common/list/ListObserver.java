/*
 * Callbacks that ObservableList makes after each change, carrying the changed index and item.
 */
package app.files.common.list;

import java.util.List;

public interface ListObserver<T> {
    void onReset(List<T> items);

    void onInserted(int index, T item);

    void onRemoved(int index, T item);

    void onChanged(int index, T item, Object payload);
}
