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

import app.browser.main.LibraryFragment;
import app.core.data.bookmark.BookmarkFolder;
import app.main.data.bookmark.BookmarkItem;
import app.main.data.bookmark.BookmarkRepository;
import mark.via.Shell;

@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {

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

    static Shell start() {
        return Robolectric.buildActivity(Shell.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    }

    static BookmarkListFragment openList(Shell shell) {
        shell.loadUrl("v://bookmarks");
        idle();
        LibraryFragment library = (LibraryFragment) shell.getSupportFragmentManager().findFragmentById(via.mod.R.id.screen_container);
        return (BookmarkListFragment) library.getChildFragmentManager().findFragmentByTag("page1");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> titles(BookmarkListFragment list) {
        List<String> titles = new java.util.ArrayList<>();
        for (Object row : list.adapter.getItems()) {
            titles.add(((BookmarkListItem) row).getTitle());
        }
        return titles;
    }

    static View row(RecyclerView view, int position) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        return view.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void bookmarksUrlListsFoldersEntersThemAndOpensABookmark() {
        BookmarkFolder news = folder("News", "");
        bookmark("Inside", "https://news.example/", news.getId());
        bookmark("Example", "https://example.org/", "");
        Shell shell = start();
        BookmarkListFragment list = openList(shell);
        assertEquals(List.of("News", "Example"), titles(list));

        row(list.recyclerView, 0).performClick();
        assertEquals(List.of("News", "Inside"), titles(list));
        assertTrue(list.adapter.getItems().get(0) instanceof BookmarkListItem && ((BookmarkListItem) list.adapter.getItems().get(0)).isHeader());

        row(list.recyclerView, 1).performClick();
        idle();
        assertEquals("https://news.example/", shadowOf(shell.webView).getLastLoadedUrl());
        assertEquals(0, shell.getSupportFragmentManager().getBackStackEntryCount());
    }
}
