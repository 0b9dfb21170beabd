/*
 * Tests the script store directly: parsing a downloaded user script, matching pages by @match and
 * @exclude, filtering by run stage, and honouring per-script and global enable switches. It also
 * checks that a script reinstalled with the same identity replaces the stored one. The SCRIPT
 * template takes a @require URL through String.format.
 */
package app.checklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import app.browser.data.prefs.AppSettings;
import app.core.webview.config.WebViewSettings;
import core.browser.scripts.model.ScriptDownload;
import testing.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class ScriptStoreTest {
    /**
     * The %s slot is filled with a local server URL; replace removes that line when no required
     * file is wanted.
     */
    static final String SCRIPT = "// ==UserScript==\n// @name Greeter\n// @namespace t\n// @version 1.0\n"
            + "// @match *://*.example.com/*\n// @exclude https://example.com/private*\n"
            + "// @require %s\n// @run-at document-end\n// ==/UserScript==\ngreet();\n";

    @Test
    public void scriptsRunOnMatchingPagesAtTheirStageWithTheirRequiredFiles() throws Exception {
        try (LocalServer server = new LocalServer()) {
            server.pages.put("/lib.js", "function greet(){}");
            WebViewSettings store = WebViewSettings.getInstance();
            int id = store.resolveDependencyId(ScriptDownload.of(String.format(SCRIPT, server.url("/lib.js")), null));
            // The required file's text is prepended to the script text, with a newline between
            // them.
            assertEquals("function greet(){}\n" + String.format(SCRIPT, server.url("/lib.js")),
                    store.getScriptsFor("https://www.example.com/a", 2).get(0));
            // The *:// scheme wildcard matches http, and *.example.com also matches the bare host
            // example.com.
            assertEquals(1, store.getScriptsFor("http://example.com/", 2).size());
            // The script is declared document-end and is returned at stage 2 but not at stage 4.
            assertTrue(store.getScriptsFor("https://www.example.com/a", 4).isEmpty());
            assertTrue(store.getScriptsFor("https://example.com/private/x", 2).isEmpty());
            assertTrue(store.getScriptsFor("https://example.org/", 2).isEmpty());
            store.setEnabled(id, false);
            assertTrue(store.getScriptsFor("https://www.example.com/a", 2).isEmpty());
            store.setEnabled(id, true);
            // The global switch overrides the per-script one. It is put back to true afterwards
            // because the preferences are shared.
            AppSettings.getInstance().getPreferences().edit().putBoolean(WebViewSettings.KEY_ENABLED, false).commit();
            assertEquals(Collections.emptyList(), store.getScriptsFor("https://www.example.com/a", 2));
            AppSettings.getInstance().getPreferences().edit().putBoolean(WebViewSettings.KEY_ENABLED, true).commit();
        }
    }

    @Test
    public void reinstallReplacesTheScriptWithTheSameIdentity() {
        WebViewSettings store = WebViewSettings.getInstance();
        // Both installs share name and namespace and differ only in version, so the second returns
        // the first id and replaces the stored version.
        int first = store.resolveDependencyId(ScriptDownload.of(SCRIPT.replace("// @require %s\n", ""), null));
        int second = store.resolveDependencyId(ScriptDownload.of(SCRIPT.replace("// @require %s\n", "").replace("1.0", "2.0"), null));
        assertEquals(first, second);
        assertEquals("2.0", store.getScript(first).getVersion());
        // Text without a UserScript header yields no download object.
        assertEquals(null, ScriptDownload.of("alert(1)", null));
    }
}
