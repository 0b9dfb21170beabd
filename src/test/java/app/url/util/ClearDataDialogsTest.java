/*
 * Runs the two clear-data dialogs against the real `AppSettings` singleton. The clear-now dialog
 * clears the checked kinds at once and saves the choice as `clearOptions`. The reset dialog saves
 * its own choice as `clearMask`, and each dialog leaves the other's value unchanged.
 */
package app.url.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.webkit.CookieManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.browser.data.prefs.AppSettings;
import app.settings.Screens;
import app.webview2.settings.WebViewSettings;

/** The general settings' clear-data rows (rows 3 and 18) as their dialogs work. */
@RunWith(RobolectricTestRunner.class)
public class ClearDataDialogsTest extends Screens {

    @Test
    public void clearNowClearsTheChosenKindsAndKeepsTheClearOnExitKinds() {
        AppSettings settings = AppSettings.getInstance();
        // A stored cookie gives a visible sign that cookies were cleared.
        CookieManager.getInstance().setCookie("https://example.org", "a=1");
        // A one-element array lets the lambda record the call, because local variables captured by
        // a lambda must be effectively final.
        boolean[] ran = {false};
        ClearDataDialogs.showClearDataDialog(shell, settings, new WebViewSettings(), () -> ran[0] = true);
        press(find(dialog(), "History")); // cache, cookies and history are chosen before; history off
        press(find(dialog(), "OK"));
        assertNull(CookieManager.getInstance().getCookie("https://example.org"));
        // Clearing data does not run the callback passed to the dialog.
        assertFalse(ran[0]);
        assertEquals("Data cleared", ShadowToast.getTextOfLatestToast());
        // The two kinds still checked are saved together as the bitmask 3.
        assertEquals(1 | 2, settings.getClearOptions());
        assertEquals(0, settings.getClearMask());

        ClearDataDialogs.showResetDialog(shell, settings);
        press(find(dialog(), "Cookies"));
        press(find(dialog(), "OK"));
        // Checking Cookies in the reset dialog sets the clear mask to 2 and leaves `clearOptions`
        // at 3.
        assertEquals(2, settings.getClearMask());
        assertEquals(1 | 2, settings.getClearOptions());
    }
}
