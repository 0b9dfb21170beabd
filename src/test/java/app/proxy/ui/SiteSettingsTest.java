/*
 * Tests the site settings screens in a Robolectric shell by finding views through their shown text
 * and driving them by hand. The helpers alternate main looper idling with short sleeps so work on
 * the io thread can finish. They lay the window out at a fixed size, search visible views for text
 * or a type, and climb to a clickable ancestor before clicking. Each test changes options through
 * list screens and dialogs, then reads the stored result back from `ProxyAppStore` and the
 * summaries on the screen. Some tests also check the page WebView's settings after a load.
 */
package app.proxy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.browser.data.galvobex.store.ProxyAppStore;
import app.galvobex.GalvoBex;
import app.settings.SavedItemsFragment;
import mark.via.Shell;
import via.mod.R;

@RunWith(RobolectricTestRunner.class)
public class SiteSettingsTest {
    /**
     * The activity is built before each test and is shared by all helpers in it.
     */
    final Shell shell = Robolectric.buildActivity(Shell.class).setup().get();

    /** Lets the main looper and the io thread finish, and lays the screen out. */
    void idle() {
        // Four rounds of idle-then-sleep give the io thread time to post its results and the main
        // looper time to handle them.
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        View root = shell.getWindow().getDecorView();
        // Exact 720 by 6000 sizes make the list lay out every row, so searches can find rows below
        // the first screen.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 6000);
    }

    View top() {
        List<Fragment> shown = shell.getSupportFragmentManager().getFragments();
        // The top screen is the last fragment added; `requireView` throws if it has no view yet.
        return shown.get(shown.size() - 1).requireView();
    }

    static View find(View view, String text) {
        // Hidden views and everything under them are skipped, so text on a screen that is not
        // showing never matches.
        if (view.getVisibility() != View.VISIBLE) return null;
        // Only an exact match on the whole text counts, not a partial one.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the list row (else the button) showing this text on the top screen. */
    void tap(String text) {
        View view = null;
        // Retries up to 50 times, about 4 seconds of sleeps in all, because rows appear only after
        // the io thread has built them.
        for (int i = 0; view == null && i < 50; i++) {
            if (i > 0) idle(); // lists are built on the io thread
            View list = find(top(), RecyclerView.class);
            // The list is searched first so a row wins over a toolbar or button showing the same
            // text.
            view = list == null ? null : find(list, text);
            if (view == null) view = find(top(), text);
        }
        assertNotNull(text, view);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        idle();
    }

    /** The summary shown under the row titled title. */
    String summary(String title) {
        ViewGroup texts = (ViewGroup) find(top(), title).getParent();
        // The summary is taken to be the second child of the layout holding the title.
        return ((TextView) texts.getChildAt(1)).getText().toString();
    }

    static View find(View view, Class<?> type) {
        if (type.isInstance(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Types into the open dialog's field and presses its OK. */
    void enter(String text) {
        ((EditText) find(dialog().getWindow().getDecorView(), EditText.class)).setText(text);
        dialog().findViewById(R.id.ej).performClick();
        idle();
    }

    static EditText edit(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = edit(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    Dialog dialog() {
        // Always the most recently shown dialog, so a call right after a tap reaches the dialog
        // that tap opened.
        return ShadowDialog.getLatestDialog();
    }

    void choose(int position) {
        ListView list = dialog().findViewById(R.id.cs);
        // The position is passed as both the position and the id.
        list.performItemClick(list, position, position);
        idle();
    }

    String s(int res, Object... args) {
        return shell.getString(res, args);
    }

    @Test
    public void addSiteEditItsOptionsAndRemoveIt() {
        shell.openScreen(new SavedItemsFragment());
        idle();
        // The empty-list message shows before any site is added.
        assertNotNull(find(top(), s(R.string.sites_empty)));
        // Add a site typed as a URL with a Unicode host.
        tap(s(R.string.a7));
        // The Unicode host is stored in its ASCII form, "xn--bcher-kva.example", which the next
        // check looks for.
        edit(dialog().getWindow().getDecorView()).setText("https://bücher.example/page");
        // OK is pressed directly here rather than through `enter`, since the field was filled
        // through `edit`.
        dialog().findViewById(R.id.ej).performClick();
        idle();
        String host = "xn--bcher-kva.example";
        assertNotNull(find(top(), s(R.string.gy, host)));
        // Options stay disabled until the site's settings are switched on.
        tap(s(R.string.gy, host));
        tap(s(R.string.ac));
        choose(2);
        assertEquals(s(R.string.mw), summary(s(R.string.ac)));
        tap(s(R.string.l2));
        choose(3);
        tap(s(R.string.b_));
        choose(2);
        tap(s(R.string.o4));
        choose(2);
        shell.goBack();
        idle();

        GalvoBex conf = ProxyAppStore.getInstance().getGalvoBex(host);
        assertTrue(conf.isEnabled());
        // The default `true` passed in is overridden by the choice stored for the site.
        assertFalse(conf.isJavaScriptEnabled(true));
        assertEquals(3, conf.getCameraPolicy());
        assertEquals(-3, conf.getUserAgentChoice());
        assertNotNull(find(top(), host));
        // A page of the site follows its settings; another site keeps the global ones.
        shell.loadUrl("https://bücher.example/");
        android.webkit.WebSettings page = shell.webView.getSettings();
        assertFalse(page.getJavaScriptEnabled());
        assertFalse(page.getLoadsImagesAutomatically());
        // Flag 8 (JavaScript off) also makes the Android agent the desktop one, without its device part.
        assertEquals(app.url.util.TextUtils2.getBuiltInValue(shell, -4), page.getUserAgentString());
        shell.loadUrl("https://example.org/");
        // `page` is the same settings object, now changed by loading a page from another site.
        assertTrue(page.getJavaScriptEnabled() && page.getLoadsImagesAutomatically());

        // Long press, Remove.
        View row = find(top(), host);
        row.performLongClick();
        idle();
        // Item 0 of the row's long-press menu removes the site; the empty message then returns.
        choose(0);
        assertNull(ProxyAppStore.getInstance().getGalvoBex(host));
        assertNotNull(find(top(), s(R.string.sites_empty)));
    }

    /** Each list screen of the hub stores a typed (Unicode) host's exception in its own option. */
    @Test
    public void listScreensStoreEachHostsException() {
        shell.openScreen(new MainSettingsFragment());
        idle();
        String host = "xn--bcher-kva.example";
        // Each entry pairs a screen title with the flag bit that screen must set for an added
        // host.
        Object[][] screens = {
                {R.string.ac, 8}, {R.string.jh, 4}, {R.string.cd, 16}, {R.string.o4, 1024},
                {R.string.oq, 131072}, {R.string.dg, 64}, {R.string.l2, 65536}, {R.string.m4, 2048},
                {R.string.n5, 256}, {R.string.cq, 8192},
        };
        for (Object[] screen : screens) {
            tap(s((Integer) screen[0]));
            // Checks that the tap opened the intended screen before adding the host there.
            assertEquals(s((Integer) screen[0]), ((app.widget.ToolbarView) find(top(), app.widget.ToolbarView.class)).getTitle());
            tap(s(R.string.b5));
            enter("bücher.example");
            GalvoBex conf = ProxyAppStore.getInstance().getGalvoBex(host);
            // The title is used as the failure message so a failing row is named.
            assertTrue(s((Integer) screen[0]), conf.isEnabled() && conf.isFlagSet((Integer) screen[1]));
            shell.goBack();
            idle();
        }
        tap(s(R.string.rg));
        tap(s(R.string.b5));
        enter("bücher.example");
        dialog().findViewById(R.id.ej).performClick();
        // A host added on the text size screen starts at 100.
        assertEquals(100, ProxyAppStore.getInstance().getGalvoBex(host).getTextSizeOr(0));
        // The default zoom's slider, 50% + 5% a step, is the global text zoom the hub shows.
        android.widget.SeekBar bar = (android.widget.SeekBar) find(top(), android.widget.SeekBar.class);
        // At 50% plus 5% a step, progress 14 gives 50 + 70 = 120%.
        bar.setProgress(14);
        // The listener is called by hand because `setProgress` does not fire a release, and the
        // value is stored on release.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        shell.goBack();
        idle();
        assertEquals("120%", summary(s(R.string.rg)));
        // A global agent that no longer exists (a deleted preset) leaves nothing checked.
        app.browser.data.prefs.AppSettings.getInstance().setUserAgentId(12345);
        tap(s(R.string.b_));
        tap(s(R.string.b5));
        enter("bücher.example");
        choose(2);
        assertEquals(-4, ProxyAppStore.getInstance().getGalvoBex(host).getUserAgentChoice());
        // Removing the site's agent leaves it sending the global one.
        tap(host);
        dialog().findViewById(R.id.ei).performClick();
        idle();
        assertNull(find(top(), host));
        // With no agent of its own, the fallback passed in is what comes back.
        assertEquals("global", ProxyAppStore.getInstance().getGalvoBex(host).getUserAgent("global"));
    }

    /** The hub's summaries show what the screens behind its rows store. */
    @Test
    public void hubSummariesFollowTheirScreens() {
        shell.openScreen(new MainSettingsFragment());
        idle();
        // Each row lists a title, the summary expected before its screen is visited, and the
        // summary expected after.
        int[][] rows = {{R.string.ac, R.string.mz, R.string.mw}, {R.string.oh, R.string.ch, R.string.c4},
                {R.string.dy, R.string.e0, R.string.ch}, {R.string.n5, R.string.c4, R.string.ch}};
        for (int[] row : rows) {
            String title = s(row[0]);
            assertEquals(title, s(row[1]), summary(title));
            // The first tap opens the row's screen; the second tap finds the same title on that
            // screen and switches its option.
            tap(title);
            tap(title);
            shell.goBack();
            idle();
            assertEquals(title, s(row[2]), summary(title));
        }
        // Switching these two rows turns off the global ad block and location settings.
        assertFalse(app.browser.data.prefs.AppSettings.getInstance().isAdBlockEnabled());
        assertFalse(app.browser.data.prefs.AppSettings.getInstance().getConfig().isLocationAllowed());
    }

    /** From the page's menu, the current site's settings open enabled; a change is stored, the page reloaded. */
    @Test
    public void currentSiteSettingsFromThePage() {
        shell.loadUrl("https://example.org/a");
        idle();
        // Reloads are counted from here, so only the reload caused by the change below is checked.
        int reloads = shadowOf(shell.webView).getReloadInvocations();
        browser.menu.MainMenuTest.press(browser.menu.MainMenuTest.open(shell), 26, false);
        idle();
        tap(s(R.string.rg));
        ((android.widget.SeekBar) find(dialog().getWindow().getDecorView(), android.widget.SeekBar.class)).setProgress(20);
        dialog().findViewById(R.id.eh).performClick();
        idle();
        assertEquals("150%", summary(s(R.string.rg)));
        shell.goBack();
        idle();
        GalvoBex conf = ProxyAppStore.getInstance().getGalvoBex("example.org");
        assertTrue(conf.isEnabled());
        // The site's zoom replaces the default 100 passed in.
        assertEquals(150, conf.getTextZoom(100));
        // Exactly one reload happens, after leaving the screen with a changed setting.
        assertEquals(reloads + 1, shadowOf(shell.webView).getReloadInvocations());
        // Clearing the site's settings removes its entry.
        shell.openSiteSettings();
        idle();
        // Clearing asks for confirmation; the site's entry is deleted only after the confirm
        // button and after leaving the screen.
        tap(s(R.string.ah));
        dialog().findViewById(R.id.eh).performClick();
        shell.goBack();
        idle();
        assertNull(ProxyAppStore.getInstance().getGalvoBex("example.org"));
    }
}
