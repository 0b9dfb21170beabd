package app.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import app.browser.data.prefs.AppSettings;
import app.ui.data.model.Bookmark;
import app.ui.data.store.BookmarkStore;
import mark.via.Shell;

@RunWith(RobolectricTestRunner.class)
public class HomepageTest {

    @Test
    public void startPageShowsTheGeneratedHomePageWithTheEntries() throws Exception {
        BookmarkStore.getInstance().save(new Bookmark("https://example.org/", "Example <b>Site</b>"));
        Shell shell = Robolectric.buildActivity(Shell.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        shell.loadUrl(AppSettings.getInstance().getHomepage());
        File html = new File(shell.getFilesDir(), "homepage2.html");
        assertEquals("file://" + html.getAbsolutePath(), shadowOf(shell.webView).getLastLoadedUrl());
        String page = new String(Files.readAllBytes(html.toPath()), "UTF-8");
        assertTrue(page.contains("id=\"search_input\""));
        assertTrue(page.contains("<p class=\"url\" aria-hidden=\"true\">Example Site</p>"));
        assertTrue(page.contains("background:" + HomepageFiles.hexColor("https://example.org/")));
        String css = new String(Files.readAllBytes(new File(shell.getFilesDir(), "homepage.css").toPath()), "UTF-8");
        assertTrue(css.contains(".box {margin: 15px 9px; width: 46px;"));
        assertTrue(css.contains("background: transparent;"));
    }

    @Test
    public void placeholderColourIsStableAndReadableForEachUrl() {
        int color = HomepageFiles.colorFromHostArgb("https://example.org/");
        assertEquals(color, HomepageFiles.colorFromHostArgb("https://example.org/"));
        assertNotEquals(color, HomepageFiles.colorFromHostArgb("https://example.com/"));
        for (int shift = 0; shift < 24; shift += 8) {
            int channel = (color >> shift) & 0xff;
            assertTrue(channel >= 0x5a && channel <= 0xd9);
        }
    }
}
