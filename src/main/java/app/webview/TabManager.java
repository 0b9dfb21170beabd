/*
 * Keeps the ordered tabs and the index of the one showing, and answers the callers around it. The
 * ClientDispatcher it creates reports URL hand-offs and popups, WebViewTab asks for new WebViews
 * through createWebView, and the browsing page's presenter uses the TabHost methods. Only the
 * current tab's WebView sits in the container. Background tabs may drop their WebViews under
 * memory pressure and rebuild them from saved state when they are obtained again.
 */
package app.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import lib.common.base.model.Tab;
import lib.support.ui.menu.ActionMenu;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentActivity;

import app.data.tabs.TabRecord;
import app.dialog.DialogBuilder;
import app.url.util.InternalUrls;
import app.web.TabHost;
import app.webview.permission.TabEventClient;
import mark.via.Shell;

/**
 * The browser's tabs: opens, switches, closes, lists, saves and restores WebViewTab objects, and
 * shows the current tab's WebView in the page container.
 */
public class TabManager implements WebViewTab.WebViewTabHost, ClientDispatcher.UrlHost, TabEventClient.TabListener, TabHost {
    public final Activity activity;
    public final ViewGroup container;
    public final ClientDispatcher dispatcher;
    public final List<WebViewTab> tabs = new ArrayList<>();
    /** Told of the WebView whenever another tab becomes the current one. */
    public Consumer<ActionWebView> onCurrentChanged = view -> { };
    /** Hosts that a page may not switch to (the page settings' host blocking). */
    public Predicate<String> blockedHost = url -> false;
    /**
     * -1 while no tab is selected, otherwise an index into tabs; every add, remove and move below
     * keeps it on the same tab.
     */
    private int current = -1;
    /**
     * Ids only grow and are never reused by this manager; restored tabs get fresh ones.
     */
    private int nextId = 1;

    public TabManager(Activity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;
        this.dispatcher = new ClientDispatcher(this);
        // At TRIM_MEMORY_RUNNING_LOW or any higher trim level, and on low memory, background tabs
        // give up their WebViews.
        ComponentCallbacks2 memory = new ComponentCallbacks2() {
            @Override
            public void onTrimMemory(int level) {
                if (level >= TRIM_MEMORY_RUNNING_LOW) releaseBackgroundTabs();
            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {
            }

            @Override
            public void onLowMemory() {
                releaseBackgroundTabs();
            }
        };
        // Registered on the Application, which outlives the activity, so it is unregistered at
        // ON_DESTROY when the activity is a LifecycleOwner.
        activity.getApplication().registerComponentCallbacks(memory);
        if (activity instanceof LifecycleOwner) {
            ((LifecycleOwner) activity).getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
                if (event == Lifecycle.Event.ON_DESTROY) activity.getApplication().unregisterComponentCallbacks(memory);
            });
        }
    }

    /** Frees the WebViews of the tabs not showing; each keeps its state to come back from. */
    public void releaseBackgroundTabs() {
        // Example: with three tabs and current 1, tabs 0 and 2 are released.
        for (int i = 0; i < tabs.size(); i++) if (i != current) tabs.get(i).saveAndRelease();
    }

    /** Opens a tab after the current one (or at the end), loads the URL when given. */
    public WebViewTab openTab(String url, boolean select) {
        WebViewTab tab = new WebViewTab(nextId++, this);
        // Example: with current 2 of five tabs the new tab goes to index 3; with no current tab it
        // goes to the end.
        int index = current < 0 ? tabs.size() : current + 1;
        tabs.add(index, tab);
        if (index <= current) current++;
        // The first tab is always selected, even with select false, so a list that has tabs also
        // has a current one.
        if (select || current < 0) selectTab(index);
        // The load comes after selection; obtainWebView gives the tab a WebView if it has none,
        // and a null or empty URL leaves the tab blank.
        if (url != null && !url.isEmpty()) loadUrl(tab.obtainWebView(), url);
        return tab;
    }

    public void selectTab(int index) {
        // Out-of-range indexes, including -1 from indexOf, are ignored.
        if (index < 0 || index >= tabs.size()) return;
        // peekWebView is used so that a released outgoing tab is not given a new WebView just to
        // be removed.
        ActionWebView old = current >= 0 && current < tabs.size() ? tabs.get(current).peekWebView() : null;
        current = index;
        ActionWebView view = tabs.get(index).obtainWebView();
        // Reselecting the tab already shown changes nothing but current.
        if (old == view) return;
        if (old != null) {
            container.removeView(old);
            dispatcher.onFlagsChanged(old, 0);
        }
        // A View can have only one parent, so any earlier parent gives it up before addView.
        if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
        // Index 0 places the page under the container's other children; -1 is MATCH_PARENT in both
        // directions.
        container.addView(view, 0, new ViewGroup.LayoutParams(-1, -1));
        onCurrentChanged.accept(view);
        dispatcher.onFlagsChanged(view, 1);
    }

    /** Closes a tab; closing the last one leaves a fresh empty tab. */
    public void closeTab(int index) {
        if (index < 0 || index >= tabs.size()) return;
        WebViewTab tab = tabs.remove(index);
        ActionWebView view = tab.peekWebView();
        // The closed tab's URL and title go to TabRepository before release; the title is null
        // when its WebView was already freed.
        app.data.tabs.TabRepository.getInstance().add(tab.getCurrentUrl(), view != null ? view.getTitle() : null);
        if (view != null) container.removeView(view);
        tab.release();
        // Closing the only tab leaves none, so current is cleared and openTab adds and selects a
        // fresh blank tab.
        if (tabs.isEmpty()) {
            current = -1;
            openTab(null, true);
            return;
        }
        // Example: with current 3, closing tab 1 moves current to 2; closing a tab after current
        // leaves it unchanged.
        if (index < current) {
            current--;
        } else if (index == current) {
            // Cleared first so that selectTab does not take the tab that slid into this index as
            // the outgoing one. Otherwise it would find that tab equal to the incoming view and
            // return before attaching it. Closing the current last tab of three selects index 1.
            current = -1;
            selectTab(Math.min(index, tabs.size() - 1));
        }
    }

    public List<WebViewTab> getTabs() {
        return tabs;
    }

    public int getTabCount() {
        return tabs.size();
    }

    public int getCurrentIndex() {
        return current;
    }

    public WebViewTab getCurrentTab() {
        return current < 0 ? null : tabs.get(current);
    }

    public ActionWebView getCurrentWebView() {
        return current < 0 ? null : tabs.get(current).obtainWebView();
    }

    public int indexOf(int tabId) {
        for (int i = 0; i < tabs.size(); i++) if (tabs.get(i).id == tabId) return i;
        return -1;
    }

    /** Loads a URL in the current tab, opening one when there is none. */
    public void loadUrl(String url) {
        if (current < 0) openTab(url, true);
        else loadUrl(getCurrentWebView(), url);
    }

    /** A load by the host starts fresh: Forward only retraces the steps taken back since. */
    public void loadUrl(ActionWebView view, String url) {
        // about:home is replaced by what writeHomepageSync returns, which is written before the
        // load starts.
        if ("about:home".equals(url)) url = app.homepage.HomepageFiles.writeHomepageSync(activity);
        view.resetForwardSteps();
        // The dispatcher is told the URL before the WebView starts loading it.
        dispatcher.prepareLoad(view, url);
        view.loadUrl(url);
    }

    /** Every tab's saved state and the current index, for the activity's saved instance state. */
    public Bundle saveState() {
        Bundle out = new Bundle();
        ArrayList<Bundle> states = new ArrayList<>();
        for (WebViewTab tab : tabs) states.add(tab.getSavedState());
        out.putParcelableArrayList("tabs", states);
        out.putInt("current", current);
        return out;
    }

    public void restoreState(Bundle in) {
        ArrayList<Bundle> states = in == null ? null : in.getParcelableArrayList("tabs");
        // A null or empty saved list leaves the present tabs untouched.
        if (states == null || states.isEmpty()) return;
        // The present tabs are removed from the container and released before the saved ones
        // replace them.
        while (!tabs.isEmpty()) {
            WebViewTab tab = tabs.remove(0);
            if (tab.peekWebView() != null) container.removeView(tab.peekWebView());
            tab.release();
        }
        current = -1;
        for (Bundle state : states) {
            // Each restored tab gets a fresh id and only its saved state; its WebView is built
            // when it is first obtained.
            WebViewTab tab = new WebViewTab(nextId++, this);
            tab.setSavedState(state);
            tabs.add(tab);
        }
        // The saved index is clamped: 7 with three tabs selects 2, and -1 selects 0.
        selectTab(Math.max(0, Math.min(in.getInt("current"), tabs.size() - 1)));
    }

    @Override
    public ActionWebView createWebView() {
        ActionWebView view = new ActionWebView(activity);
        // Every WebView is attached to the dispatcher when it is created, so all tabs share its
        // handling.
        dispatcher.attach(view);
        return view;
    }

    @Override
    public void onUrlRestored(ActionWebView webView, String url) {
        // A restored WebView's tab id becomes its view id; the dispatcher is prepared only when a
        // URL came back.
        webView.setTabId(webView.getId());
        if (url != null) dispatcher.prepareLoad(webView, url);
    }

    /**
     * The app's v:// pages open through the Shell, other non-web schemes go to the system, and
     * web URLs load in the tab itself unless their host is blocked.
     */
    @Override
    public boolean onUrlHandedToHost(ActionWebView view, String url) {
        // Internal URLs go to the Shell only when the activity is one; otherwise they fall through
        // to the checks below.
        if (InternalUrls.isInternalUrl(url) && activity instanceof Shell) {
            ((Shell) activity).loadUrl(url);
            return true;
        }
        if (!ClientDispatcher.isWebUrl(url)) {
            try {
                // Non-web schemes open as ACTION_VIEW with the BROWSABLE category; with no handler
                // the URL is dropped.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE));
            } catch (ActivityNotFoundException ignored) {
            }
            return true;
        }
        // Returns true in every case; a blocked host or a missing view only means nothing is
        // loaded here.
        if (view != null && !blockedHost.test(url)) loadUrl(view, url);
        return true;
    }

    /** window.close() of a page closes its tab. */
    @Override
    public void onTabRequest(ActionWebView webView) {
        closeTab(indexOf(webView.getTabId()));
    }

    /** A page's popup opens in a new tab after it. */
    @Override
    public void onResubmit(boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // The new tab is inserted after the current one and selected. Its WebView goes into the
        // WebViewTransport, and the message is sent so the popup's content loads there.
        WebViewTab tab = openTab(null, true);
        ((WebView.WebViewTransport) resultMsg.obj).setWebView(tab.obtainWebView());
        resultMsg.sendToTarget();
    }

    /** Moves a tab to another place in the list; the current tab stays current. */
    public void moveTab(int from, int to) {
        // The current tab is found again by object after the move. Example: A B C with current 0,
        // moving 0 to 2, gives B C A with current 2.
        WebViewTab currentTab = getCurrentTab();
        tabs.add(to, tabs.remove(from));
        current = tabs.indexOf(currentTab);
    }

    // TabHost: what the browsing page's presenter asks of the tabs' owner.

    @Override
    public String getCurrentUrl() {
        return current < 0 ? null : getCurrentTab().getCurrentUrl();
    }

    @Override
    public void setUrl(String url) {
        if (activity instanceof Shell) ((Shell) activity).pageHost.onUrlUpdated(url);
    }

    @Override
    public void setTitle(String title) {
        activity.setTitle(title);
    }

    @Override
    public void postTask(Runnable runnable) {
        container.post(runnable);
    }

    @Override
    public FragmentActivity getPreferences() {
        // Assumes the activity is a FragmentActivity; any other activity makes this cast throw.
        return (FragmentActivity) activity;
    }

    @Override
    public void showDialog(String title, List<String> list) {
        DialogBuilder.create(activity).setTitle(title).setItems(list.toArray(new String[0]), null).show();
    }

    @Override
    public int getTabId() {
        return current < 0 ? -1 : getCurrentTab().id;
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public boolean isAllowedUrl(String url) {
        return !blockedHost.test(url);
    }

    /** The key names the request in the activity's result registry. */
    @Override
    public void requestPermissions(String[] permissions, String key) {
        // The launcher is registered under key with a callback that ignores the result, then
        // launched at once.
        getPreferences().getActivityResultRegistry().register(key, new ActivityResultContracts.RequestMultiplePermissions(), result -> { }).launch(permissions);
    }

    /** A closed tab's record comes back as a tab at the given place. */
    @Override
    public void addItem(TabRecord entry, int index, boolean select) {
        openAt(entry.getUrl(), index, select);
    }

    @Override
    public void openInNewTab(String url, int index, ActionMenu.Callback callback) {
        openAt(url, index, true);
    }

    /** Brings the tab at position i to index and shows it. */
    @Override
    public void openAtIndex(int i, int index, ActionMenu.Callback callback) {
        moveTab(i, index);
        selectTab(index);
    }

    private void openAt(String url, int index, boolean select) {
        // The tab is opened unselected, then moved. The target index is clamped to the list, so 10
        // with four tabs becomes 3, and the tab is selected at its new position.
        WebViewTab tab = openTab(url, false);
        moveTab(tabs.indexOf(tab), Math.max(0, Math.min(index, tabs.size() - 1)));
        if (select) selectTab(tabs.indexOf(tab));
    }

    @Override
    public List<Tab> getTabList() {
        return new ArrayList<>(tabs);
    }

    @Override
    public int findTabIndex(int tabId) {
        return indexOf(tabId);
    }

    /** Closes the tab of the given id. */
    @Override
    public void deleteTab(int tabId) {
        closeTab(indexOf(tabId));
    }
}
