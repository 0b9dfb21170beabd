/*
 * Holds the chooser's shared state in LiveData, so every page observes one instance. loadUrl fills
 * itemsLiveData from WebViewSettings for the URL. Picking a page stores it and republishes it. The
 * menu's actions then act on the selected page: save flips its enabled state, and isSaveEnabled
 * appends a host exclusion to its entry lists.
 */
package app.selection.ui;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.core.webview.config.WebViewSettings;
import app.dialog.DialogBuilder;
import app.webutil.UrlUtils;
import lib.toolkit.engine.data.model.EntryLists;
import lib.toolkit.engine.data.model.PageInfo;

/**
 * The state the per-site chooser's pages share: the user scripts whose rules take the URL, the one
 * picked on the list page, the page shown (tabLiveData) and the menu entry chosen (menuLiveData).
 */
public class ChooserViewModel extends ViewModel {
    public final MutableLiveData<List<PageInfo>> itemsLiveData = new MutableLiveData<>();
    public final MutableLiveData<Boolean> checkedLiveData = new MutableLiveData<>();
    public final MutableLiveData<PageInfo> pageLiveData = new MutableLiveData<>();
    public final MutableLiveData<Integer> tabLiveData = new MutableLiveData<>();
    public final MutableLiveData<DialogBuilder.ListItem> menuLiveData = new MutableLiveData<>();
    /**
     * Starts as an empty map and is never set afterwards, so observers always receive it empty.
     */
    private final MutableLiveData<Map<String, String>> tagMap = new MutableLiveData<>(Collections.emptyMap());
    private String url;
    private PageInfo selectedPage;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void loadUrl(String url) {
        // The URL is stored before the query, so getUrl matches the items that get published.
        setUrl(url);
        itemsLiveData.setValue(WebViewSettings.getInstance().getPagesFor(url));
    }

    public int getPageId() {
        // 0 when no page is selected.
        return selectedPage == null ? 0 : selectedPage.getId();
    }

    public PageInfo getSelectedPage() {
        return selectedPage;
    }

    public void setSelectedPage(PageInfo page) {
        selectedPage = page;
        pageLiveData.setValue(page);
    }

    /** No tags are kept for a script: the menu page shows no tag rows. */
    public LiveData<Map<String, String>> tagMapLiveData() {
        return tagMap;
    }

    public List<String> getTags() {
        return Collections.emptyList();
    }

    public String getSaveName() {
        return null;
    }

    /** A list row's check box: the script is enabled or disabled. */
    public void updateChecked(PageInfo page, boolean checked) {
        // The store is updated before the page object, so the row and the saved state agree.
        WebViewSettings.getInstance().setEnabled(page.getId(), checked);
        page.setChecked(checked);
    }

    public void setMode(int page) {
        tabLiveData.setValue(page);
    }

    public void selectItem(DialogBuilder.ListItem item) {
        menuLiveData.setValue(item);
    }

    /** The menu's enable/disable entry: toggles the picked script. */
    public void save() {
        if (selectedPage == null) {
            return;
        }
        // Flips whatever the page currently shows.
        boolean enabled = !selectedPage.isChecked();
        updateChecked(selectedPage, enabled);
        // Publishes the new state for the menu page to display.
        checkedLiveData.setValue(enabled);
    }

    /**
     * The menu's host entry (runs off the main thread): the picked script's user rules exclude the
     * URL's host; false when nothing was saved.
     */
    public Boolean isSaveEnabled() {
        String host = UrlUtils.getHost(url);
        if (selectedPage == null || host.isEmpty()) {
            return false;
        }
        WebViewSettings store = WebViewSettings.getInstance();
        EntryLists lists = store.getCurrentEntries(selectedPage.getId());
        if (lists == null) {
            return false;
        }
        String removed = lists.getRemovedPaths();
        lists.setRemovedPaths((removed == null || removed.isEmpty() ? "" : removed + "\n") + "*://" + host + "/*");
        store.saveEntries(selectedPage.getId(), lists);
        return true;
    }
}
