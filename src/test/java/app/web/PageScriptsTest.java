/*
 * Checks which scripts the page host sends to the web view at each page stage and for each bridge
 * message. JUnit creates the test object again for every test, so each test gets a new Shell, host
 * and view. Messages come in through the bridge with the host's secret, and scripts go out as the
 * view's last evaluated JavaScript. Both helpers idle the main looper so queued evaluations and
 * handlers run first.
 */
package app.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.browser.data.prefs.AppSettings;
import app.webview.PageHost;
import browser.menu.MainMenuTest;
import lib.kit.ui.video.VideoController;
import mark.via.Shell;

@RunWith(RobolectricTestRunner.class)
public class PageScriptsTest {
    Shell shell = Robolectric.buildActivity(Shell.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    PageHost host = shell.pageHost;
    WebView view = shell.webView;

    /**
     * Idles first, because scripts are evaluated through tasks posted to the main looper.
     */
    String lastScript() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(view).getLastEvaluatedJavascript();
    }

    void post(String json) {
        host.bridge.postMessage(host.bridge.secret, json);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pageStagesGetTheirScripts() {
        AppSettings.getInstance().getPreferences().edit().putInt("clipboard_guard", 1).putInt("viewport_width", 980).apply();
        // Early load progress sends the hook script that posts action 101 back to the host.
        shell.tabs.dispatcher.chromeClient.onProgressChanged(view, 10);
        assertTrue(lastScript().contains("action:101"));
        host.scripts.inject(view, 2);
        // The stage-2 script carries the stored viewport width, 980.
        assertTrue(lastScript().contains("980"));
        AppSettings.getInstance().getPreferences().edit().putInt("viewport_width", 0).putBoolean("force_zoom", false).apply();
        host.scripts.inject(view, 2);
        // With the viewport width at 0 and force zoom off, the last stage-2 script is the
        // clipboard guard turned on by `clipboard_guard`.
        assertTrue(lastScript().contains("via-fake-navigator-clipboard"));
    }

    @Test
    public void pageHookBringsTheBuiltInScriptToMatchingPagesOnly() {
        host.scripts.inject(view, 1);
        String hook = lastScript();
        // The stage-1 hook embeds the bridge secret and contains no `__` names.
        assertTrue(hook.contains(host.bridge.secret) && !hook.contains("__"));
        shell.loadUrl("https://zhuanlan.zhihu.com/p/1");
        int tab = shell.tabs.getCurrentWebView().getTabId();
        // A 101 message for stage 1 from the current tab asks for that page's scripts; the zhihu
        // page gets a built-in script.
        post("{\"action\":101,\"runAt\":1,\"from\":" + tab + "}");
        assertTrue(lastScript().contains("zhuanlan.zhihu.com") || lastScript().contains("$jscomp.makeIterator"));
        shell.loadUrl("https://example.org/");
        // After `showImages`, the next 101 reply for a page with no images says so.
        host.scripts.showImages(view);
        post("{\"action\":101,\"runAt\":1,\"from\":" + tab + "}");
        assertTrue(lastScript().contains("No images on this page"));
    }

    @Test
    public void blobAndLinkDownloadsReachTheDownloadPath() throws Exception {
        // A blob download cannot be fetched directly, so the host sends a script that carries the
        // secret and passes the blob's data back through the bridge.
        shadowOf(view).getDownloadListener().onDownloadStart("blob:https://a.example/1", "ua", null, "text/plain", 2);
        assertTrue(lastScript().contains(host.bridge.secret));
        // A call with the wrong secret is ignored, so no file is written.
        host.bridge.download("wrong", "blob:https://a.example/1", "data:text/plain;base64,aGk=");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(host.scripts.lastBlobFile);
        host.bridge.download(host.bridge.secret, "blob:https://a.example/1", "data:text/plain;base64,aGk=");
        shadowOf(Looper.getMainLooper()).idle();
        // With the right secret, the data URL's content is written to `lastBlobFile`.
        assertEquals("hi", new String(Files.readAllBytes(host.scripts.lastBlobFile.toPath())));

        List<String> downloads = new ArrayList<>();
        // Swapping in a lambda as the downloader records what action 104 hands over.
        host.scripts.downloader = (url, name) -> downloads.add(url + " " + name);
        post("{\"action\":104,\"url\":\"https://a.example/f.zip\",\"name\":\"f.zip\"}");
        assertEquals(List.of("https://a.example/f.zip f.zip"), downloads);
    }

    @Test
    public void translateItemWithNothingSelectedTranslatesThePage() {
        MainMenuTest.load(shell, "http://example.com/");
        MainMenuTest.press(MainMenuTest.open(shell), 14, false);
        // The JSON empty string reports that nothing is selected, so the whole page is translated.
        shadowOf(view).getLastEvaluatedJavascriptCallback().onReceiveValue("\"\"");
        String js = lastScript();
        assertTrue(js.contains("translate.google.com/translate_a/element.js"));
        // The translate script also watches for CSP violations and sets up its own bridge.
        assertTrue(js.contains("securitypolicyviolation") && js.contains("via-translate-bridge"));
        // The tab is recorded as translated.
        assertTrue(host.scripts.translatedTabs.contains(shell.tabs.getCurrentWebView().getTabId()));
    }

    @Test
    public void longPressOnImagesOpensTheGallery() {
        MainMenuTest.load(shell, "http://example.com/");
        MainMenuTest.press(MainMenuTest.open(shell), 16, true);
        assertTrue(lastScript().contains("viewerjs@1.11.7/dist/viewer.min.js"));
        // Opening the gallery leaves images enabled.
        assertTrue(AppSettings.getInstance().isImageEnabled());
    }

    @Test
    public void fullscreenVideoGesturesRunTheirScripts() {
        // Showing a custom view sends a script that reads the video's duration and playback rate.
        shell.tabs.dispatcher.chromeClient.onShowCustomView(new FrameLayout(shell), () -> { });
        VideoController controller = host.videoController;
        assertTrue(lastScript().contains("v.duration+','+v.playbackRate"));
        controller.setToolbarEnabled(true);
        controller.setSpeedAdjustable(true);
        controller.setControllerCallback(new VideoControlBinder.ControllerCallback(view, 1f, 120f));
        controller.stepSpeed();
        // One speed step produces a script that sets the playback rate to 1.50.
        assertTrue(lastScript().contains("v.playbackRate=1.50"));
        controller.callback.seekTo(30);
        // `seekTo(30)` sets the video's current time to 30.
        assertTrue(lastScript().contains("v.currentTime=30"));
    }
}
