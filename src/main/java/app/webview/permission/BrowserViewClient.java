/*
 * Configures each ActionWebView when it is created and prepares its settings before every
 * navigation. onWebViewCreated wires listeners, the "via" script bridge and the selection action
 * items. Each load passes through handleUrlLoading, which blocks it, overrides it or calls
 * prepareLoad. prepareLoad applies the host-independent WebSettings and cookie rules, then
 * per-host settings from siteSettings, falling back to the global prefs. Two view tags carry state
 * between calls: R.id.dm is a one-shot marker that is cleared on first use, and R.id.dr records
 * which settings token was last applied. URL blocking, touches, downloads and action-item clicks
 * go to BrowserCallbacks.
 */
package app.webview.permission;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import app.browser.model.agent.UserAgentStore;
import app.main.data.page.HtmlUtils;
import app.browser.data.prefs.AppSettings;
import app.browser.data.prefs.PrefsEditor;
import app.galvobex.GalvoBex;
import app.browser.data.galvobex.store.ProxyAppStore;
import app.core.SettingsProvider;
import app.url.util.DeviceInfo;
import app.url.util.LayoutUtils;
import app.url.util.LocaleUtils;
import app.url.util.ScrollUtils;
import app.url.util.TextUtils2;
import app.web.PrefsHolder;
import i.a.w.alertguard.ScriptBridge;
import logging.core.Logger;
import core.kit.common.util.DeviceCompat;
import lib.common.ui.util.FocusUtils;
import lib.common.ui.util.ResUtils;
import app.action.ActionItem;
import core.browser.web.client.BrowserClient;
import app.webutil.UrlUtils;
import app.webutil.WebViewUtils;
import app.webview.ActionWebView;

import java.util.ArrayList;
import java.util.List;

import via.mod.R;

public class BrowserViewClient extends BrowserClient {
    /**
     * The ids are drawn from FocusUtils.nextId() when the class loads. actionIdFirst and
     * actionIdSecond mark two of the action items built in onWebViewCreated; the other two items
     * use id 0.
     */
    public static final int actionIdFirst = FocusUtils.nextId();
    public static final int actionIdSecond = FocusUtils.nextId();
    public static final int actionIdThird = FocusUtils.nextId();

    public final ProxyAppStore siteSettings;
    public final AppSettings prefs;
    public final BrowserCallbacks callbacks;

    public BrowserViewClient(
            ProxyAppStore siteSettings,
            AppSettings prefs,
            BrowserCallbacks callbacks
    ) {
        this.siteSettings = siteSettings;
        this.prefs = prefs;
        this.callbacks = callbacks;
    }

    @Override
    public boolean shouldBlockUrl(String url) {
        return callbacks.isUrlBlocked(url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(ActionWebView view, String url, boolean isRedirect) {
        return shouldOverrideUrl(view, url, isRedirect);
    }

    @Override
    public void prepareLoad(ActionWebView view, String url) {
        // order: web settings, site settings
        applyWebSettings(view);
        // applySiteSettings returns early when R.id.dr already matches, so on repeated loads only
        // the global settings and cookie rules are written again.
        applySiteSettings(view, url);
    }

    /**
     * Returns 3 when the load is dropped or deferred, 1 when shouldOverrideUrl claims it, and 2
     * after prepareLoad ran. It returns 0 only when view is null and neither check applied. The
     * R.id.dm marker is checked before blocking, so a network URL loaded while the marker is set
     * is restarted through reloadWithUrl even if it would be blocked.
     */
    @Override
    public int handleUrlLoading(
            ActionWebView view,
            WebResourceRequest request,
            String url
    ) {
        // The marker is cleared before the reload is posted, so the next call finds no tag and
        // goes through the normal checks.
        if (view != null && view.getTag(R.id.dm) != null && URLUtil.isNetworkUrl(url)) {
            view.setTag(R.id.dm, null);
            // url is reassigned further down, so the lambda needs this effectively final copy.
            String finalUrl = url;
            view.postDelayed(() -> reloadWithUrl(view, finalUrl), 20);
            return 3;
        } else if (shouldBlockUrl(url)) {
            return 3;
        }

        // On API 24+ with a request, a load counts as a redirect when the request is one or had no
        // user gesture. Otherwise it counts as one when the view has no hit-test result, or its
        // result is UNKNOWN_TYPE.
        boolean isRedirect = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && request != null) ?
                (request.isRedirect() || !request.hasGesture())
                : (view != null && (
                view.getHitTestResult() == null ||
                        view.getHitTestResult().getType() == WebView.HitTestResult.UNKNOWN_TYPE));

        if (shouldOverrideUrl(view, url, isRedirect)) {
            return 1;
        }

        if (view != null) {
            if (isRedirect) {
                final String baseUrl = view.getUrl();

                GalvoBex srcSite = siteSettings.getGalvoBex(
                        UrlUtils.getHostWithPort(baseUrl));
                GalvoBex dstSite = siteSettings.getGalvoBex(
                        UrlUtils.getHostWithPort(url));

                // keep the settings of the configured source site
                if (srcSite != null && srcSite.isFlag1()
                        && (dstSite == null || !dstSite.isFlag1())
                        && (srcSite.getUserAgentChoice() != -1000 || srcSite.getFlag8(false))) {
                    // Example: a redirect leaves a configured host (isFlag1 true) for a host with
                    // no such entry. If the source's user agent choice is not -1000, or its
                    // getFlag8(false) is true, settings are prepared for baseUrl, so the source
                    // site's settings stay in force. The swapped url only selects what prepareLoad
                    // applies.
                    url = baseUrl;
                }
            }

            prepareLoad(view, url);
            return 2;
        }

        return 0;
    }

    private void reloadWithUrl(ActionWebView view, String url) {
        view.stopLoading();
        prepareLoad(view, url);
        view.loadUrl(url);
    }

    @Override
    public void onWebViewCreated(ActionWebView view) {
        WebViewUtils.configureWebSettings(view);
        ScrollUtils.prepare(view);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            view.setImportantForAutofill(1);
        }

        if (Build.VERSION.SDK_INT >= 16) {
            // scrollbar size
            view.setScrollBarSize(ResUtils.getDimension(
                    view.getContext(), R.dimen.a5));
        }

        view.setDownloadListener(callbacks::onDownloadStart);
        // The long-click listener is installed only up to API 26, or when
        // DeviceCompat.needsLongClickHandler() returns true. Elsewhere no listener is set.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O || DeviceCompat.needsLongClickHandler()) {
            view.setOnLongClickListener(this::handleLongClick);
        }
        view.setOnTouchListener(this::handleTouch);

        // Older system WebView builds register Java objects under these three names. Removing them
        // before adding the callbacks' bridge keeps those names off this view's pages.
        view.removeJavascriptInterface("searchBoxJavaBridge_");
        view.removeJavascriptInterface("accessibility");
        view.removeJavascriptInterface("accessibilityTraversal");
        view.addJavascriptInterface(callbacks.getJsBridge(), "via");

        List<ActionItem> actionItems = new ArrayList<>();
        // The first item's label comes from a "websearch" string in the resource package, then
        // from the android package. It stays "Web search" when the resource package is null or
        // neither lookup finds an id above 0.
        String resourcePackage = SettingsProvider.getInstance().getResourcePackage();
        String search = "Web search";
        if (resourcePackage != null) {
            Resources resources = view.getContext().getResources();
            int resid = resources.getIdentifier("websearch", "string", resourcePackage);
            if (resid <= 0) {
                resid = resources.getIdentifier("websearch", "string", "android");
            }
            if (resid > 0) {
                search = view.getContext().getString(resid);
            }
        }
        actionItems.add(new ActionItem(0, search, 1));
        actionItems.add(new ActionItem(0, view.getContext().getString(R.string.qd), 1));
        actionItems.add(new ActionItem(actionIdFirst, view.getContext().getString(R.string.qb)));
        actionItems.add(new ActionItem(actionIdSecond, view.getContext().getString(R.string.i7)));
        view.setActionItems(actionItems);
        view.setOnActionItemClickListener(callbacks::onActionItemClick);

        PrefsHolder.getDefaultPrefs().attachView(view);
        ScrollUtils.finish(view);
    }

    private boolean handleLongClick(View v) {
        return callbacks != null && callbacks.isLongClickHandled();
    }

    private boolean handleTouch(View v, MotionEvent event) {
        return callbacks != null && callbacks.onTouchHandled(v, event);
    }

    /**
     * A true result makes handleUrlLoading return 1. With a null view or url, it returns true only
     * when the load is not a redirect and isBlockedHost does not report its host.
     */
    public final boolean shouldOverrideUrl(ActionWebView view, String url, boolean isRedirect) {
        if (view == null || url == null) {
            return !isRedirect && !isBlockedHost(url);
        }

        // A set R.id.dm marker lets exactly one load through with false and is cleared here, so
        // the following call is judged normally.
        if (view.getTag(R.id.dm) != null) {
            view.setTag(R.id.dm, null);
            return false;
        }

        final boolean newRedirect = !isRedirect;

        final String originalUrl = view.getUrl();

        final boolean newScheme = HtmlUtils.isLocalPage(view.getContext(), url);
        final boolean originalScheme = HtmlUtils.isLocalPage(view.getContext(), originalUrl);

        boolean result = true;
        // newScheme and originalScheme tell whether the target and the current page are local
        // pages. If they differ, the result stays true; if both are local, it is false. For two
        // non-local pages, a non-redirect load to an unblocked host returns whether the current
        // page's host is blocked. A non-redirect load to a blocked host returns true, and a
        // redirect returns false. Example: a tap from an unblocked page to an unblocked host
        // yields false.
        if (newScheme == originalScheme) {
            if (newScheme) {
                result = false;
            } else if (newRedirect && !isBlockedHost(url)) {
                result = isBlockedHost(originalUrl);
            } else {
                result = newRedirect;
            }
        }

        return result;
    }

    /**
     * A site entry decides only when it has both isFlag1 and isFlag131072Set(). Otherwise the host
     * is blocked only when the global host-blocking preference is on and LayoutUtils.isListed
     * matches the host token. Example: with global blocking off, a listed host still counts as
     * blocked if its entry sets both flags and getFlag131072(true) is true.
     */
    public final boolean isBlockedHost(String url) {
        boolean result;
        String token = UrlUtils.getHostWithPort(url);

        // per-site conf overrides the global default
        GalvoBex galvoBex = siteSettings.getGalvoBex(token);
        if (galvoBex != null && galvoBex.isFlag1() &&
                galvoBex.isFlag131072Set()) {
            result = galvoBex.getFlag131072(true);
        } else {
            result = prefs.getPrefs().isHostBlockingEnabled() &&
                    LayoutUtils.isListed(token);
        }

        return result;
    }

    /**
     * Writes the settings that do not depend on the host, so it runs on every prepareLoad. Cookie
     * acceptance goes through the process-wide CookieManager, and content debugging through the
     * static WebView switch, so both affect every WebView in the app.
     */
    public final void applyWebSettings(ActionWebView view) {
        WebSettings webSettings = view.getSettings();
        PrefsEditor prefsEditor = prefs.getPrefs();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Pages are darkened only when both the dark theme and web darkening are on.
            // ALGORITHMIC_DARKENING is tried first and FORCE_DARK only when it is unsupported;
            // below API 29 neither is touched.
            boolean forceDark = prefs.isDarkTheme() && prefs.isWebDarkening();
            if (WebViewFeature.isFeatureSupported("ALGORITHMIC_DARKENING")) {
                WebSettingsCompat.setAlgorithmicDarkeningAllowed(webSettings, forceDark);
            } else if (WebViewFeature.isFeatureSupported("FORCE_DARK")) {
                WebSettingsCompat.setForceDark(webSettings,
                        forceDark ?
                                WebSettingsCompat.FORCE_DARK_ON :
                                WebSettingsCompat.FORCE_DARK_OFF);
            }
        }

        webSettings.setSupportMultipleWindows(prefsEditor.isMultipleWindowsEnabled());

        webSettings.setGeolocationEnabled(true);

        if (DeviceInfo.sdkInt <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webSettings.setSavePassword(prefsEditor.isSavePasswordEnabled());
        }

        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Any Throwable from setSafeBrowsingEnabled is logged so that the remaining settings
            // are still applied.
            try {
                webSettings.setSafeBrowsingEnabled(!prefsEditor.isSafeBrowsingDisabled());
            } catch (Throwable t) {
                Logger.logError(t);
            }
        }

        // Bits 1, 2 and 4 each mirror one preference: the bit is added when its preference is on
        // and removed otherwise, so a change takes effect on the next load. An exception here
        // skips the rest of this block but not the cookie settings.
        try {
            if (prefsEditor.isScanningDisabled()) {
                view.addFlags(1);
            } else {
                view.removeFlags(1);
            }
            if (prefsEditor.isPortsDisabled()) {
                view.addFlags(2);
            } else {
                view.removeFlags(2);
            }
            if (prefsEditor.isEmbeddingDisabled()) {
                view.addFlags(4);
            } else {
                view.removeFlags(4);
            }
            if (prefs.isCustomAcceptLanguage()) {
                view.setAcceptLanguageLocales(LocaleUtils.getAcceptLanguageLocales());
            } else {
                view.setAcceptLanguageLocales(null);
            }
        } catch (Exception ignored) {
        }

        boolean enableCookie = prefsEditor.isCookiesEnabled();
        CookieManager.getInstance().setAcceptCookie(enableCookie);

        // Per-view third-party cookie control exists only from API 21. Here it also requires
        // first-party cookies to be on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // if both off, set to off
            CookieManager.getInstance().setAcceptThirdPartyCookies(view,
                    enableCookie && prefsEditor.isThirdPartyCookiesEnabled());
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(prefsEditor.isWebDebuggingEnabled());
        }
    }

    /**
     * R.id.dr holds the token of the settings last written: "f" for file URLs, the host token for
     * a configured site, or prefs.getDefaultSettingsTag() otherwise. A matching token returns
     * early, so consecutive loads on one host skip the work. The background color is set only when
     * non-file settings are rewritten; file pages get a transparent one.
     */
    public final void applySiteSettings(ActionWebView view, String url) {
        String lastToken = (String) view.getTag(R.id.dr);
        WebSettings webSettings = view.getSettings();
        PrefsEditor prefsEditor = prefs.getPrefs();

        if (url != null && UrlUtils.isFileUrl(url)) {
            // apply file-only WebSettings
            if ("f".equals(lastToken)) {
                return;
            }

            view.setBackgroundColor(Color.TRANSPARENT);
            webSettings.setLoadsImagesAutomatically(true);
            webSettings.setBlockNetworkImage(false);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setUserAgentString(prefs.getDefaultUserAgent());
            webSettings.setTextZoom(100);
            view.setTag(R.id.dr, "f");
            return;
        }

        String token = UrlUtils.getHostWithPort(url);

        // settings lookup
        GalvoBex galvoBex = siteSettings.getGalvoBex(token);
        // An empty host token, a missing entry or an entry without isFlag1 all fall through to the
        // global defaults.
        if (token.length() > 0 && galvoBex != null && galvoBex.isFlag1()) {
            if (token.equals(lastToken)) {
                return;
            }

            // UserAgent String field
            boolean uaMobile = galvoBex.getFlag8(prefsEditor.isMobileUserAgent());
            int userAgent = galvoBex.getUserAgentChoice();
            // -1000 selects the global user agent choice
            if (userAgent == -1000) {
                userAgent = prefs.getUserAgentChoice();
            }
            // Example: a site choice of -1000 with a global choice of 3 resolves to 3 and reads
            // UserAgentStore entry 3. A choice of 0 or below uses the site's own string,
            // defaulting to the global default user agent. buildUserAgent then adds the prefix,
            // flags, suffix, mobile flag and device model.
            String uaSpec = userAgent <= 0
                    ? galvoBex.getUserAgent(prefs.getDefaultUserAgent())
                    : UserAgentStore.getInstance().getUserAgent(userAgent);
            uaSpec = TextUtils2.buildUserAgent(
                    userAgent,
                    uaSpec,
                    prefs.getUserAgentPrefix(),
                    uaMobile,
                    prefs.getUserAgentFlags(),
                    prefs.getUserAgentSuffix(),
                    prefs.getDeviceProfile().getUserAgentModel()
            );
            webSettings.setUserAgentString(uaSpec);

            // Javascript
            webSettings.setJavaScriptEnabled(
                    galvoBex.isJavaScriptEnabled(prefsEditor.isJavaScriptEnabled()));

            // Load Images
            boolean settingImages = galvoBex.isLoadImages(prefsEditor.isLoadImagesEnabled());
            webSettings.setLoadsImagesAutomatically(settingImages);
            webSettings.setBlockNetworkImage(!settingImages);

            // TextZoom
            int textZoom = galvoBex.getTextZoom(prefs.getTextZoom());
            webSettings.setTextZoom(textZoom);

        } else {
            // Unconfigured hosts all share the default tag, so moving between them does not
            // rewrite the settings.
            if (prefs.getDefaultSettingsTag().equals(lastToken)) {
                return;
            }

            webSettings.setUserAgentString(prefs.getDefaultUserAgent());
            webSettings.setJavaScriptEnabled(prefsEditor.isJavaScriptEnabled());
            webSettings.setLoadsImagesAutomatically(prefsEditor.isLoadImagesEnabled());
            webSettings.setBlockNetworkImage(!prefsEditor.isLoadImagesEnabled());
            webSettings.setTextZoom(prefs.getTextZoom());
            token = prefs.getDefaultSettingsTag();
        }

        // write back
        view.setTag(R.id.dr, token);

        // Black only when the dark theme is on together with a black or night background;
        // otherwise white.
        view.setBackgroundColor(
                (prefs.isDarkTheme() &&
                        (prefs.isBlackBackground() || prefs.isNightBackground())) ?
                        Color.BLACK : Color.WHITE);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return true;
    }

    @Override
    public boolean onLegacyConsoleMessage(String message, int lineNumber, String sourceID) {
        return true;
    }

    /**
     * Receives what the client does not decide itself: URL blocking, whether touches and long
     * clicks are consumed, download starts, action-item clicks, and the object exposed to pages as
     * "via".
     */
    public interface BrowserCallbacks {
        boolean isUrlBlocked(String url);

        boolean onTouchHandled(View v, MotionEvent event);

        boolean isLongClickHandled();

        void onDownloadStart(String url, String userAgent,
                             String contentDisposition, String mimetype, long contentLength);

        void onActionItemClick(ActionItem item, String url);

        ScriptBridge getJsBridge();
    }
}
