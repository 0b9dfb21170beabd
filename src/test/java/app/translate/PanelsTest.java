/*
 * Checks the browser's slide-in panels inside one Shell activity built for each test. These are
 * find in page, the translator, read-aloud playback controls, the tab switcher, and the long-press
 * page menu. Each panel is read back from the screen container, driven through its views or public
 * fields, and closed again, and the test asserts on the stored settings, the WebView and the tabs.
 * The idle helper runs posted work without moving the clock, and settle advances it enough for
 * slide animations to finish. Translation polls a local HTTP service that echoes the text with a
 * language prefix.
 */
package app.translate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import org.robolectric.shadows.ShadowDialog;

import app.browser.data.prefs.AppSettings;
import app.main.url.widget.ClosableItemView;
import app.proxy.ui.DomainSettingsFragment;
import lib.common.ui.model.MenuEntry;
import app.readaloud.ReadAloudManager;
import app.readaloud.ReadAloudTask;
import app.core.service.translation.TranslationServiceStandIn;
import app.url.util.InternalUrls;
import mark.via.Shell;
import via.mod.R;

@RunWith(RobolectricTestRunner.class)
public class PanelsTest {

    private final Shell shell = Robolectric.buildActivity(Shell.class).setup().get();

    private static void idle() {
        // Runs only work already due, without advancing the clock, so animations and delayed
        // callbacks stay pending.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the panels' 160 ms slide animations to their end. */
    private static void settle() {
        // 500 ms leaves room beyond the 160 ms slide, so the fragment is gone or in place when the
        // test looks.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
    }

    private FindFragment openedFind() {
        return (FindFragment) shell.getSupportFragmentManager().findFragmentById(R.id.screen_container);
    }

    @Test
    public void findInPageCountsMatchesClosesAndRemembersTheText() {
        shell.findInPage();
        FindFragment find = openedFind();
        find.searchInput.setText("needle");
        // The listener is taken through the static getListener accessor so the test can act as a
        // search without a real WebView.
        FindFragment.getListener(find).onNavigate(true);
        // Until the search is reported done, the count view stays blank.
        find.updateCount(1, 4, false);
        assertEquals("", find.countView.getText().toString());
        find.updateCount(1, 4, true);
        // The active match index counts from zero, so index 1 of 4 shows as "2/4".
        assertEquals("2/4", find.countView.getText().toString());

        find.requireView().findViewById(FindBarView.CLOSE_ID).performClick();
        settle();
        assertNull(openedFind());

        shell.findInPage();
        // The query outlives the closed panel, so reopening find shows it again.
        assertEquals("needle", openedFind().searchInput.getText().toString());
    }

    private TranslateFragment awaitTranslation() throws InterruptedException {
        TranslateFragment translator = (TranslateFragment) shell.getSupportFragmentManager()
                .findFragmentById(R.id.screen_container);
        // The service answers on another thread, so this idles the looper and waits up to 100 × 20
        // ms = 2 s for translation to be set. If it never arrives, the fragment is returned anyway
        // and the caller's assertion fails.
        for (int i = 0; i < 100 && translator.translation == null; i++) {
            idle();
            Thread.sleep(20);
        }
        return translator;
    }

    @Test
    public void translatorTranslatesThroughTheServiceSwapsCopiesAndRemembers() throws Exception {
        // Port 0 picks a free port, and the returned base address is joined with /translate to
        // form the translator URL.
        AppSettings.getInstance().setTranslatorUrl(TranslationServiceStandIn.start(0) + "/translate");
        shell.submitInput(InternalUrls.makeTranslateUrl("hello world"));
        TranslateFragment translator = awaitTranslation();
        // The local service prefixes the text with the target code, so the result shows which
        // language was asked for.
        assertEquals("[en] hello world", translator.resultText.getText().toString());
        // The source language is shown with the ff string.
        assertEquals(shell.getString(R.string.ff), translator.sourceLanguageView.getText().toString());

        translator.targetLanguageView.performClick();
        ListView languages = ShadowDialog.getLatestDialog().findViewById(R.id.cs);
        // Picking list position 5 sets the target language to fr.
        languages.performItemClick(null, 5, 5);
        assertEquals("fr", translator.targetLanguage.getCode());
        // The old result is cleared so awaitTranslation waits for the new answer rather than
        // returning at once.
        translator.translation = null;
        translator.sendButton.performClick();
        translator = awaitTranslation();
        assertEquals("[fr] hello world", translator.resultText.getText().toString());

        // The cj button swaps the two languages and also swaps the texts, so the last result
        // becomes the input and the old input becomes the result.
        translator.requireView().findViewById(R.id.cj).performClick();
        assertEquals("fr", translator.sourceLanguage.getCode());
        assertEquals("en", translator.targetLanguage.getCode());
        assertEquals("[fr] hello world", translator.inputText.getText().toString());
        assertEquals("hello world", translator.resultText.getText().toString());

        translator.copyButton.performClick();
        ClipboardManager clipboard = (ClipboardManager) shell.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello world", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        shell.goBack();
        settle();
        // Reopening with no text restores the last input and source language.
        shell.translate(null);
        translator = (TranslateFragment) shell.getSupportFragmentManager().findFragmentById(R.id.screen_container);
        assertEquals("[fr] hello world", translator.inputText.getText().toString());
        assertEquals("fr", translator.sourceLanguage.getCode());
    }

    @Test
    public void playbackControlsStepPauseFlipAndClose() {
        ReadAloudTask task = ReadAloudManager.getInstance(shell).start("https://example.org/", "A page", "One. Two. Three.");
        shell.showPlaybackControls();
        ControlPanelFragment panel = (ControlPanelFragment) shell.getSupportFragmentManager()
                .findFragmentById(R.id.screen_container);
        View view = panel.requireView();
        assertEquals("A page", panel.titleView.getText().toString());

        // The es button toggles play and pause.
        view.findViewById(R.id.es).performClick();
        assertTrue(task.isPlaying());
        view.findViewById(R.id.f7).performClick();
        view.findViewById(R.id.f7).performClick();
        // Two presses of f7 and one of f5 leave the task at sentence index 1.
        view.findViewById(R.id.f5).performClick();
        assertEquals(1, task.getCurrentIndex());
        view.findViewById(R.id.es).performClick();
        assertFalse(task.isPlaying());

        // The ck button moves the panel to the top edge. Afterward the gravity field, the
        // fragment's "gravity" argument and the button's 180° rotation all agree.
        view.findViewById(R.id.ck).performClick();
        settle();
        assertEquals(Gravity.TOP, panel.gravity & Gravity.VERTICAL_GRAVITY_MASK);
        // Keeping gravity in the arguments lets a recreated fragment come back on the same edge.
        assertEquals(panel.gravity, panel.getArguments().getInt("gravity"));
        assertEquals(180f, view.findViewById(R.id.ck).getRotation(), 0f);

        // The ek button closes the panel, and once the slide ends the screen container is empty.
        view.findViewById(R.id.ek).performClick();
        settle();
        assertNull(shell.getSupportFragmentManager().findFragmentById(R.id.screen_container));
    }

    @Test
    public void closingTheBrowserWithPlaybackControlsShownEndsCleanly() {
        // A separate controller is used so the whole lifecycle can be driven down to destroy. The
        // test passes when no step throws.
        org.robolectric.android.controller.ActivityController<Shell> browser = Robolectric.buildActivity(Shell.class).setup();
        ReadAloudManager.getInstance(browser.get()).start("https://example.org/", "A page", "One. Two.");
        browser.get().showPlaybackControls();
        idle();
        browser.pause().stop().destroy();
        assertTrue(browser.get().isDestroyed());
    }

    /** The footer's Tabs button, or v://tabs typed in the address. */
    private ResultListFragment openTabs(boolean typed) {
        if (typed) {
            shell.submitInput("v://tabs");
        } else {
            shell.findViewById(R.id.tabs_button).performClick();
        }
        return (ResultListFragment) shell.getSupportFragmentManager().findFragmentById(R.id.screen_container);
    }

    /** The row's view, after the list has laid out its rows. */
    private static ClosableItemView row(ResultListFragment panel, int position) {
        panel.recyclerView.measure(0, 0);
        // Views are laid out at 320×400 so the RecyclerView creates holders for the rows the test
        // asks for. Without layout, findViewHolderForAdapterPosition returns null.
        panel.recyclerView.layout(0, 0, 320, 400);
        return (ClosableItemView) panel.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void tabSwitcherListsSwitchesClosesMovesAndClears() {
        shell.loadUrl("https://example.org/a");
        // Opening a tab in the background keeps the first tab current.
        shell.tabs.openTab("https://example.org/b", false);
        ResultListFragment panel = openTabs(false);
        assertEquals(2, panel.adapter.getItemCount());
        assertEquals("https://example.org/a", row(panel, 0).getTextView().getText().toString());
        assertEquals("https://example.org/b", row(panel, 1).getTextView().getText().toString());

        List<String> notified = new java.util.ArrayList<>();
        panel.adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                notified.add("inserted " + start);
            }

            @Override
            public void onItemRangeChanged(int start, int count) {
                notified.add("changed " + start);
            }
        });
        // The new background tab goes in at position 1, so the old row 1 moves to 2.
        shell.tabs.openTab("https://example.org/c", false);
        assertEquals(3, panel.adapter.getItemCount());
        assertEquals("https://example.org/c", panel.items.get(1).getUrl());
        // A title for the tab now at index 2 notifies only that row. The observer therefore sees
        // one insert at 1 and one change at 2, in that order.
        shell.tabs.dispatcher.chromeClient.onReceivedTitle(shell.tabs.getTabs().get(2).peekWebView(), "B");
        assertEquals(java.util.Arrays.asList("inserted 1", "changed 2"), notified);

        // Closing row 0 through its close view removes that tab, leaving c and b.
        row(panel, 0).getCloseView().performClick();
        assertEquals(2, shell.tabs.getTabCount());
        assertEquals(2, panel.adapter.getItemCount());

        row(panel, 1).performLongClick();
        ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.cs);
        // The menu item at position 0, with id 4, moves b, the long-pressed tab, to the front.
        menu.performItemClick(null, 0, 4);
        assertEquals("https://example.org/b", shell.tabs.getTabs().get(0).getCurrentUrl());

        // Tapping row 1 switches to c, and the panel slides away.
        row(panel, 1).performClick();
        settle();
        assertEquals(1, shell.tabs.getCurrentIndex());
        assertEquals("https://example.org/c", shell.webView.getUrl());

        panel = openTabs(true);
        // The a_ button clears the tabs down to one and closes the panel.
        panel.requireView().findViewById(R.id.a_).performClick();
        settle();
        assertEquals(1, shell.tabs.getTabCount());
        assertNull(shell.getSupportFragmentManager().findFragmentById(R.id.screen_container));
    }

    private static View menuRow(MenuListFragment menu, int position) {
        menu.mRecyclerView.measure(0, 0);
        // Laid out taller than the tab list so all five page menu rows get holders.
        menu.mRecyclerView.layout(0, 0, 320, 800);
        return menu.mRecyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void pageMenuSetsRateAndZoomInMode3ThenOpensSiteSettings() {
        shell.loadUrl("https://example.org/page");
        shell.findViewById(R.id.menu_button).performLongClick();
        MenuListFragment menu = (MenuListFragment) shell.getSupportFragmentManager().findFragmentById(R.id.screen_container);
        // A long press on the menu button opens the page menu with five rows.
        assertEquals(5, menu.adapter.getItemCount());

        // The zoom row's second child holds the zoom buttons, and the fourth one sets text size to
        // 150. The value is stored and pushed to the current WebView at once.
        ViewGroup zoom = (ViewGroup) ((ViewGroup) menuRow(menu, 1)).getChildAt(1);
        zoom.getChildAt(3).performClick();
        assertEquals(150, AppSettings.getInstance().getTextZoom());
        assertEquals(150, shell.webView.getSettings().getTextZoom());
        idle();
        // The label is refreshed on a later pass, so the looper is idled before reading it.
        assertEquals("Text size: 150%", ((TextView) menuRow(menu, 1).findViewById(R.id.eq)).getText().toString());

        SeekBar rate = menuRow(menu, 2).findViewById(R.id.dd);
        // The rate bar stays hidden until its row label is tapped.
        menuRow(menu, 2).findViewById(R.id.eq).performClick();
        assertEquals(View.VISIBLE, rate.getVisibility());
        rate.setProgress(7);
        // setProgress alone stores nothing. The value is saved when tracking stops, so the test
        // calls that listener itself.
        shadowOf(rate).getOnSeekBarChangeListener().onStopTrackingTouch(rate);
        assertEquals(7, AppSettings.getInstance().getRate());

        // Tapping row 4 rebuilds the menu. Its first two entries then have ids 2 and 3, and row 2
        // opens the site's settings.
        menuRow(menu, 4).performClick();
        idle();
        List<Integer> ids = new java.util.ArrayList<>();
        for (Object item : menu.adapter.getItems()) {
            if (item instanceof MenuEntry) ids.add(((MenuEntry) item).getId());
        }
        assertEquals(java.util.Arrays.asList(2, 3), ids.subList(0, 2));
        menuRow(menu, 2).performClick();
        settle();
        assertTrue(shell.getSupportFragmentManager().findFragmentById(R.id.screen_container) instanceof DomainSettingsFragment);
    }
}
