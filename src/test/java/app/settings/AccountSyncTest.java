/*
 * Robolectric tests that drive the account sync screens against a SyncServerStandIn that each test
 * creates and stops. Before each test, stored preferences are wiped and the app is pointed at that
 * server's URL. The helpers open the screen from the menu and find the page inside the host's
 * content container. They also sign in through the agreement sheet and read or press the latest
 * dialog, idling the main looper after each step so fragment and dialog changes are in place. The
 * tests cover tab switching and the sign-in rules. They also cover upload and then restore on a
 * wiped install, account deletion, server switching, and own-server setup, syncing and upload size
 * limits.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static app.ui.Rows.idle;
import static app.ui.Rows.row;
import static app.ui.Rows.texts;
import static app.ui.Rows.waitFor;

import android.app.Dialog;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import app.browser.core.endpoints.SyncServerStandIn;
import app.browser.data.prefs.AppSettings;
import app.main.data.bookmark.BookmarkItem;
import app.main.data.bookmark.BookmarkRepository;
import app.ui.protection.ProtectionFragment;
import app.ui.protection.config.ServerAccount;
import app.ui.protection.config.SyncConfig;
import app.ui.protection.dialog.SyncingDialog;
import mark.via.Shell;
import via.mod.R;

@RunWith(RobolectricTestRunner.class)
public class AccountSyncTest {
    /** DialogBuilder puts its positive, negative and neutral buttons in these views. */
    private static final int POSITIVE = R.id.eh, NEUTRAL = R.id.ej;
    /**
     * Created fresh in startServer and stopped in stopServer, so no account or upload outlives a
     * test.
     */
    private SyncServerStandIn server;
    /**
     * Both stay null until openAccount runs, so every test calls openAccount before any helper
     * that reads them.
     */
    private Shell shell;
    private AccountHostFragment host;

    @Before
    public void startServer() throws Exception {
        server = new SyncServerStandIn(0);
        // The clear comes before setSyncServer so that it cannot undo the address written next;
        // the upload test repeats the same pair to act as a fresh install.
        AppSettings.getInstance().getPreferences().edit().clear().commit();
        AppSettings.getInstance().setSyncServer(server.getUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Opens the "Sync" entry through the menu screens and casts whatever sits in screen_container
     * to AccountHostFragment, so a different screen there fails with a ClassCastException.
     */
    private void openAccount() {
        Screens screens = new Screens();
        screens.openFromMenu("Sync");
        shell = screens.shell;
        host = (AccountHostFragment) shell.getSupportFragmentManager().findFragmentById(R.id.screen_container);
    }

    private Fragment page() {
        // Idling first lets pending fragment transactions commit, so the returned page matches the
        // last tab click rather than the one before it.
        idle();
        return host.getChildFragmentManager().findFragmentById(AccountHostFragment.contentId);
    }

    private static String dialogText() {
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns an empty string instead of null when no dialog is showing, so waitFor conditions
        // built on contains() keep polling instead of throwing.
        return d == null || !d.isShowing() ? "" : texts(d.getWindow().getDecorView());
    }

    /**
     * Depth-first search that returns the first EditText in child order, or null if the tree has
     * none; leaf views that are not ViewGroups end the recursion.
     */
    private static EditText firstEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void press(int buttonId) {
        // Fails with a NullPointerException if no dialog was ever shown; the idle afterwards runs
        // whatever the click posted.
        ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
        idle();
    }

    private void clickTab(String label) {
        // The tab bar is the first child of the host's root view.
        ViewGroup bar = (ViewGroup) ((ViewGroup) host.getView()).getChildAt(0);
        for (int i = 0; i < bar.getChildCount(); i++) {
            // Only visible tabs can match, and String.valueOf turns a missing description into the
            // text "null", so such a tab never matches a real label.
            if (bar.getChildAt(i).getVisibility() == View.VISIBLE && label.contentEquals(String.valueOf(bar.getChildAt(i).getContentDescription()))) {
                bar.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no tab " + label);
    }

    /**
     * Row 0 of the signed-out list opens the agreement sheet as the first child fragment of the
     * sync page. The sheet is filled, its box ticked and its confirm button pressed. Nothing waits
     * for the server here, so callers follow up with waitFor. The sheet is returned so a caller
     * can check that rejected input leaves it open.
     */
    private AgreementFragment signIn(String name, String password) throws InterruptedException {
        SyncFragment sync = (SyncFragment) page();
        row(sync.recyclerView, 0).performClick();
        idle();
        AgreementFragment agreement = (AgreementFragment) sync.getChildFragmentManager().getFragments().get(0);
        agreement.usernameField.setText(name);
        agreement.passwordField.setText(password);
        agreement.agreeCheckBox.setChecked(true);
        agreement.getView().findViewById(R.id.ep).performClick();
        return agreement;
    }

    @Test
    public void accountScreenSwitchesTabsAndAgreementLinksOpenInAWebPage() {
        openAccount();
        assertTrue(page() instanceof SyncFragment);
        clickTab("Own server");
        assertTrue(page() instanceof ProtectionFragment);
        // Switching to the own-server tab also stores login mode 1.
        assertEquals(1, AppSettings.getInstance().getLoginMode());
        clickTab("Account");
        SyncFragment sync = (SyncFragment) page();
        row(sync.recyclerView, 0).performClick();
        idle();
        AgreementFragment agreement = (AgreementFragment) sync.getChildFragmentManager().getFragments().get(0);
        Spanned text = (Spanned) agreement.agreementText.getText();
        // Fires the first clickable span in the agreement text directly, as a tap would, which
        // opens a web page child under the agreement sheet.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(agreement.agreementText);
        idle();
        WebPageFragment web = (WebPageFragment) agreement.getChildFragmentManager().getFragments().get(0);
        assertEquals(server.getUrl() + "/docs/terms-of-use.html", shadowOf(web.webView).getLastLoadedUrl());
    }

    @Test
    public void signInChecksFieldsAndPasswordAndChangesTheRows() throws Exception {
        openAccount();
        // An empty user name is refused before any request, so the sheet stays added and has to be
        // dismissed by hand before the next attempt.
        AgreementFragment empty = signIn("", "secret");
        assertTrue(empty.isAdded());
        empty.dismiss();
        // An unknown name with a password creates the account on the server and signs in, as the
        // toast checked next shows.
        signIn("alice", "secret");
        waitFor(() -> AppSettings.getInstance().isLoggedIn());
        assertEquals("New account created and signed in", ShadowToast.getTextOfLatestToast());
        SyncFragment sync = (SyncFragment) page();
        // Signed in, the list grows to five rows; row 0 then asks for confirmation and the
        // positive button signs out.
        assertEquals(5, sync.recyclerView.getAdapter().getItemCount());
        row(sync.recyclerView, 0).performClick();
        press(POSITIVE);
        assertFalse(AppSettings.getInstance().isLoggedIn());
        // The account now exists, so a different password is rejected with a toast and the user
        // stays signed out.
        signIn("alice", "wrong");
        waitFor(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AppSettings.getInstance().isLoggedIn());
        signIn("alice", "secret");
        waitFor(() -> AppSettings.getInstance().isLoggedIn());
        assertTrue(texts(row(sync.recyclerView, 0)).contains("alice"));
    }

    @Test
    public void uploadedBookmarksAndSettingsComeBackOnAFreshInstallAndTheAccountCanBeDeleted() throws Exception {
        openAccount();
        signIn("bob", "pw");
        waitFor(() -> AppSettings.getInstance().isLoggedIn());
        // These settings and the bookmark below are written after sign-in so that the upload from
        // row 2 carries them.
        AppSettings.getInstance().getPreferences().edit().putBoolean("full_screen", true).putString("translator_url", "http://t.example/").commit();
        BookmarkRepository bookmarks = BookmarkRepository.getInstance();
        BookmarkItem item = new BookmarkItem();
        item.setTitle("Synced page");
        item.setUrl("https://synced.example/");
        item.setFolderId("");
        bookmarks.insertItem(item);
        SyncFragment sync = (SyncFragment) page();
        row(sync.recyclerView, 2).performClick();
        press(POSITIVE);
        waitFor(() -> dialogText().contains("Bookmarks and settings uploaded"));

        // Acts as a fresh install: preferences and the bookmark are removed locally while the
        // server keeps the upload.
        AppSettings.getInstance().getPreferences().edit().clear().commit();
        AppSettings.getInstance().setSyncServer(server.getUrl());
        bookmarks.deleteItem(item.getId());
        openAccount();
        signIn("bob", "pw");
        waitFor(() -> AppSettings.getInstance().isLoggedIn());
        SyncFragment fresh = (SyncFragment) page();
        // Row 1 downloads; after the confirm, the stored full_screen flag, the translator URL and
        // the bookmark all come back.
        row(fresh.recyclerView, 1).performClick();
        press(POSITIVE);
        waitFor(() -> AppSettings.getInstance().isFullScreen());
        assertEquals("http://t.example/", AppSettings.getInstance().getTranslatorUrl());
        waitFor(() -> bookmarks.getItemByUrl("https://synced.example/") != null);

        // Row 3 asks for the password in a dialog whose neutral button submits it; a wrong one
        // gives a toast and keeps the account.
        row(fresh.recyclerView, 3).performClick();
        firstEditText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText("nope");
        press(NEUTRAL);
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        row(fresh.recyclerView, 3).performClick();
        firstEditText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText("pw");
        press(NEUTRAL);
        assertFalse(AppSettings.getInstance().isLoggedIn());
        waitFor(() -> dialogText().contains("The account was deleted"));
        // After deletion the name is free again, so a new password creates a fresh account instead
        // of being rejected.
        signIn("bob", "other");
        waitFor(() -> "New account created and signed in".equals(ShadowToast.getTextOfLatestToast()));

        row(fresh.recyclerView, 4).performClick();
        // Row 4 offers a list of servers; picking entry 1 signs out and stores server index 1.
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.cs);
        shadowOf(choices).performItemClick(1);
        idle();
        assertFalse(AppSettings.getInstance().isLoggedIn());
        assertEquals(1, AppSettings.getInstance().getServerIndex());
    }

    @Test
    public void ownServerSyncIsConfiguredAndItsResultReachesTheScreen() throws Exception {
        // The mode is set before the screen opens so the own-server page is shown first.
        AppSettings.getInstance().setLoginMode(1);
        openAccount();
        ProtectionFragment protection = (ProtectionFragment) page();
        // Row 2 stays disabled until an account has been entered.
        assertFalse(row(protection.recyclerView, 2).isEnabled());
        enterAccount(protection, "pw");
        // The stored user name "carol" is shown cut to "car**".
        assertTrue(texts(row(protection.recyclerView, 0)).contains("car**"));
        assertTrue(row(protection.recyclerView, 2).isEnabled());
        row(protection.recyclerView, 2).performClick();
        // A new repository reads the stored config, so the auto-sync switch must have been saved,
        // not just drawn.
        assertTrue(new app.ui.protection.data.SyncRepository(shell).getConfig().isAutoSync());

        // Row 3 picks what to sync; item 1 is chosen, and the positive button starts a sync whose
        // finished toast also updates the status in row 0.
        row(protection.recyclerView, 3).performClick();
        ListView kinds = ShadowDialog.getLatestDialog().findViewById(R.id.cs);
        shadowOf(kinds).performItemClick(1);
        press(POSITIVE);
        waitFor(() -> "Sync finished".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(texts(row(protection.recyclerView, 0)).contains("Last synced"));
        assertNotNull(new app.ui.protection.data.SyncRepository(shell).getConfig());
        enterAccount(protection, "changed"); // editing the password keeps the content and auto-sync
        assertEquals(16, new app.ui.protection.data.SyncRepository(shell).getConfig().getContentFlags());
        assertTrue(new app.ui.protection.data.SyncRepository(shell).getConfig().isAutoSync());
    }

    /**
     * Row 0 opens the dialog found by the tag "SyncingDialog"; server URL, the user "carol" and
     * the given password are filled in. The confirm control is taken by position, as the second
     * child of the fourth child of the dialog's root view, so a layout change there breaks this
     * helper.
     */
    private void enterAccount(ProtectionFragment protection, String password) {
        row(protection.recyclerView, 0).performClick();
        idle();
        SyncingDialog dialog = (SyncingDialog) protection.getChildFragmentManager().findFragmentByTag("SyncingDialog");
        dialog.serverField.setText(server.getUrl());
        dialog.userField.setText("carol");
        dialog.passwordField.setText(password);
        ((ViewGroup) ((ViewGroup) dialog.getView()).getChildAt(3)).getChildAt(1).performClick();
        idle();
    }

    @Test
    public void bookmarksOverTheSizeLimitAreLeftOutAfterAsking() throws Exception {
        openAccount();
        signIn("erin", "pw");
        waitFor(() -> AppSettings.getInstance().isLoggedIn());
        BookmarkItem item = new BookmarkItem();
        // A title of 48001 'x' characters makes the bookmark data larger than the upload allows.
        item.setTitle(new String(new char[48001]).replace('\0', 'x'));
        item.setUrl("https://big.example/");
        item.setFolderId("");
        BookmarkRepository.getInstance().insertItem(item);
        row(((SyncFragment) page()).recyclerView, 2).performClick();
        press(POSITIVE);
        // The first positive press starts the upload and produces the size warning; the second
        // accepts uploading without the bookmarks that do not fit.
        assertTrue(dialogText().contains("The bookmarks are too large to upload"));
        press(POSITIVE);
        waitFor(() -> dialogText().contains("Bookmarks and settings uploaded"));
        // Posts the user name and encoded password straight to the server's sync endpoint and
        // reads back what it holds, which must include settings and not the large bookmark.
        java.net.URLConnection sync = new java.net.URL(server.getUrl() + "/api/sync").openConnection();
        sync.setDoOutput(true);
        sync.getOutputStream().write(("name=erin&psw=" + app.url.util.TextDecoder.encode("pw")).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        String stored = new String(sync.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        assertTrue(stored.contains("setting") && !stored.contains("big.example"));
    }

    /**
     * Row 4 of the own-server page lists the sync actions; the test uses choice 0 and then a
     * confirm for an upload, 1 and then a confirm for a download, and 2 for a run that reports
     * failures.
     */
    private void syncNow(int choice) {
        ProtectionFragment protection = (ProtectionFragment) page();
        row(protection.recyclerView, 4).performClick();
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.cs)).performItemClick(choice);
        idle();
    }

    private void ownServer(String password) {
        AppSettings.getInstance().setLoginMode(1);
        // The config is saved before openAccount so the own-server page reads this account and
        // content flags when it is built.
        SyncConfig config = new SyncConfig("sync", 1, 81, new ServerAccount(server.getUrl(), "dave", password));
        config.setContentFlags(16);
        new app.ui.protection.data.SyncRepository(RuntimeEnvironment.getApplication()).saveConfig(config);
        openAccount();
    }

    @Test
    public void ownServerUploadsDownloadsAndNamesWhatFailed() throws Exception {
        // full_screen is stored before the first upload so the later download can be seen to
        // restore it.
        AppSettings.getInstance().getPreferences().edit().putBoolean("full_screen", true).commit();
        ownServer("pw");
        syncNow(0);
        press(POSITIVE);
        waitFor(() -> "Sync finished".equals(ShadowToast.getTextOfLatestToast()));

        AppSettings.getInstance().getPreferences().edit().clear().commit();
        // With the wrong password, choice 2 ends in a dialog that lists the failed items, Settings
        // among them.
        ownServer("wrong");
        syncNow(2);
        waitFor(() -> dialogText().contains("These items failed to sync") && dialogText().contains("Settings"));
        // Preferences were cleared above, so full_screen turning true again can only come from the
        // download.
        ownServer("pw");
        syncNow(1);
        press(POSITIVE);
        waitFor(() -> AppSettings.getInstance().isFullScreen());
    }
}
