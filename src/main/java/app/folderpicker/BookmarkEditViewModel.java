/*
 * Backs a folder edit screen. initFolder loads the edited folder and its parent on the io
 * scheduler, publishes both on the main thread and then rebuilds the folder tree list for that
 * parent. Every setParentFolder call, including one from a successful selectFolder, triggers
 * another tree rebuild. saveFolderName ignores taps that come too soon after the last one, then
 * either inserts a new folder under a random UUID or updates an existing one, keeping its current
 * parent when the chosen one is the folder itself or one of its descendants. A successful save is
 * announced through saveEvent, and every subscription is bound to this view model's lifecycle.
 */
package app.folderpicker;

import android.os.SystemClock;

import androidx.lifecycle.LiveData;

import app.main.common.SingleLiveEvent;
import app.browser.common.rx.LifecycleTransformer;
import app.core.data.bookmark.BookmarkFolder;
import app.main.data.bookmark.BookmarkRepository;
import app.browser.data.prefs.AppStateManager;

import androidx.core.util.Pair;
import androidx.lifecycle.MutableLiveData;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;
import java.util.UUID;

import lib.ui.util.StringUtils;

import mark.via.common.rx.AutoDisposeViewModel;

public class BookmarkEditViewModel extends AutoDisposeViewModel {
    public final BookmarkRepository repository;

    /**
     * The folder being edited; it is null until initFolder completes, and requireEditingFolder
     * throws while it is null.
     */
    public final MutableLiveData<BookmarkFolder> folder = new MutableLiveData<>();
    public final MutableLiveData<BookmarkFolder> parentFolder = new MutableLiveData<>();
    public final MutableLiveData<List<BookmarkListItem>> folders = new MutableLiveData<>();

    public final SingleLiveEvent<BookmarkFolder> saveEvent = new SingleLiveEvent<>();
    /**
     * Set to true when initFolder finds no stored folder and creates a blank one; cleared after a
     * successful save.
     */
    public boolean folderChanged = false;
    /**
     * elapsedRealtime of the last save tap that was accepted, used for the 300 ms debounce.
     */
    public long lastClickTime;


    public BookmarkEditViewModel(BookmarkRepository repository) {
        this.repository = repository;
    }


    /**
     * If the repository returns null, Maybe.fromCallable completes empty, so the parent stays as
     * it is and no refresh happens.
     */
    public void selectFolder(String id) {
        Maybe.fromCallable(() -> findFolder(id))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(LifecycleTransformer.bind(this))
                .subscribe(this::setParentFolder, timber.log.Timber::i);
    }

    private BookmarkFolder findFolder(String id) {
        return repository.getFolder(id);
    }

    public void initFolder(String id, String parentId) {
        Single.fromCallable(() -> loadFolderPair(id, parentId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(LifecycleTransformer.bind(this))
                .subscribe(this::applyFolders, timber.log.Timber::i);
    }


    /**
     * loadFolderChildren reads the parent on the io thread; if no parent is set,
     * requireParentFolder throws and the error is only logged.
     */
    public void refreshFolders() {
        Single.fromCallable(this::loadFolderChildren)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(LifecycleTransformer.bind(this))
                .subscribe(folders::setValue, timber.log.Timber::i);
    }

    private List<BookmarkListItem> loadFolderChildren() {
        return FolderTreeBuilder.buildTree(repository.getFolders(), requireParentFolder().getId());
    }

    public BookmarkFolder requireParentFolder() {
        BookmarkFolder parent = parentFolder.getValue();
        if (parent == null) throw new NullPointerException("Parent folder cannot be null");
        return parent;
    }

    public void setParentFolder(BookmarkFolder parent) {
        parentFolder.setValue(parent);
        refreshFolders();
    }

    public void saveFolderName(String name) {
        // Rejected taps don't update the timestamp: with an accepted tap at 1000 ms, a tap at 1200
        // is ignored (200 < 300) and one at 1350 is accepted (350 ≥ 300).
        if (SystemClock.elapsedRealtime() - lastClickTime < 300) return;
        lastClickTime = SystemClock.elapsedRealtime();
        Single.fromCallable(() -> persistFolder(name))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(LifecycleTransformer.bind(this))
                .subscribe(this::onSaveResult, timber.log.Timber::i);
    }

    private Boolean persistFolder(String title) {
        // Mutates the same instance held by the folder LiveData, so its observers see the new
        // title and timestamps without a new emission.
        BookmarkFolder folder = requireEditingFolder();
        folder.setTitle(title);
        // Timestamps are stored in seconds, e.g. 1234567890123 ms becomes 1234567890.
        long time = System.currentTimeMillis() / 1000;
        folder.setModified(time);
        // An empty id marks a new folder, which is inserted under the chosen parent; if the insert
        // fails the id is reset to null so that a retry is again treated as an insert.
        if (StringUtils.isEmpty(folder.getId())) {
            folder.setParentId(requireParentFolder().getId());
            folder.setId(UUID.randomUUID().toString());
            folder.setCreated(time);
            if (repository.saveFolder(folder)) {
                return true;
            } else {
                folder.setId(null);
                return false;
            }
        }
        // The parent is only changed when the chosen parent is not the folder itself or one of its descendants
        boolean updateParent = true;
        // Walks up from the chosen parent through getParentId until the lookup returns null.
        // Editing B with chosen parent D and chain D→C→B: D is not B, so the walk goes to C, then
        // to B, which matches, and the parent is left unchanged.
        BookmarkFolder folderTree = requireParentFolder();
        if (folderTree.getId().equals(folder.getId())) {
            updateParent = false;
        } else do {
            folderTree = repository.getFolder(folderTree.getParentId());
            if (folderTree != null && folder.getId().equals(folderTree.getId())) {
                updateParent = false;
                break;
            }
        } while(folderTree != null);
        if (updateParent) {
            folder.setParentId(requireParentFolder().getId());
        }
        return repository.updateFolder(folder.getId(), folder);
    }

    public BookmarkFolder requireEditingFolder() {
        BookmarkFolder editing = folder.getValue();
        if (editing == null) throw new NullPointerException("Editing folder cannot be null");
        return editing;
    }

    private void onSaveResult(Boolean success) {
        if (success) {
            folderChanged = false;
            AppStateManager.getInstance().setChanged(true);
            saveEvent.setValue(requireEditingFolder());
        }
    }

    /**
     * A missing folder is replaced by a blank one with an empty title. An explicit parentId wins
     * over the folder's own parent id; an empty parent id, or one that finds no folder, falls back
     * to the root folder.
     */
    private Pair<BookmarkFolder, BookmarkFolder> loadFolderPair(String id, String parentId) {
        BookmarkFolder folder = repository.getFolder(id);
        if (folder == null) {
            folderChanged = true;
            folder = new BookmarkFolder();
            folder.setTitle("");
        }
        String folderId = parentId != null
                ? parentId
                : folder.getParentId();
        BookmarkFolder  parent =  !"".equals(folderId)
                ? repository.getFolder(folderId)
                : null;
        if (parent == null) {
            parent = BookmarkFolder.root();
        }
        return new Pair<>(folder, parent);
    }

    /**
     * The parent must be set before refreshFolders runs, because the refresh reads it through
     * requireParentFolder.
     */
    private void applyFolders(Pair<BookmarkFolder, BookmarkFolder> pair) {
        folder.setValue(pair.first);
        parentFolder.setValue(pair.second);
        refreshFolders();
    }


    public LiveData<List<BookmarkListItem>> getFolders() {
        return folders;
    }

    public LiveData<BookmarkFolder> getParentFolder() {
        return parentFolder;
    }

    public LiveData<BookmarkFolder> getEditFolder() {
        return folder;
    }

    public LiveData<BookmarkFolder> getSaveResult() {
        return saveEvent;
    }

    public boolean isFolderChanged() {
        return folderChanged;
    }

    /** Whether the folder being edited is a new one (it has no id yet). */
    public boolean isNewFolder() {
        BookmarkFolder editing = folder.getValue();
        return editing == null || StringUtils.isEmpty(editing.getId());
    }

}
