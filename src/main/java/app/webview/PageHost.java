/*
 * Builds the tab manager and wires a fixed, ordered chain of web clients into its dispatcher, then
 * acts as the listener those clients call back into. Page events travel from the WebView through
 * the dispatcher and the clients to the methods here. These methods update the shell's page view,
 * address field, history and fullscreen video layers, and answer file, permission and ad-block
 * requests. Shared fields carry state between a request and its asynchronous answer, such as the
 * last long-pressed link and the pending file callback.
 */
package app.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentActivity;

import org.json.JSONObject;

import app.action.ActionItem;
import app.browser.data.galvobex.store.ProxyAppStore;
import app.browser.data.prefs.AppSettings;
import app.url.util.SearchEngines;
import app.web.VideoControlBinder;
import app.web.UrlMessageHandler;
import app.webutil.UrlUtils;
import app.dialog.DialogBuilder;
import app.webview.permission.BrowserViewClient;
import app.webview.permission.DialogClient;
import app.webview.permission.PermissionHost;
import app.webview.permission.SitePermissionClient;
import app.webview.permission.SslErrorClient;
import core.browser.web.client.BrowserClient;
import i.a.w.alertguard.ScriptBridge;
import app.webview.bridge.PageBridge;
import app.webview.permission.CustomViewClient;
import app.webview.permission.ErrorLogClient;
import app.webview.permission.FileChooserClient;
import app.webview.permission.PageLoadClient;
import app.webview.permission.ResourceInterceptClient;
import app.webview.permission.TabEventClient;
import app.webview.permission.TabFlagClient;
import app.webview.permission.TabUiClient;
import app.webview.permission.ThemeColorClient;
import i.a.w.alertguard.HostSettings;
import i.a.w.alertguard.PromptQueueRegistry;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lib.kit.ui.video.VideoController;
import lib.base.adblock.AdblockManager;
import mark.via.Shell;
import app.url.util.InternalUrls;
import via.mod.R;

/**
 * The browsing page's host: creates the tab manager and the web clients, and answers the clients'
 * callbacks with the page view (progress, address, theme colour, fullscreen video, file chooser,
 * blocked-content indicator) and the JavaScript bridge.
 */
public class PageHost implements PageLoadClient.PageListener, TabUiClient.TabUiListener,
        ThemeColorClient.ThemeListener, CustomViewClient.FullscreenCallbacks,
        FileChooserClient.FileChooserCallbacks, ResourceInterceptClient.ResourceCallbacks,
        BrowserViewClient.BrowserCallbacks, UrlMessageHandler.Callback, PermissionHost, PageBridge.Listener {
    public final Shell shell;
    public final TabManager tabs;
    /**
     * Created during field initialisation with this host as its listener, before the constructor
     * body runs, so that PageScripts can be built on it.
     */
    public final PageBridge bridge = new PageBridge(this);
    public final PageScripts scripts;
    /**
     * Non-null only while fullscreen video is shown; showCustomView sets these three fields
     * together and hideCustomView clears them.
     */
    public View customView;
    public WebChromeClient.CustomViewCallback customViewCallback;
    public VideoController videoController;
    /** Back leaves fullscreen video first. */
    public final OnBackPressedCallback exitFullscreen = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            // This callback is registered only while fullscreen video shows, and hideCustomView
            // also unregisters it, so Back then returns to normal handling.
            hideCustomView();
        }
    };
    public String title;
    public String userScriptUrl;
    public int themeColor;
    /** The link and image of the last long press, for the host's menu. */
    public String longPressUrl;
    public String longPressImage;
    public String longPressTitle;
    public final UrlMessageHandler urlMessages = new UrlMessageHandler();
    /**
     * Holds the page's file request until the picker answers; at most one request is pending at a
     * time.
     */
    private ValueCallback<Uri[]> fileCallback;

    public PageHost(Shell shell) {
        this.shell = shell;
        this.tabs = new TabManager(shell, shell.pageView.container);
        this.scripts = new PageScripts(shell, bridge);
        // Tapping the page view's icon toggles the picker script on the current tab.
        shell.pageView.icon.setOnClickListener(v -> scripts.togglePicker(tabs.getCurrentWebView()));
        scripts.downloader = (url, name) -> dev.kit.download.Downloads.startNamed(shell, url, name);
        AppSettings settings = AppSettings.getInstance();
        urlMessages.setListener(this);
        BrowserViewClient viewClient = new BrowserViewClient(ProxyAppStore.getInstance(), settings, this);
        // The tab manager asks the browser view client whether a host is blocked.
        tabs.blockedHost = viewClient::isBlockedHost;
        // Every callback reaches the clients in this order, so the browser view client is asked
        // first and the site permission client last. A request that no client claims falls back to
        // the dispatcher's default.
        tabs.dispatcher
                .add(viewClient)
                .add(new BrowserClient() {
                    @Override
                    public void onWebViewCreated(ActionWebView view) {
                        // Creating a context menu starts the long-press lookup, and the listener
                        // ignores its result.
                        view.setOnCreateContextMenuListener((menu, v, info) -> isLongClickHandled());
                    }
                })
                .add(new DialogClient())
                .add(new SslErrorClient(settings))
                .add(new ErrorLogClient())
                .add(new PageLoadClient(this))
                .add(new TabFlagClient(this))
                .add(new TabEventClient(tabs))
                .add(new TabUiClient(settings, this))
                .add(new ThemeColorClient(HostSettings.getInstance(), settings, this))
                .add(new ResourceInterceptClient(PromptQueueRegistry.getInstance(), this))
                .add(new CustomViewClient(shell, this))
                .add(new FileChooserClient(this))
                .add(new SitePermissionClient(ProxyAppStore.getInstance(), settings, this));
    }

    /** Puts the page on screen through its loader, once its settings and presenter are in. */
    public void showPage() {
        app.core.SettingsProvider.get(shell).inject(shell.pageView, tabs);
        // This factory's loader puts the loaded page in as the activity's content view, taking the
        // activity from the tab manager's context.
        app.web.PageLoader.Factory loaders = host -> page -> ((Activity) host.getContext()).setContentView(page);
        loaders.create(tabs).load(shell.pageView);
    }

    @Override
    public void onUserScriptUrl(String url) {
        userScriptUrl = url;
        shell.installUserScript(url);
    }

    /** Scripts of each run-at stage (1 start, 2 end, 4 idle) are injected by then. */
    @Override
    public boolean shouldSetFlag(WebView webView, int flag) {
        // Whether the flag is set depends on the result of injecting the scripts for that stage.
        return scripts.inject(webView, flag);
    }

    @Override
    public void onNormalPage(WebView webView) {
    }

    @Override
    public void onSpecialPage(WebView webView) {
    }

    @Override
    public void onPageInfo(String title, String url, SslCertificate certificate) {
        this.title = title;
        shell.setTitle(title);
    }

    @Override
    public void onActiveTab(ActionWebView activeView) {
    }

    @Override
    public void onProgress(int progress) {
        shell.pageView.setProgress(progress);
    }

    @Override
    public void onHistoryUpdate(String title, String url) {
        lib.support.history.HistoryStore.getInstance().add(title, url);
    }

    @Override
    public void onUrlUpdated(String url) {
        // The address field is overwritten only while the user is not typing in it.
        if (shell.addressInput != null && !shell.addressInput.hasFocus()) shell.addressInput.setText(url);
    }

    @Override
    public void onTabCleared(int tabId) {
    }

    @Override
    public void onThemeColor(int color) {
        themeColor = color;
        // A colour of 0 is stored but leaves the top bar's current colour in place.
        if (color != 0) shell.pageView.topBar.setBackgroundColor(color);
    }

    /** Fullscreen video over the whole window, with the gesture layer on top of it. */
    @Override
    public void showCustomView(View view, int flags, WebChromeClient.CustomViewCallback callback) {
        // A view that is still showing is hidden first, so its callback is told before the new
        // view replaces it.
        if (customView != null) hideCustomView();
        customView = view;
        customViewCallback = callback;
        videoController = new VideoController(shell);
        ViewGroup decor = (ViewGroup) shell.getWindow().getDecorView();
        // The controller is added after the video, so it lies on top and receives touches first.
        decor.addView(view, new FrameLayout.LayoutParams(-1, -1));
        decor.addView(videoController, new FrameLayout.LayoutParams(-1, -1));
        shell.getOnBackPressedDispatcher().addCallback(shell, exitFullscreen);
        // The controller is bound to the current tab's WebView, with gestures and the toolbar
        // turned on.
        new VideoControlBinder().setWebView(tabs.getCurrentWebView()).setController(videoController)
                .setGesturesEnabled(true).setToolbarEnabled(true).apply();
    }

    @Override
    public void hideCustomView() {
        if (customView == null) return;
        ViewGroup decor = (ViewGroup) shell.getWindow().getDecorView();
        decor.removeView(customView);
        decor.removeView(videoController);
        customView = null;
        videoController = null;
        // The callback runs last, after the views are removed and Back is unregistered; a second
        // call returns early because customView is then null.
        exitFullscreen.remove();
        customViewCallback.onCustomViewHidden();
    }

    @Override
    public void openLegacyFileChooser(ValueCallback<Uri> callback) {
        // Only the first picked file reaches the old single-file callback; a cancel or an empty
        // pick gives null.
        openFileChooserParams(uris -> callback.onReceiveValue(uris == null || uris.length == 0 ? null : uris[0]), null);
    }

    /** Opens the system's document picker; the picked files go back to the page. */
    @Override
    public boolean openFileChooserParams(ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams params) {
        // A request that is still pending is answered with null first, so its page is not left
        // waiting.
        if (fileCallback != null) fileCallback.onReceiveValue(null);
        fileCallback = callback;
        // Without parameters, the picker offers any openable file of any type.
        Intent intent = params != null ? params.createIntent()
                : new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
        shell.getActivityResultRegistry().register("file_chooser", new ActivityResultContracts.StartActivityForResult(), result -> {
            // The pending callback is cleared before it is answered, so each request is answered
            // only once.
            ValueCallback<Uri[]> pending = fileCallback;
            fileCallback = null;
            Intent data = result.getData();
            Uri[] picked = null;
            // A multiple pick arrives as clip data, so three files give an array of three URIs. A
            // single pick arrives as the intent's data, and a cancel or empty result leaves null.
            if (result.getResultCode() == Activity.RESULT_OK && data != null && data.getClipData() != null) {
                picked = new Uri[data.getClipData().getItemCount()];
                for (int i = 0; i < picked.length; i++) picked[i] = data.getClipData().getItemAt(i).getUri();
            } else if (result.getResultCode() == Activity.RESULT_OK && data != null && data.getData() != null) {
                picked = new Uri[]{data.getData()};
            }
            if (pending != null) pending.onReceiveValue(picked);
        }).launch(intent);
        return true;
    }

    @Override
    public WebResourceResponse shouldInterceptResource(WebResourceRequest request, String url, String accept) {
        // A request for this style sheet is answered from memory with the element-hiding CSS for
        // the URL's host.
        if (url.endsWith("via_inject_blocker.css")) {
            String css = AdblockManager.getInstance(shell).getHidingCss(Uri.parse(url).getHost());
            return new WebResourceResponse("text/css", "utf-8", new java.io.ByteArrayInputStream(css.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        }
        // A resource that a filter blocks gets an empty answer; the page itself always loads.
        String page = request == null || request.getRequestHeaders() == null ? null : request.getRequestHeaders().get("Referer");
        // The Referer header stands for the page in the filter check; a null request or null
        // headers give a null page.
        if ((request != null && request.isForMainFrame()) || !AdblockManager.getInstance(shell).isBlocked(url, page)) {
            return null;
        }
        return new WebResourceResponse("text/plain", "utf-8", new java.io.ByteArrayInputStream(new byte[0]));
    }

    /** The floating icon of the page view shows while the showing page has blocked content. */
    @Override
    public void onBlockingChanged(boolean blocked) {
        shell.pageView.icon.setVisibility(blocked ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isUrlBlocked(String url) {
        return false;
    }

    @Override
    public boolean onTouchHandled(View v, MotionEvent event) {
        return false;
    }

    /** A long press on a link or an image asks the page for its URLs (onMessage). */
    @Override
    public boolean isLongClickHandled() {
        ActionWebView view = tabs.getCurrentWebView();
        WebView.HitTestResult hit = view == null ? null : view.getHitTestResult();
        // Unknown targets and editable fields return false, which leaves them to default handling.
        if (hit == null || hit.getType() == WebView.HitTestResult.UNKNOWN_TYPE || hit.getType() == WebView.HitTestResult.EDIT_TEXT_TYPE) {
            return false;
        }
        // The WebView answers later through this message, which ends up in onMessage by way of
        // urlMessages.
        view.requestFocusNodeHref(urlMessages.obtainMessage());
        return true;
    }

    @Override
    public void onMessage(String url, String imgLink, String linkText) {
        longPressUrl = url;
        longPressImage = imgLink;
        longPressTitle = linkText;
        // A long press on a home-page tile edits its entry; the saved entry shows on the reloaded home page.
        ActionWebView view = tabs.getCurrentWebView();
        // Applies only when the current page ends with /homepage2.html and the link is an
        // error-jump URL; the decoded URL picks the entry.
        if (InternalUrls.isErrorJumpUrl(url) && view != null && String.valueOf(view.getUrl()).endsWith("/homepage2.html")) {
            shell.getSupportFragmentManager().setFragmentResultListener("fav_result", shell, (key, result) -> shell.loadUrl("about:home"));
            shell.openScreen(app.ui.entry.EntryDetailFragment.newInstance(InternalUrls.decodeErrorUrl(url)));
        }
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // A blob: URL exists only inside the page, so a script reads it and the data comes back
        // through onBlobDownload. Other URLs go to the downloader, with a file name guessed from
        // the header and the MIME type.
        if (url.startsWith("blob:")) scripts.downloadBlob(tabs.getCurrentWebView(), url);
        else scripts.downloader.accept(url, android.webkit.URLUtil.guessFileName(url, contentDisposition, mimetype));
    }

    /** The selection menu's own items: search the text in a new tab, or share it. */
    @Override
    public void onActionItemClick(ActionItem item, String text) {
        if (item.getId() == BrowserViewClient.actionIdFirst) {
            // The selected text is opened in a new tab; the default engine's mobile search URL is
            // passed as the fallback for text that does not fix up into a URL.
            String searchUrl = SearchEngines.createEngine(SearchEngines.getDefaultEngineId(), null).getMobileUrl();
            tabs.openTab(UrlUtils.fixUrlOrDefault(text, searchUrl), true);
        } else if (item.getId() == BrowserViewClient.actionIdSecond) {
            shell.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text), null));
        }
    }

    @Override
    public ScriptBridge getJsBridge() {
        return bridge;
    }

    @Override
    public Context getContext() {
        return shell;
    }

    /** Asks the user whether the site may use the camera or microphone; the box remembers it. */
    @Override
    public void requestSitePermissions(String domain, String[] permissions, PermissionResultCallback onResult) {
        // The neutral button grants every requested permission, while the positive button and
        // cancel grant none. Both buttons pass the check box state as the second argument, and
        // cancel passes false.
        DialogBuilder.create(shell)
                .setTitle(domain)
                .setMessage(shell.getString(R.string.site_media_request, domain))
                .setCheckBox(R.string.p0, false)
                .setOnCancelListener(dialog -> onResult.onResult(new String[0], false))
                .setNeutralButton(R.string.c, (v, result) -> onResult.onResult(permissions, result.checked))
                .setPositiveButton(R.string.u, (v, result) -> onResult.onResult(new String[0], result.checked))
                .show();
    }

    /** Asks Android for the permissions; the callback gets the granted ones. */
    @Override
    public void requestPermissions(String[] permissions, PermissionResultCallback onResult) {
        shell.getActivityResultRegistry().register("permissions", new ActivityResultContracts.RequestMultiplePermissions(), result -> {
            List<String> granted = new ArrayList<>();
            // Only the permissions the user granted are kept, and the second argument is true when
            // at least one was granted. For example, a granted camera and a refused microphone
            // give [camera] and true.
            for (Map.Entry<String, Boolean> e : result.entrySet()) if (e.getValue()) granted.add(e.getKey());
            onResult.onResult(granted.toArray(new String[0]), !granted.isEmpty());
        }).launch(permissions);
    }

    @Override
    public void onPageMessage(int action, JSONObject message) {
        // The message's from value names a tab. When indexOf gives a negative index, as for a
        // missing from that defaults to -1, the current WebView handles the message.
        int index = tabs.indexOf(message.optInt("from", -1));
        scripts.onMessage(index < 0 ? tabs.getCurrentWebView() : tabs.getTabs().get(index).peekWebView(), action, message);
    }

    @Override
    public void onBlobDownload(String url, String dataUrl) {
        scripts.onBlob(url, dataUrl);
    }

    /** 257: the home page's logo, titled Bookmarks, opens the bookmarks. */
    @Override
    public void onHomeCommand(int command) {
        if (command == 257) shell.loadUrl("v://bookmarks");
    }
}
