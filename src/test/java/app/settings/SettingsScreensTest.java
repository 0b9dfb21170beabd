/*
 * Checks that switches on several settings screens store their values and take effect on later
 * pages, WebViews and activity starts. Covered are the keep-screen-on toggle, the privacy switches
 * and ignored certificate categories, the draw-behind-bars compat switch, and the WebView proxy.
 * Two Robolectric shadows, ProxyFeature and ProxyOverride, make the WebView report proxy override
 * support and record the applied config in a static field, which the last test reads. Without
 * those shadows the proxy screen only shows that no proxy is supported.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import app.browser.data.prefs.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest extends Screens {

    @Test
    public void featureSwitchIsStored() {
        open(new ToggleListFragment());
        // The toggle starts off in a fresh test, so two taps must show both directions.
        assertFalse(AppSettings.getInstance().getPrefs().isOption6());
        tap("Keep the screen on");
        assertTrue(AppSettings.getInstance().getPrefs().isOption6());
        tap("Keep the screen on");
        assertFalse(AppSettings.getInstance().getPrefs().isOption6());
    }

    @Test
    public void privacySwitchesAndFilterCategories() {
        // Item 10 of the main menu opens the settings hub, and the qt entry there opens the
        // privacy screen.
        browser.menu.MainMenuTest.press(browser.menu.MainMenuTest.open(shell), 10, false);
        tap(shell.getString(via.mod.R.string.qt));
        tap("Safe Browsing");
        // Safe Browsing is on by default, so one tap turns it off.
        assertFalse(AppSettings.getInstance().getPrefs().isSafeBrowsingEnabled());
        tap("Send Do Not Track");
        tap("Block third-party cookies");
        tap("Ignored certificate errors");
        // the warning's box must be ticked before its button opens the filter list
        View dialog = dialog();
        press(find(dialog, "OK"));
        // Pressing OK before ticking the box leaves the warning on screen.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        press(find(dialog, "I understand"));
        press(find(dialog, "OK"));
        idle();
        tap("The certificate date is invalid");
        tap("The certificate does not match the host name");
        // Each chosen certificate category adds its own bit to the stored flags, so the two taps
        // give 2 | 8 = 10.
        assertEquals(2 | 8, AppSettings.getInstance().getFilterFlags());
        shell.goBack();
        shell.goBack();
        // Opening a new tab after leaving settings gives a WebView set up from the stored values.
        // Its settings and request headers are checked next.
        shell.tabs.openTab("https://example.org/", true);
        assertFalse(shell.webView.getSettings().getSafeBrowsingEnabled());
        // With Do Not Track on, page loads carry a DNT header of "1".
        assertEquals("1", org.robolectric.Shadows.shadowOf(shell.webView).getLastAdditionalHttpHeaders().get("DNT"));
        assertTrue(AppSettings.getInstance().getPrefs().isThirdPartyCookiesEnabled()); // what the page hands CookieManager
        // a host mismatch is one of the ignored certificate errors: the page goes on
        final boolean[] proceeded = {false};
        android.webkit.SslErrorHandler handler = new android.webkit.SslErrorHandler() {
            public void proceed() {
                proceeded[0] = true;
            }
        };
        // A certificate issued to bad.example, presented for a URL of the same host and reported
        // as SSL_IDMISMATCH, is a host-name mismatch. That is one of the two categories ticked
        // above.
        android.net.http.SslCertificate cert = new android.net.http.SslCertificate("bad.example", "CA", new java.util.Date(), new java.util.Date());
        org.robolectric.Shadows.shadowOf(shell.webView).getWebViewClient().onReceivedSslError(shell.webView, handler,
                new android.net.http.SslError(android.net.http.SslError.SSL_IDMISMATCH, cert, "https://bad.example/"));
        // The page's WebViewClient must call proceed rather than cancel for a category the user
        // chose to ignore.
        assertTrue(proceeded[0]);
    }

    @Test
    public void developerSwitchesAndWebViewPage() {
        open(new SettingsListFragment());
        // Before the switch, the current window fits the system bars.
        assertTrue(shell.getWindow().decorFitsSystemWindows());
        tap("Draw behind the system bars");
        // The compat switch is stored in the settings state at once, but the window already open
        // is not changed.
        assertTrue(AppSettings.getInstance().getState().isCompatFeatureEnabled());
        // the next start draws behind the bars, and dialogs place themselves by it
        assertFalse(org.robolectric.Robolectric.buildActivity(mark.via.Shell.class).setup().get().getWindow().decorFitsSystemWindows());
        // CompatUtils.edgeToEdge is a static flag, so it stays set for later code in the same
        // process.
        assertTrue(app.url.util.CompatUtils.edgeToEdge);
        tap("WebView");
        assertTrue(topScreen() instanceof app.main.linked.LinkedScreenFragment);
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

    /** A WebView that takes a proxy override: Robolectric's takes none. */
    @Implements(androidx.webkit.WebViewFeature.class)
    public static class ProxyFeature {
        @Implementation
        public static boolean isFeatureSupported(String feature) {
            // Only PROXY_OVERRIDE is reported as supported, and every other feature query returns
            // false.
            return feature.equals(androidx.webkit.WebViewFeature.PROXY_OVERRIDE);
        }
    }

    @Implements(androidx.webkit.ProxyController.class)
    public static class ProxyOverride {
        /**
         * Holds the last config passed to the override, or null after it is cleared. Being static,
         * it outlives each controller returned by getInstance, so the test can read it after the
         * screen closes.
         */
        static androidx.webkit.ProxyConfig config;

        @Implementation
        public static androidx.webkit.ProxyController getInstance() {
            // A new controller is returned on every call, and all of them write the same static
            // field. The executor and completion callback are not used.
            return new androidx.webkit.ProxyController() {
                public void setProxyOverride(androidx.webkit.ProxyConfig proxy, java.util.concurrent.Executor e, Runnable done) {
                    config = proxy;
                }

                public void clearProxyOverride(java.util.concurrent.Executor e, Runnable done) {
                    config = null;
                }
            };
        }
    }

    @Test
    @Config(shadows = {ProxyFeature.class, ProxyOverride.class})
    public void developerMenuOpensTheProxyWhichIsStoredAndApplied() throws InterruptedException {
        // The settings state is replaced before the hub opens, and the test then reaches the
        // WebView proxy row straight from the hub.
        AppSettings.getInstance().setState(new app.main.data.prefs.SettingsState(true, false, false));
        open(new SettingsMenuFragment());
        tap("WebView proxy");
        tap("Enable proxy");
        tap("Proxy url");
        // The input is found by its hint text because the dialog field has no label.
        findHint(dialog(), "socks://127.0.0.1:1080").setText("http://localhost:8118");
        press(find(dialog(), "OK"));
        tap("Add bypass rule");
        findHint(dialog(), "*example.com").setText("*.local");
        press(find(dialog(), "OK"));
        assertTrue(find("*.local") != null);
        shell.goBack();
        // Leaving the proxy screen is what applies the proxy, so the looper is idled before the
        // recorded config is read.
        idle();
        assertEquals("http://localhost:8118", ProxyOverride.config.getProxyRules().get(0).getUrl());
        assertEquals(java.util.Collections.singletonList("*.local"), ProxyOverride.config.getBypassRules());
        android.content.SharedPreferences stored = shell.getSharedPreferences("proxy", 0);
        // The stored flag may arrive after the screen has closed, so this polls the "proxy"
        // preferences for up to 250 × 20 ms = 5 s before reading the URL.
        for (int i = 0; i < 250 && !stored.getBoolean("proxy_enabled", false); i++) {
            Thread.sleep(20);
        }
        assertEquals("http://localhost:8118", stored.getString("proxy_url", null));
        // Clearing the recorded config makes the next assertion prove that a fresh activity start
        // applies the stored proxy by itself.
        ProxyOverride.config = null; // the next start applies the stored proxy again
        org.robolectric.Robolectric.buildActivity(mark.via.Shell.class).setup();
        assertEquals("http://localhost:8118", ProxyOverride.config.getProxyRules().get(0).getUrl());
    }
}
