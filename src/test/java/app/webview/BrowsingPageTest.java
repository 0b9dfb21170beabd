package app.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import mark.via.Shell;

@RunWith(RobolectricTestRunner.class)
public class BrowsingPageTest {

    static Shell start() {
        return Robolectric.buildActivity(Shell.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    }

    static String loaded(WebView view) {
        return shadowOf(view).getLastLoadedUrl();
    }

    @Test
    public void pageOpensInATabOfActionWebView() {
        Shell shell = start();
        shell.loadUrl("https://example.org/");
        assertTrue(shell.webView instanceof ActionWebView);
        assertSame(shell.webView, shell.pageView.container.getChildAt(0));
        assertEquals("https://example.org/", loaded(shell.webView));
    }

    @Test
    public void popupOpensANewTabAndWindowCloseClosesIt() {
        Shell shell = start();
        shell.loadUrl("https://example.org/");
        WebView opener = shell.webView;
        WebView.WebViewTransport transport = opener.new WebViewTransport();
        Message msg = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        shell.tabs.dispatcher.chromeClient.onCreateWindow(opener, false, true, msg);
        assertEquals(2, shell.tabs.getTabCount());
        assertSame(shell.webView, transport.getWebView());
        assertNotSame(opener, shell.webView);
        shell.tabs.dispatcher.chromeClient.onCloseWindow(shell.webView);
        assertEquals(1, shell.tabs.getTabCount());
        assertSame(opener, shell.webView);
    }

    @Test
    public void tabsSwitchAndClose() {
        Shell shell = start();
        shell.loadUrl("https://a.example/");
        shell.tabs.openTab("https://b.example/", false);
        shell.tabs.openTab("https://c.example/", true);
        assertEquals("https://c.example/", loaded(shell.webView));
        assertEquals(1, shell.tabs.getCurrentIndex());
        shell.tabs.selectTab(2);
        assertEquals("https://b.example/", loaded(shell.webView));
        assertEquals(1, shell.pageView.container.getChildCount());
        shell.tabs.closeTab(2);
        assertEquals(1, shell.tabs.getCurrentIndex());
        assertEquals("https://c.example/", loaded(shell.webView));
        shell.tabs.closeTab(0);
        shell.tabs.closeTab(0);
        assertEquals(1, shell.tabs.getTabCount());
    }

    @Test
    public void tabsSurviveRecreation() {
        ActivityController<Shell> controller = Robolectric.buildActivity(Shell.class, new Intent(Intent.ACTION_MAIN)).setup();
        controller.get().loadUrl("https://a.example/");
        controller.get().tabs.openTab("https://b.example/", true);
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        Shell again = Robolectric.buildActivity(Shell.class, new Intent(Intent.ACTION_MAIN)).setup(state).get();
        assertEquals(2, again.tabs.getTabCount());
        assertEquals(1, again.tabs.getCurrentIndex());
        assertEquals("https://b.example/", loaded(again.webView));
    }

    @Test
    public void otherSchemesGoToTheSystem() {
        Shell shell = start();
        assertTrue(shell.tabs.dispatcher.viewClient.shouldOverrideUrlLoading(shell.webView, "mailto:a@example.org"));
        Intent sent = shadowOf(shell).getNextStartedActivity();
        assertEquals(Uri.parse("mailto:a@example.org"), sent.getData());
    }
}
