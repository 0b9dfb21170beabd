/*
 * Checks the user agent settings: the built-in choices and the strings stored for them, the user's
 * own agents through add, edit, choose and remove, and the per-site list that reuses the same
 * chooser. Rows are tested for a check mark through the recursive checked helper, since the mark
 * may sit on a child view. Several steps store their result off the main thread, so the tests use
 * waitFor rather than asserting right after a tap.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.browser.data.prefs.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class UserAgentSettingsTest extends Screens {

    /** Whether the row shows a check. */
    static boolean checked(View view) {
        // A row that is itself Checkable answers directly.
        if (view instanceof android.widget.Checkable) {
            return ((android.widget.Checkable) view).isChecked();
        }
        // Otherwise the row's children are searched depth first, and the first checked descendant
        // makes the row count as checked. The instanceof test in the loop condition stops the loop
        // at once for views that are not groups.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            if (checked(((android.view.ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void choosingAnAgentStoresWhatPagesSend() {
        // Loading a page first gives a tab that shows a page, so the agent change can be checked
        // on its next load below.
        shell.loadUrl("https://example.com/"); // a tab that shows a page takes the new agent on its next load
        openFromMenu("User agent");
        assertTrue(checked(row("Default")));
        tap("Desktop");
        assertTrue(checked(row("Desktop")) && !checked(row("Default")));
        // The Desktop row stores the same string that TextUtils2 returns for built-in value -4.
        assertEquals(AppSettings.getInstance().getUserAgentValue(), app.url.util.TextUtils2.getBuiltInValue(shell, -4));
        assertNotNull(AppSettings.getInstance().getUserAgentValue());
        shell.goBack();
        shell.loadUrl("https://example.org/");
        // The next load in that tab reports the stored agent string to its WebView.
        assertEquals(app.url.util.TextUtils2.getBuiltInValue(shell, -4), shell.webView.getSettings().getUserAgentString());
        open(new UserAgentListFragment());
        tap("Default");
        // Choosing Default stores no agent string at all (null) rather than a copy of the system
        // string.
        assertNull(AppSettings.getInstance().getUserAgentValue());
        tap("Desktop mode user agent");
        press(find(dialog(), "iPhone"));
        // Picking iPhone in the desktop-mode dialog stores source id -5.
        assertEquals(-5, AppSettings.getInstance().getSourceId());
        tap("Use on every site");
        assertTrue(AppSettings.getInstance().getToggleOption().isEnabled());
    }

    @Test
    public void ownAgentAddedEditedChosenAndDeleted() throws Exception {
        open(new UserAgentListFragment());
        tap("Add");
        fill("Name", "Mine");
        tap("Save");
        // Save stays on screen because a name alone is not enough, and the agent text is still
        // empty.
        assertNotNull(find("Save")); // an empty agent is refused
        fill("User agent", "MyAgent/1.0");
        tap("Save");
        // gone waits for the editor to close before the list is read.
        gone("Save");
        settle("Mine");
        tap("Mine");
        // The chosen agent is stored off the main thread, so this waits for the value instead of
        // asserting once.
        waitFor(() -> "MyAgent/1.0".equals(AppSettings.getInstance().getUserAgentValue()));
        row("Mine").performLongClick();
        press(find(dialog(), "Edit"));
        settle("MyAgent/1.0");
        fill("User agent", "MyAgent/2.0");
        shell.getOnBackPressedDispatcher().onBackPressed(); // leaving with changes asks to save them
        press(find(dialog(), "Save"));
        gone("Save");
        // Saving from the leave prompt also updates the stored value, because the edited agent is
        // the chosen one.
        waitFor(() -> "MyAgent/2.0".equals(AppSettings.getInstance().getUserAgentValue()));
        row("Mine").performLongClick();
        press(find(dialog(), "Remove"));
        // Removing the chosen agent clears the stored value back to null, as if Default were
        // chosen.
        waitFor(() -> find("Mine") == null && AppSettings.getInstance().getUserAgentValue() == null);
    }

    @Test
    public void siteAgentListOpensThisList() throws InterruptedException {
        openFromMenu("Site settings");
        settle("User agent");
        tap("User agent");
        // The per-site list is a different fragment class with the same simple name, from
        // app.proxy.ui. It is taken from the container so its rows can be read after the chooser
        // closes.
        app.proxy.ui.UserAgentListFragment sites = (app.proxy.ui.UserAgentListFragment) shell.getSupportFragmentManager().findFragmentById(via.mod.R.id.screen_container);
        app.ui.Rows.row(sites.recyclerView, 0).performClick();
        settle("Desktop");
        tap("Desktop");
        shell.goBack();
        // Once the chooser closes, the first site row's text should change to Desktop. The row
        // refreshes after the choice, so this waits for it.
        waitFor(() -> app.ui.Rows.texts(app.ui.Rows.row(sites.recyclerView, 0)).contains("Desktop"));
    }
}
