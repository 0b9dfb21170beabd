package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.browser.data.prefs.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest extends Screens {

    @Test
    public void featureSwitchIsStored() {
        open(new ToggleListFragment());
        assertFalse(AppSettings.getInstance().getPrefs().isOption6());
        tap("Keep the screen on");
        assertTrue(AppSettings.getInstance().getPrefs().isOption6());
        tap("Keep the screen on");
        assertFalse(AppSettings.getInstance().getPrefs().isOption6());
    }

    @Test
    public void privacySwitchesAndFilterCategories() {
        open(new SettingsFragment());
        tap("Safe Browsing");
        assertFalse(AppSettings.getInstance().getPrefs().isSafeBrowsingEnabled());
        tap("Ignored certificate errors");
        // the warning's box must be ticked before its button opens the filter list
        View dialog = dialog();
        press(find(dialog, "OK"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        press(find(dialog, "I understand"));
        press(find(dialog, "OK"));
        idle();
        tap("The certificate date is invalid");
        tap("The certificate does not match the host name");
        assertEquals(2 | 8, AppSettings.getInstance().getFilterFlags());
        shell.goBack();
        shell.goBack();
        shell.tabs.openTab("https://example.org/", true);
        assertFalse(shell.webView.getSettings().getSafeBrowsingEnabled());
    }

    @Test
    public void developerSwitchesAndWebViewPage() {
        open(new SettingsListFragment());
        tap("Draw behind the system bars");
        assertTrue(AppSettings.getInstance().getState().isCompatFeatureEnabled());
        tap("WebView");
        java.util.List<androidx.fragment.app.Fragment> shown = shell.getSupportFragmentManager().getFragments();
        assertTrue(shown.get(shown.size() - 1) instanceof app.main.linked.LinkedScreenFragment);
    }

    @Test
    public void proxyScreenSaysWhenTheWebViewTakesNoProxy() {
        // Robolectric's WebView has no proxy override, so the screen offers no switches.
        open(new ProxySettingsFragment());
        assertTrue(find("Proxy is not supported.") != null);
        assertTrue(find("Enable proxy") == null);
        shell.goBack();
        assertFalse(app.base.proxy.ProxyStore.getInstance().getState().isEnabled());
    }
}
