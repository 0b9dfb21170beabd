package i.a.h0.a0;

import static app.bookmark.ui.BookmarksTest.action;
import static app.bookmark.ui.BookmarksTest.confirm;
import static app.bookmark.ui.BookmarksTest.idle;
import static app.bookmark.ui.BookmarksTest.pick;
import static app.bookmark.ui.BookmarksTest.row;
import static app.bookmark.ui.BookmarksTest.start;
import static app.bookmark.ui.BookmarksTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.browser.main.LibraryFragment;
import i.a.z.e.Bookmark;
import lib.support.history.HistoryStore;
import mark.via.Shell;
import via.mod.R;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * Seconds since the epoch, the unit in which the visit times given to store.add are counted
     * here.
     */
    static final long NOW = System.currentTimeMillis() / 1000;

    static HistoryFragment open(Shell shell) {
        shell.loadUrl("v://history");
        idle();
        LibraryFragment library = (LibraryFragment) shell.getSupportFragmentManager().findFragmentById(R.id.screen_container);
        return (HistoryFragment) library.getChildFragmentManager().findFragmentByTag("page2");
    }

    static List<String> shown(HistoryFragment page) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < page.historyAdapter.getItemCount(); i++) {
            titles.add(page.historyAdapter.getItem(i).getTitle());
        }
        return titles;
    }

    static List<String> stored() {
        List<String> titles = new ArrayList<>();
        // An empty query with a limit of 100 returns every visit these tests add.
        for (Bookmark b : HistoryStore.getInstance().list("", 100, false)) {
            titles.add(b.getTitle());
        }
        return titles;
    }

    static void visits() {
        HistoryStore store = HistoryStore.getInstance();
        // The visits are ten days back (864000 s), two minutes back and one minute back, so newest
        // first the order is Now, Morning, Old.
        store.add("Old", "https://old.example/", NOW - 10 * 86400);
        store.add("Morning", "https://morning.example/", NOW - 120);
        store.add("Now", "https://now.example/", NOW - 60);
    }

    @Test
    public void historyListsVisitsUnderDateHeadersAndOpensOne() {
        visits();
        Shell shell = start();
        HistoryFragment page = open(shell);
        assertEquals(List.of("Now", "Morning", "Old"), shown(page));
        // Now and Morning fall on the same day, so only the first of them starts a group. Old, ten
        // days earlier, starts its own group, which gives header, no header, header.
        assertTrue(page.itemStore.getInfo(0).isHeader());
        assertTrue(!page.itemStore.getInfo(1).isHeader());
        assertTrue(page.itemStore.getInfo(2).isHeader());
        row(page.historyList, 1).performClick();
        idle();
        assertEquals("https://morning.example/", shadowOf(shell.webView).getLastLoadedUrl());
    }

    @Test
    public void orderActionTurnsTheListRound() {
        visits();
        HistoryFragment page = open(start());
        page.actionBar.getActionView(R.id.e7).performClick();
        assertEquals(List.of("Old", "Morning", "Now"), shown(page));
    }

    @Test
    public void aPageWithATitleIsRecorded() {
        Shell shell = start();
        shell.loadUrl("https://visited.example/");
        // The visit is recorded when the chrome client reports a title, not at loadUrl.
        shadowOf(shell.webView).getWebChromeClient().onReceivedTitle(shell.webView, "Visited");
        assertEquals(List.of("Visited"), stored());
    }

    @Test
    public void noHistoryModeRecordsNothing() {
        Shell shell = start();
        // Item 19 is pressed through MainMenuTest's helpers before the page loads.
        browser.menu.MainMenuTest.press(browser.menu.MainMenuTest.open(shell), 19, false);
        shell.loadUrl("https://secret.example/");
        shadowOf(shell.webView).getWebChromeClient().onReceivedTitle(shell.webView, "Secret");
        assertEquals(List.of(), stored());
    }

    @Test
    public void searchFiltersAndShowsTheEmptyState() {
        visits();
        HistoryFragment page = open(start());
        page.searchBox.setText("morn");
        // The filtered list arrives later, so the test polls with waitFor. "morn" matches only
        // Morning.
        waitFor(() -> shown(page).equals(List.of("Morning")));
        page.searchBox.setText("nothing like it");
        waitFor(() -> page.emptyView.getVisibility() == View.VISIBLE);
    }

    @Test
    public void rowMenuAndSelectModeDeleteRecordsFromTheStore() {
        visits();
        HistoryFragment page = open(start());
        row(page.historyList, 0).performLongClick();
        pick(2);
        // The long-pressed row 0 is Now, and choice 2 in its menu deletes it from the store and
        // from the list.
        assertEquals(List.of("Morning", "Old"), stored());
        assertEquals(List.of("Morning", "Old"), shown(page));

        page.actionBar.getActionView(R.id.e0).performClick();
        row(page.historyList, 1).performClick();
        page.actionBar.getActionView(R.id.dz).performClick();
        confirm();
        // Row 1 is now Old, and after it is selected and the deletion confirmed, only Morning
        // stays.
        assertEquals(List.of("Morning"), stored());
        assertEquals(List.of("Morning"), shown(page));
    }

    @Test
    public void clearByTimeRangeDeletesOnlyThatRange() {
        visits();
        HistoryFragment page = open(start());
        page.actionBar.getActionView(R.id.dx).performClick();
        idle();
        pick(1);
        confirm();
        // The chosen range covers the two visits from minutes ago but not the one from ten days
        // ago.
        assertEquals(List.of("Old"), stored());
        assertEquals(List.of("Old"), shown(page));
    }
}
