/*
 * Tests the saved pages screen: saving, listing, searching, opening, sharing, deleting, exporting
 * and clearing. The pages are saved through the shell's menu callbacks. A shadow WebView writes a
 * small archive file so the repository has a real file for each page. After saving,
 * `OfflineCacheFragment` is read from the screen container, and its rows are read after a forced
 * layout. Work that runs off the main thread is waited for with `LocalServer.await`.
 */
package app.offline.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.zip.ZipFile;

import mark.via.Shell;
import testing.LocalServer;
import testing.Screens;
import via.mod.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SavedPagesTest.ArchivingWebView.class)
public class SavedPagesTest {
    /** Robolectric's WebView writes no archive; this one writes a small one, as the engine would. */
    @Implements(WebView.class)
    public static class ArchivingWebView extends ShadowWebView {
        @Implementation
        protected void saveWebArchive(String path, boolean autoname, ValueCallback<String> callback) {
            try (FileOutputStream out = new FileOutputStream(path)) {
                // Writes only a MIME header line, which is enough for the saved file to exist and
                // have content.
                out.write("MIME-Version: 1.0\r\n".getBytes());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // The callback is called at once with the path, so a save completes without waiting.
            callback.onReceiveValue(path);
        }
    }

    /**
     * Loads each URL and saves it, then leaves `OfflineCacheFragment` in the screen container,
     * which `screen` casts to.
     */
    private static Shell startAndSave(String... urls) throws Exception {
        Shell shell = Robolectric.buildActivity(Shell.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        for (String url : urls) {
            shell.loadUrl(url);
            shell.menu.onItem(23, false, false);
            // The short pause separates consecutive saves in time; the first test expects the last
            // saved page at the top.
            Thread.sleep(5);
        }
        shell.menu.onItem(13, false, false);
        // Runs the main looper's queued work so the screen and its list are in place before the
        // caller reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return shell;
    }

    private static OfflineCacheFragment screen(Shell shell) {
        // Returns null once the screen has closed, which the opening test relies on.
        return (OfflineCacheFragment) shell.getSupportFragmentManager().findFragmentById(R.id.screen_container);
    }

    private static List<String> rows(OfflineCacheFragment screen) {
        // 1 << 30 is the EXACTLY mode of `MeasureSpec`, so the list is measured at exactly 1000 by
        // 3000 pixels and lays out enough rows.
        screen.recyclerView.measure(1000 | (1 << 30), 3000 | (1 << 30));
        screen.recyclerView.layout(0, 0, 1000, 3000);
        // The text of every row is read in order; with nothing laid out the list would be empty.
        return Screens.texts(screen.recyclerView);
    }

    @Test
    public void savedPageIsListedFoundAndOpensInTheTab() throws Exception {
        Shell shell = startAndSave("https://example.org/a", "https://example.org/b");
        OfflineCacheFragment screen = screen(shell);
        // The page saved last, "/b", is listed first.
        assertEquals("https://example.org/b", rows(screen).get(0));
        screen.searchField.setText("/a");
        // Filtering runs off the main thread, so the test polls until the list shows two texts.
        LocalServer.await(() -> rows(screen).size() == 2);
        assertEquals("https://example.org/a", rows(screen).get(0));
        screen.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Opening a row loads the saved file, a numbered `.mht` under the `offline` directory, in
        // the current tab.
        assertTrue(shadowOf(shell.webView).getLastLoadedUrl().matches("file:.*/offline/\\d+\\.mht"));
        assertEquals(null, screen(shell));
    }

    @Test
    public void openWithInTheRowMenuViewsThePageInAnotherApp() throws Exception {
        Shell shell = startAndSave("https://example.org/a");
        OfflineCacheFragment screen = screen(shell);
        rows(screen);
        screen.recyclerView.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        android.widget.ListView list = Screens.dialog().findViewById(R.id.cs);
        int position = 0;
        // Walks the dialog's items until it reaches the one showing the "open with" string, so the
        // test does not depend on that item's position.
        while (!Screens.texts(list.getAdapter().getView(position, null, list)).contains(shell.getString(R.string.nd))) {
            position++;
        }
        Screens.pick(Screens.dialog(), position);
        // The started intent is a chooser; the intent it wraps must be a view action.
        Intent chosen = shadowOf(shell).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, chosen.getAction());
    }

    @Test
    public void deletingRemovesFileAndRow() throws Exception {
        Shell shell = startAndSave("https://example.org/a");
        OfflineCacheFragment screen = screen(shell);
        // The file path is taken before deletion so the test can check that the file itself is
        // removed.
        File file = new File(screen.cacheRepository.getItem(0).getFilePath());
        screen.confirmDeleteItem(screen.adapter.getItem(0), 0);
        // The delete runs only after the confirmation button is pressed.
        Screens.dialog().findViewById(R.id.eh).performClick();
        assertFalse(file.exists());
        LocalServer.await(() -> rows(screen).isEmpty());
        assertTrue(rows(screen).isEmpty());
        // Resetting the query re-reads the whole repository, which shows the item is gone from
        // storage and not just filtered out.
        screen.cacheRepository.setQuery("");
        assertTrue(screen.cacheRepository.getItems().getValue().isEmpty());
    }

    @Test
    public void severalPagesExportAsOneZip() throws Exception {
        Shell shell = startAndSave("https://example.org/a", "https://example.org/b");
        OfflineCacheFragment screen = screen(shell);
        screen.selection.setActive(true);
        // Selects rows 0 and 1; the end index 2 is exclusive.
        screen.selection.selectRange(0, 2);
        screen.exportSelected();
        // Export first asks for a target document through an activity-for-result picker.
        Intent picker = shadowOf(shell).getNextStartedActivityForResult().intent;
        assertEquals("application/zip", picker.getType());
        File target = new File(shell.getCacheDir(), "export.zip");
        shadowOf(shell).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(target)));
        // Waits until the zip has data and the progress dialog has been dismissed, which means the
        // export has finished writing.
        LocalServer.await(() -> target.length() > 0 && Screens.dialog() != null && !Screens.dialog().isShowing());
        try (ZipFile zip = new ZipFile(target)) {
            // One entry per selected page.
            assertEquals(2, zip.size());
        }
    }

    @Test
    public void menuSavesThePageAndClearDataEmptiesTheSavedPages() throws Exception {
        Shell shell = browser.menu.MainMenuTest.start("https://example.org/a");
        browser.menu.MainMenuTest.press(browser.menu.MainMenuTest.open(shell), 12, false);
        // The repository is a per-context singleton, so it sees the save made by the menu press.
        CacheRepository pages = CacheRepository.getInstance(shell);
        File file = new File(pages.getItem(0).getFilePath());
        assertTrue(file.exists());
        browser.menu.MainMenuTest.press(browser.menu.MainMenuTest.open(shell), 31, false);
        // Position 3 in the clear data list is the one that covers saved pages, as the checks
        // below confirm.
        Screens.pick(Screens.dialog(), 3);
        Screens.ok(Screens.dialog());
        LocalServer.await(() -> {
            // The main looper is run on every poll because the repository posts its update there.
            shadowOf(Looper.getMainLooper()).idle();
            return pages.getItems().getValue().isEmpty();
        });
        // Clearing removes the archive file as well as the entry.
        assertFalse(file.exists());
    }
}
