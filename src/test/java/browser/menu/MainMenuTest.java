/*
 * Drives the browser's main menu dialog inside a Robolectric-built Shell activity. It checks that
 * the menu items follow the settings and the current page, that taps and long presses change
 * settings, the WebView or the screen shown, and that the stored item list shapes the menu. The
 * static helpers form the shared path: start builds the activity and loads a page, open clicks the
 * menu button and fetches the dialog by its fragment tag, and press lays out the list and clicks a
 * cell. HistoryTest calls these helpers too. Tests reopen the menu after a press so that a freshly
 * built dialog shows the new state.
 */
package browser.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.browser.data.prefs.AppSettings;
import app.core.browser.menuview.MenuItem;
import mark.via.Shell;
import via.mod.R;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /**
     * setup() takes the activity through create, start and resume, so the shell is ready for open
     * as soon as it is returned.
     */
    public static Shell start(String url) {
        Shell shell = Robolectric.buildActivity(Shell.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        load(shell, url);
        return shell;
    }

    /** Loads the URL and lets the page's history hold it, as a finished load does. */
    public static void load(Shell shell, String url) {
        shell.loadUrl(url);
        shadowOf(shell.webView).pushEntryToHistory(url);
    }

    public static BrowserMenuDialog open(Shell shell) {
        shell.findViewById(R.id.menu_button).performClick();
        // Idling the main looper lets the dialog fragment's transaction commit; until it does,
        // findFragmentByTag returns null.
        shadowOf(Looper.getMainLooper()).idle();
        return (BrowserMenuDialog) shell.getSupportFragmentManager().findFragmentByTag("menu");
    }

    /** Taps (or long-presses) the cell of the item with the id, as the user does. */
    public static void press(BrowserMenuDialog menu, int id, boolean longPress) {
        RecyclerView list = menu.recyclerView;
        int pos = menu.indexOfItemId(id);
        // Robolectric runs no layout pass by itself, so the list is scrolled, measured and laid
        // out at 1000 by 400 pixels. Without that, findViewHolderForAdapterPosition has no bound
        // view for the position and returns null.
        list.scrollToPosition(pos);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 400);
        View cell = list.findViewHolderForAdapterPosition(pos).itemView;
        if (longPress) {
            cell.performLongClick();
        } else {
            cell.performClick();
        }
        // Click handlers may post work to the main looper, so it is idled before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void itemsFollowTheSettingsAndThePage() {
        Shell shell = start("https://news.example/today");
        BrowserMenuDialog menu = open(shell);
        assertTrue(menu.findItemById(16).isChecked());
        for (int id : new int[]{14, 15, 23}) assertTrue(menu.findItemById(id).isVisible());
        // Pressing item 27 changes what the reopened menu must show: 27 checked, 38 visible and
        // item 30 titled with string nw.
        press(menu, 27, false);
        menu = open(shell);
        assertTrue(menu.findItemById(27).isChecked());
        assertTrue(menu.findItemById(38).isVisible());
        assertEquals(menu.getString(R.string.nw), menu.findItemById(30).getTitle());
        // Dismissing and idling removes the old dialog fragment before the next load and open.
        menu.dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        load(shell, "file:///sdcard/page.html");
        menu = open(shell);
        // A file: URL hides items 14 and 12, which the https page showed.
        assertFalse(menu.findItemById(14).isVisible());
        assertFalse(menu.findItemById(12).isVisible());
        menu.dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        load(shell, "about:blank");
        // The menu key opens the dialog on key-up, and the dialog is then looked up by the same
        // tag the button uses.
        shell.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        shadowOf(Looper.getMainLooper()).idle();
        menu = (BrowserMenuDialog) shell.getSupportFragmentManager().findFragmentByTag("menu");
        // On about:blank item 38 is hidden, although it was visible on the web page.
        assertFalse(menu.findItemById(38).isVisible());
    }

    @Test
    public void togglesFlipTheSettingAndThePage() {
        Shell shell = start("http://example.com/");
        press(open(shell), 16, false);
        // One press must change both the stored setting and the live WebView settings, so a toggle
        // applied to only one of them fails here.
        assertFalse(AppSettings.getInstance().isImageEnabled());
        assertFalse(shell.webView.getSettings().getLoadsImagesAutomatically());
        BrowserMenuDialog menu = open(shell);
        assertFalse(menu.findItemById(16).isChecked());

        press(menu, 1, false);
        assertTrue(AppSettings.getInstance().isDesktopMode());
        // Desktop mode is observed through the user agent, which must no longer contain "Mobile".
        assertFalse(shell.webView.getSettings().getUserAgentString().contains("Mobile"));

        press(open(shell), 7, false);
        assertTrue(open(shell).findItemById(7).isChecked());
    }

    @Test
    public void actionsActOnThePage() {
        Shell shell = start("http://example.com/");
        press(open(shell), 6, false);
        // Sharing goes through a chooser, so the ACTION_SEND intent is the chooser's EXTRA_INTENT
        // and carries the page URL as EXTRA_TEXT.
        Intent chooser = shadowOf(shell).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("http://example.com/", share.getStringExtra(Intent.EXTRA_TEXT));

        press(open(shell), 3, false);
        // Item 3 puts a LibraryFragment in the screen container; goBack returns to the page so
        // that the next open starts from the browser screen.
        assertTrue(shell.getSupportFragmentManager().findFragmentById(R.id.screen_container) instanceof app.browser.main.LibraryFragment);
        shell.goBack();

        press(open(shell), 32, false);
        // Item 32 loads the current URL again with the view-source: prefix.
        assertEquals("view-source:http://example.com/", shadowOf(shell.webView).getLastLoadedUrl());
    }

    @Test
    public void longPressArrowsAndPaging() {
        Shell shell = start("http://example.com/");
        BrowserMenuDialog menu = open(shell);
        press(menu, 16, true);
        // The long press stores the id in resultId and the value 2 | 8, which is 10, in
        // resultFlags.
        assertEquals(16, menu.resultId);
        assertEquals(2 | 8, menu.resultFlags);

        press(open(shell), 17, true);
        assertTrue(shell.getSupportFragmentManager().findFragmentById(R.id.screen_container) instanceof app.ui.SettingsFragment);
        shell.goBack();

        menu = open(shell);
        press(menu, 9, false);
        // Item 9 moves the page indicator to index 1, and the dialog stays added.
        assertEquals(1, menu.pageIndicator.getCurrentIndex());
        assertTrue(menu.isAdded());

        menu.rightArrow.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The right arrow leaves resultId at 0 and does not finish the activity. The left arrow,
        // pressed on a fresh dialog, does finish it.
        assertEquals(0, menu.resultId);
        assertFalse(shell.isFinishing());

        menu = open(shell);
        menu.leftArrow.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shell.isFinishing());
    }

    @Test
    public void repeatedIdIsSkippedAndPagesArePadded() {
        // The list is set before the activity starts, so the menu is built from it. Id 16 appears
        // twice here.
        AppSettings.getInstance().setMenuItems(new int[]{16, 16, 2, 3, 4, 5, 6, 38});
        BrowserMenuDialog menu = open(start("http://example.com/"));
        assertTrue(menu.findItemById(38).isVisible());
        // The entries fill ten slots, and the last slot is a blank filler with id 0 and a null
        // title.
        assertEquals(10, menu.menuItems.size());
        MenuItem blank = menu.menuItems.get(9);
        assertEquals(0, blank.getId());
        assertNull(blank.getTitle());
    }

    @Test
    public void menuItemsAreChosenInTheirScreen() {
        Shell shell = start("http://example.com/");
        // Item 35 opens BrowserMenuFragment, which lists every id from
        // BrowserMenuItems.getAllItemIds.
        press(open(shell), 35, false);
        app.browser.web.menu.BrowserMenuFragment screen = (app.browser.web.menu.BrowserMenuFragment)
                shell.getSupportFragmentManager().findFragmentById(R.id.screen_container);
        assertEquals(BrowserMenuItems.getAllItemIds().size(), screen.items.size());
        RecyclerView list = screen.recyclerView;
        // A layout 20000 pixels high binds a view holder for every row at once, so any position
        // can be clicked without scrolling.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 20000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Clicking the first row, id 7, takes that item out of the menu, so the reopened dialog no
        // longer has it.
        assertEquals(7, screen.items.get(0).getId());
        assertNull(open(shell).findItemById(7));
        // With every item taken out, the menu still opens.
        for (int i = 0; i < screen.items.size(); i++) {
            // Only rows still in the menu are clicked, 35 among them, which empties the menu.
            if (screen.items.get(i).isAdded()) {
                list.findViewHolderForAdapterPosition(i).itemView.performClick();
            }
        }
        assertNull(open(shell).findItemById(35));
    }

    @Test
    public void translateTakesTheSelectionAndReadingViewTogglesWithItsState() {
        Shell shell = start("http://example.com/");
        press(open(shell), 14, false);
        // Item 14 asks the page for its selection by script. The callback receives a JSON-quoted
        // string, as evaluateJavascript delivers results, and the text reaches the translator's
        // input without the quotes.
        shadowOf(shell.webView).getLastEvaluatedJavascriptCallback().onReceiveValue("\"Hallo Welt\"");
        shadowOf(Looper.getMainLooper()).idle();
        app.translate.TranslateFragment translator = (app.translate.TranslateFragment)
                shell.getSupportFragmentManager().findFragmentById(R.id.screen_container);
        assertEquals("Hallo Welt", translator.inputText.getText().toString());
        shell.goBack();

        // Buffer size 24 appears in the reading page as font-size:24px.
        AppSettings.getInstance().setBufferSize(24);
        press(open(shell), 36, false);
        // The literal is the JSON string "First <b>\nSecond". Unquoting turns \n into a line
        // break, which gives two paragraphs, and escaping turns <b> into &lt;b&gt;.
        shadowOf(shell.webView).getLastEvaluatedJavascriptCallback().onReceiveValue("\"First <b>\\nSecond\"");
        String page = shadowOf(shell.webView).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("font-size:24px"));
        assertTrue(page.contains("<p>First &lt;b&gt;</p><p>Second</p>"));

        BrowserMenuDialog menu = open(shell);
        // Opening the menu evaluates a script, and with "3" as the answer item 36 shows as
        // checked.
        shadowOf(shell.webView).getLastEvaluatedJavascriptCallback().onReceiveValue("\"3\"");
        assertTrue(menu.findItemById(36).isChecked());
        // With the shadow's lastUrl cleared, the next assertion passes only if pressing 36
        // performs a fresh load of the page URL.
        org.robolectric.util.ReflectionHelpers.setField(shadowOf(shell.webView), "lastUrl", null);
        press(menu, 36, false);
        assertEquals("http://example.com/", shadowOf(shell.webView).getLastLoadedUrl());
    }

    @Test
    public void orientationItemStoresAndAppliesTheChoice() {
        Shell shell = start("http://example.com/");
        press(open(shell), 30, false);
        // Item 30 shows a list dialog. Picking position 3 requests landscape, and the item's title
        // becomes entry 3 of string array h.
        testing.Screens.pick(testing.Screens.dialog(), 3);
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, shell.getRequestedOrientation());
        assertEquals(shell.getResources().getStringArray(R.array.h)[3], open(shell).findItemById(30).getTitle());
    }
}
