/*
 * Keeps the editable rule state for one page and turns it into display lists. loadPage reads the
 * page data, page info and two EntryLists (a base one and a current one) on an IO thread. On the
 * main thread, applyLoadedData then fills the sorted file and link items, copies the four
 * add/remove string lists and the two levels, and calls rebuildLists. Each edit method changes
 * only the pending lists or currentLevel, writes them with saveChanges under pageId, and then
 * rebuilds or fires refreshSignal so observers redraw. Edits are saved under whatever pageId the
 * last loadPage set.
 */
package app.script.list;

import android.util.Pair;

import androidx.lifecycle.LiveData;

import app.main.common.SingleLiveEvent;
import app.browser.common.rx.LifecycleTransformer;

import io.reactivex.rxjava3.core.Single;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.webview2.WebViewHandler;
import app.core.webview.config.WebViewSettings;
import lib.toolkit.engine.data.model.EntryLists;
import lib.toolkit.engine.data.model.PageData;
import lib.toolkit.engine.data.model.PageInfo;
import lib.toolkit.engine.util.ListUtils;

import mark.via.common.rx.AutoDisposeViewModel;

public class SelectionViewModel extends AutoDisposeViewModel {
    /**
     * Settings store that every load and save goes through.
     */
    public final WebViewSettings dataSource;
    /**
     * Base lists come from the stored base EntryLists and are never edited here; pending lists
     * hold this page's own overrides and are the only ones saveChanges writes.
     */
    public final List<String> baseAdds = new ArrayList<>();
    public final List<String> baseRemoves = new ArrayList<>();
    public final List<String> pendingAdds = new ArrayList<>();
    public final List<String> pendingRemoves = new ArrayList<>();
    /**
     * Rebuilt from the four string lists by rebuildLists, which clears and refills them, so item
     * objects do not survive an edit.
     */
    public final List<RuleItem> removedEntries = new ArrayList<>();
    public final List<RuleItem> addedEntries = new ArrayList<>();
    public final List<ScriptItem> fileEntries = new ArrayList<>();
    public final List<ScriptItem> linkEntries = new ArrayList<>();
    /**
     * Fired after every rebuild and level change; observers re-read the getters instead of
     * receiving data.
     */
    public final SingleLiveEvent<Void> refreshSignal = new SingleLiveEvent<>();
    public int pageId;
    public PageInfo pageInfo;
    /**
     * Each level is 0 when its EntryLists is absent; saveChanges compares the two.
     */
    public int baseLevel;
    public int currentLevel;
    public int textLength;

    public SelectionViewModel(WebViewHandler application) {
        dataSource = application.getSettings();
    }

    /**
     * Runs on the main thread with the result of fetchPageData; the outer pair is (info, data) and
     * the inner pair is (base, current) entries.
     */
    private void applyLoadedData(Pair<Pair<PageInfo, PageData>, Pair<EntryLists, EntryLists>> data) {
        PageData info = data.first.second;
        pageInfo = data.first.first;
        // When page data is null, textLength and the file and link items keep their previous
        // values, while pageInfo is still replaced.
        if (info != null) {
            textLength = info.getText() == null ? 0 : info.getText().length();
            fileEntries.clear();
            if (info.getEntries() != null) {
                for (String entry : info.getEntries()) {
                    String name = dataSource.getDisplayName(entry);
                    // The existence check is given the display name from the settings store, not
                    // the raw entry.
                    fileEntries.add(new ScriptItem(entry, name, isExistingFile(name)));
                }
                if (!fileEntries.isEmpty()) {
                    // Sorted by display name with null names first, so the result does not depend
                    // on source order.
                    Collections.sort(fileEntries, Comparator.comparing(ScriptItem::getName, Comparator.nullsFirst(Comparator.naturalOrder())));
                }
            }
            linkEntries.clear();
            if (info.getLinkPairs() != null) {
                for (String[] pair : info.getLinkPairs()) {
                    // Only index 1 of each link pair is read, so every pair needs at least two
                    // elements.
                    String target = pair[1];
                    String name = dataSource.getDisplayName(target);
                    linkEntries.add(new ScriptItem(target, name, isExistingFile(name)));
                }
                if (!linkEntries.isEmpty()) {
                    Collections.sort(linkEntries, Comparator.comparing(ScriptItem::getName, Comparator.nullsFirst(Comparator.naturalOrder())));
                }
            }
        }
        Pair<EntryLists, EntryLists> entries = data.second;
        // All four lists are replaced by what the store returned, so a reload starts from the
        // saved state.
        baseRemoves.clear();
        baseAdds.clear();
        pendingRemoves.clear();
        pendingAdds.clear();
        // A null side has no level: 0, no override.
        baseLevel = currentLevel = 0;
        if (entries.first != null) {
            baseLevel = entries.first.getLevel();
            // ListUtils.mergePaths combines each kind's paths and flags into one string list.
            baseRemoves.addAll(ListUtils.mergePaths(entries.first.getRemovedPaths(), entries.first.getRemovedFlags()));
            baseAdds.addAll(ListUtils.mergePaths(entries.first.getAddedPaths(), entries.first.getAddedFlags()));
        }
        if (entries.second != null) {
            currentLevel = entries.second.getLevel();
            pendingRemoves.addAll(ListUtils.mergePaths(entries.second.getRemovedPaths(), entries.second.getRemovedFlags()));
            pendingAdds.addAll(ListUtils.mergePaths(entries.second.getAddedPaths(), entries.second.getAddedFlags()));
        }
        rebuildLists();
    }

    /**
     * Called on the IO scheduler, so the four store reads happen off the main thread; the results
     * are packed into nested pairs for applyLoadedData.
     */
    private Pair<Pair<PageInfo, PageData>, Pair<EntryLists, EntryLists>> fetchPageData(int pageId) {
        PageData pageData = dataSource.getPageData(pageId);
        PageInfo pageInfo = dataSource.getPageInfo(pageId);
        EntryLists baseEntries = dataSource.getBaseEntries(pageId);
        EntryLists currentEntries = dataSource.getCurrentEntries(pageId);
        return Pair.create(Pair.create(pageInfo, pageData), Pair.create(baseEntries, currentEntries));
    }

    public void loadPage(int pageId) {
        // pageId is set before the asynchronous load, so a save made before the data arrives
        // already targets the new page.
        this.pageId = pageId;
        // Errors are logged at warn level and leave the current state untouched; the subscription
        // is bound to this view model through LifecycleTransformer.
        Single.fromCallable(() -> fetchPageData(pageId)).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).to(LifecycleTransformer.forViewModel(this)).subscribe(data -> applyLoadedData(data), timber.log.Timber::w);
    }

    /**
     * Example: baseAdds [a, b], pendingRemoves [a], baseRemoves [c] and pendingAdds [c] give the
     * added items b (base) and c (pending) and the removed item a (pending). Base c is dropped
     * because c is an active add. Each RuleItem's second flag marks the removal side and its third
     * flag marks a pending entry.
     */
    public final void rebuildLists() {
        addedEntries.clear();
        removedEntries.clear();
        // Base entries are hidden when a pending entry of the other kind overrides them
        Set<String> activeAdds = new HashSet<>();
        for (String entry : baseAdds) {
            if (!pendingRemoves.contains(entry)) {
                activeAdds.add(entry);
                addedEntries.add(new RuleItem(entry, false, false));
            }
        }
        for (String entry : pendingAdds) {
            activeAdds.add(entry);
            addedEntries.add(new RuleItem(entry, false, true));
        }
        for (String entry : baseRemoves) {
            if (!activeAdds.contains(entry)) {
                removedEntries.add(new RuleItem(entry, true, false));
            }
        }
        for (String entry : pendingRemoves) {
            removedEntries.add(new RuleItem(entry, true, true));
        }
        notifyRefresh();
    }

    /**
     * Level 0 is never stored, so this save writes an empty EntryLists that clears the page's
     * overrides.
     */
    public void resetChanges() {
        pendingRemoves.clear();
        pendingAdds.clear();
        currentLevel = 0;
        saveChanges();
        rebuildLists();
    }

    /**
     * Only the level changes, so no rebuild is needed and observers are signalled directly.
     */
    public void setCurrentLevel(int level) {
        currentLevel = level;
        saveChanges();
        notifyRefresh();
    }

    /**
     * Null, blank or unchanged text is ignored. The old pattern is dropped from the pending list
     * of its own kind, and the trimmed text is added as a new pending entry of the same kind. A
     * base item's pattern is not in a pending list, so it stays and the edit adds a new entry
     * beside it.
     */
    public void editItem(RuleItem item, String text) {
        if (text == null) {
            return;
        }
        String value = text.trim();
        if (value.isEmpty() || value.equals(item.getPattern())) {
            return;
        }
        boolean removal;
        if (!item.getEnabled()) {
            pendingAdds.remove(item.getPattern());
            removal = false;
        } else {
            pendingRemoves.remove(item.getPattern());
            removal = true;
        }
        addPending(value, removal);
    }

    /**
     * Writes only the pending side, and empty lists leave their path fields unset. Example: with
     * base level 2, a current level of 2 stores no level, 3 stores 3, and 0 stores none.
     */
    public final void saveChanges() {
        EntryLists data = new EntryLists();
        // Only a level differing from the base one is stored
        if (currentLevel != baseLevel && currentLevel != 0) {
            data.setLevel(currentLevel);
        }
        if (!pendingRemoves.isEmpty()) {
            data.setRemovedPaths(ListUtils.joinPaths(pendingRemoves));
        }
        if (!pendingAdds.isEmpty()) {
            data.setAddedPaths(ListUtils.joinPaths(pendingAdds));
        }
        dataSource.saveEntries(pageId, data);
    }

    /**
     * Adding a value to one side first removes it from the other pending side, so a pattern is
     * never pending on both. If the base list of the same kind already has it, nothing is added
     * and only that removal remains, which lets the base entry show again. A value already pending
     * on the requested side returns early without saving. Example: a removal of x, with x in
     * pendingAdds and baseRemoves, drops x from pendingAdds and leaves pendingRemoves unchanged.
     */
    public void addPending(String entry, boolean removal) {
        if (entry == null) {
            return;
        }
        String value = entry.trim();
        if (value.isEmpty()) {
            return;
        }
        if (removal) {
            if (pendingRemoves.contains(value)) {
                return;
            }
            pendingAdds.remove(value);
            if (!baseRemoves.contains(value)) {
                pendingRemoves.add(value);
            }
        } else {
            if (pendingAdds.contains(value)) {
                return;
            }
            pendingRemoves.remove(value);
            if (!baseAdds.contains(value)) {
                pendingAdds.add(value);
            }
        }
        saveChanges();
        rebuildLists();
    }

    // Entries without a path count as present
    public final boolean isExistingFile(String path) {
        // Otherwise a regular file is required; File.isFile is false for directories and for
        // missing paths.
        if (path == null || path.isEmpty()) {
            return true;
        }
        File file = new File(path);
        return file.isFile();
    }

    public final void notifyRefresh() {
        refreshSignal.call();
    }

    /**
     * A base item is overridden by adding its pattern as pending on the opposite side, while a
     * pending item is simply removed from its pending list. A pending item whose pattern is no
     * longer in the expected list leaves everything unchanged, including the store.
     */
    public void toggleItem(RuleItem item) {
        if (!item.getEditable()) {
            addPending(item.getPattern(), !item.getEnabled());
            return;
        }
        List<String> source;
        if (item.getEnabled() && pendingRemoves.contains(item.getPattern())) {
            source = pendingRemoves;
        } else if (!item.getEnabled() && pendingAdds.contains(item.getPattern())) {
            source = pendingAdds;
        } else {
            return;
        }
        source.remove(item.getPattern());
        saveChanges();
        rebuildLists();
    }

    public boolean hasEntry(String path) {
        return dataSource.hasEntry(path);
    }

    public int getTextLength() {
        return textLength;
    }

    /**
     * Each getter returns a read-only view, so it reflects later rebuilds without being fetched
     * again.
     */
    public List<RuleItem> getAddedEntries() {
        return Collections.unmodifiableList(addedEntries);
    }

    public List<RuleItem> getRemovedEntries() {
        return Collections.unmodifiableList(removedEntries);
    }

    public List<ScriptItem> getFileEntries() {
        return Collections.unmodifiableList(fileEntries);
    }

    public List<ScriptItem> getLinkEntries() {
        return Collections.unmodifiableList(linkEntries);
    }

    public int getBaseLevel() {
        return baseLevel;
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    public LiveData<Void> getRefreshSignal() {
        return refreshSignal;
    }

    public int getCurrentLevel() {
        return currentLevel;
    }
}
