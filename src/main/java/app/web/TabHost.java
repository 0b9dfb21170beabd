/*
 * Lists what a page needs from its host: the current tab and URL, title and URL updates, posting
 * tasks, dialogs, permission requests, the activity, and the tab list operations (add, select,
 * open, close, delete, find by index and count).
 */
package app.web;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import lib.common.base.model.Tab;
import app.data.tabs.TabRecord;
import lib.support.ui.menu.ActionMenu;

import java.util.List;

public interface TabHost {
    Tab getCurrentTab();

    String getCurrentUrl();

    void setTitle(String str);

    void setUrl(String str);

    void postTask(Runnable runnable);

    FragmentActivity getPreferences();

    void showDialog(String title, List<String> list);

    int getTabId();

    Context getContext();

    boolean isAllowedUrl(String str);

    void requestPermissions(String[] permissions, String str);

    void addItem(TabRecord entry, int i, boolean z);

    void selectTab(int i);

    void openInNewTab(String str, int i, ActionMenu.Callback callback);

    void openAtIndex(int i, int index, ActionMenu.Callback callback);

    List<Tab> getTabList();

    void closeTab(int i);

    int findTabIndex(int i);

    void deleteTab(int i);

    int getTabCount();
}
