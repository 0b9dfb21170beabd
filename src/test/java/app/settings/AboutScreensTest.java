/*
 * Checks the About screen through the Screens helpers it extends. Its rows open the project's
 * source page, WebView's developer tools and the licence list, and its icon opens a log viewer
 * whose share action sends a zip of the log. Screen text is read back by walking the top view tree
 * with collect.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ui.picker.rows.IconRowAdapter;
import timber.log.Timber;

@RunWith(RobolectricTestRunner.class)
public class AboutScreensTest extends Screens {

    @Test
    public void aboutRowsOpenLinksLicencesAndDevTools() {
        open(new AboutFragment());
        assertNotNull(find("Browser"));
        // collect appends texts with no separator, so the name row and the version row read as one
        // run of text.
        assertTrue(logText().contains("Browser6.4.0"));
        tap("Source code");
        Intent link = shadowOf(shell).getNextStartedActivity();
        assertEquals("https://github.com/example-dev/browser", link.getDataString());
        // The link intent carries the app's own package, so the page opens in this browser rather
        // than being offered to other apps.
        assertEquals(shell.getPackageName(), link.getPackage());
        // A long press on the icon sends SHOW_DEV_UI, while a plain click, used in the next test,
        // opens the log viewer.
        topView().findViewById(IconRowAdapter.iconId).performLongClick();
        assertEquals("com.android.webview.SHOW_DEV_UI", shadowOf(shell).getNextStartedActivity().getAction());
        tap("Open-source licences");
        assertTrue(find("Open-source licences") != null);
    }

    @Test
    public void logViewerShowsAndSharesTheLog() throws Exception {
        // Logged before the screen opens so that the viewer has a known line to show.
        Timber.e("page failed: %s", "example.org");
        open(new AboutFragment());
        topView().findViewById(IconRowAdapter.iconId).performClick();
        idle();
        // The log text appears only after later work, so it is polled up to 250 times with 20 ms
        // sleeps, about 5 s.
        for (int i = 0; i < 250 && !logText().contains("page failed: example.org"); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(logText().contains("page failed: example.org"));
        tap("Share");
        Intent share = null;
        // The share intent is also built after a delay, and the same polling loop waits for it.
        for (int i = 0; i < 250 && (share = shadowOf(shell).getNextStartedActivity()) == null; i++) {
            Thread.sleep(20);
            idle();
        }
        assertNotNull(share);
        Uri zip = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("mark.via.gp.provider", zip.getAuthority());
        assertEquals("message/rfc822", share.getType()); // the issue report by email
        java.util.List<String> entries = new java.util.ArrayList<>();
        // The stream is opened through the content resolver with the intent's URI, so the entries
        // listed are what a receiving app would read.
        try (java.util.zip.ZipInputStream in = new java.util.zip.ZipInputStream(shell.getContentResolver().openInputStream(zip))) {
            for (java.util.zip.ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                entries.add(entry.getName());
            }
        }
        assertTrue(entries.toString(), entries.contains("info.txt") && entries.contains("app.log"));
    }

    String logText() {
        StringBuilder text = new StringBuilder();
        collect(topView(), text);
        return text.toString();
    }

    /**
     * Walks the tree depth-first: a TextView's text is appended, including the text of buttons and
     * edit fields; a ViewGroup's children are visited in order; any other view adds nothing.
     */
    static void collect(android.view.View view, StringBuilder text) {
        if (view instanceof TextView) {
            text.append(((TextView) view).getText());
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
