/*
 * Drives the script manager screens of the Shell activity under Robolectric and checks each user
 * action against the WebViewSettings store, which every test reads back through getScriptsFor or
 * getScripts. Scripts arrive over a LocalServer, from the editor, from a picked file, or directly
 * through managerWith, which stores the script before ScriptListFragment opens. The helpers
 * findList, rows and tapRow find the visible list, force a layout so its rows exist, and click a
 * row once its text appears. tapRow and several tests idle the main looper so that posted work has
 * run before the next assertion.
 */
package app.checklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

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
            // The install dialog appears only after the fetch from the local server completes, so
            // the test polls instead of asserting at once.
            LocalServer.await(() -> Screens.dialog() != null);
            Dialog install = Screens.dialog();
            assertEquals("Install script", Screens.text(install, R.id.fe));
            assertEquals("Install Greeter 1.0?", Screens.text(install, R.id.f3));
            Screens.ok(install);
            LocalServer.await(() -> "Greeter installed".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
            assertEquals("Greeter installed", ShadowToast.getTextOfLatestToast());
            assertTrue(Screens.texts(shell.screenContainer).contains("Greeter 1.0"));
            // A freshly installed script matches at stage argument 4; the run-at test below shows
            // it stops matching there once another stage is picked.
            assertEquals(1, WebViewSettings.getInstance().getScriptsFor("https://example.org/", 4).size());
            // Asking again for the already installed script must not open a new dialog: the latest
            // dialog is still the one confirmed above.
            shell.installUserScript(server.url("/greet.user.js"));
            assertSame(install, Screens.dialog());
        }
    }

    private static Shell managerWith(String script) {
        // Stores the script straight into the singleton store, skipping the install dialog, so the
        // list already holds it when the screen opens.
        WebViewSettings.getInstance().resolveDependencyId(core.browser.scripts.model.ScriptDownload.of(script, null));
        Shell shell = Robolectric.buildActivity(Shell.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        shell.openScreen(new ScriptListFragment());
        // Idling the main looper lets the fragment transaction and the list's first load run
        // before the caller looks for rows.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        return shell;
    }

    /**
     * Depth-first search that walks children from last to first and accepts only a shown
     * RecyclerView, so when screens are stacked the most recently added visible list wins. Returns
     * null if none is found.
     */
    private static RecyclerView findList(android.view.View view) {
        if (view instanceof RecyclerView && view.isShown()) {
            return (RecyclerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                RecyclerView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> rows(RecyclerView list) {
        // A missing list yields an empty list, so polling conditions built on rows stay false
        // instead of throwing.
        if (list == null) {
            return java.util.Collections.emptyList();
        }
        // 1 << 30 is the EXACTLY mode bit of a MeasureSpec, so these are exact specs of 1000 by
        // 4000 pixels. A tall fixed size makes the RecyclerView bind enough rows for their texts
        // to be read.
        list.measure(1000 | (1 << 30), 4000 | (1 << 30));
        list.layout(0, 0, 1000, 4000);
        return Screens.texts(list);
    }

    private static void tapRow(Shell shell, String text) throws InterruptedException {
        LocalServer.await(() -> rows(findList(shell.screenContainer)).contains(text));
        // The list found inside the await lambda is not kept, so it is looked up again here.
        RecyclerView list = findList(shell.screenContainer);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screens.texts(list.getChildAt(i)).contains(text)) {
                list.getChildAt(i).performClick();
                // Runs the work the click posts, such as opening a settings screen or a dialog,
                // before the caller continues.
                org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached only if no attached child holds the text; the message lists the rows seen at
        // that moment.
        throw new AssertionError(text + " not in " + rows(list));
    }

    @Test
    public void scriptSettingsExcludeASiteAndChangeTheRunAtStage() throws Exception {
        Shell shell = managerWith(SCRIPT);
        tapRow(shell, "Greeter 1.0");
        tapRow(shell, "Add excluded site");
        Dialog add = Screens.dialog();
        Screens.edits(add.getWindow().getDecorView()).get(0).setText("https://example.org/*");
        Screens.ok(add);
        // The exclusion takes effect asynchronously, hence the wait. Afterwards only example.org
        // is dropped, while example.net still matches.
        LocalServer.await(() -> WebViewSettings.getInstance().getScriptsFor("https://example.org/", 4).isEmpty());
        assertTrue(WebViewSettings.getInstance().getScriptsFor("https://example.org/", 4).isEmpty());
        assertEquals(1, WebViewSettings.getInstance().getScriptsFor("https://example.net/", 4).size());
        tapRow(shell, "Run at");
        // Picking the second entry moves the script to stage 1, so it matches at stage 1 and no
        // longer at stage 4.
        Screens.pick(Screens.dialog(), 1);
        assertEquals(1, WebViewSettings.getInstance().getScriptsFor("https://example.net/", 1).size());
        assertTrue(WebViewSettings.getInstance().getScriptsFor("https://example.net/", 4).isEmpty());
    }

    @Test
    public void failedUpdateCheckCanBeRunAgain() throws Exception {
        try (LocalServer server = new LocalServer()) {
            String url = server.url("/greet.user.js");
            // The @updateURL points at a path the server does not serve yet, so the first check
            // fails.
            Shell shell = managerWith(SCRIPT.replace("// ==/UserScript==", "// @updateURL " + url + "\n// ==/UserScript=="));
            ScriptListFragment manager = (ScriptListFragment) shell.getSupportFragmentManager().findFragmentById(R.id.screen_container);
            // Waits for the fragment to load its entries before checkUpdates is called.
            LocalServer.await(() -> !manager.entries.isEmpty());
            manager.checkUpdates();
            Screens.ok(Screens.dialog());
            // The failed check must end and leave the version at 1.0. The second check then runs
            // against the 2.0 file the server now serves.
            LocalServer.await(() -> !manager.updateRunning);
            assertEquals("1.0", WebViewSettings.getInstance().getScripts().get(0).getVersion());
            server.pages.put("/greet.user.js", SCRIPT.replace("1.0", "2.0"));
            manager.checkUpdates();
            Screens.ok(Screens.dialog());
            LocalServer.await(() -> "2.0".equals(WebViewSettings.getInstance().getScripts().get(0).getVersion()));
            assertEquals("2.0", WebViewSettings.getInstance().getScripts().get(0).getVersion());
        }
    }

    @Test
    public void newScriptFromTheEditorRunsUntilScriptsAreSwitchedOff() throws Exception {
        Shell shell = Robolectric.buildActivity(Shell.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        ScriptListFragment manager = new ScriptListFragment();
        shell.openScreen(manager);
        // Entry 0 of the add menu opens the script editor, which replaces the list in the screen
        // container.
        manager.showAddMenu(manager.recyclerView);
        Screens.pick(Screens.dialog(), 0);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        app.script.ScriptEditorFragment editor = (app.script.ScriptEditorFragment) shell.getSupportFragmentManager().findFragmentById(R.id.screen_container);
        editor.editor.setText(SCRIPT);
        // Saving stores the script and returns to the list, where the new row is awaited.
        editor.save();
        LocalServer.await(() -> rows(findList(shell.screenContainer)).contains("Greeter 1.0"));
        assertEquals(1, WebViewSettings.getInstance().getScriptsFor("https://example.org/", 4).size());
        // This switch turns off all scripts at once, so even the enabled Greeter no longer
        // matches.
        tapRow(shell, "Enable scripts");
        assertTrue(WebViewSettings.getInstance().getScriptsFor("https://example.org/", 4).isEmpty());
        // The switch lives in shared preferences, so it is turned back on before the test ends.
        app.browser.data.prefs.AppSettings.getInstance().getPreferences().edit().putBoolean(WebViewSettings.KEY_ENABLED, true).commit();
    }

    @Test
    public void longPressDeleteRemovesTheScript() throws Exception {
        Shell shell = managerWith(SCRIPT);
        RecyclerView list = findList(shell.screenContainer);
        // list is captured once and reused for every later check, so it has to remain the shown
        // list throughout.
        LocalServer.await(() -> rows(list).contains("Greeter 1.0"));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screens.texts(list.getChildAt(i)).contains("Greeter 1.0")) {
                list.getChildAt(i).performLongClick();
            }
        }
        // Entry 2 of the long-press menu leads to a confirmation dialog quoting the script name.
        Screens.pick(Screens.dialog(), 2);
        Dialog confirm = Screens.dialog();
        assertEquals("Delete \"Greeter\"?", Screens.text(confirm, R.id.f3));
        Screens.ok(confirm);
        LocalServer.await(() -> WebViewSettings.getInstance().getScripts().isEmpty());
        assertTrue(WebViewSettings.getInstance().getScripts().isEmpty());
        // The row disappears only after the store change reaches the adapter, hence the second
        // wait.
        LocalServer.await(() -> rows(list).isEmpty());
        assertTrue(rows(list).isEmpty());
    }

    @Test
    public void scriptFromAFileInstallsAfterTheDialog() throws Exception {
        Shell shell = Robolectric.buildActivity(Shell.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        ScriptListFragment manager = new ScriptListFragment();
        shell.openScreen(manager);
        // Writes the script into the cache directory so that its file URI can be handed back as
        // the picker's result.
        java.io.File file = new java.io.File(shell.getCacheDir(), "greet.user.js");
        java.nio.file.Files.write(file.toPath(), SCRIPT.getBytes());
        manager.showAddMenu(manager.recyclerView);
        // Entry 2 of the add menu starts a picker for a result. The shadow then returns the file
        // URI with RESULT_OK, as if the user had chosen it.
        Screens.pick(Screens.dialog(), 2);
        Intent picker = org.robolectric.Shadows.shadowOf(shell).getNextStartedActivityForResult().intent;
        org.robolectric.Shadows.shadowOf(shell).receiveResult(picker, android.app.Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(file)));
        // Reading the file and showing the install dialog happen asynchronously; the script is
        // stored only after OK.
        LocalServer.await(() -> "Install script".equals(Screens.text(Screens.dialog(), R.id.fe)));
        Screens.ok(Screens.dialog());
        LocalServer.await(() -> !WebViewSettings.getInstance().getScripts().isEmpty());
        assertEquals("Greeter", WebViewSettings.getInstance().getScripts().get(0).getName());
    }

    @Test
    public void updateIntervalIsStoredInMilliseconds() throws Exception {
        Shell shell = managerWith(SCRIPT.replace("// ==/UserScript==", "// @updateURL https://example.org/g.user.js\n// ==/UserScript=="));
        tapRow(shell, "Update interval");
        Screens.pick(Screens.dialog(), 3);
        // Entry 3 stores one week in milliseconds under "scripts": 7 × 24 × 60 × 60 × 1000 =
        // 604,800,000.
        assertEquals(7L * 24 * 60 * 60 * 1000, app.browser.data.prefs.AppSettings.getInstance().getLong("scripts"));
        // The row's summary then reads "Every week".
        LocalServer.await(() -> rows(findList(shell.screenContainer)).contains("Every week"));
        assertTrue(rows(findList(shell.screenContainer)).contains("Every week"));
    }
}
