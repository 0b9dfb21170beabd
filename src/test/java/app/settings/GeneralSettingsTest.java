/*
 * Tests the general settings screen end to end on a Shell, through the Screens helpers and
 * Robolectric shadows. Each row is checked for what it stores in AppSettings, what it shows and
 * what it changes in the app. Covered rows include user agent, homepage, orientation, video
 * player, theme, clear-on-exit, the download folder, backup and restore, and the bookmarks file.
 * System pickers are answered through ShadowActivity. Outcomes of file work are read from the
 * toast the screen shows. A small DocumentsProvider stands in for a file manager, so a download
 * can be followed into a picked document tree.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.browser.data.prefs.AppSettings;
import app.main.data.bookmark.BookmarkItem;
import app.main.data.bookmark.BookmarkRepository;
import app.url.util.TextUtils2;
import lib.support.history.HistoryStore;

/** The general settings (GeneralSettingsFragment): its rows, backup and restore, the bookmarks file. */
@RunWith(RobolectricTestRunner.class)
public class GeneralSettingsTest extends Screens {
    /**
     * Every test reads and writes this shared instance. The tests therefore rely on each run
     * getting fresh preferences.
     */
    final AppSettings settings = AppSettings.getInstance();

    /**
     * Opens a row's choice dialog and presses the entry shown with this text.
     */
    void choose(String row, String entry) {
        tap(row);
        press(find(dialog(), entry));
    }

    /**
     * Fills the dialog's edit field that has this hint, then confirms with OK.
     */
    void type(String hint, String text) {
        findHint(dialog(), hint).setText(text);
        press(find(dialog(), "OK"));
    }

    /** Answers the document picker the screen started with this file. */
    String pick(File file, String action) throws InterruptedException {
        // Takes the intent the screen started for a result, checks it is the expected picker
        // action, and answers it with a file URI.
        Intent picker = shadowOf(shell).getNextStartedActivityForResult().intent;
        assertEquals(action, picker.getAction());
        shadowOf(shell).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The file work runs in the background, so this idles up to 250 times 20 ms (about five
        // seconds) until a toast appears. It does not fail on timeout; a null text then fails the
        // caller's assert.
        for (int i = 0; i < 250 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        String text = ShadowToast.getTextOfLatestToast();
        // Clearing the toast makes the next pick wait for a new one, not return this one again.
        ShadowToast.reset();
        return text;
    }

    @Test
    public void bookmarksStartPageOpensTheBookmarks() {
        openFromMenu("Homepage");
        press(find(dialog(), "Bookmarks"));
        // Opens the main menu and presses one of its entries through MainMenuTest's helpers. With
        // the Bookmarks start page chosen, that must land on LibraryFragment.
        browser.menu.MainMenuTest.press(browser.menu.MainMenuTest.open(shell), 20, false);
        assertTrue(topScreen() instanceof app.browser.main.LibraryFragment);
    }

    @Test
    public void rowsStoreTheChoiceShowItAndApplyIt() {
        android.content.ComponentName player = new android.content.ComponentName("org.player", "org.player.Play");
        org.robolectric.shadows.ShadowPackageManager packages = shadowOf(shell.getPackageManager());
        // Registers an installed activity that handles https views, so the video player dialog has
        // a third-party entry to offer.
        packages.addActivityIfNotPresent(player).nonLocalizedLabel = "Player";
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("https");
        packages.addIntentFilterForActivity(player, filter);
        // Stores a theme id that no installed theme has, to check how the Theme row copes with it
        // at the end.
        settings.setThemeId("removed.theme");
        GeneralSettingsFragment screen = (GeneralSettingsFragment) open(new GeneralSettingsFragment());
        choose("User agent quick choice", "Desktop");
        // Changing the user agent asks for a restart; the check after relaunch expects a new task
        // with the old one cleared.
        press(find(dialog(), "Restart"));
        assertEquals(TextUtils2.getBuiltInValue(shell, -4), settings.getUserAgentValue());
        assertTrue((shadowOf(shell).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNotNull(find("Desktop"));

        choose("Homepage", "Custom URL");
        type("Custom start page", "example.org");
        assertEquals("http://example.org", settings.getHomepage());
        assertNotNull(find("http://example.org"));
        choose("Homepage", "Custom URL");
        // Text that is not a URL is refused, and the homepage keeps its earlier value.
        type("Custom start page", "not a url");
        assertEquals("http://example.org", settings.getHomepage());
        choose("Homepage", "Blank page");
        assertEquals("about:blank", settings.getHomepage());

        // Uses the row title and choice list from resources; the fourth entry of that list must
        // ask Shell for landscape orientation.
        choose(shell.getString(via.mod.R.string.nw), shell.getResources().getStringArray(via.mod.R.array.h)[3]);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, shell.getRequestedOrientation());
        choose("Tab list style", "Title only");
        assertEquals(1, settings.getChoiceOption());
        tap("Keep closed tabs");
        assertTrue(settings.getConfig().isFeatureEnabled());
        // The stored video player is the package name of the picked activity, while the row shows
        // its label.
        choose("Video player", "Player");
        assertEquals("org.player", settings.getVideoPlayer());
        assertNotNull(find("Player"));
        packages.clearIntentFilterForActivity(player); // the player is uninstalled while the screen is open
        // onResume makes the screen check the players again. With the intent filter gone, the
        // dialog falls back to marking the built-in player.
        screen.onResume();
        tap("Video player");
        assertTrue(((android.widget.Checkable) find(dialog(), "Built-in player")).isChecked());
        press(find(dialog(), "Built-in player"));
        choose("Theme", "Default"); // a theme that is gone shows as the default one
        assertEquals("", settings.getThemeId());
    }

    @Test
    public void clearOnExitKindsAreClearedWhenTheBrowserCloses() {
        open(new GeneralSettingsFragment());
        tap("Clear when closing");
        press(find(dialog(), "Cookies"));
        press(find(dialog(), "OK"));
        android.webkit.CookieManager.getInstance().setCookie("https://example.org", "a=1");
        // A second Shell is built and then closed, because the clear-on-exit work runs when the
        // browser closes, not when the row is set.
        org.robolectric.android.controller.ActivityController<mark.via.Shell> closing =
                org.robolectric.Robolectric.buildActivity(mark.via.Shell.class).setup();
        closing.get().finish();
        closing.destroy();
        // Only cookies were ticked, so only the cookie store is checked for being empty.
        assertEquals(null, android.webkit.CookieManager.getInstance().getCookie("https://example.org"));
    }

    @Test
    public void downloadFolderIsPickedAsADocumentTree() throws Exception {
        open(new GeneralSettingsFragment());
        choose("Download folder", "Choose a folder");
        Intent picker = shadowOf(shell).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        // A tree URI as the external storage provider returns it, whose document id encodes
        // primary:Download/Mine.
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3ADownload%2FMine");
        shadowOf(shell).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));
        idle();
        assertEquals(tree.toString(), settings.getDownloadPath());
        // The row shows the decoded document id rather than the URI.
        assertNotNull(find("primary:Download/Mine"));
        choose("Download folder", "Default");
        // Choosing Default removes the stored path altogether, so null is stored rather than an
        // empty string.
        assertEquals(null, settings.getDownloadPath());
    }

    /** A document tree over app files (document ids are paths under root), as a file manager serves one. */
    public static class FolderTree extends android.provider.DocumentsProvider {
        /**
         * Set by the test after the provider is created and before any document is opened. It is
         * static because Robolectric builds the instance.
         */
        static File root;
        @Override public boolean onCreate() { return true; }
        /**
         * Null cursors are enough here; the download only needs createDocument and openDocument.
         */
        @Override public android.database.Cursor queryRoots(String[] projection) { return null; }
        @Override public android.database.Cursor queryDocument(String id, String[] projection) { return null; }
        @Override public android.database.Cursor queryChildDocuments(String parent, String[] projection, String sortOrder) { return null; }
        /**
         * An id is a child only when it starts with the parent plus a slash, so "Mine2/x" is not
         * under "Mine".
         */
        @Override public boolean isChildDocument(String parent, String id) { return id.startsWith(parent + "/"); }
        /**
         * Joins parent and name as given, so a second file with the same name gets the same id as
         * the first.
         */
        @Override public String createDocument(String parent, String mimeType, String name) { return parent + "/" + name; }
        @Override public android.os.ParcelFileDescriptor openDocument(String id, String mode, android.os.CancellationSignal signal) throws java.io.FileNotFoundException {
            // The mode string from the resolver, such as "w" or "rw", is turned into open flags
            // for the file under root.
            return android.os.ParcelFileDescriptor.open(new File(root, id), android.os.ParcelFileDescriptor.parseMode(mode));
        }
    }

    @Test
    public void downloadsStartAndLandInThePickedDocumentTree() throws Exception {
        android.content.pm.ProviderInfo info = new android.content.pm.ProviderInfo();
        info.authority = "folders";
        // DocumentsProvider refuses to attach unless it is exported, grants URI permissions and is
        // guarded by MANAGE_DOCUMENTS for reading and writing.
        info.exported = info.grantUriPermissions = true;
        info.readPermission = info.writePermission = android.Manifest.permission.MANAGE_DOCUMENTS;
        org.robolectric.Robolectric.buildContentProvider(FolderTree.class).create(info);
        FolderTree.root = shell.getFilesDir();
        // The picked tree's document id is "Mine", so that folder must exist under root for the
        // download to be written there.
        new File(FolderTree.root, "Mine").mkdirs();
        openFromMenu("Download folder");
        press(find(dialog(), "Choose a folder"));
        Intent picker = shadowOf(shell).getNextStartedActivityForResult().intent;
        shadowOf(shell).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(android.provider.DocumentsContract.buildTreeDocumentUri("folders", "Mine")));
        try (testing.LocalServer server = new testing.LocalServer()) {
            server.pages.put("/report.txt", "numbers");
            // Opens the downloader page, presses its view with id dy, types the server URL into
            // the first edit field of the dialog, and confirms with the view with id ej.
            shell.loadUrl("v://downloader");
            idle();
            press(shell.findViewById(via.mod.R.id.dy));
            testing.Screens.edits(dialog()).get(0).setText(server.url("/report.txt"));
            press(dialog().findViewById(via.mod.R.id.ej));
            File file = new File(FolderTree.root, "Mine/report.txt");
            // "numbers" is 7 bytes, so a length of 7 means the whole body reached Mine/report.txt.
            waitFor(() -> file.length() == 7);
        }
    }

    @Test
    public void rowsOpenTheirScreens() {
        open(new GeneralSettingsFragment());
        // Rows and screens are parallel arrays; the row text doubles as the assert message, so a
        // failure names the row.
        String[] rows = {"Sync", "User agent", "Cookies", "Site settings", "Desktop mode", "Reading mode", "Appearance", "Search", "Floating button", "Menu"};
        Class<?>[] screens = {AccountHostFragment.class, UserAgentListFragment.class, app.proxy.ui.SwitchFragment.class,
                app.proxy.ui.MainSettingsFragment.class, OpacityFragment.class, ProxyOptionsFragment.class,
                AppearanceSettingsFragment.class, ProxyModeFragment.class, ActionListFragment.class, app.browser.web.menu.BrowserMenuFragment.class};
        for (int i = 0; i < rows.length; i++) {
            tap(rows[i]);
            assertEquals(rows[i], screens[i], topScreen().getClass());
            // Going back before the next tap keeps the general settings screen on top, so find
            // looks at its rows again.
            shell.goBack();
            idle();
        }
        HistoryStore.getInstance().add("Seen", "https://seen.example/");
        android.webkit.CookieManager.getInstance().setCookie("https://example.org", "a=1");
        tap("Clear data"); // cache, cookies and history are ticked: untick cookies
        press(find(dialog(), "Cookies"));
        press(find(dialog(), "OK"));
        assertEquals(0, HistoryStore.getInstance().count());
        assertEquals("a=1", android.webkit.CookieManager.getInstance().getCookie("https://example.org"));
        // After cookies are unticked, the two kinds still ticked are stored OR-ed together, giving
        // 5.
        assertEquals(1 | 4, settings.getClearOptions());
        // The Default browser row hands off to the system's default apps settings rather than
        // opening a screen.
        tap("Default browser");
        assertEquals(android.provider.Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS, shadowOf(shell).getNextStartedActivity().getAction());
    }

    @Test
    public void backupRestoresTheChosenKindsOnAFreshInstall() throws Exception {
        BookmarkItem kept = new BookmarkItem();
        kept.setUrl("https://kept.example/");
        kept.setTitle("Kept");
        BookmarkRepository.getInstance().insertItem(kept);
        HistoryStore.getInstance().add("Seen", "https://seen.example/");
        settings.setStartPage("https://start.example/");
        open(new GeneralSettingsFragment());
        tap("Backup");
        press(find(dialog(), "History"));
        // Pressing History unticks it, so the backup holds bookmarks and settings but no history.
        press(find(dialog(), "OK"));
        File zip = new File(shell.getCacheDir(), "backup.zip");
        assertEquals("Backup saved", pick(zip, Intent.ACTION_CREATE_DOCUMENT));

        // a fresh install: no databases, no settings
        BookmarkRepository.getInstance().close();
        HistoryStore.getInstance().close();
        shell.deleteDatabase("bookmarks.db");
        shell.deleteDatabase("history.db");
        settings.getPreferences().edit().clear().commit();
        tap("Restore");
        assertEquals("Restored", pick(zip, Intent.ACTION_OPEN_DOCUMENT));
        assertEquals("Kept", BookmarkRepository.getInstance().getItemByUrl("https://kept.example/").getTitle());
        // The restored start page is read back through getHomepage, so both getters use the same
        // stored value.
        assertEquals("https://start.example/", settings.getHomepage());
        // History was left out of the backup, so none comes back even though an entry existed when
        // it was made.
        assertEquals(0, HistoryStore.getInstance().count());

        File text = new File(shell.getCacheDir(), "backup.txt");
        // A plain-text backup: a JSON object with a setting map and a bookmark field holding a
        // bookmarks HTML string. Restore accepts it as well as the zip.
        Files.write(text.toPath(), ("{\"setting\":{\"homepage\":[\"s\",\"about:blank\"]},\"bookmark\":"
                + "\"<DL><DT><A HREF=\\\"https://text.example/\\\">Text</A></DL>\"}").getBytes(StandardCharsets.UTF_8));
        tap("Restore");
        assertEquals("Restored", pick(text, Intent.ACTION_OPEN_DOCUMENT));
        assertEquals("about:blank", settings.getHomepage());
        assertNotNull(BookmarkRepository.getInstance().getItemByUrl("https://text.example/"));

        File empty = new File(shell.getCacheDir(), "empty.zip");
        // A zero-byte file is not a readable backup and must be reported as a failure.
        empty.createNewFile();
        tap("Restore");
        assertEquals("Restore failed", pick(empty, Intent.ACTION_OPEN_DOCUMENT));
        File big = new File(shell.getCacheDir(), "big.zip");
        try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
            // 32 MB plus one byte (33,554,433 bytes) is just over the limit, so restore refuses it
            // by size before reading it.
            file.setLength(32 * 1024 * 1024 + 1);
        }
        tap("Restore");
        assertEquals("The file is larger than 32 MB", pick(big, Intent.ACTION_OPEN_DOCUMENT));
    }

    @Test
    public void bookmarksFileIsExportedAndImported() throws Exception {
        BookmarkItem item = new BookmarkItem();
        item.setUrl("https://mark.example/");
        item.setTitle("Mark");
        BookmarkRepository.getInstance().insertItem(item);
        open(new GeneralSettingsFragment());
        choose("Bookmarks file", "Export");
        File html = new File(shell.getCacheDir(), "bookmarks.html");
        // Export writes an HTML bookmarks file to the created document; the URL must appear in it.
        assertEquals("Bookmarks exported", pick(html, Intent.ACTION_CREATE_DOCUMENT));
        assertTrue(new String(Files.readAllBytes(html.toPath()), StandardCharsets.UTF_8).contains("https://mark.example/"));

        // Removing the bookmark first makes the import count 1, proving the item came from the
        // file.
        BookmarkRepository.getInstance().deleteItem(item.getId());
        choose("Bookmarks file", "Import");
        assertEquals("1 bookmarks imported", pick(html, Intent.ACTION_OPEN_DOCUMENT));
        assertEquals("Mark", BookmarkRepository.getInstance().getItemByUrl("https://mark.example/").getTitle());
    }
}
