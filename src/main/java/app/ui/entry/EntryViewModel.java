/*
 * Holds the entry being edited in LiveData; setSelectedEntry uses setValue, so it must be called
 * on the main thread.
 */
package app.ui.entry;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.ui.data.model.Bookmark;

/** The home page entry being edited, shared by the screens of one activity (null: none). */
public class EntryViewModel extends ViewModel {
    public final MutableLiveData<Bookmark> selectedEntry = new MutableLiveData<>();

    public void setSelectedEntry(Bookmark entry) {
        selectedEntry.setValue(entry);
    }
}
