/*
 * Robolectric tests of the bookmark screens. Each test seeds the BookmarkRepository singleton
 * through bookmark and folder, starts Shell and opens the list by loading the bookmarks URL. It
 * then drives rows, dialogs, action views and back presses, and checks the adapter's titles and
 * the repository. Work finishing on the same turn is flushed with idle; work that lands later is
 * polled with waitFor, which advances simulated time. pick and confirm act on the latest dialog
 * shown.
 */
package app.bookmark.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import app.browser.dialogs.FolderPickerFragment;
import app.folderpicker.BookmarkEditFragment;
import app.folderpicker.FolderSelectFragment;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import app.ui.data.store.BookmarkStore;
import via.mod.R;

import app.browser.main.LibraryFragment;
import app.core.data.bookmark.BookmarkFolder;
import app.main.data.bookmark.BookmarkItem;
import app.main.data.bookmark.BookmarkRepository;
import mark.via.Shell;

@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {

    /**
     * Inserted straight into the repository. An empty folderId puts the bookmark at the top level,
     * next to top-level folders.
     */
    static BookmarkItem bookmark(String title, String url, String folderId) {
        BookmarkItem item = new BookmarkItem();
        item.setTitle(title);
        item.setUrl(url);
        item.setFolderId(folderId);
        BookmarkRepository.getInstance().insertItem(item);
        return item;
    }

    static BookmarkFolder folder(String title, String parentId) {
        BookmarkFolder folder = BookmarkFolder.create(title, parentId);
        BookmarkRepository.getInstance().insertFolder(folder);
        return folder;
    }

    public static Shell start() {
        // setup() runs the activity through create, start, resume and visible, so its views exist
        // on return.
        return Robolectric.buildActivity(Shell.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    }

    static BookmarkListFragment openList(Shell shell) {
        return openList(shell, "v://bookmarks");
    }

    static BookmarkListFragment openList(Shell shell, String url) {
        shell.loadUrl(url);
        // Lets the fragment transactions started by loadUrl commit before the fragments are looked
        // up.
        idle();
        LibraryFragment library = (LibraryFragment) shell.getSupportFragmentManager().findFragmentById(via.mod.R.id.screen_container);
        // The list is the child fragment of the LibraryFragment that carries the tag "page1".
        return (BookmarkListFragment) library.getChildFragmentManager().findFragmentByTag("page1");
    }

    public static void idle() {
        // Runs every task due now on the main looper, without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> titles(BookmarkListFragment list) {
        List<String> titles = new java.util.ArrayList<>();
        // Every row, header rows included, is cast to BookmarkListItem.
        for (Object row : list.adapter.getItems()) {
            titles.add(((BookmarkListItem) row).getTitle());
        }
        return titles;
    }

    public static <V extends View> V lay(V view) {
        // RecyclerView makes view holders only after measure and layout, so row lays the view out
        // first. A position outside the laid-out rows gets no holder and fails with a
        // NullPointerException.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        return view;
    }

    public static View row(RecyclerView view, int position) {
        return lay(view).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void bookmarksUrlListsFoldersEntersThemAndOpensABookmark() {
        BookmarkFolder news = folder("News", "");
        bookmark("Inside", "https://news.example/", news.getId());
        bookmark("Example", "https://example.org/", "");
        Shell shell = start();
        BookmarkListFragment list = openList(shell);
        // The top level shows the folder and the top-level bookmark, but not Inside.
        assertEquals(List.of("News", "Example"), titles(list));

        row(list.recyclerView, 0).performClick();
        assertEquals(List.of("News", "Inside"), titles(list));
        // Entering News makes the first row a header row carrying the folder's title, with the
        // folder's bookmarks below it.
        assertTrue(list.adapter.getItems().get(0) instanceof BookmarkListItem && ((BookmarkListItem) list.adapter.getItems().get(0)).isHeader());

        row(list.recyclerView, 1).performClick();
        idle();
        assertEquals("https://news.example/", shadowOf(shell.webView).getLastLoadedUrl());
        // Opening a bookmark loads it in the shell's web view and pops the library off the back
        // stack.
        assertEquals(0, shell.getSupportFragmentManager().getBackStackEntryCount());
    }

    public static void pick(int position) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.cs);
        // The row view comes from the adapter so performItemClick passes the same view, position
        // and id that a real tap would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        idle();
    }

    public static void confirm() {
        // Clicks that view in the latest dialog, then flushes the main looper.
        ShadowDialog.getLatestDialog().findViewById(R.id.ej).performClick();
        idle();
    }

    public static void action(BookmarkListFragment list, int id) {
        list.actionBar.findActionView(id).performClick();
        idle();
    }

    /** Clicks the first view under root that shows the text. */
    static boolean clickText(View root, String text) {
        // contentEquals compares the exact text, case included. The search is depth-first in child
        // order. Each match is clicked until one reports a handled click, so a match with no
        // listener is passed over.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root.performClick();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (clickText(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void rowMenusAddToHomeCopyAndDelete() {
        BookmarkFolder news = folder("News", "");
        bookmark("Inside", "https://news.example/", news.getId());
        bookmark("Example", "https://example.org/", "");
        Shell shell = start();
        BookmarkListFragment list = openList(shell);

        row(list.recyclerView, 1).performLongClick();
        // Menu positions, as the asserts show: 3 stores the page through BookmarkStore, 5 copies
        // the URL, and 4 deletes after confirm.
        pick(3);
        assertEquals("Example", BookmarkStore.getInstance().findByUrl("https://example.org/").getTitle());
        row(list.recyclerView, 1).performLongClick();
        pick(5);
        ClipboardManager clipboard = (ClipboardManager) shell.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://example.org/", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        row(list.recyclerView, 1).performLongClick();
        pick(4);
        confirm();
        assertEquals(List.of("News"), titles(list));

        row(list.recyclerView, 0).performLongClick();
        pick(4);
        confirm();
        assertEquals(List.of(), titles(list));
        // Deleting the folder also removes the bookmark inside it.
        assertEquals(null, BookmarkRepository.getInstance().getItemByUrl("https://news.example/"));
    }

    @Test
    public void searchFindsBookmarksAndFolderMenuOpensAllInTabs() {
        BookmarkFolder news = folder("News", "");
        bookmark("Inside", "https://news.example/", news.getId());
        bookmark("Also inside", "https://more.example/", news.getId());
        bookmark("Example", "https://example.org/", "");
        Shell shell = start();
        BookmarkListFragment list = openList(shell);
        list.searchField.setText("inside");
        // Search results arrive later, hence waitFor. The match ignores case and spans folders:
        // "inside" finds both bookmarks in News.
        waitFor(() -> titles(list).equals(List.of("Inside", "Also inside")));
        list.searchField.setText("");
        // Clearing the field brings back the top level.
        waitFor(() -> titles(list).equals(List.of("News", "Example")));

        row(list.recyclerView, 0).performLongClick();
        pick(1);
        // Three tabs in all, and the two bookmark URLs are among them.
        assertEquals(3, shell.tabs.getTabCount());
        List<String> urls = new java.util.ArrayList<>();
        for (app.webview.WebViewTab tab : shell.tabs.getTabs()) {
            urls.add(tab.getCurrentUrl());
        }
        assertTrue(urls.containsAll(List.of("https://news.example/", "https://more.example/")));
    }

    @Test
    public void moreMenuSortsByTitleAndKeepsTheOrder() {
        bookmark("Zebra", "https://z.example/", "");
        bookmark("apple", "https://a.example/", "");
        BookmarkListFragment list = openList(start());
        action(list, R.id.e3);
        pick(2);
        pick(2);
        // The order ignores case. A plain ordinal sort would put "Zebra" first, since 'Z' (90)
        // comes before 'a' (97).
        assertEquals(List.of("apple", "Zebra"), titles(list));
        // A fresh Shell shows the same order, so the choice is stored and not kept per screen.
        assertEquals(List.of("apple", "Zebra"), titles(openList(start())));
    }

    @Test
    public void selectModeMovesIntoAFolderAndDeletes() {
        BookmarkFolder news = folder("News", "");
        bookmark("One", "https://one.example/", "");
        bookmark("Two", "https://two.example/", "");
        Shell shell = start();
        BookmarkListFragment list = openList(shell);

        action(list, R.id.e0);
        row(list.recyclerView, 1).performClick();
        action(list, R.id.e4);
        FolderPickerFragment picker = (FolderPickerFragment) shell.getSupportFragmentManager().findFragmentById(R.id.screen_container);
        assertTrue(clickText(picker.getView(), "News"));
        idle();
        // The row click and the picker's "News" click move One into News, leaving News and Two at
        // the top level.
        assertEquals(List.of("News", "Two"), titles(list));
        assertEquals(news.getId(), BookmarkRepository.getInstance().getItemByUrl("https://one.example/").getFolderId());

        action(list, R.id.e0);
        action(list, R.id.e6);
        action(list, R.id.dz);
        confirm();
        assertEquals(List.of(), titles(list));
    }

    public static void waitFor(BooleanSupplier done) {
        // At most 100 rounds, each advancing the main looper's clock by 400 ms and then sleeping
        // 20 ms of real time so background threads can progress. That is about 40 s of simulated
        // time and 2 s of real time before the final assert fails.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    static <T> T screen(Shell shell) {
        // The unchecked cast takes the caller's variable type, so a wrong screen fails with
        // ClassCastException at the call site.
        return (T) shell.getSupportFragmentManager().findFragmentById(R.id.screen_container);
    }

    @Test
    public void moreMenuAddsABookmarkIntoAChosenFolder() {
        folder("News", "");
        Shell shell = start();
        BookmarkListFragment list = openList(shell);
        action(list, R.id.e3);
        pick(0);
        BookmarkEditFragment editor = screen(shell);
        editor.titleInput.setText("Example");
        editor.urlInput.setText("example.org");
        editor.folderText.performClick();
        assertTrue(clickText(lay(editor.folderList), "News"));
        assertEquals("News", editor.folderText.getText().toString());
        assertTrue(clickText(editor.getView(), "Done"));
        idle();
        BookmarkItem saved = BookmarkRepository.getInstance().getItemByUrl("http://example.org");
        assertEquals("Example", saved.getTitle());
        assertEquals("News", BookmarkRepository.getInstance().getFolder(saved.getFolderId()).getTitle());
        // After saving, the screen goes back to the library.
        assertTrue(screen(shell) instanceof LibraryFragment);
    }

    @Test
    public void newFolderNeedsANameAndAFolderNeverMovesUnderItself() {
        BookmarkFolder work = folder("Work", "");
        Shell shell = start();
        BookmarkListFragment list = openList(shell);
        action(list, R.id.e3);
        pick(1);
        FolderSelectFragment editor = screen(shell);
        waitFor(() -> editor.adapter.getItemCount() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(clickText(editor.getView(), "Done"));
        idle();
        // Done with an empty name creates nothing: only Work exists.
        assertEquals(1, BookmarkRepository.getInstance().getFolders().size());
        editor.nameInput.setText("Home");
        assertTrue(clickText(editor.getView(), "Done"));
        waitFor(() -> screen(shell) instanceof LibraryFragment);
        assertEquals(List.of("Work", "Home"), titles(list));
        BookmarkFolder home = BookmarkRepository.getInstance().getFolders().stream().filter(f -> "Home".equals(f.getTitle())).findFirst().get();
        // The creation time is in seconds, so it is compared with milliseconds divided by 1000.
        assertTrue(home.getCreated() <= System.currentTimeMillis() / 1000);

        row(list.recyclerView, 0).performLongClick();
        pick(2);
        FolderSelectFragment renamer = screen(shell);
        waitFor(() -> renamer.adapter.getItemCount() > 1);
        // Row 0 is Work, so this tries to make Work its own parent.
        renamer.viewModel.setParentFolder(work);
        renamer.nameInput.setText("Job");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(clickText(renamer.getView(), "Done"));
        waitFor(() -> screen(shell) instanceof LibraryFragment);
        BookmarkFolder renamed = BookmarkRepository.getInstance().getFolder(work.getId());
        assertEquals("Job", renamed.getTitle());
        // The rename is applied, but the parent stays the top level.
        assertEquals("", renamed.getParentId());
    }

    static void answerPicker(Shell shell, java.io.File file) {
        org.robolectric.shadows.ShadowActivity activity = shadowOf(shell);
        // Takes the picker request that the app started and answers it with RESULT_OK and a file
        // URI, as a document picker would.
        Intent request = activity.getNextStartedActivityForResult().intent;
        activity.receiveResult(request, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(file)));
        idle();
    }

    @Test
    public void exportThenImportKeepsFoldersAndTitles() throws Exception {
        BookmarkFolder news = folder("News & Views", "");
        // '&', '<' and '>' in the titles and the URL must survive the HTML export and import
        // unchanged.
        bookmark("Inside <b>", "https://news.example/?a=1&b=2", news.getId());
        bookmark("Example", "https://example.org/", "");
        Shell shell = start();
        BookmarkListFragment list = openList(shell);
        java.io.File file = java.io.File.createTempFile("bookmarks", ".html");
        action(list, R.id.e3);
        pick(5);
        answerPicker(shell, file);
        // The export has finished once its path LiveData holds a value.
        waitFor(() -> list.folderModel.getExportPath().getValue() != null);

        BookmarkRepository.getInstance().deleteFolder(news.getId());
        // Clears the seeded folder and the top-level bookmark, so they show again only if the
        // import restores them.
        BookmarkRepository.getInstance().deleteItem(BookmarkRepository.getInstance().getItemByUrl("https://example.org/").getId());
        action(list, R.id.e3);
        pick(4);
        answerPicker(shell, file);
        waitFor(() -> list.folderModel.getImportCount().getValue() != null);
        assertEquals(List.of("News & Views", "Example"), titles(list));
        BookmarkItem inside = BookmarkRepository.getInstance().getItemByUrl("https://news.example/?a=1&b=2");
        assertEquals("Inside <b>", inside.getTitle());
        assertEquals("News & Views", BookmarkRepository.getInstance().getFolder(inside.getFolderId()).getTitle());
    }

    @Test
    public void backLeavesSelectModeThenTheFolderThenTheScreen() {
        BookmarkFolder news = folder("News", "");
        bookmark("Inside", "https://news.example/", news.getId());
        Shell shell = start();
        BookmarkListFragment list = openList(shell);
        row(list.recyclerView, 0).performClick();
        action(list, R.id.e0);
        shell.getOnBackPressedDispatcher().onBackPressed();
        // The first back press leaves select mode only, staying inside News.
        assertTrue(!list.selectionTracker.isSelectMode());
        assertEquals(List.of("News", "Inside"), titles(list));
        shell.getOnBackPressedDispatcher().onBackPressed();
        // The second goes up to the top level, and the third closes the screen.
        assertEquals(List.of("News"), titles(list));
        shell.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertEquals(0, shell.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void listReopensInTheFolderItWasLeftIn() {
        BookmarkFolder news = folder("News", "");
        bookmark("Inside", "https://news.example/", news.getId());
        Shell shell = start();
        BookmarkListFragment list = openList(shell);
        row(list.recyclerView, 0).performClick();
        shell.goBack();
        idle();
        // Reopening the plain bookmarks URL returns to the folder that was left open.
        assertEquals(List.of("News", "Inside"), titles(openList(shell)));
        shell.goBack();
        // An empty folder parameter opens the top level instead.
        assertEquals(List.of("News"), titles(openList(shell, "v://bookmarks/?folder=")));
    }

    /** Long-press on the menu's bookmarks item: the quick add dialog for the page. */
    static View openQuickAdd(Shell shell) {
        // The dialog fragment is found by its tag "bookmark", and its decor view is the root that
        // its views are searched from.
        browser.menu.MainMenuTest.press(browser.menu.MainMenuTest.open(shell), 2, true);
        app.bookmark.ui2.BookmarkPagerFragment dialog = (app.bookmark.ui2.BookmarkPagerFragment) shell.getSupportFragmentManager().findFragmentByTag("bookmark");
        return dialog.getDialog().getWindow().getDecorView();
    }

    @Test
    public void quickDialogSavesThePageIntoANewFolder() {
        android.view.View page = openQuickAdd(browser.menu.MainMenuTest.start("https://quick.example/"));
        waitFor(() -> lay(page).findViewById(R.id.aw) != null && ((TextView) page.findViewById(R.id.aw)).length() > 0);
        assertEquals("https://quick.example/", ((TextView) page.findViewById(R.id.ax)).getText().toString());
        page.findViewById(R.id.ex).performClick();
        waitFor(() -> lay(page).findViewById(R.id.aq) != null);
        ((TextView) page.findViewById(R.id.aq)).setText("Reading");
        page.findViewById(R.id.f4).performClick();
        waitFor(() -> lay(page).findViewById(R.id.ex) != null && "Reading".contentEquals(((TextView) page.findViewById(R.id.ex)).getText()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        page.findViewById(R.id.ep).performClick();
        waitFor(() -> BookmarkRepository.getInstance().getItemByUrl("https://quick.example/") != null);
        BookmarkItem saved = BookmarkRepository.getInstance().getItemByUrl("https://quick.example/");
        // The saved title is the page's URL, and the bookmark sits in the newly made folder
        // Reading.
        assertEquals("https://quick.example/", saved.getTitle());
        assertEquals("Reading", BookmarkRepository.getInstance().getFolder(saved.getFolderId()).getTitle());
    }

    @Test
    public void folderBrowserOfTheQuickDialogOpensThePickedBookmark() {
        BookmarkFolder news = folder("News", "");
        bookmark("Inside", "https://news.example/", news.getId());
        folder("Sub", news.getId());
        Shell shell = browser.menu.MainMenuTest.start("http://example.com/");
        View page = openQuickAdd(shell);
        waitFor(() -> lay(page).findViewById(R.id.ex) != null);
        page.findViewById(R.id.ex).performClick();
        waitFor(() -> lay(page).findViewById(android.R.id.list) != null
                && ((RecyclerView) page.findViewById(android.R.id.list)).getAdapter().getItemCount() == 3);
        row(page.findViewById(android.R.id.list), 1).performLongClick();
        idle();
        app.folderpicker.FolderBrowseDialog dialog = (app.folderpicker.FolderBrowseDialog) shell.getSupportFragmentManager().findFragmentByTag("folder_browse");
        waitFor(() -> dialog.adapter.getItemCount() == 3);
        assertEquals("News", dialog.titleView.getText().toString());
        // Inside News, the listing shows "..", then its subfolder, then its bookmark.
        assertEquals(List.of("..", "Sub", "Inside"), List.of(dialog.adapter.getItem(0).getTitle(), dialog.adapter.getItem(1).getTitle(), dialog.adapter.getItem(2).getTitle()));
        row(dialog.recyclerView, 0).performClick();
        // Clicking ".." leaves News, and the dialog's title then shows that string resource.
        waitFor(() -> shell.getString(R.string.g).contentEquals(dialog.titleView.getText()));
        assertTrue(app.ui.Rows.texts(row(dialog.recyclerView, 0)).startsWith(dialog.adapter.getItem(0).getTitle() + "|"));
        row(dialog.recyclerView, 0).performClick();
        waitFor(() -> dialog.adapter.getItemCount() == 3);
        row(dialog.recyclerView, 2).performClick();
        idle();
        // Going back in and clicking row 2 opens the bookmark in the shell's web view.
        assertEquals("https://news.example/", shadowOf(shell.webView).getLastLoadedUrl());
    }
}
