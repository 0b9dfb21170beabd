/*
 * Checks the per-site scripts screen. Scripts are stored through WebViewSettings and a page is
 * opened with MainMenuTest, after which a PagerFragment shows a CheckableListFragment of the
 * scripts matching the host on its first page and a ChooserFragment for one script on its second.
 * Checkbox rows and chooser rows both write the stored enabled flag, and each view reflects the
 * change made in the other. The chooser's host entry adds an exclusion for the current site, and
 * another entry leaves for the script list.
 */
package app.selection.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.core.webview.config.WebViewSettings;
import browser.menu.MainMenuTest;
import core.browser.scripts.model.ScriptDownload;
import lib.toolkit.ui.adapter.ViewTypes;
import lib.toolkit.ui.widget.RowView;
import mark.via.Shell;
import via.mod.R;

@RunWith(RobolectricTestRunner.class)
public class SiteScriptsTest {
    /**
     * Template for a minimal user-script header, where the first %s is the name and the second is
     * the match pattern.
     */
    static final String SCRIPT = "// ==UserScript==\n// @name %s\n// @namespace t\n// @match %s\n// ==/UserScript==\n";

    /**
     * Returns the first child fragment of the given type, failing with its class name so that a
     * missing page is named in the test output.
     */
    static <T extends Fragment> T child(Fragment parent, Class<T> type) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError(type.getName());
    }

    static View row(RecyclerView list, int position) {
        // A RecyclerView creates view holders only once it is measured and laid out. The fixed
        // 1000 px width and height of up to 2000 px leave room for the rows the tests read, and
        // calling this again picks up changes made since the last call.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void longPressOnUserScriptsListsTheSitesScriptsAndTogglesThem() {
        WebViewSettings store = WebViewSettings.getInstance();
        // Only this id is kept; the second script's pattern covers example.org alone, so it must
        // not appear for example.com.
        int id = store.resolveDependencyId(ScriptDownload.of(String.format(SCRIPT, "Greeter", "*://*.example.com/*"), null));
        store.resolveDependencyId(ScriptDownload.of(String.format(SCRIPT, "Other", "*://example.org/*"), null));
        Shell shell = MainMenuTest.start("http://example.com/");
        // Opens the main menu on example.com and presses entry 27 with the flag set, which is the
        // path that brings up the site scripts pager here.
        MainMenuTest.press(MainMenuTest.open(shell), 27, true);

        PagerFragment pager = (PagerFragment) shell.getSupportFragmentManager().findFragmentById(R.id.screen_container);
        CheckableListFragment list = child(pager, CheckableListFragment.class);
        assertEquals("Scripts for example.com", list.titleView.getText().toString());
        assertEquals(1, list.adapter.getItemCount());
        View greeter = row(list.itemList, 0);
        assertEquals("Greeter", ((TextView) greeter.findViewById(RowView.TITLE)).getText().toString());
        ((CheckBox) greeter.findViewById(RowView.CHECK)).performClick();
        assertFalse(store.getScript(id).enabled);

        // Clicking the row body rather than its checkbox moves the pager to page 1, where the
        // chooser for that script is shown.
        greeter.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.pager.getCurrentItem());
        ChooserFragment menu = child(pager, ChooserFragment.class);
        assertEquals("Greeter", menu.titleView.getText().toString());
        View toggle = row(menu.listView, 0);
        // The first chooser row names the current state. After the toggle, row() is called again
        // so that the rebound chooser row and the list's checkbox both show the new state.
        assertEquals("Off", ((TextView) toggle.findViewById(ViewTypes.TEXT)).getText().toString());
        toggle.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(store.getScript(id).enabled);
        assertEquals("On", ((TextView) row(menu.listView, 0).findViewById(ViewTypes.TEXT)).getText().toString());
        assertTrue(((CheckBox) row(list.itemList, 0).findViewById(RowView.CHECK)).isChecked());
    }

    @Test
    public void theHostEntryExcludesTheSiteAndEditOpensTheScriptsSettings() throws Exception {
        WebViewSettings store = WebViewSettings.getInstance();
        store.resolveDependencyId(ScriptDownload.of(String.format(SCRIPT, "Greeter", "*://*.example.com/*"), null));
        Shell shell = MainMenuTest.start("http://example.com/");
        // Reaches the same pager directly through openSiteScripts instead of going through the
        // menu.
        shell.openSiteScripts();
        shadowOf(Looper.getMainLooper()).idle();
        PagerFragment pager = (PagerFragment) shell.getSupportFragmentManager().findFragmentById(R.id.screen_container);
        row(child(pager, CheckableListFragment.class).itemList, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ChooserFragment menu = child(pager, ChooserFragment.class);
        // Row 2 is the host entry, and its label names the current host.
        View only = row(menu.listView, 2);
        assertEquals("Not on example.com", ((TextView) only.findViewById(ViewTypes.TEXT)).getText().toString());
        only.performClick();
        // The toast is polled for up to 50 rounds of 20 ms, which gives the exclusion time to be
        // stored.
        for (int i = 0; i < 50 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Greeter no longer runs on example.com", ShadowToast.getTextOfLatestToast());
        assertTrue(store.getScriptsFor("http://example.com/", 4).isEmpty());
        assertEquals(1, store.getScriptsFor("http://www.example.com/", 4).size());

        // Row 1 replaces the screen with ScriptListFragment.
        row(menu.listView, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shell.getSupportFragmentManager().findFragmentById(R.id.screen_container) instanceof app.script.list.ScriptListFragment);
    }
}
