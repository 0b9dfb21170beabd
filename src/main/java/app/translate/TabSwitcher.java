/*
 * Mirrors TabManager's tab list into items and carries row actions from the tab panel back to the
 * tabs. register adds the switcher to the tabs' dispatcher, so WebView creation, title and icon
 * events arrive here. Each event runs sync(), which compares items with the tabs and reports
 * removed and inserted rows to the panel's callback. After unregister, sync still updates items
 * but reports nothing.
 */
package app.translate;

import android.content.Intent;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import app.webview.ActionWebView;
import app.webview.TabManager;
import app.webview.WebViewTab;
import core.browser.web.client.BrowserClient;
import lib.kit.data.results.ResultItem;
import lib.kit.data.results.ResultListCallback;
import mark.via.Shell;

/**
 * Joins the tab list panel to Shell's tabs: a row per tab, its actions carried out on the tabs,
 * and opened, closed and changed tabs told to the panel while it is registered.
 */
public class TabSwitcher extends BrowserClient implements ResultListFragment.Listener {
    private final Shell shell;
    private final TabManager tabs;
    private final ResultListFragment panel;
    /** The rows, in the tabs' order. */
    public final List<ResultItem> items = new ArrayList<>();
    private ResultListCallback callback;

    public TabSwitcher(Shell shell, ResultListFragment panel) {
        this.shell = shell;
        this.tabs = shell.tabs;
        this.panel = panel;
        for (WebViewTab tab : tabs.getTabs()) {
            items.add(tab);
        }
    }

    /** Brings the rows in line with the tabs, telling the panel of each row removed or added. */
    private void sync() {
        // Walks backwards so removing index i cannot shift rows not yet checked. For example, with
        // rows A B C and tab B gone, i=2 keeps C and i=1 removes B and reports 1.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (!tabs.getTabs().contains(items.get(i))) {
                items.remove(i);
                if (callback != null) callback.onRemoved(i);
            }
        }
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Any position past the end of the rows, or holding a different object than the tab
            // there, gets that tab inserted, and the later rows shift down.
            if (i >= items.size() || items.get(i) != tabs.getTabs().get(i)) {
                WebViewTab entry = tabs.getTabs().get(i);
                items.add(i, entry);
                if (callback != null) callback.onItemInserted(entry, i);
            }
        }
    }

    private void onTabChanged(ActionWebView view) {
        sync();
        // The row is found by the view's id among the tabs, so the index is taken only after sync
        // has aligned items with the tabs.
        int index = tabs.indexOf(view.getId());
        if (index >= 0 && callback != null) {
            callback.onItemChanged(items.get(index), index);
        }
    }

    @Override
    public void register(ResultListCallback callback) {
        this.callback = callback;
        tabs.dispatcher.add(this);
    }

    @Override
    public void unregister(ResultListCallback callback) {
        this.callback = null;
        tabs.dispatcher.clients.remove(this);
    }

    @Override
    public void onItemClick(int position) {
        // Selects the tapped tab, then closes the panel.
        tabs.selectTab(position);
        shell.goBack();
    }

    @Override
    public void onRemove(int position) {
        // The tab is closed first, so sync then finds its row gone and reports the removal.
        tabs.closeTab(position);
        sync();
    }

    @Override
    public boolean onMove(int from, int to) {
        tabs.moveTab(from, to);
        // The row moves the same way as the tab: from 0 to 2 turns A B C into B C A. Returning
        // true accepts the drag.
        items.add(to, items.remove(from));
        return true;
    }

    /** Codes of the row menu: 4 to the top, 1 to the bottom, 3 up one, 2 down one. */
    @Override
    public void onReorder(int position, int action) {
        // With 5 rows and position 2, action 4 gives 0, action 1 gives 4, action 3 gives 1, and
        // any other action gives 3.
        int to = action == 4 ? 0 : action == 1 ? items.size() - 1 : action == 3 ? position - 1 : position + 1;
        // Moves past either end, or onto the row's own position, are dropped.
        if (to < 0 || to >= items.size() || to == position) {
            return;
        }
        onMove(position, to);
        // After a menu move the whole list is handed back with the current tab's index, so the
        // panel redraws.
        panel.setItems(items, tabs.getCurrentIndex());
    }

    /** Shares the row's link. */
    @Override
    public void onLinkAction(int position) {
        // The row's URL is sent as plain text through the system chooser, with no chooser title.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, items.get(position).getUrl());
        shell.startActivity(Intent.createChooser(send, null));
    }

    /** Closes every tab (a fresh one is left) and the panel. */
    @Override
    public void onClear() {
        // Closes the first tab as many times as there were tabs when the loop began.
        for (int i = tabs.getTabCount(); i > 0; i--) {
            tabs.closeTab(0);
        }
        shell.goBack();
    }

    /** Closes every tab but the current one. */
    @Override
    public void onClearLongPress() {
        WebViewTab current = tabs.getCurrentTab();
        // Runs backwards so closing index i leaves lower indices unchanged; the current tab is
        // matched by identity.
        for (int i = tabs.getTabCount() - 1; i >= 0; i--) {
            if (tabs.getTabs().get(i) != current) {
                tabs.closeTab(i);
            }
        }
        sync();
    }

    @Override
    public void onWebViewCreated(ActionWebView view) {
        sync();
    }

    @Override
    public void onReceivedTitle(ActionWebView view, String title) {
        onTabChanged(view);
    }

    @Override
    public void onReceivedIcon(ActionWebView view, Bitmap icon) {
        onTabChanged(view);
    }
}
