/*
 * Holds the state of the bookmark dialog: the item being edited, the chosen folder, the folder
 * list shown on the picker page, and the current page, plus one-shot events for close, save,
 * delete and height. Each repository call runs in an RxJava Single on the io scheduler, delivers
 * its result on the main thread, and is disposed together with the view model. saveEditState must
 * finish before save, delete or createFolder, because getCurrentItem and getCurrentFolder throw
 * while their LiveData is empty. A successful save or delete marks the bookmarks as changed, fires
 * its event, and then fires closeEvent.
 */
package app.bookmark.ui2;

import android.os.Bundle;
import android.os.SystemClock;

import androidx.core.util.Pair;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import app.folderpicker.BookmarkListItem;
import app.folderpicker.FolderTreeBuilder;
import app.main.common.SingleLiveEvent;
import app.browser.common.rx.LifecycleTransformer;
import app.ui.data.model.Bookmark;
import app.core.data.bookmark.BookmarkFolder;
import app.main.data.bookmark.BookmarkItem;
import app.main.data.bookmark.BookmarkRepository;
import app.browser.data.prefs.AppStateManager;
import app.main.data.event.EventBus;
import lib.kit.ui.cache.BundleCache;
import lib.base.view.result.Result;
import lib.ui.util.StringUtils;
import logging.core.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import mark.via.common.rx.AutoDisposeViewModel;

public class BookmarkViewModel extends AutoDisposeViewModel {

    /**
     * The pager page index: 0 is the edit page and 1 is the folder page.
     */
    public final MutableLiveData<Integer> tabLive = new MutableLiveData<>();
    public final MutableLiveData<BookmarkItem> bookmarkLive = new MutableLiveData<>();
    public final MutableLiveData<BookmarkFolder> folderLive = new MutableLiveData<>();
    /**
     * Holds either the full folder tree from buildTree or a flat list of search matches from
     * loadSearchResults.
     */
    public final MutableLiveData<List<BookmarkListItem>> treeLive = new MutableLiveData<>();

    public final SingleLiveEvent<Void> closeEvent = new SingleLiveEvent<>();
    public final SingleLiveEvent<Void> savedEvent = new SingleLiveEvent<>();
    public final SingleLiveEvent<Void> deletedEvent = new SingleLiveEvent<>();
    public final SingleLiveEvent<Integer> heightEvent = new SingleLiveEvent<>();

    public final BookmarkRepository repository;
    public final EventBus eventBus;
    /**
     * Not used here; it is only carried through so that the pager can return it in its fragment
     * result.
     */
    public int position;
    /**
     * Shared by saveBookmark and removeBookmark, so a delete within 300 ms of a save is also
     * dropped.
     */
    public long lastClickTime;

    public BookmarkViewModel(EventBus eventBus, BookmarkRepository repository) {
        this.eventBus = eventBus;
        this.repository = repository;
    }

    /**
     * Builds the list from the current folder id. Errors are only logged, and treeLive keeps its
     * old value.
     */
    public final void reloadTree() {
        Single.fromCallable(this::buildTree)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(LifecycleTransformer.autoDispose(this))
                .subscribe(treeLive::setValue, Logger::i);
    }

    /**
     * Looks the item and folder up on the io thread, then sets both LiveData values on the main
     * thread.
     */
    public void saveEditState(String id, String url, String title) {
        Single.fromCallable(() -> this.resolveEditState(id, url, title))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(LifecycleTransformer.autoDispose(this))
                .subscribe(this::applyEditState);
    }

    /**
     * Throws until saveEditState or a folder selection has filled folderLive.
     */
    public BookmarkFolder getCurrentFolder() {
        BookmarkFolder folder = folderLive.getValue();
        if (folder == null) {
            throw new NullPointerException("Bookmark folder cannot be null");
        }
        return folder;
    }

    public BookmarkItem getCurrentItem() {
        BookmarkItem item = bookmarkLive.getValue();
        if (item == null) {
            throw new NullPointerException("Bookmark item cannot be null");
        }
        return item;
    }

    /**
     * For example, a click at 10000 ms and another at 10200 ms gives 200 < 300, so the second is
     * dropped. lastClickTime is not updated on a drop, so a third click at 10350 ms gets through.
     */
    public void saveBookmark(String newUrl, String newTitle, boolean external) {
        // prevent double saving
        long elapsedTime = SystemClock.elapsedRealtime() - lastClickTime;
        if (elapsedTime < 300) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        Single.fromCallable(() -> this.persistBookmark(external, newUrl, newTitle))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(LifecycleTransformer.autoDispose(this))
                .subscribe(this::onSaveResult, Logger::i);
    }

    /**
     * Rebuilds every list entry with only the exact id match marked as selected. folderLive
     * changes only when a match exists, but the page always returns to 0. The method does nothing
     * before the tree has loaded.
     */
    public void selectFolder(String id) {
        List<BookmarkListItem> list = treeLive.getValue();
        if (list == null) {
            return;
        }
        List<BookmarkListItem> newList = new ArrayList<>();
        // Maps null to "" so that equals never gets a null receiver.
        String selectedId = id == null ? "" : id;
        BookmarkFolder selectedFolder = null;
        for (BookmarkListItem item: list) {
            if (selectedId.equals(item.getFolder().getId())) {
                newList.add(new BookmarkListItem(item, true));
                selectedFolder = item.getFolder();
            } else {
                newList.add(new BookmarkListItem(item, false));
            }
        }
        if (selectedFolder != null) {
            folderLive.setValue(selectedFolder);
        }
        treeLive.setValue(newList);
        setTab(0);
    }

    public void setTab(int index) {
        tabLive.setValue(index);
    }

    public void setHeight(int height) {
        heightEvent.setValue(height);
    }

    public void setPosition(int pos) {
        position = pos;
    }

    public void requestClose() {
        closeEvent.call();
    }

    /**
     * An empty or null name is ignored. The new folder becomes a child of the currently selected
     * folder, and getCurrentFolder throws if none has loaded.
     */
    public void createFolder(String name) {
        if (name == null || name.isEmpty()) {
            return;
        }
        BookmarkFolder newFolder = BookmarkFolder.create(name);
        BookmarkFolder currentFolder = getCurrentFolder();

        newFolder.setParentId(currentFolder.getId());
        Single.fromCallable(() -> this.addFolder(newFolder))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(LifecycleTransformer.autoDispose(this))
                .subscribe(this::onFolderCreateResult, Logger::i);
    }

    public void removeBookmark() {
        // prevent double deleting
        long elapsedTime = SystemClock.elapsedRealtime() - lastClickTime;
        if (elapsedTime < 300) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        Single.fromCallable(this::deleteBookmarkItem)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(LifecycleTransformer.autoDispose(this))
                .subscribe(this::onDeleteResult, Logger::i);
    }

    /**
     * Empty text brings back the full tree instead of running a search.
     */
    public void searchBookmarks(String text) {
        if (text == null || text.isEmpty()) {
            reloadTree();
            return;
        }
        Single.fromCallable(() -> loadSearchResults(text))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(LifecycleTransformer.autoDispose(this))
                .subscribe(treeLive::setValue, Logger::i);
    }

    private Pair<BookmarkItem, BookmarkFolder> resolveEditState(String id, String url, String title) {
        BookmarkItem item = null;
        if (id != null) {
            item = repository.getItem(id);
        } else if (url != null) {
            item = repository.getItemByUrl(url);
        }

        BookmarkFolder folder = null;
        if (item != null && !StringUtils.isEmpty(item.getFolderId())) {
            folder = repository.getFolder(item.getFolderId());
        }
        if (folder == null) {
            // persistBookmark writes this cache entry only after a successful insert, with an
            // expiry of 180.
            Bundle cache = BundleCache.getInstance().get("editbookmarkcache");
            if (cache != null) {
                String folderId = cache.getString("id");
                if (!StringUtils.isEmpty(folderId)) {
                    folder = repository.getFolder(folderId); // get last edited folder
                }
            }
        }
        if (folder == null) {
            folder = BookmarkFolder.root(); // finally default to root
        }

        if (item == null) {
            item = new BookmarkItem();
            item.setId(null);
            item.setUrl(url == null ? "https://" : url);
            item.setTitle(title);
        }
        return new Pair<>(item, folder);
    }

    private void applyEditState(Pair<BookmarkItem, BookmarkFolder> state) {
        bookmarkLive.setValue(state.first);
        folderLive.setValue(state.second);
    }

    /**
     * Runs on the io thread. Each match is marked when its id equals the current folder id, which
     * falls back to root when no folder is set.
     */
    private List loadSearchResults(String text) {
        String folderId = folderLive.getValue() == null ? null : folderLive.getValue().getId();
        if (folderId == null) {
            folderId = BookmarkFolder.root().getId();
        }
        List<BookmarkFolder> data = repository.searchFolders(text, "", 0);
        List<BookmarkListItem> list = new ArrayList<>();
        for (BookmarkFolder f: data) {
            list.add(new BookmarkListItem(f, 0, folderId.equals(f.getId())));
        }
        return list;
    }

    /**
     * Passes the full folder list and the current folder id, or root's id, to FolderTreeBuilder.
     */
    private List buildTree() {
        String folderId = (folderLive.getValue() == null) ? null :
                folderLive.getValue().getId();
        if (folderId == null) {
            folderId = BookmarkFolder.root().getId();
        }
        return FolderTreeBuilder.buildTree(repository.getFolders(), folderId);
    }

    /**
     * Throws through the Single when no item is loaded; the error is logged by removeBookmark's
     * subscriber.
     */
    private Boolean deleteBookmarkItem() {
        BookmarkItem item = getCurrentItem();
        return repository.deleteItem(item.getId());
    }

    /**
     * On false nothing happens, so the dialog stays open.
     */
    private void onDeleteResult(Boolean result) {
        if (result) {
            AppStateManager.getInstance().setBookmarkChanged(true);
            deletedEvent.call();
            closeEvent.call();
        }
    }

    /**
     * Wraps the folder in a Result so that onFolderCreateResult can select it on success.
     */
    private Result addFolder(BookmarkFolder folder) {
        if (repository.insertFolder(folder)) {
            return Result.success(folder);
        }
        return Result.failure();
    }

    /**
     * The external branch posts the event and sets the flag before the save and whatever its
     * outcome. The item held in bookmarkLive is changed in place on the io thread, without calling
     * setValue. Times are whole seconds; for example, 5250 ms becomes 5.
     */
    private Boolean persistBookmark(boolean external, String newUrl, String newTitle) {
        if (external) {
            eventBus.post(new Bookmark(newUrl, newTitle));
            AppStateManager.getInstance().setEntryChanged(true);
        }
        BookmarkItem bookmark = getCurrentItem();
        bookmark.setTitle(newTitle);
        bookmark.setUrl(newUrl);
        bookmark.setFolderId(getCurrentFolder().getId());
        long now = System.currentTimeMillis() / 1000L;
        bookmark.setModifiedTime(now);
        // An empty id means a new bookmark, so it gets a creation time and a fresh UUID and is
        // inserted; otherwise the stored row is updated.
        if (StringUtils.isEmpty(bookmark.getId())) {
            bookmark.setCreatedTime(now);
            bookmark.setId(UUID.randomUUID().toString());
            if (repository.insertItem(bookmark)) {
                // cache the last edited folder
                BundleCache.edit().setKey("editbookmarkcache").setExpire(180)
                        .putString("id", bookmark.getFolderId())
                        .commit();
                return true;
            }
            // revert current item if failed
            bookmark.setId(null);
            return false;
        } else {
            return repository.updateItem(bookmark.getId(), bookmark);
        }
    }

    private void onSaveResult(Boolean result) {
        if (result) {
            AppStateManager.getInstance().setBookmarkChanged(true);
            savedEvent.call();
            closeEvent.call();
        }
    }

    /**
     * Selects the new folder, reloads the tree so that it shows up and is marked, and goes back to
     * the edit page.
     */
    private void onFolderCreateResult(Result result) {
        if (result.isSuccess()) {
            AppStateManager.getInstance().setBookmarkChanged(true);
            folderLive.setValue((BookmarkFolder) result.getValue());
            reloadTree();
            setTab(0);
        }
    }

    /**
     * The getters hand out read-only LiveData, so only this class sets the values.
     */
    public LiveData<BookmarkFolder> getFolderLive() {
        return folderLive;
    }

    public LiveData<List<BookmarkListItem>> getTreeLive() {
        return treeLive;
    }

    public LiveData<BookmarkItem> getBookmarkLive() {
        return bookmarkLive;
    }

    public LiveData<Void> getDeletedEvent() {
        return deletedEvent;
    }

    public LiveData<Void> getCloseEvent() {
        return closeEvent;
    }

    public LiveData<Integer> getHeightEvent() {
        return heightEvent;
    }

    public LiveData<Integer> getTabLive() {
        return tabLive;
    }

    public int getPosition() {
        return position;
    }

    public LiveData<Void> getSavedEvent() {
        return savedEvent;
    }
}
