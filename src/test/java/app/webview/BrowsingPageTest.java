/*
 * Robolectric tests of the browser page inside the Shell activity: loading with global and
 * per-site settings, history, navigation decisions, popups, tabs, state restore, fullscreen video,
 * file picking, page info, long-press data, fast scrolling, the text selection menu and the
 * user-script bridge. Most tests reach into the WebViewClient and WebChromeClient held by the tab
 * dispatcher and call their callbacks by hand, since Robolectric's WebView loads no real pages.
 * Results are read from the shadow WebView (last loaded URL, history, evaluated script) and from
 * Shell's fields. One test replaces the WebView shadow with TallPage to give the page a scroll
 * range.
 */
package app.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.browser.data.galvobex.store.ProxyAppStore;
import app.browser.data.prefs.AppSettings;
import app.galvobex.GalvoBexEditor;
import app.web.TabHost;
import app.webview.permission.BrowserViewClient;
import app.webview2.ScriptHandler;
import mark.via.Shell;

@RunWith(RobolectricTestRunner.class)
public class BrowsingPageTest {

    /**
     * setup() takes the activity through create, start and resume, so tabs and the first WebView
     * exist when it returns.
     */
    static Shell start() {
        return Robolectric.buildActivity(Shell.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    }

    /**
     * The shadow records the last URL passed to loadUrl, not a page that actually loaded.
     */
    static String loaded(WebView view) {
        return shadowOf(view).getLastLoadedUrl();
    }

    /**
     * A main-frame, non-redirect GET with no headers, enough for the client's navigation checks;
     * gesture decides whether it counts as user-initiated.
     */
    static WebResourceRequest request(String url, boolean gesture) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return gesture; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }

    @Test
    public void pageOpensInATabWithGlobalAndSiteSettings() {
        // Global settings: Do Not Track on and text zoom 120; site.example gets its own zoom of
        // 150 below.
        AppSettings.getInstance().getPreferences().edit().putBoolean("do_not_track", true).putInt("text_zoom", 120).apply();
        GalvoBexEditor site = new GalvoBexEditor();
        site.setFlag1(true);
        site.setTextZoom(150);
        ProxyAppStore.getInstance().save("site.example", site);
        Shell shell = start();
        shell.loadUrl("https://example.org/");
        assertTrue(shell.webView instanceof ActionWebView);
        assertSame(shell.webView, shell.pageView.container.getChildAt(0));
        assertEquals("https://example.org/", loaded(shell.webView));
        // The DNT setting is sent as the header value "1" with the load.
        assertEquals("1", shadowOf(shell.webView).getLastAdditionalHttpHeaders().get("DNT"));
        assertTrue(shell.webView.getSettings().getJavaScriptEnabled());
        assertEquals(120, shell.webView.getSettings().getTextZoom());
        shell.loadUrl("https://site.example/a");
        // Loading a page on site.example switches the same WebView to that site's zoom of 150.
        assertEquals(150, shell.webView.getSettings().getTextZoom());
    }

    @Test
    public void backAndForwardWithTheForwardStepLimit() {
        Shell shell = start();
        shell.loadUrl("https://a.example/");
        shell.loadUrl("https://b.example/");
        ActionWebView view = (ActionWebView) shell.webView;
        // loadUrl does not fill the shadow's history, so both entries are pushed by hand for back
        // and forward to work.
        shadowOf(view).pushEntryToHistory("https://a.example/");
        shadowOf(view).pushEntryToHistory("https://b.example/");
        assertFalse(view.canGoForward());
        shell.goBack();
        assertEquals("https://a.example/", view.getOriginalUrl());
        assertTrue(view.canGoForward());
        view.goForward();
        assertEquals("https://b.example/", view.getOriginalUrl());
        assertFalse(view.canGoForward());
        view.goBack();
        // After stepping back, b is still ahead in history, yet resetting the forward steps makes
        // canGoForward false.
        view.resetForwardSteps();
        assertFalse(view.canGoForward());
    }

    @Test
    public void aRedirectKeepsTheSourceSitesSettingsOnlyWhenItSetsAnAgent() {
        AppSettings.getInstance().getPreferences().edit().putInt("text_zoom", 120).apply();
        GalvoBexEditor site = new GalvoBexEditor();
        site.setFlag1(true);
        site.setTextZoom(150);
        ProxyAppStore.getInstance().save("site.example", site);
        Shell shell = start();
        shell.loadUrl("https://site.example/");
        WebView view = shell.webView;
        shadowOf(view).pushEntryToHistory("https://site.example/");
        // The first redirect leaves site.example without a custom agent, so the other site gets
        // the global zoom of 120.
        shell.tabs.dispatcher.viewClient.shouldOverrideUrlLoading(view, request("https://other.example/", false));
        assertEquals(120, view.getSettings().getTextZoom());
        site.setUserAgentChoice(-999);
        site.setCustomUserAgent("Agent");
        ProxyAppStore.getInstance().save("site.example", site);
        // Once site.example stores a custom user agent, the same redirect keeps the source site's
        // settings and its zoom of 150.
        shell.tabs.dispatcher.viewClient.shouldOverrideUrlLoading(view, request("https://other.example/", false));
        assertEquals(150, view.getSettings().getTextZoom());
    }

    @Test
    public void navigationDecisions() {
        AppSettings.getInstance().getPreferences().edit().putBoolean("host_blocking", true)
                .putStringSet("blocked_hosts", Collections.singleton("blocked.example")).apply();
        Shell shell = start();
        shell.loadUrl("https://example.org/");
        WebView view = shell.webView;
        assertFalse(shell.tabs.dispatcher.viewClient.shouldOverrideUrlLoading(view, request("https://example.org/next", true)));
        // ads.blocked.example is caught by the blocked host blocked.example, so the client handles
        // it itself and the last load stays example.org.
        assertTrue(shell.tabs.dispatcher.viewClient.shouldOverrideUrlLoading(view, request("https://ads.blocked.example/", true)));
        assertEquals("https://example.org/", loaded(view));
        // A mailto link is handed to another activity instead of being loaded.
        assertTrue(shell.tabs.dispatcher.viewClient.shouldOverrideUrlLoading(view, request("mailto:a@example.org", true)));
        assertEquals(Uri.parse("mailto:a@example.org"), shadowOf(shell).getNextStartedActivity().getData());
        // Finishing a page whose URL ends in .user.js records that URL as the page's user script
        // address.
        shell.tabs.dispatcher.viewClient.onPageFinished(view, "https://example.org/s.user.js");
        assertEquals("https://example.org/s.user.js", shell.pageHost.userScriptUrl);
    }

    @Test
    public void popupOpensANewTabAndWindowCloseClosesIt() {
        Shell shell = start();
        shell.loadUrl("https://example.org/");
        WebView opener = shell.webView;
        // The transport goes inside the message's obj, where the chrome client puts the new view
        // before a popup can load.
        WebView.WebViewTransport transport = opener.new WebViewTransport();
        Message msg = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        shell.tabs.dispatcher.chromeClient.onCreateWindow(opener, false, true, msg);
        assertEquals(2, shell.tabs.getTabCount());
        assertSame(shell.webView, transport.getWebView());
        assertNotSame(opener, shell.webView);
        // Closing the popup's window removes its tab and makes the opener current again.
        shell.tabs.dispatcher.chromeClient.onCloseWindow(shell.webView);
        assertEquals(1, shell.tabs.getTabCount());
        assertSame(opener, shell.webView);
    }

    @Test
    public void tabsSwitchAndClose() {
        Shell shell = start();
        shell.loadUrl("https://a.example/");
        // b opens in the background and c in the foreground; afterwards a is at 0, c at 1 and b at
        // 2.
        shell.tabs.openTab("https://b.example/", false);
        shell.tabs.openTab("https://c.example/", true);
        assertEquals("https://c.example/", loaded(shell.webView));
        assertEquals(1, shell.tabs.getCurrentIndex());
        // Low memory releases the background tab b; selecting it reloads b, and the container
        // still holds just one view.
        shell.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        assertTrue(shell.tabs.getTabs().get(2).isReleased());
        shell.tabs.selectTab(2);
        assertEquals("https://b.example/", loaded(shell.webView));
        assertEquals(1, shell.pageView.container.getChildCount());
        // Closing b keeps c current at index 1; closing index 0 twice leaves one tab, as a count
        // of one is still reported after the last close.
        shell.tabs.closeTab(2);
        assertEquals(1, shell.tabs.getCurrentIndex());
        assertEquals("https://c.example/", loaded(shell.webView));
        shell.tabs.closeTab(0);
        shell.tabs.closeTab(0);
        assertEquals(1, shell.tabs.getTabCount());
    }

    @Test
    public void pageIsShownThroughItsLoaderAndItsPresenterReachesTheTabs() {
        Shell shell = start();
        // The page view is the first child of the activity's content view and shares the
        // AppSettings singleton.
        assertSame(shell.pageView, ((ViewGroup) shell.findViewById(android.R.id.content)).getChildAt(0));
        assertSame(AppSettings.getInstance(), shell.pageView.settings);
        TabHost host = shell.pageView.presenter.host;
        // Opening through the presenter's TabHost adds a tab while the current index stays 0, yet
        // the shell's current view has loaded b.
        host.openInNewTab("https://b.example/", 0, null);
        assertEquals(2, host.getTabCount());
        assertEquals(0, shell.tabs.getCurrentIndex());
        assertEquals("https://b.example/", loaded(shell.webView));
        host.deleteTab(host.getTabId());
        assertEquals(1, host.getTabCount());
    }

    @Test
    public void tabsSurviveRecreation() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://a.example/"));
        ActivityController<Shell> controller = Robolectric.buildActivity(Shell.class, link).setup();
        controller.get().tabs.openTab("https://b.example/", true);
        Bundle state = new Bundle();
        // The saved bundle goes to a new activity built from the same link, which must bring back
        // both tabs and the selected b at index 1.
        controller.saveInstanceState(state);
        Shell again = Robolectric.buildActivity(Shell.class, link).setup(state).get();
        assertEquals(2, again.tabs.getTabCount());
        assertEquals(1, again.tabs.getCurrentIndex());
        assertEquals("https://b.example/", loaded(again.webView));
    }

    @Test
    public void fullscreenVideoAndFileChooser() {
        Shell shell = start();
        View video = new FrameLayout(shell);
        boolean[] hidden = {false};
        // The custom view is attached to the window's decor view; back removes it and runs the
        // hide callback instead of finishing the activity.
        shell.tabs.dispatcher.chromeClient.onShowCustomView(video, () -> hidden[0] = true);
        assertSame(shell.getWindow().getDecorView(), video.getParent());
        shell.getOnBackPressedDispatcher().onBackPressed();
        assertNull(video.getParent());
        assertTrue(hidden[0]);
        assertFalse(shell.isFinishing());

        Uri[][] picked = {null};
        // The chooser starts a GET_CONTENT activity for a result; an OK result with one URI
        // reaches the callback as a one-element array.
        shell.tabs.dispatcher.chromeClient.onShowFileChooser(shell.webView, uris -> picked[0] = uris, null);
        ShadowActivity.IntentForResult chooser = shadowOf(shell).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getAction());
        Uri file = Uri.parse("content://files/a.txt");
        shadowOf(shell).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(file, picked[0][0]);
    }

    @Test
    public void pageInfoReachesThePageView() {
        Shell shell = start();
        shell.loadUrl("https://example.org/");
        WebView view = shell.webView;
        // The title goes to the activity title and progress 42 to the page view's progress bar.
        shell.tabs.dispatcher.chromeClient.onReceivedTitle(view, "Example");
        assertEquals("Example", shell.getTitle().toString());
        shell.tabs.dispatcher.viewClient.onPageCommitVisible(view, "https://example.org/");
        shell.tabs.dispatcher.chromeClient.onProgressChanged(view, 42);
        assertEquals(42, shell.pageView.progressBar.getProgress());
        shell.tabs.dispatcher.viewClient.onPageFinished(view, "https://example.org/");
        // When the page finishes, the address bar shows its URL and the theme color falls back to
        // the default.
        assertEquals("https://example.org/", shell.addressInput.getText().toString());
        assertEquals(app.browser.common.style.AnimationUtils.getDefaultColor(shell), shell.pageHost.themeColor);
        shell.tabs.dispatcher.chromeClient.onReceivedIcon(view, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        shell.tabs.dispatcher.viewClient.onReceivedError(view, request("https://example.org/", true), new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
        // The error is logged with its code and description in this form.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("error: -2, message: net::ERR_NAME_NOT_RESOLVED")));
    }

    @Test
    public void longPressYieldsTheLinkData() {
        Shell shell = start();
        // The message is sent to the page host's own handler, and the idle delivers it so the url
        // and src strings are stored as the long-pressed link and image.
        Message msg = shell.pageHost.urlMessages.obtainMessage();
        msg.getData().putString("url", "https://example.org/link");
        msg.getData().putString("src", "https://example.org/i.png");
        msg.sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://example.org/link", shell.pageHost.longPressUrl);
        assertEquals("https://example.org/i.png", shell.pageHost.longPressImage);
    }

    /** A page taller than its view, which Robolectric's WebView has no content for. */
    @Implements(WebView.class)
    public static class TallPage extends ShadowWebView {
        @Implementation
        protected int computeVerticalScrollRange() {
            // Tells the view its content is 4000 pixels tall.
            return 4000;
        }

        @Implementation
        protected int computeVerticalScrollExtent() {
            // 800 pixels of that fit on screen at once, leaving 3200 to scroll.
            return 800;
        }
    }

    @Test
    @Config(shadows = TallPage.class)
    public void fastScrollThumbDragsThePage() {
        ActionWebView view = start().tabs.getCurrentWebView();
        // A 400 by 800 view; the touch at x 398 lands on the fast-scroll thumb at the right edge.
        view.setRight(400);
        view.setBottom(800);
        view.scrollTo(0, 1);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 398, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 398, 400, 0));
        // 1600 is half of the 3200 scrollable pixels, matching the drag down to y 400, half of the
        // 800-pixel height.
        assertEquals(1600, view.getScrollY());
    }

    @Test
    public void selectionMenuGetsTheAppsItems() {
        Shell shell = start();
        shell.loadUrl("https://example.org/");
        ActionWebView view = (ActionWebView) shell.webView;
        Menu menu = new RoboMenu(shell);
        menu.add("Copy");
        menu.add("Select all");
        menu.add("Web search");
        // Only getMenu matters here; populateActionMenu hides the third item and adds Search and
        // Share under the client's action ids.
        view.populateActionMenu(new ActionMode() {
            public void setTitle(CharSequence title) { }
            public void setTitle(int resId) { }
            public void setSubtitle(CharSequence subtitle) { }
            public void setSubtitle(int resId) { }
            public void setCustomView(View view) { }
            public void invalidate() { }
            public void finish() { }
            public Menu getMenu() { return menu; }
            public CharSequence getTitle() { return null; }
            public CharSequence getSubtitle() { return null; }
            public View getCustomView() { return null; }
            public MenuInflater getMenuInflater() { return null; }
        });
        assertFalse(menu.getItem(2).isVisible());
        assertEquals("Search", menu.findItem(BrowserViewClient.actionIdFirst).getTitle().toString());
        assertEquals("Share", menu.findItem(BrowserViewClient.actionIdSecond).getTitle().toString());
        // Search with the selected text opens a new tab with a web search URL whose space is
        // encoded as %20.
        shell.pageHost.onActionItemClick(new app.action.ActionItem(BrowserViewClient.actionIdFirst, "Search"), "red apples");
        assertEquals(2, shell.tabs.getTabCount());
        assertEquals("https://www.google.com/search?q=red%20apples", loaded(shell.webView));
    }

    @Test
    public void userScriptRequestIsAnsweredThroughTheInjector() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        java.util.concurrent.atomic.AtomicInteger hits = new java.util.concurrent.atomic.AtomicInteger();
        server.createContext("/data", exchange -> {
            hits.incrementAndGet();
            byte[] body = "hello".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            Shell shell = start();
            app.core.webview.config.WebViewSettings.getInstance().resolveDependencyId(core.browser.scripts.model.ScriptDownload.of(
                    "// ==UserScript==\n// @name Fetch\n// @match http://*/*\n// ==/UserScript==\nfetchData();\n", null));
            shell.loadUrl("http://example.com/");
            // The bridge message, with the page host's secret and the current tab id, asks for the
            // scripts of that tab; the idle lets the reply reach the WebView as evaluated script.
            shell.pageHost.bridge.postMessage(shell.pageHost.bridge.secret, "{\"action\":101,\"runAt\":4,\"from\":" + shell.tabs.getCurrentWebView().getTabId() + "}");
            shadowOf(Looper.getMainLooper()).idle();
            String script = shadowOf(shell.webView).getLastEvaluatedJavascript();
            assertTrue(script, script.contains("fetchData();"));
            ScriptHandler.Bridge bridge = (ScriptHandler.Bridge) shadowOf(shell.webView).getJavascriptInterface("via_gm");
            String json = "{\"url\":\"http://127.0.0.1:" + server.getAddress().getPort() + "/data\",\"onload\":\"done\"}";
            // The call with an empty token does not reach the server, so the hit count below is
            // one. The second call uses the token taken from the script, the text between
            // "request('" and the next quote.
            bridge.request("", json);
            bridge.request(script.split("request\\('")[1].split("'")[0], json);
            // Polls up to 200 times, 20 ms apart, idling the looper so the response callback
            // posted from the request can be evaluated.
            for (int i = 0; i < 200 && !shadowOf(shell.webView).getLastEvaluatedJavascript().contains("unsafeWindow"); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            String js = shadowOf(shell.webView).getLastEvaluatedJavascript();
            // The callback passes the response object, with body "hello" and status 200 escaped
            // inside a string, to the script's onload handler "done".
            assertTrue(js, js.contains("unsafeWindow.done(obj)") && js.contains("hello") && js.contains("\\\"status\\\":200"));
            assertEquals(1, hits.get());
        } finally {
            server.stop(0);
        }
    }
}
