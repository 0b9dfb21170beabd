package app.checklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.core.webview.config.WebViewSettings;
import mark.via.Shell;
import testing.LocalServer;
import testing.Screens;
import via.mod.R;

@RunWith(RobolectricTestRunner.class)
public class ScriptManagerTest {
    static final String SCRIPT = "// ==UserScript==\n// @name Greeter\n// @namespace t\n// @version 1.0\n"
            + "// @match https://*/*\n// ==/UserScript==\ngreet();\n";

    @Test
    public void userScriptUrlOffersInstallOnceAndListsTheScript() throws Exception {
        try (LocalServer server = new LocalServer()) {
            server.pages.put("/greet.user.js", SCRIPT);
            Shell shell = Robolectric.buildActivity(Shell.class, new Intent(Intent.ACTION_MAIN)).setup().get();
            shell.installUserScript(server.url("/greet.user.js"));
            LocalServer.await(() -> Screens.dialog() != null);
            Dialog install = Screens.dialog();
            assertEquals("Install script", Screens.text(install, R.id.fe));
            assertEquals("Install Greeter 1.0?", Screens.text(install, R.id.f3));
            Screens.ok(install);
            LocalServer.await(() -> "Greeter installed".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
            assertEquals("Greeter installed", ShadowToast.getTextOfLatestToast());
            assertTrue(Screens.texts(shell.screenContainer).contains("Greeter 1.0"));
            assertEquals(1, WebViewSettings.getInstance().getScriptsFor("https://example.org/", 4).size());
            shell.installUserScript(server.url("/greet.user.js"));
            assertSame(install, Screens.dialog());
        }
    }
}
