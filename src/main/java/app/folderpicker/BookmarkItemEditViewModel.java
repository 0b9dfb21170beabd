/*
 * Holds the editor's state as LiveData: the bookmark being edited, the chosen folder and the
 * folder tree with that choice marked. initBookmark loads or creates the bookmark and then picks
 * its folder; selectFolder and loadParentFolder pick again and rebuild the tree; saveBookmark
 * writes through the repository and reports success once through getSaveResult. Every value is set
 * with setValue, so calls must come from the main thread.
 */
package app.folderpicker;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.List;

import app.browser.data.prefs.AppStateManager;
import app.core.data.bookmark.BookmarkFolder;
import app.main.common.SingleLiveEvent;
import app.main.data.bookmark.BookmarkItem;
import app.main.data.bookmark.BookmarkRepository;
import app.ui.data.model.Bookmark;
import app.ui.data.store.BookmarkStore;
import mark.via.common.rx.AutoDisposeViewModel;

/**
 * The bookmark being added or edited on the full-screen editor: the bookmark (getParentFolder),
 * the folder it goes in (getEditFolder) and the folder tree under that choice.
 */
public class BookmarkItemEditViewModel extends AutoDisposeViewModel {
    private final BookmarkRepository repository;
    private final MutableLiveData<BookmarkFolder> folder = new MutableLiveData<>();
    private final MutableLiveData<BookmarkItem> bookmark = new MutableLiveData<>();
    private final MutableLiveData<List<BookmarkListItem>> folders = new MutableLiveData<>();
    private final SingleLiveEvent<BookmarkItem> saveEvent = new SingleLiveEvent<>();
    /**
     * True when initBookmark found no stored bookmark, so saveBookmark inserts instead of
     * updating.
     */
    private boolean newBookmark;
    private boolean folderChanged;

    public BookmarkItemEditViewModel(BookmarkRepository repository) {
        this.repository = repository;
    }

    public LiveData<BookmarkFolder> getEditFolder() {
        return folder;
    }

    public LiveData<BookmarkItem> getParentFolder() {
        return bookmark;
    }

    public LiveData<List<BookmarkListItem>> getFolders() {
        return folders;
    }

    public LiveData<BookmarkItem> getSaveResult() {
        return saveEvent;
    }

    /** Whether the bookmark is a new one. */
    public boolean isNewFolder() {
        return newBookmark;
    }

    /** Loads the bookmark by id; an unknown id starts a new one with the title, URL and folder. */
    public void initBookmark(String id, String title, String url, String folderId) {
        BookmarkItem item = repository.getItem(id);
        newBookmark = item == null;
        if (item == null) {
            item = new BookmarkItem();
            item.setTitle(title);
            item.setUrl(url);
            // A null folder becomes "", the root.
            item.setFolderId(folderId == null ? "" : folderId);
        }
        bookmark.setValue(item);
        loadParentFolder(item.getFolderId());
    }

    /** Chooses the folder; an unknown id chooses the root. */
    public void loadParentFolder(String folderId) {
        // A null id maps to "", which getFolder answers with the root; an id with no folder row
        // also falls back to the root, so the chosen folder is never null afterwards.
        BookmarkFolder found = repository.getFolder(folderId == null ? "" : folderId);
        folder.setValue(found == null ? BookmarkFolder.root() : found);
        // The tree is rebuilt from every stored folder on each choice, so the marked row follows
        // the new id.
        folders.setValue(FolderTreeBuilder.buildTree(repository.getFolders(), folder.getValue().getId()));
    }

    public void selectFolder(String folderId) {
        loadParentFolder(folderId);
    }

    public BookmarkFolder requireParentFolder() {
        BookmarkFolder chosen = folder.getValue();
        // Before initBookmark or loadParentFolder has run there is no folder, and this throws.
        if (chosen == null) {
            throw new NullPointerException("Parent folder cannot be null");
        }
        return chosen;
    }

    public void setFolderChanged(boolean changed) {
        folderChanged = changed;
    }

    public boolean isFolderChanged() {
        return folderChanged;
    }

    /** Stores the bookmark in the chosen folder, and as a home-page entry when asked. */
    public void saveBookmark(String url, String title, boolean addToHome) {
        BookmarkItem item = bookmark.getValue();
        // Times are whole seconds, as BookmarkItem stores them: 5500 ms becomes 5.
        long now = System.currentTimeMillis() / 1000;
        item.setUrl(url);
        item.setTitle(title);
        item.setFolderId(requireParentFolder().getId());
        item.setModifiedTime(now);
        boolean saved;
        if (newBookmark) {
            item.setCreatedTime(now);
            // insertItem gives the bookmark an id and puts it after the folder's last one;
            // updateItem instead rewrites every column, including the order read when the bookmark
            // was loaded.
            saved = repository.insertItem(item);
        } else {
            saved = repository.updateItem(item.getId(), item);
        }
        // A failed write ends here with no flags raised and no event, so the screen gets no
        // result.
        if (!saved) {
            return;
        }
        // A home entry is added only if none has this URL, and only then is the entry flag raised.
        if (addToHome && BookmarkStore.getInstance().findByUrl(url) == null) {
            BookmarkStore.getInstance().save(new Bookmark(url, title));
            AppStateManager.getInstance().setEntryChanged(true);
        }
        AppStateManager.getInstance().setBookmarkChanged(true);
        saveEvent.setValue(item);
    }
}
