/*
 * Keeps the open folder, the search query and the last built rows, and publishes the rows through
 * LiveData for the list screen. Every change of folder, query, sort order or data ends in reload.
 * reload rebuilds the rows synchronously from the repository on the calling thread. Position-based
 * actions index into rows, so they need positions from the list published last. Drag moves change
 * rows only in memory until saveOrder writes the order back. Import and export run on the io
 * scheduler and report their results on the main thread.
 */
package app.bookmark.ui;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import app.browser.data.prefs.AppSettings;
import app.core.data.bookmark.BookmarkFolder;
import app.main.data.bookmark.BookmarkHtml;
import app.main.data.bookmark.BookmarkItem;
import app.main.data.bookmark.BookmarkRepository;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * The bookmarks list: the rows of the current folder (or of a search in it), and the actions on
 * them. Inside a folder the first row is a header that leads up to the parent.
 */
public class BookmarkListViewModel extends ViewModel {
    private final BookmarkRepository repository;
    private final MutableLiveData<List<BookmarkListItem>> items = new MutableLiveData<>();
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>(false);
    private final MutableLiveData<BookmarkFolder> currentFolder = new MutableLiveData<>();
    private final MutableLiveData<Integer> importCount = new MutableLiveData<>();
    private final MutableLiveData<String> exportPath = new MutableLiveData<>();
    /**
     * Starts at the root and is never null, since every lookup falls back to the root.
     */
    private BookmarkFolder folder = BookmarkFolder.root();
    /**
     * The rows last built by reload, which all position arguments refer to.
     */
    private List<BookmarkListItem> rows = new ArrayList<>();
    private String query = "";
    /**
     * The number of leading rows before the first bookmark: the header, if there is one, plus the
     * folder rows.
     */
    private int folderCount;

    public BookmarkListViewModel(BookmarkRepository repository) {
        this.repository = repository;
    }

    public LiveData<List<BookmarkListItem>> getItems() {
        return items;
    }

    public LiveData<Boolean> getLoading() {
        return loading;
    }

    public LiveData<BookmarkFolder> getCurrentFolder() {
        return currentFolder;
    }

    public LiveData<Integer> getImportCount() {
        return importCount;
    }

    public LiveData<String> getExportPath() {
        return exportPath;
    }

    public String getFolderId() {
        return folder.getId();
    }

    public BookmarkFolder getFolder() {
        return folder;
    }

    public int getFolderCount() {
        return folderCount;
    }

    public boolean isHeader(int position) {
        // A position out of range counts as not a header.
        return position >= 0 && position < rows.size() && rows.get(position).isHeader();
    }

    public int getSortOrder() {
        return AppSettings.getInstance().getSortOrder();
    }

    public void setSortOrder(int sortOrder) {
        AppSettings.getInstance().setSortOrder(sortOrder);
        // The rows are rebuilt at once in the new order.
        reload();
    }

    public int getViewType() {
        return AppSettings.getInstance().getPreferences().getInt("bookmark_view_type", 0);
    }

    public void setViewType(int viewType) {
        // The view type is only stored and causes no reload, since building the rows does not use
        // it.
        AppSettings.getInstance().getPreferences().edit().putInt("bookmark_view_type", viewType).apply();
    }

    /** Opens the folder; an unknown id opens the root. */
    public void loadFolder(String id) {
        // A null id is passed to the repository as an empty string.
        BookmarkFolder found = repository.getFolder(id == null ? "" : id);
        folder = found == null ? BookmarkFolder.root() : found;
        // Opening a folder always ends any search.
        query = "";
        currentFolder.setValue(folder);
        reload();
    }

    public void enterFolder(BookmarkFolder target) {
        loadFolder(target == null ? "" : target.getId());
    }

    public void search(String text) {
        query = text == null ? "" : text;
        reload();
    }

    public void searchInFolder(String text, String folderId) {
        // Falls back to the root like loadFolder, but keeps the query, which search then replaces.
        BookmarkFolder found = repository.getFolder(folderId == null ? "" : folderId);
        folder = found == null ? BookmarkFolder.root() : found;
        currentFolder.setValue(folder);
        search(text);
    }

    /** Reads the rows again: folders first, then bookmarks, in the sort order. */
    public void reload() {
        loading.setValue(true);
        int sortOrder = getSortOrder();
        List<BookmarkListItem> list = new ArrayList<>();
        // With no query the rows are the header (only below the root), then the folder's
        // subfolders, then its bookmarks.
        if (query.isEmpty()) {
            if (!BookmarkFolder.isRoot(folder.getId())) {
                // The header carries the parent folder, looked up by parent id through
                // BookmarkFolder.ofNullable, and the current folder's title.
                list.add(BookmarkListItem.header(BookmarkFolder.ofNullable(repository.getFolder(folder.getParentId())), folder.getTitle()));
            }
            for (BookmarkFolder f : repository.listFolders(folder.getId(), sortOrder)) {
                list.add(BookmarkListItem.ofFolder(f));
            }
            // Counted after the header and folders are added, so it includes the header: a folder
            // below the root with 3 subfolders gives folderCount 4.
            folderCount = list.size();
            for (BookmarkItem b : repository.listItems(folder.getId(), sortOrder)) {
                list.add(BookmarkListItem.ofBookmark(b));
            }
        } else {
            // With a query, matches come from the whole store and are kept only when their parent
            // folder lies in the open folder's subtree.
            List<String> tree = folderTree(folder.getId());
            // A folder is kept when its parent is in the tree, so the open folder itself never
            // appears, only folders beneath it.
            for (BookmarkFolder f : repository.searchFolders(query, "", sortOrder)) {
                if (tree.contains(f.getParentId())) {
                    list.add(BookmarkListItem.ofFolder(f));
                }
            }
            folderCount = list.size();
            for (BookmarkItem b : repository.searchItems(query, sortOrder)) {
                if (tree.contains(b.getFolderId())) {
                    list.add(BookmarkListItem.ofBookmark(b));
                }
            }
        }
        // rows is replaced rather than edited, so positions taken from the older list no longer
        // apply.
        rows = list;
        items.setValue(list);
        loading.setValue(false);
    }

    /** The folder and all folders below it. */
    private List<String> folderTree(String id) {
        List<String> ids = new ArrayList<>();
        ids.add(id);
        // Breadth-first walk: ids grows while it is being walked, so every child gets visited too.
        // Example: A with children B and C, and B with child D, gives [A, B, C, D].
        for (int i = 0; i < ids.size(); i++) {
            for (BookmarkFolder child : repository.listFolders(ids.get(i))) {
                ids.add(child.getId());
            }
        }
        return ids;
    }

    public void deleteFolder(String id) {
        repository.deleteFolder(id);
        reload();
    }

    public void deleteBookmark(String id) {
        repository.deleteItem(id);
        reload();
    }

    public void deleteItems(int[] positions) {
        // All deletions run before the single reload, so every position still indexes the same
        // rows; header rows are skipped.
        for (int position : positions) {
            BookmarkListItem row = rows.get(position);
            if (row.isHeader()) {
                continue;
            }
            if (row.getFolder() != null) {
                repository.deleteFolder(row.getFolder().getId());
            } else {
                repository.deleteItem(row.getBookmark().getId());
            }
        }
        reload();
    }

    /** Moves the rows into the target folder; a folder never moves into itself or below itself. */
    public void moveToFolder(int[] positions, String target) {
        for (int position : positions) {
            BookmarkListItem row = rows.get(position);
            if (row.isHeader()) {
                continue;
            }
            if (row.getFolder() != null) {
                BookmarkFolder f = row.getFolder();
                // Skipped when the target is the folder itself or any folder under it. For
                // example, moving B into its own subfolder D is refused, since it would cut B off
                // from the root.
                if (!folderTree(f.getId()).contains(target)) {
                    f.setParentId(target);
                    repository.updateFolder(f.getId(), f);
                }
            } else {
                BookmarkItem b = row.getBookmark();
                b.setFolderId(target);
                repository.updateItem(b.getId(), b);
            }
        }
        reload();
    }

    /** Moves a row while it is dragged; saveOrder stores the order on the drop. */
    public void moveItem(int from, int to) {
        // Removing and then inserting moves a single row: [a, b, c] with from 0 and to 2 becomes
        // [b, c, a].
        rows.add(to, rows.remove(from));
    }

    public void saveOrder(int from, int to) {
        int sortOrder = getSortOrder();
        // Below the root, row 0 is the header, which gets no stored order.
        int first = BookmarkFolder.isRoot(folder.getId()) ? 0 : 1;
        for (int i = first; i < folderCount; i++) {
            // Sort order 1 numbers the folders in reverse. Example below the root with 3 folders:
            // folderCount is 4, and rows 1 to 3 get 0, 1, 2, or 2, 1, 0 under order 1.
            repository.setFolderOrder(rows.get(i).getFolder().getId(), sortOrder == 1 ? folderCount - 1 - i : i - first);
        }
        for (int i = folderCount; i < rows.size(); i++) {
            // Bookmarks are numbered the same way from folderCount on: with 2 bookmarks after 4
            // leading rows, rows 4 and 5 get 0, 1, or 1, 0 under order 1.
            repository.setItemOrder(rows.get(i).getBookmark().getId(), sortOrder == 1 ? rows.size() - 1 - i : i - folderCount);
        }
        // A new list is published so that observers see a changed value after the in-place moves.
        items.setValue(new ArrayList<>(rows));
    }

    public Maybe<List<String>> loadFolderUrls(String folderId) {
        // fromCallable delays the repository read until subscription, so the subscriber decides
        // which thread it runs on.
        return Maybe.fromCallable(() -> {
            List<String> urls = new ArrayList<>();
            for (BookmarkItem b : repository.listItems(folderId, getSortOrder())) {
                urls.add(b.getUrl());
            }
            return urls;
        });
    }

    /** The URLs of the bookmarks at the positions, and of the bookmarks in the folders there. */
    public Maybe<List<String>> loadUrls(int[] positions) {
        // rows is read when the Maybe is subscribed, not when it is created.
        return Maybe.fromCallable(() -> {
            List<String> urls = new ArrayList<>();
            for (int position : positions) {
                BookmarkListItem row = rows.get(position);
                if (row.getBookmark() != null) {
                    urls.add(row.getBookmark().getUrl());
                } else if (!row.isHeader()) {
                    for (BookmarkItem b : repository.listItems(row.getFolder().getId(), getSortOrder())) {
                        urls.add(b.getUrl());
                    }
                }
            }
            return urls;
        });
    }

    /** Reads a bookmarks HTML file into the root; the count of added bookmarks arrives in getImportCount. */
    public void importBookmarks(InputStream input) {
        Single.fromCallable(() -> BookmarkHtml.read(repository, input))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(count -> {
                    // On success the count is posted and the list reloads on the main thread; any
                    // failure posts 0 and does not reload.
                    importCount.setValue(count);
                    reload();
                }, e -> importCount.setValue(0));
    }

    /** Writes all bookmarks as HTML; getExportPath gets the path shown ("" without one), null on failure. */
    public void exportBookmarks(OutputStream output, String displayPath) {
        Single.fromCallable(() -> {
                    BookmarkHtml.write(repository, output);
                    // A null display path becomes "", so null is left to mean failure only.
                    return displayPath == null ? "" : displayPath;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(exportPath::setValue, e -> exportPath.setValue(null));
    }
}
