/*
 * Checks how the page's request interceptor blocks resources and serves element-hiding CSS once ad
 * blocking is on. Each test builds a fresh Shell through `start`, which leaves only the given
 * custom filters active. The test then drives the view client's `shouldInterceptRequest` and
 * `onPageStarted` with fake requests. A non-null response means the request was blocked or
 * answered locally, and null means the WebView loads it normally. The picker test also sends
 * bridge messages with the bridge's own secret, then idles the main looper so their handling runs
 * before the assertions.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Collections;
import java.util.Map;

import app.browser.common.util.FileUtils;
import app.browser.data.prefs.AppSettings;
import app.main.data.prefs.PrefsEditor;
import app.webview.ActionWebView;
import i.a.w.alertguard.PromptQueueRegistry;
import lib.base.adblock.AdblockManager;
import mark.via.Shell;

@RunWith(RobolectricTestRunner.class)
public class PageBlockingTest {

    /**
     * Builds a fake GET request with no redirect and no user gesture, always sent with a referer
     * on site.test, so only the URL and the frame kind vary between calls.
     */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.singletonMap("Referer", "https://site.test/"); }
        };
    }

    /** Shell with ad blocking on and only the custom filters. */
    private static Shell start(String filters) {
        // `setup()` runs the activity through create, start and resume, so its tabs, web view and
        // page view exist before the filters are changed.
        Shell shell = Robolectric.buildActivity(Shell.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        AdblockManager manager = AdblockManager.getInstance(shell);
        // An empty subscription list leaves the custom filter file as the only filter source.
        manager.saveSubscriptions(Collections.emptyList());
        // The file must be written before `reloadCustomFilters`, which is what makes the new rules
        // take effect.
        FileUtils.writeText(new File(manager.getCustomFilterPath()), filters);
        manager.reloadCustomFilters();
        // The first flag turns ad blocking on; the test later passes false for it to turn blocking
        // off.
        AppSettings.getInstance().setAdblockPrefs(new PrefsEditor(true, false));
        return shell;
    }

    @Test
    public void resourcesMatchingAFilterAreBlockedAndCountedOnlyWithAdBlockingOn() {
        Shell shell = start("||ads.example^\n");
        shell.loadUrl("https://site.test/");
        ActionWebView page = (ActionWebView) shell.webView;
        // Clears the registry for this tab and page, so the count of blocking messages below
        // starts from zero.
        PromptQueueRegistry.getInstance().reset(page.getTabId(), page.getId(), "https://site.test/");

        // A main-frame navigation to a filtered host still returns null, so blocking here applies
        // only to subresources.
        assertNull(shell.tabs.dispatcher.viewClient.shouldInterceptRequest(page, request("https://ads.example/", true)));
        // A subresource on a host with no matching rule also passes through.
        assertNull(shell.tabs.dispatcher.viewClient.shouldInterceptRequest(page, request("https://cdn.site.test/app.js", false)));
        // `||ads.example^` also matches the subdomain img.ads.example, so this subresource gets a
        // replacement response.
        assertNotNull(shell.tabs.dispatcher.viewClient.shouldInterceptRequest(page, request("https://img.ads.example/b.gif", false)));
        // The block itself makes the floating icon visible.
        assertEquals(View.VISIBLE, shell.pageView.icon.getVisibility());
        // Only the one blocked request is recorded as a blocking message for the tab; the two
        // requests that passed add none.
        assertEquals(1, PromptQueueRegistry.getInstance().getMessages(page.getTabId()).stream().filter(e -> e.isBlocking()).count());

        // After blocking is switched off, the request that was blocked above passes through with
        // no filter change.
        AppSettings.getInstance().setAdblockPrefs(new PrefsEditor(false, false));
        assertNull(shell.tabs.dispatcher.viewClient.shouldInterceptRequest(page, request("https://img.ads.example/b.gif", false)));
    }

    @Test
    public void filterAndPickedHidingRulesReachThePagesOfTheirHost() throws Exception {
        // Sets up a network rule, a hiding rule for news.test only, a generic `.banner` hiding
        // rule, and an exception that stops `.banner` from being hidden on news.test.
        Shell shell = start("||ads.example^\nnews.test##.ad-box\n##.banner\nnews.test#@#.banner\n");
        shell.loadUrl("https://news.test/");
        ActionWebView page = (ActionWebView) shell.webView;
        shell.tabs.dispatcher.viewClient.onPageStarted(page, "https://news.test/", null);
        // Page start injects a script that loads the hiding CSS from the page's own origin, and
        // the interceptor answers that CSS request as shown in `css`.
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("location.origin+'/via_inject_blocker.css'"));

        // With an ad blocked the floating icon shows: a tap turns the picker on, the page outlines
        // the touched element (102), the next tap has the page send its rule (103).
        shell.tabs.dispatcher.viewClient.shouldInterceptRequest(page, request("https://ads.example/a.js", false));
        assertEquals(View.VISIBLE, shell.pageView.icon.getVisibility());
        shell.pageView.icon.performClick();
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("__setMarkerEnabled(true)"));
        shell.pageHost.bridge.postMessage(shell.pageHost.bridge.secret, "{\"action\":102,\"filter\":\"#top>.promo\"}");
        shadowOf(getMainLooper()).idle();
        shell.pageView.icon.performClick();
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("__setMarkerEnabled(false)"));
        // The host carries a port, yet the picked rule lands on news.test's CSS below, so the port
        // is not part of the host the rule is stored under.
        shell.pageHost.bridge.postMessage(shell.pageHost.bridge.secret, "{\"action\":103,\"host\":\"news.test:8443\",\"filter\":\"#top>.promo\"}");
        shadowOf(getMainLooper()).idle();

        // The news.test CSS holds its own rule and the picked rule, each turned into
        // `display:none!important`, and has no `.banner` because of the exception.
        assertEquals(".ad-box{display:none!important}\n#top>.promo{display:none!important}\n", css(shell, page, "https://news.test/via_inject_blocker.css"));
        // Another host gets only the generic rule.
        assertEquals(".banner{display:none!important}\n", css(shell, page, "https://other.test/via_inject_blocker.css"));
    }

    /**
     * Reads the intercepted response body as UTF-8. It throws if the URL is not intercepted,
     * because the response would be null.
     */
    private static String css(Shell shell, ActionWebView page, String url) throws Exception {
        return new String(shell.tabs.dispatcher.viewClient.shouldInterceptRequest(page, request(url, false)).getData().readAllBytes(), "UTF-8");
    }
}
