/*
 * Robolectric tests of the ad-block screens reached from the main menu: the settings list, the
 * custom filter editor and the subscription list. openSettings resets the ad-block preferences,
 * removes stored subscriptions and drops the manager's cached state before starting the browser,
 * so tests do not see each other's filters. Helpers idle the main looper after each click, find
 * title-bar actions by content description and act on the latest dialog. Results are checked both
 * on screen and through AdblockManager.isBlocked against sample URLs.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static app.ui.Rows.idle;
import static app.ui.Rows.row;
import static app.ui.Rows.texts;
import static app.ui.Rows.waitFor;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import app.browser.common.util.FileUtils;
import app.browser.data.prefs.AppSettings;
import app.main.data.prefs.PrefsEditor;
import lib.base.adblock.AdblockManager;
import browser.menu.MainMenuTest;
import mark.via.Shell;
import via.mod.R;

@RunWith(RobolectricTestRunner.class)
public class AdblockScreensTest {

    /** DialogBuilder puts its positive, negative and neutral buttons in these views. */
    private static final int POSITIVE = R.id.eh, NEGATIVE = R.id.ei, NEUTRAL = R.id.ej;
    /**
     * Set by openSettings; the other helpers and asserts rely on it.
     */
    private Shell shell;

    private SettingsFragment openSettings() {
        // AdblockManager.invalidate runs after the preferences are reset so that the next
        // getInstance builds from them instead of reusing an earlier test's rules.
        AppSettings.getInstance().setAdblockPrefs(new PrefsEditor(true, false));
        AppSettings.getInstance().getPreferences().edit().remove("adblock_subscriptions").commit();
        AdblockManager.invalidate();
        shell = MainMenuTest.start("https://site.test/");
        // Opens the main menu and presses entry 17, which has to be the ad-block settings since
        // the result is cast to SettingsFragment.
        MainMenuTest.press(MainMenuTest.open(shell), 17, true);
        return (SettingsFragment) top();
    }

    private Fragment top() {
        // Idling first lets the screen opened by the last click commit before it is read from
        // screen_container.
        idle();
        return shell.getSupportFragmentManager().findFragmentById(R.id.screen_container);
    }

    private static void clickAction(ViewGroup titleBar, String label) {
        for (int i = 0; i < titleBar.getChildCount(); i++) {
            // A missing description is compared as an empty string, so title-bar children without
            // one are skipped instead of making contentEquals throw.
            if (label.contentEquals(titleBar.getChildAt(i).getContentDescription() == null ? "" : titleBar.getChildAt(i).getContentDescription())) {
                titleBar.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no action " + label);
    }

    private static ViewGroup bar(Fragment screen) {
        // The title bar with the action buttons is the first child of each screen's root view.
        return (ViewGroup) ((ViewGroup) screen.getView()).getChildAt(0);
    }

    private static Dialog dialog() {
        // May return null when no dialog has been shown yet, which the waitFor in the filter test
        // allows for.
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void choose(int position) {
        ListView list = dialog().findViewById(R.id.cs);
        shadowOf(list).performItemClick(position);
        idle();
    }

    private static void press(int buttonId) {
        dialog().findViewById(buttonId).performClick();
        idle();
    }

    @Test
    public void settingsSwitchesAreStoredAndRowsOpenTheirScreens() {
        SettingsFragment settings = openSettings();
        // Row 0 toggles ad blocking, which flips the stored flag and changes the row text to
        // "Off".
        row(settings.recyclerView, 0).performClick();
        assertFalse(AppSettings.getInstance().getAdblockPrefs().isEnabled());
        assertTrue(texts(row(settings.recyclerView, 0)).contains("Off"));
        row(settings.recyclerView, 1).performClick();
        assertFalse(AppSettings.getInstance().isWhitelistEnabled());
        row(settings.recyclerView, 2).performClick();
        assertTrue(top() instanceof CustomFilterFragment);
        shell.goBack();
        row(settings.recyclerView, 3).performClick();
        assertTrue(top() instanceof SubscriptionsFragment);
        shell.goBack();
        // The first back leaves the subscriptions screen and the second leaves settings, so the
        // fresh SettingsFragment below must rebuild its switches from stored values.
        shell.goBack();
        SettingsFragment again = new SettingsFragment();
        shell.openScreen(again);
        // Each row's switch is its second child; both being off shows that the two toggles were
        // stored.
        assertFalse(((Switch) ((ViewGroup) row(again.recyclerView, 1)).getChildAt(1)).isChecked());
        assertFalse(((Switch) ((ViewGroup) row(again.recyclerView, 0)).getChildAt(1)).isChecked());
    }

    @Test
    public void customFiltersAreSavedCheckedAndGuardedOnLeaving() throws Exception {
        SettingsFragment settings = openSettings();
        row(settings.recyclerView, 2).performClick();
        CustomFilterFragment editor = (CustomFilterFragment) top();
        // Waiting for the unchanged state first means the text set next counts as an edit.
        waitFor(() -> editor.isUnchanged());
        // Three lines: a domain rule, a comment and "/ad[/", which the save dialog names before
        // saving.
        editor.filterEditor.setText("||ads.example^\n! note\n/ad[/\n");
        clickAction(bar(editor), "Save");
        waitFor(() -> dialog() != null && texts(dialog().getWindow().getDecorView()).contains("/ad[/"));
        // Saving goes ahead despite the flagged line, and the file keeps the exact text, flagged
        // line included.
        press(POSITIVE);
        assertTrue(top() instanceof SettingsFragment);
        File file = new File(AdblockManager.getInstance(shell).getCustomFilterPath());
        assertEquals("||ads.example^\n! note\n/ad[/\n", FileUtils.readText(file));
        waitFor(() -> AdblockManager.getInstance(shell).isBlocked("https://ads.example/x.js", "https://site.test/"));

        row(settings.recyclerView, 2).performClick();
        CustomFilterFragment second = (CustomFilterFragment) top();
        waitFor(() -> second.isUnchanged());
        second.filterEditor.setText("||other.example^");
        // Back with unsaved text opens a guard dialog: the negative button stays on the editor
        // with the edit kept, and the neutral one leaves without writing.
        shell.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("Unsaved changes"));
        press(NEGATIVE);
        assertSame(second, top());
        assertEquals("||other.example^", second.filterEditor.getText().toString());
        shell.getOnBackPressedDispatcher().onBackPressed();
        press(NEUTRAL);
        assertTrue(top() instanceof SettingsFragment);
        assertEquals("||ads.example^\n! note\n/ad[/\n", FileUtils.readText(file));

        row(settings.recyclerView, 2).performClick();
        CustomFilterFragment third = (CustomFilterFragment) top();
        waitFor(() -> third.isUnchanged());
        // The help action's dialog opens the filter syntax page in another activity through its
        // neutral button.
        clickAction(bar(third), "Help");
        press(NEUTRAL);
        Intent help = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://help.eyeo.com/en/adblockplus/how-to-write-filters", help.getDataString());
    }

    @Test
    public void subscriptionsAreAddedUpdatedViewedAndRemoved() throws Exception {
        // Port 0 lets the system pick a free port, read back into base.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/list.txt", ex -> {
            byte[] body = "[Adblock Plus 2.0]\n! Title: local\n||served.example^\n".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            SettingsFragment settings = openSettings();
            row(settings.recyclerView, 3).performClick();
            SubscriptionsFragment subs = (SubscriptionsFragment) top();
            RecyclerView list = subs.recyclerView;
            // The list holds four rows at first; row 2 belongs to subscription 0 and row 4 to
            // subscription 2, a steady offset of two.
            assertEquals(4, list.getAdapter().getItemCount());
            row(list, 2).performClick();
            assertFalse(subs.subscriptions.get(0).isEnabled());

            // The address field in the add dialog has view id 1.
            clickAction(bar(subs), "Add");
            ((EditText) dialog().findViewById(1)).setText(base + "/list.txt");
            press(POSITIVE);
            assertEquals(5, list.getAdapter().getItemCount());

            clickAction(bar(subs), "Update");
            waitFor(() -> "Filter lists updated".equals(ShadowToast.getTextOfLatestToast()));
            // The served list has one rule after its header and comment lines, so the row shows "1
            // rule" and that rule starts blocking.
            assertTrue(texts(row(list, 4)).contains("1 rule"));
            waitFor(() -> AdblockManager.getInstance(shell).isBlocked("https://served.example/a.js", "https://site.test/"));

            row(list, 4).performLongClick();
            // Long-press menu item 0 opens the downloaded file as text.
            choose(0);
            assertTrue(top() instanceof FilterFileFragment);
            assertTrue(((FilterFileFragment) top()).textView.getText().toString().contains("||served.example^"));
            shell.goBack();

            // With the context removed the server answers with an error, so the update fails and
            // the old list and its blocking stay.
            server.removeContext("/list.txt");
            row(list, 4).performLongClick();
            choose(1);
            waitFor(() -> "Filter list update failed; the old list is kept".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(AdblockManager.getInstance(shell).isBlocked("https://served.example/a.js", "https://site.test/"));

            // Read before removal so the test can check afterwards that the list's file is
            // deleted.
            String path = subs.subscriptions.get(2).getPath();
            row(list, 4).performLongClick();
            choose(4);
            press(POSITIVE);
            assertEquals(4, list.getAdapter().getItemCount());
            assertFalse(new File(path).exists());
            shell.goBack();
            // Blocking stops only after the screen is left.
            waitFor(() -> !AdblockManager.getInstance(shell).isBlocked("https://served.example/a.js", "https://site.test/"));
        } finally {
            // Stopped in finally so a failed assertion does not leave the port bound.
            server.stop(0);
        }
    }
}
