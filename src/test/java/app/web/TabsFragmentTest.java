/*
 * Drives the closed-tabs screen under Robolectric. Each test starts a Shell through MainMenuTest
 * and closes tabs so that TabRepository gains entries. It then opens the screen from the main menu
 * and acts on its rows and action bar. The static helpers idle the main looper and sleep in short
 * rounds until a condition holds, because the screen fills its adapter asynchronously.
 * TabRepository and AppSettings are reached through getInstance, so what one step writes there is
 * what later steps and fresh Shells read.
 */
package app.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.browser.data.prefs.AppSettings;
import app.data.tabs.TabRepository;
import app.settings.OptionsFragment;
import browser.menu.MainMenuTest;
import mark.via.Shell;
import via.mod.R;

@RunWith(RobolectricTestRunner.class)
public class TabsFragmentTest {

    /** Opens a tab on the page and closes it again, as the user does in the tab switcher. */
    static void closeTabWith(Shell shell, String url) {
        // Passing true brings the tab to the front, so the close below removes the tab showing
        // this URL, and that close puts the URL into the closed list.
        shell.tabs.openTab(url, true);
        MainMenuTest.load(shell, url);
        shell.tabs.closeTab(shell.tabs.getCurrentIndex());
    }

    static TabsFragment openClosedTabs(Shell shell) throws InterruptedException {
        // Presses main menu entry 34, then casts whatever fragment sits in R.id.screen_container,
        // so the cast fails if that entry leads somewhere else.
        MainMenuTest.press(MainMenuTest.open(shell), 34, false);
        TabsFragment screen = (TabsFragment) shell.getSupportFragmentManager().findFragmentById(R.id.screen_container);
        // Polls at most 100 times with 20 ms sleeps, about two seconds, and stops once the adapter
        // has rows or the empty state is shown. On timeout it returns anyway and the caller's
        // asserts fail.
        for (int i = 0; i < 100 && screen.adapter.getItemCount() == 0 && !screen.emptyShown; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A RecyclerView only creates view holders after measure and layout. Without this 800 by
        // 1200 pass, findViewHolderForAdapterPosition would return null for every row.
        screen.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        screen.recyclerView.layout(0, 0, 800, 1200);
        return screen;
    }

    /**
     * Runs the same bounded poll for any condition and never throws on timeout, leaving the check
     * to the caller's assert.
     */
    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Long-clicking a row opens a dialog whose list R.id.cs holds the row actions, and entry is a
     * position in that list. The looper is idled after both clicks so the dialog appears and its
     * action runs before returning.
     */
    static void chooseFromRowMenu(TabsFragment screen, int row, int entry) {
        screen.recyclerView.findViewHolderForAdapterPosition(row).itemView.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.cs);
        shadowOf(list).performItemClick(entry);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void closedTabsAreListedNewestFirstAndTapReopensOne() throws Exception {
        Shell shell = MainMenuTest.start("http://start.example/");
        closeTabWith(shell, "http://a.example/");
        // Keeps the two closes apart in time before the newest-first order is checked.
        Thread.sleep(5);
        closeTabWith(shell, "http://b.example/");
        TabsFragment screen = openClosedTabs(shell);
        // b was closed last, so it is row 0 and a is row 1. The first tabStore item carries the
        // section_today label.
        assertEquals("http://b.example/", screen.adapter.getItem(0).getUrl());
        assertEquals("http://a.example/", screen.adapter.getItem(1).getUrl());
        assertEquals(shell.getString(R.string.section_today), screen.tabStore.getItem(0).getLabel());

        int tabs = shell.tabs.getTabCount();
        // Tapping row 1 reopens a: the tab count grows by one and the shell's web view loads that
        // URL.
        screen.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(tabs + 1, shell.tabs.getTabCount());
        assertEquals("http://a.example/", shadowOf(shell.webView).getLastLoadedUrl());
    }

    @Test
    public void rowMenuDeletesCopiesAndShares() throws Exception {
        Shell shell = MainMenuTest.start("http://start.example/");
        closeTabWith(shell, "http://a.example/");
        closeTabWith(shell, "http://b.example/");
        TabsFragment screen = openClosedTabs(shell);

        // Entries 3, 4 and 2 of the row menu are checked by their effects. Entry 3 puts the URL on
        // the clipboard, entry 4 starts a chooser whose wrapped EXTRA_INTENT carries the URL as
        // text, and entry 2 deletes the row.
        chooseFromRowMenu(screen, 0, 3);
        ClipboardManager clipboard = (ClipboardManager) shell.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://b.example/", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        chooseFromRowMenu(screen, 0, 4);
        Intent share = shadowOf(shell).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://b.example/", share.getStringExtra(Intent.EXTRA_TEXT));

        chooseFromRowMenu(screen, 0, 2);
        // Deletion reaches the adapter asynchronously, so the test waits until one row is left and
        // then checks the repository as well.
        waitFor(() -> screen.adapter.getItemCount() == 1);
        assertEquals(1, TabRepository.getInstance().getAll().size());
        assertEquals("http://a.example/", screen.adapter.getItem(0).getUrl());
    }

    @Test
    public void clearAllAsksAndEmptiesTheList() throws Exception {
        Shell shell = MainMenuTest.start("http://start.example/");
        closeTabWith(shell, "http://a.example/");
        TabsFragment screen = openClosedTabs(shell);
        // R.id.dz asks before clearing. Clicking R.id.eh in that dialog empties the repository,
        // shows the empty view and disables dz.
        screen.actionBar.findViewById(R.id.dz).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.eh).performClick();
        waitFor(() -> screen.emptyShown);
        assertTrue(TabRepository.getInstance().getAll().isEmpty());
        assertEquals(View.VISIBLE, screen.emptyView.getVisibility());
        assertFalse(screen.actionBar.findViewById(R.id.dz).isEnabled());
    }

    @Test
    public void theListFollowsTheStoredOptions() throws Exception {
        // With the default options, a tab closed in one Shell is gone once another Shell starts,
        // as the assertion below shows.
        closeTabWith(MainMenuTest.start("http://start.example/"), "http://a.example/");
        Shell shell = MainMenuTest.start("http://start.example/");
        assertTrue(TabRepository.getInstance().getAll().isEmpty());
        closeTabWith(shell, "http://b.example/");
        TabsFragment screen = openClosedTabs(shell);
        // R.id.e3 opens OptionsFragment in the same container, and its list needs the same measure
        // and layout pass before its rows can be clicked.
        screen.actionBar.findViewById(R.id.e3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        OptionsFragment options = (OptionsFragment) shell.getSupportFragmentManager().findFragmentById(R.id.screen_container);
        options.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        options.recyclerView.layout(0, 0, 800, 1200);
        // Row 1 switches isFeatureEnabled on, and row 0 opens a list dialog where item 2 sets
        // getChoiceOption to 2.
        options.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(AppSettings.getInstance().getConfig().isFeatureEnabled());
        options.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.cs)).performItemClick(2);
        assertEquals(2, AppSettings.getInstance().getChoiceOption());

        // The two back steps leave the options and closed-tabs screens, so openClosedTabs builds
        // the list again under the new options. The row then hides its subtitle and keeps the URL
        // as its title.
        shell.goBack();
        shell.goBack();
        View row = openClosedTabs(shell).recyclerView.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.GONE, row.findViewById(toolkit.lib.ui.list.TwoLineItem.subtitle).getVisibility());
        assertEquals("http://b.example/", ((android.widget.TextView) row.findViewById(toolkit.lib.ui.list.TwoLineItem.title)).getText().toString());
        // Under these options a fresh start keeps the closed entry, unlike the start at the top of
        // the test.
        MainMenuTest.start("http://start.example/");
        assertEquals(1, TabRepository.getInstance().getAll().size());
    }
}
