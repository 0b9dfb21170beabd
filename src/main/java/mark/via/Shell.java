/*
 * Activity that builds the browser UI in code: a page view whose top bar holds the address input,
 * a screen container for fragments above the page, and a footer with Menu and Tabs buttons. Tabs
 * live in PageHost's TabManager, and the webView field follows the current tab through
 * onCurrentChanged. Typed text goes through submitInput to loadUrl, which lets library and
 * internal panel URLs open their screens before the current tab loads anything. Screens added to
 * the container join the fragment back stack, so Back closes them before it goes back in the page.
 */
package mark.via;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.browser.data.prefs.AppSettings;
import app.error.WebViewErrorFragment;
import app.readaloud.ReadAloudActions;
import app.readaloud.ReadAloudDialog;
import app.readaloud.ReadAloudManager;
import app.readaloud.ReadAloudTask;
import app.scanner.ScanFragment;
import app.translate.Panels;
import app.url.util.InternalUrls;
import browser.menu.MenuActions;
import app.url.util.SearchEngines;
import app.web.WebPageView;
import app.webview.PageHost;
import app.webview.TabManager;
import app.webutil.UrlUtils;
import dev.kit.download.Downloads;
import via.mod.R;

/**
 * The browser's main screen: the page view with its WebView and the address input.
 */
public class Shell extends FragmentActivity {
    /**
     * An intent with this action only focuses and selects the address input.
     */
    public static final String ACTION_SEARCH = "mark.via.SEARCH";
    /** The read-aloud notification's action (through Trampoline). */
    public static final String ACTION_READ_ALOUD = "mark.via.READ_ALOUD";

    /**
     * addressInput, screenContainer and menu stay null when tab setup fails, because onCreate
     * returns before it sets them.
     */
    public WebPageView pageView;
    public WebView webView;
    public EditText addressInput;
    /** The browser's tabs; webView is the current tab's WebView. */
    public TabManager tabs;
    /** The web clients' host: page progress, title, theme colour, fullscreen video, file chooser. */
    public PageHost pageHost;
    /** Screens open here, above the page, with a back stack. */
    public FrameLayout screenContainer;
    /** The main menu and what its items do. */
    public MenuActions menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The developer switch "draw behind the system bars" (SettingsListFragment) takes effect at start; dialogs place themselves by it.
        app.url.util.CompatUtils.edgeToEdge = app.url.util.CompatUtils.IS_SUPPORTED && AppSettings.getInstance().getState().isCompatFeatureEnabled();
        // Set before any view is built, because attachViews and dialogs read edgeToEdge; passing
        // false lets the content draw behind the system bars.
        androidx.core.view.WindowCompat.setDecorFitsSystemWindows(getWindow(), !app.url.util.CompatUtils.edgeToEdge);
        pageView = new WebPageView(this);
        if (app.url.util.CompatUtils.edgeToEdge) app.url.util.CompatUtils.attachViews(pageView.topBar, null, pageView.footer);
        pageHost = new PageHost(this);
        tabs = pageHost.tabs;
        // Set before tabs are restored or opened, so a tab change during those calls already
        // updates webView.
        tabs.onCurrentChanged = view -> webView = view;
        try {
            // The "tabs" bundle is the one onSaveInstanceState writes.
            if (savedInstanceState != null) tabs.restoreState(savedInstanceState.getBundle("tabs"));
            // At least one tab keeps webView set. The new empty tab is brought to the front, as
            // true does in openSavedPage.
            if (tabs.getTabCount() == 0) tabs.openTab(null, true);
            // Without the tab-list option "keep closed tabs" the closed tabs last one session.
            if (savedInstanceState == null && !AppSettings.getInstance().getConfig().isFeatureEnabled()) app.data.tabs.TabRepository.getInstance().clear();
        } catch (Throwable e) {
            // Any failure in tab setup replaces the whole content with the error screen and skips
            // all later setup, including the Back callback.
            showWebViewError();
            return;
        }
        addressInput = new EditText(this);
        addressInput.setSingleLine(true);
        addressInput.setHint(R.string.address_hint);
        addressInput.setImeOptions(EditorInfo.IME_ACTION_GO);
        addressInput.setOnEditorActionListener((v, actionId, event) -> {
            // Either the Go action or an Enter key submits the text; returning true consumes the
            // event, so no other handler sees it.
            if (actionId == EditorInfo.IME_ACTION_GO || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                submitInput(v.getText().toString());
                return true;
            }
            return false;
        });
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, own height.
        pageView.topBar.addView(addressInput, new LinearLayout.LayoutParams(-1, -2));
        screenContainer = new FrameLayout(this);
        // This id is the container that openScreen's transactions name.
        screenContainer.setId(R.id.screen_container);
        pageView.addView(screenContainer, new FrameLayout.LayoutParams(-1, -1));
        pageHost.showPage();
        applyOrientation();
        applyPageDim();
        if (app.base.proxy.ProxyStore.getInstance().getState().isEnabled()) app.base.proxy.ProxyStore.getInstance().startProxy();
        // SharedPreferences holds change listeners only weakly, so the listener lives in a field
        // rather than an inline lambda.
        AppSettings.getInstance().getPreferences().registerOnSharedPreferenceChangeListener(dimListener);
        menu = new MenuActions(this);
        android.widget.TextView menuButton = new android.widget.TextView(this);
        menuButton.setText(R.string.ed);
        menuButton.setId(R.id.menu_button);
        menuButton.setOnClickListener(v -> menu.show());
        // A long press on Menu opens the current page's menu.
        menuButton.setOnLongClickListener(v -> {
            showPageMenu(3);
            return true;
        });
        pageView.footer.addView(menuButton);
        android.widget.TextView tabsButton = new android.widget.TextView(this);
        tabsButton.setText(R.string.tk);
        tabsButton.setId(R.id.tabs_button);
        tabsButton.setOnClickListener(v -> showTabs());
        pageView.footer.addView(tabsButton);
        // Always enabled, so every Back press goes through goBack instead of simply finishing.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                goBack();
            }
        });
        new androidx.lifecycle.ViewModelProvider(this, app.core.SettingsProvider.viewModelFactory()).get(app.browser.offline.OfflineViewModel.class)
                .getPageToOpen().observe(this, page -> openSavedPage((String) page[0], (Integer) page[1]));
        if (savedInstanceState == null) handleIntent(getIntent()); // a recreated Shell keeps its restored tabs
        // A start with no page to open shows the start page.
        if (savedInstanceState == null && webView != null && webView.getUrl() == null) loadUrl(AppSettings.getInstance().getHomepage());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent returning the newest intent rather than the launching one.
        setIntent(intent);
        handleIntent(intent);
    }

    /** Applies the stored screen orientation (1 as the system, 2 sensor, 3 portrait, 4 landscape) as the general settings do. */
    public void applyOrientation() {
        int[] modes = {android.content.pm.ActivityInfo.SCREEN_ORIENTATION_USER, android.content.pm.ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR,
                android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE};
        int stored = AppSettings.getInstance().getOrientation();
        // Stored values 1 to 4 pick modes 0 to 3, so 3 gives portrait; anything above 4 falls back
        // to the system mode.
        setRequestedOrientation(modes[stored <= 4 ? stored - 1 : 0]);
    }

    private final android.content.SharedPreferences.OnSharedPreferenceChangeListener dimListener = (prefs, key) -> {
        // Other preference changes are ignored; only the dim value redraws the overlay.
        if ("dim_alpha".equals(key)) applyPageDim();
    };

    /** Dims the pages with the black of the dim setting (OpacityFragment), as its preview shows it. */
    public void applyPageDim() {
        // The setting is the alpha of a black foreground over the page container: 0 leaves pages
        // undimmed, and 128 gives a half-dark veil.
        pageView.container.setForeground(new android.graphics.drawable.ColorDrawable(android.graphics.Color.argb(AppSettings.getInstance().getSeekValue(), 0, 0, 0)));
    }

    private void showWebViewError() {
        WebViewErrorFragment fragment = new WebViewErrorFragment();
        fragment.setArguments(WebViewErrorFragment.createArgs(1));
        // commitNow shows the error screen before onCreate returns, and replacing
        // android.R.id.content covers the window's whole content.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
    }

    private void handleIntent(Intent intent) {
        // webView is null when tab setup failed, so intents do nothing then.
        if (intent == null || webView == null) {
            return;
        }
        // A VIEW intent without data falls through, and nothing loads.
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getDataString() != null) {
            loadUrl(intent.getDataString());
        } else if (ACTION_SEARCH.equals(intent.getAction())) {
            showAddressInput();
        } else if (ACTION_READ_ALOUD.equals(intent.getAction())) {
            showReadAloud();
        }
    }

    public void showAddressInput() {
        addressInput.setVisibility(View.VISIBLE);
        addressInput.requestFocus();
        addressInput.selectAll();
    }

    /** A typed URL is fixed up; anything else goes to the default engine. Empty input loads nothing. */
    public void submitInput(String text) {
        // Text that is only whitespace, like an empty field, loads nothing.
        if (text == null || text.trim().isEmpty()) {
            return;
        }
        AppSettings settings = AppSettings.getInstance();
        // The search URL comes from the chosen engine id and the custom engine URL;
        // fixUrlOrDefault uses it when the text is not a URL.
        String searchUrl = SearchEngines.createEngine(settings.getSearchEngineId(), settings.getEngineUrl()).getMobileUrl();
        loadUrl(UrlUtils.fixUrlOrDefault(text, searchUrl));
    }

    /** Opens a screen above the page; Back closes it. */
    public void openScreen(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.screen_container, fragment)
                .addToBackStack(null)
                .commit();
        // Runs the commit at once so the fragment is attached when this returns; installUserScript
        // calls installFromUrl on it right after.
        getSupportFragmentManager().executePendingTransactions();
    }

    /** Back closes the top screen, then goes back in the page, then leaves. */
    public void goBack() {
        FragmentManager manager = getSupportFragmentManager();
        // Screens on the back stack close first, one per press.
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStackImmediate();
        } else if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    /**
     * URLs already offered by this activity instance. The set is not saved, so a recreated Shell
     * starts with it empty.
     */
    private final java.util.Set<String> offeredScripts = new java.util.HashSet<>();

    /** A page at a .user.js URL: the script manager offers to install it, once per URL. */
    public void installUserScript(String url) {
        // Set.add returns false for a URL already present, so a repeated .user.js page opens no
        // second manager.
        if (offeredScripts.add(url)) {
            app.checklist.ScriptListFragment manager = new app.checklist.ScriptListFragment();
            openScreen(manager);
            manager.installFromUrl(url);
        }
    }

    public void loadUrl(String url) {
        // Every later step, the address text and the tab all see the URL as decodeErrorUrl returns
        // it.
        url = app.url.util.InternalUrls.decodeErrorUrl(url);
        // True from LibraryFragment means it handled the URL, and nothing else runs.
        if (app.browser.main.LibraryFragment.openUrl(this, url)) return;
        if (openPanel(url)) {
            return;
        }
        // The address field shows the URL before the tab starts loading it.
        addressInput.setText(url);
        tabs.loadUrl(url);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU && menu != null) {
            menu.show();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate under the same "tabs" key.
        if (tabs != null) outState.putBundle("tabs", tabs.saveState());
    }

    /** Internal URLs of the tab switcher, scanner, read-aloud and translator panels: opens the panel. */
    public boolean openPanel(String url) {
        // The checks run in this order and the first match wins; false sends the URL on to a
        // normal load.
        if (InternalUrls.isTabsUrl(url)) {
            showTabs();
            return true;
        }
        if (InternalUrls.isScannerUrl(url)) {
            openScanner();
            return true;
        }
        if (InternalUrls.isTranslateUrl(url)) {
            Panels.translate(this, InternalUrls.decodeTranslateUrl(url));
            return true;
        }
        if (InternalUrls.isDownloaderUrl(url)) {
            openDownloads();
            return true;
        }
        if (InternalUrls.isReadAloudUrl(url)) {
            readAloud();
            return true;
        }
        return false;
    }

    /** The downloads, in the file panel over the page (main-menu item and v://downloader). */
    public void openDownloads() {
        app.translate.ContainerFragment panel = new app.translate.ContainerFragment();
        // Bottom gravity with width and height -1 (match parent), so the panel fills the screen.
        panel.setArguments(app.translate.FindBarArgs.create().gravity(android.view.Gravity.BOTTOM).width(-1).height(-1).build());
        openScreen(panel);
    }

    /** The saved pages (main-menu item 13). */
    public void openSavedPages() {
        openScreen(new app.offline.ui.OfflineCacheFragment());
    }

    /** Saves the page as a web archive; it shows in the saved pages (main-menu item 23). */
    public void savePageOffline() {
        app.offline.ui.CacheRepository.getInstance(this).savePage(webView);
    }

    /** A saved page: format 2 opens it in a new tab, 1 in a background tab, else in this tab. */
    public void openSavedPage(String path, int format) {
        // Pops every screen on the back stack, the first included, so the page shows with no
        // screen over it.
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        String url = android.net.Uri.fromFile(new java.io.File(path)).toString();
        // Example: format 2 opens the file URL in a front tab, 1 in a background tab, and 0 loads
        // it here through loadUrl.
        if (format == 2 || format == 1) {
            tabs.openTab(url, format == 2);
        } else {
            loadUrl(url);
        }
    }

    /** The QR scanner; the text it reads is opened, or searched when it is no URL. */
    public void openScanner() {
        // Registered under the key "qrcode" before the scanner opens; a later call replaces this
        // listener for the same key. A missing string reaches submitInput as null, which returns
        // at once.
        getSupportFragmentManager().setFragmentResultListener("qrcode", this,
                (key, result) -> submitInput(result.getString("qrcode")));
        openScreen(new ScanFragment());
    }

    /** Reads the page aloud: its text, split into sentences, from the first one. */
    public void readAloud() {
        // The URL and title are read before the script runs, so they name the page the reading
        // started on.
        String url = webView.getUrl();
        String title = webView.getTitle();
        // innerText gives the page's rendered text rather than its markup.
        pageText("document.body.innerText", text -> {
            ReadAloudTask task = ReadAloudManager.getInstance(this).start(url, title, text);
            showReadAloud();
            ReadAloudActions.play(this, task.getTaskId());
        });
    }

    /** Runs a script on the page that gives a string, and hands on that string ("" when none). */
    public void pageText(String script, java.util.function.Consumer<String> then) {
        webView.evaluateJavascript(script, value -> {
            String text = value == null ? "" : value;
            try {
                // evaluateJavascript returns the result JSON-encoded, with its quotes and escapes.
                // Wrapping it as the only element of an array and reading it back decodes it to
                // the plain string. If parsing fails, the raw value set above is kept.
                text = new org.json.JSONArray("[" + value + "]").optString(0, "");
            } catch (org.json.JSONException ignored) {
            }
            then.accept(text);
        });
    }

    public void showReadAloud() {
        // The "read_aloud" tag keeps a second dialog from opening over the first.
        if (getSupportFragmentManager().findFragmentByTag("read_aloud") == null) {
            ReadAloudDialog dialog = ReadAloudDialog.newInstance();
            dialog.show(getSupportFragmentManager(), "read_aloud");
            // Closed while it reads, the dialog leaves the reading's playback controls over the page.
            dialog.getLifecycle().addObserver((androidx.lifecycle.LifecycleEventObserver) (owner, event) -> {
                // Runs only while the activity is still resumed and the reading goes on; post
                // shows the controls after the dialog's teardown finishes.
                if (event == androidx.lifecycle.Lifecycle.Event.ON_DESTROY && getLifecycle().getCurrentState().isAtLeast(androidx.lifecycle.Lifecycle.State.RESUMED)
                        && ReadAloudManager.getInstance(this).isPlaying()) pageView.post(this::showPlaybackControls);
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Only when finishing, not on a configuration change; peek is null-checked so that no
        // reading means nothing to stop.
        if (isFinishing() && ReadAloudManager.peek() != null) {
            ReadAloudManager.peek().stop();
        }
        if (isFinishing()) {
            // ClearDataDialogs applies its clear options only when the activity finishes, not when
            // it is recreated.
            app.url.util.ClearDataDialogs.applyClearOptions(this, app.browser.data.prefs.AppSettings.getInstance(),
                    app.browser.di.Injector.getSessionManager().getStore(), app.browser.di.Injector.getCacheStore());
        }
        super.onDestroy();
    }

    /** Find in page: the bar at the bottom of the page. */
    public void findInPage() {
        Panels.findInPage(this);
    }

    /** The translator panel, translating the text when there is one. */
    public void translate(String text) {
        Panels.translate(this, text);
    }

    /** The reading's playback controls over the page. */
    public void showPlaybackControls() {
        Panels.showPlaybackControls(this);
    }

    /** The tab switcher panel. */
    public void showTabs() {
        Panels.showTabs(this);
    }

    /** The current page's menu panel; mode 3 starts with its rate and text-size rows. */
    public void showPageMenu(int mode) {
        Panels.showPageMenu(this, mode);
    }

    /** Opens the settings of the current page's site; a change reloads the page to apply them. */
    public void openSiteSettings() {
        getSupportFragmentManager().setFragmentResultListener("result", this, (key, result) -> {
            // Only bit 1 of "changed" triggers a reload: 3 reloads the page, 2 does not.
            if ((result.getInt("changed") & 1) != 0) webView.reload();
        });
        // The site is the current URL's host together with its port.
        openScreen(app.proxy.ui.DomainSettingsFragment.forSite(UrlUtils.getHostWithPort(webView.getUrl())));
    }

    /** The user scripts for the current page's site (long press on the menu's user-scripts item). */
    public void openSiteScripts() {
        // The pager screen receives the current page's URL.
        openScreen(app.selection.ui.PagerFragment.newInstance(webView.getUrl()));
    }
}
