package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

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

    @Test
    public void resourcesMatchingAFilterAreBlockedAndCountedOnlyWithAdBlockingOn() {
        Shell shell = Robolectric.buildActivity(Shell.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        AdblockManager manager = AdblockManager.getInstance(shell);
        manager.saveSubscriptions(Collections.emptyList());
        FileUtils.writeText(new File(manager.getCustomFilterPath()), "||ads.example^\n");
        manager.reloadCustomFilters();
        AppSettings.getInstance().setAdblockPrefs(new PrefsEditor(true, false));
        shell.loadUrl("https://site.test/");
        ActionWebView page = (ActionWebView) shell.webView;
        PromptQueueRegistry.getInstance().reset(page.getTabId(), page.getId(), "https://site.test/");

        assertNull(shell.tabs.dispatcher.viewClient.shouldInterceptRequest(page, request("https://ads.example/", true)));
        assertNull(shell.tabs.dispatcher.viewClient.shouldInterceptRequest(page, request("https://cdn.site.test/app.js", false)));
        assertNotNull(shell.tabs.dispatcher.viewClient.shouldInterceptRequest(page, request("https://img.ads.example/b.gif", false)));
        assertEquals(View.VISIBLE, shell.pageView.icon.getVisibility());
        assertEquals(1, PromptQueueRegistry.getInstance().getMessages(page.getTabId()).stream().filter(e -> e.isBlocking()).count());

        AppSettings.getInstance().setAdblockPrefs(new PrefsEditor(false, false));
        assertNull(shell.tabs.dispatcher.viewClient.shouldInterceptRequest(page, request("https://img.ads.example/b.gif", false)));
    }
}
