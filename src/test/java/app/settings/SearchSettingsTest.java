/*
 * Drives the search settings screens through the shared Screens helpers and checks what each
 * choice changes outside the screen: the engine that typed input is sent to, the custom engine
 * table, and the stored suggestion mask and engine-switch values. Each test opens a screen, taps
 * rows by their visible text, and then reads AppSettings or the WebView's last loaded URL. The
 * custom-engine test also shows that a long press opens the row menu without choosing the engine.
 * The last test runs under a Chinese locale to check the built-in list's order and default.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.browser.data.prefs.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class SearchSettingsTest extends Screens {

    @Test
    public void choosingAnEngineChangesWhereSearchesGo() throws Exception {
        openFromMenu("Search");
        settle("Google");
        tap("Search engine");
        tap("Bing");
        // Leaving the engine list returns to the search screen, and that screen's summary should
        // now read Bing instead of Google.
        shell.goBack();
        settle("Bing");
        assertNotNull(find("Bing"));
        // Plain words submitted to the address input become a search, so the loaded URL shows
        // which engine was used.
        shell.submitInput("cats");
        assertTrue(shadowOf(shell.webView).getLastLoadedUrl().startsWith("https://www.bing.com/"));
    }

    /** Holds a finger on the view as long as a long press lasts, then lifts it. */
    void holdAndRelease(View view) {
        // Both events share this down time. The up event is stamped 1000 ms later to match the
        // second the looper is advanced between them.
        long now = android.os.SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Advancing the main looper by a full second lets the view's pending long-press callback
        // run while the finger is still down. Without this the up event would arrive first and
        // count as a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.onTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    @Test
    public void customEngineAddedEditedAndDeleted() throws Exception {
        open(new ProxyEngineListFragment());
        tap("Add");
        fill("Name", "Mine");
        // This URL has no scheme and no %s placeholder, so the editor refuses it and stays open.
        // The next assertion checks that Save is still shown.
        fill("https://example.com/search?q=%s", "example.org/find");
        tap("Save");
        assertNotNull(find("Save"));
        fill("https://example.com/search?q=%s", "https://example.org/find?q=%s");
        tap("Save");
        settle("Mine");
        // The current engine id is kept so the long press below can be shown to leave it
        // unchanged.
        int chosen = AppSettings.getInstance().getSearchEngineId();
        holdAndRelease(row("Mine"));
        assertEquals(chosen, AppSettings.getInstance().getSearchEngineId()); // the long press only opens the menu
        press(find(dialog(), "Edit"));
        fill("Name", "Ours");
        fill("https://example.com/search?q=%s", "https://example.org/look?q=%s");
        tap("Save");
        settle("Ours");
        tap("Ours");
        shell.submitInput("red fox");
        // The space in "red fox" reaches the template encoded as %20 in place of %s.
        assertEquals("https://example.org/look?q=red%20fox", shadowOf(shell.webView).getLastLoadedUrl());
        // Here a plain performLongClick is enough, unlike the timed press above, because only the
        // menu is needed.
        row("Ours").performLongClick();
        press(find(dialog(), "Remove"));
        assertNull(find("Ours"));
        // Removing the engine that was in use moves the selection back to a negative id, the range
        // the built-in engines use, such as -2 in the locale test below.
        assertTrue(AppSettings.getInstance().getSearchEngineId() < 0);
        // After removal, the engine table holds no rows of type 2.
        assertTrue(app.core.SettingsProvider.getEngineManager().getEngineDao().findByType(2).isEmpty());
    }

    @Test
    public void sourcesMaskAndEngineSwitchesAreStored() throws Exception {
        // The engine id is set before the screen is built, so the engine switcher starts from a
        // known selection.
        AppSettings.getInstance().setSearchEngineId(-1);
        open(new ProxyModeFragment());
        settle("Suggestions");
        tap("Suggestions");
        View dialog = dialog();
        press(find(dialog, "History"));
        press(find(dialog, "OK"));
        // Unticking History clears only the lowest bit, so the stored mask is 62.
        assertEquals(63 & ~1, AppSettings.getInstance().getProxyMode());
        assertNotNull(find("Off"));
        tap("Engine switcher");
        settle("Bing");
        tap("Offer only the checked engines");
        // Turning on the checked-engines option sets the rules flag in the stored snapshot right
        // away.
        assertTrue(AppSettings.getInstance().getSnapshot().isRulesEnabled());
        tap("Bing");
        tap("Google"); // the current engine stays on
        // After both taps the stored list is the string "-3".
        assertEquals("-3", AppSettings.getInstance().getBypassList());
        shell.goBack();
        // Back on the mode screen, the switcher's summary changes from Off to On.
        settle("On");
        assertNotNull(find("On"));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "zh-rCN")
    public void chineseEnginesComeFirstInChina() throws Exception {
        open(new ProxyEngineListFragment());
        settle("Baidu");
        // The fragment is read from the screen container so the test can inspect its adapter
        // directly rather than the rendered rows.
        ProxyEngineListFragment list = (ProxyEngineListFragment) shell.getSupportFragmentManager().findFragmentById(via.mod.R.id.screen_container);
        // Under zh-rCN, the built-in engine with id -2 is sorted to the top of the list and is
        // also the default engine id.
        assertEquals(-2, list.engineAdapter.getItem(0).getId());
        assertNotNull(find("Metaso"));
        // Some engines appear only in certain locales: Metaso is offered in this locale while
        // Yahoo is dropped.
        assertNull(find("Yahoo"));
        assertEquals(-2, app.url.util.SearchEngines.getDefaultEngineId());
    }
}
