/*
 * Checks the generated start page end to end. Opening it writes homepage2.html and homepage.css
 * into the files directory and loads them in the shell's WebView. Tiles link through an internal
 * URL that the WebView client redirects to the bookmark. The tests also cover the page's
 * JavaScript bridge and its search function, which is run in Rhino and compared with the address
 * bar's result. A final test checks that the per-URL placeholder colour stays stable and readable.
 */
package app.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import app.ui.data.model.Bookmark;
import app.url.util.InternalUrls;
import app.ui.data.store.BookmarkStore;
import browser.menu.MainMenuTest;
import mark.via.Shell;

@RunWith(RobolectricTestRunner.class)
public class HomepageTest {

    @Test
    public void menuHomeShowsTheGeneratedStartPageWithTheEntries() throws Exception {
        // The title carries markup so the test can check that the tile shows only its text.
        BookmarkStore.getInstance().save(new Bookmark("https://example.org/", "Example <b>Site</b>"));
        Shell shell = MainMenuTest.start("https://example.net/");
        // The shell starts on another page, so showing the start page here comes from the menu
        // press and not from the launch URL.
        MainMenuTest.press(MainMenuTest.open(shell), 20, false);
        shadowOf(Looper.getMainLooper()).idle();
        File html = new File(shell.getFilesDir(), "homepage2.html");
        assertEquals("file://" + html.getAbsolutePath(), shadowOf(shell.webView).getLastLoadedUrl());
        String page = new String(Files.readAllBytes(html.toPath()), "UTF-8");
        assertTrue(page.contains("id=\"search_input\""));
        // The tile text shows the title as "Example Site", with its tags removed.
        assertTrue(page.contains("<p class=\"url\" aria-hidden=\"true\">Example Site</p>"));
        // The tile's background is the placeholder colour derived from the bookmark URL.
        assertTrue(page.contains("background:" + HomepageFiles.hexColor("https://example.org/")));
        String tile = InternalUrls.makeErrorUrl("https://example.org/");
        // Tiles link to the internal URL built for the bookmark rather than to the bookmark
        // itself.
        assertTrue(page.contains("<a href=\"" + tile + "\""));
        // Passing that internal URL to the WebView client makes it load the real bookmark address.
        shadowOf(shell.webView).getWebViewClient().shouldOverrideUrlLoading(shell.webView, tile);
        assertEquals("https://example.org/", shadowOf(shell.webView).getLastLoadedUrl());
        BookmarkStore.getInstance().save(new Bookmark("https://example.com/", "Later"));
        // Loading "about:home" again regenerates the page, so the bookmark added after the first
        // render appears in it.
        shell.loadUrl("about:home");
        assertTrue(new String(Files.readAllBytes(html.toPath()), "UTF-8").contains(">Later</p>"));
        String css = new String(Files.readAllBytes(new File(shell.getFilesDir(), "homepage.css").toPath()), "UTF-8");
        // These are the default tile width and a transparent background when no design has been
        // changed.
        assertTrue(css.contains(".box {margin: 15px 9px; width: 46px;"));
        assertTrue(css.contains("background: transparent;"));
    }

    @Test
    public void homePageLogoCommandOpensTheBookmarks() {
        Shell shell = MainMenuTest.start("about:home");
        ((app.webview.bridge.PageBridge) shadowOf(shell.webView).getJavascriptInterface("via")).cmd(257);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shell.getSupportFragmentManager().findFragmentById(via.mod.R.id.screen_container)
                instanceof app.browser.main.LibraryFragment);
    }

    @Test
    public void homeSearchBoxSearchesAsTheAddressBarDoes() throws Exception {
        Shell shell = MainMenuTest.start("about:home");
        String page = new String(Files.readAllBytes(new File(shell.getFilesDir(), "homepage2.html").toPath()), "UTF-8");
        // Cuts the `search` function out of the page's script, from its declaration up to the
        // closing script tag.
        String script = page.substring(page.indexOf("function search()"), page.indexOf("</script>", page.indexOf("function search()")));
        org.mozilla.javascript.Context js = org.mozilla.javascript.Context.enter();
        // The stubs give the function a `location` to set and a search field whose value is "kiwi
        // jam".
        Object href = js.evaluateString(js.initStandardObjects(), "var location={},document={getElementById:function(){return {value:'kiwi jam'};}};"
                + script + "search();location.href", "home", 1, null);
        // `exit` must pair with `enter` on the same thread, so it runs before the result is
        // converted.
        org.mozilla.javascript.Context.exit();
        shell.submitInput("kiwi jam");
        // The URL the page's script builds must match the one the address bar loads for the same
        // input.
        assertEquals(shadowOf(shell.webView).getLastLoadedUrl(), org.mozilla.javascript.Context.toString(href));
    }

    @Test
    public void placeholderColourIsStableAndReadableForEachUrl() {
        int color = HomepageFiles.colorFromHostArgb("https://example.org/");
        assertEquals(color, HomepageFiles.colorFromHostArgb("https://example.org/"));
        assertNotEquals(color, HomepageFiles.colorFromHostArgb("https://example.com/"));
        // Shifts 0, 8 and 16 cover the three colour channels; the alpha byte is not checked.
        for (int shift = 0; shift < 24; shift += 8) {
            int channel = (color >> shift) & 0xff;
            // Each channel must stay between 0x5a and 0xd9 (90 to 217) so the colour is neither
            // very dark nor very light.
            assertTrue(channel >= 0x5a && channel <= 0xd9);
        }
    }
}
