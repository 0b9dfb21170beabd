/*
 * Tests the bookmark entry editor, which can be opened from a home page tile, by entry id, or
 * inline through a shared view model, and also tests the thumbnail adapter's placeholder tile.
 * Each test saves an entry in the singleton store and drives the screen through the `Screens`
 * helper. It then waits for background saving to show up in the store, the icon cache file or the
 * generated home page file. The icon file named after the host is where a picked image is written
 * and what removing the icon deletes.
 */
package app.ui.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Arrays;

import app.browser.data.prefs.AppSettings;
import app.homepage.HomepageFiles;
import app.settings.Screens;
import app.ui.data.model.Bookmark;
import app.ui.data.store.BookmarkStore;
import app.url.util.IconUtils;
import via.mod.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EntryEditorTest {
    final Screens s = new Screens();
    final BookmarkStore store = BookmarkStore.getInstance();
    /**
     * Icon cache file for the host example.org; the tests create it, wait for it to appear, or
     * wait for it to go away.
     */
    final File icon = new File(IconUtils.getCacheDir(s.shell), "example.org-touch.png");

    EditText field(int id) {
        return s.topView().findViewById(id);
    }

    /**
     * Gives "" when the file cannot be read, so a `waitFor` on a home page not yet written keeps
     * polling instead of failing.
     */
    static String text(File file) {
        try {
            return new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
        } catch (java.io.IOException e) {
            return "";
        }
    }

    /** Taps save a moment after the screen opened (quicker taps are taken as repeats). */
    void save() {
        // Advancing the looper clock by 400 ms takes the tap outside the repeat window.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        s.press(s.topView().findViewById(R.id.ep));
    }

    void pickImage() throws InterruptedException {
        // View `c0` must be hidden first, meaning the entry shows no icon, before `c4` opens the
        // picker, which is then answered with an image of one fixed colour.
        s.waitFor(() -> s.topView().findViewById(R.id.c0).getVisibility() == View.GONE);
        s.press(s.topView().findViewById(R.id.c4));
        s.answerImagePicker(0xFF3366CC);
    }

    @Test
    public void longPressOnAHomeTileEditsItsEntryAndTheHomePageShowsIt() throws Exception {
        int id = store.save(new Bookmark("https://example.org/", "Example"));
        s.shell.loadUrl("about:home");
        // A message from the home page with the entry's wrapped URL and its title opens the
        // editor, which is first filled with the stored title.
        s.shell.pageHost.onMessage(app.url.util.InternalUrls.makeErrorUrl("https://example.org/"), null, "Example");
        s.waitFor(() -> "Example".equals(field(R.id.aw).getText().toString()));
        field(R.id.aw).setText("Renamed");
        pickImage();
        // `c0` becomes visible once the picked image is applied.
        s.waitFor(() -> s.topView().findViewById(R.id.c0).getVisibility() == View.VISIBLE);
        save();
        File home = new File(s.shell.getFilesDir(), "homepage2.html");
        // Saving regenerates the home page file, and the tile's new title appears there inside a
        // `<p>`.
        s.waitFor(() -> text(home).contains(">Renamed</p>"));
        assertEquals("Renamed", store.findById(id).getTitle());
        assertTrue(icon.isFile());
    }

    @Test
    public void entryOpenedByIdDropsItsRemovedIcon() throws Exception {
        int id = store.save(new Bookmark("https://example.org/", "Example"));
        // Writes an 8×8 PNG to the cache file, so the entry opens with an icon.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new java.io.FileOutputStream(icon));
        Bundle args = new Bundle();
        // The "id" argument makes the detail screen load the entry from the store.
        args.putInt("id", id);
        EntryDetailFragment screen = new EntryDetailFragment();
        screen.setArguments(args);
        s.open(screen);
        s.waitFor(() -> s.topView().findViewById(R.id.c0).getVisibility() == View.VISIBLE);
        // Pressing `c0` removes the icon, which hides `c0`; the file is deleted only on save.
        s.press(s.topView().findViewById(R.id.c0));
        s.waitFor(() -> s.topView().findViewById(R.id.c0).getVisibility() == View.GONE);
        field(R.id.ax).setText("example.org");
        save();
        s.waitFor(() -> !icon.exists());
        assertEquals("http://example.org", store.findById(id).getUrl());
    }

    @Test
    public void inlineEditorSavesTheSelectedEntryAndCancelClearsIt() throws Exception {
        int id = store.save(new Bookmark("https://example.org/", "Example"));
        // The model is scoped to the activity, so the fragment opened next sees the same selected
        // entry.
        EntryViewModel model = new ViewModelProvider(s.shell).get(EntryViewModel.class);
        model.setSelectedEntry(store.findById(id));
        s.open(new EntryEditFragment());
        assertEquals("https://example.org/", field(R.id.ax).getText().toString());
        field(R.id.aw).setText("Edited");
        save();
        s.waitFor(() -> "Edited".equals(store.findById(id).getTitle()));
        // Saving keeps the entry selected.
        assertEquals(id, model.selectedEntry.getValue().getId());
        // The `bx` button cancels and sets the selection to null.
        s.press(s.topView().findViewById(R.id.bx));
        assertEquals(null, model.selectedEntry.getValue());
    }

    @Test
    public void thumbnailWithoutIconShowsTheTitleOnTheUrlsStableColour() {
        // A title with HTML tags is shown without them, as "Net".
        Bookmark entry = new Bookmark("https://example.net/a", "<b>Net</b>");
        ThumbnailAdapter adapter = new ThumbnailAdapter(Arrays.asList(entry), IconUtils.getCacheDir(s.shell),
                AppSettings.getInstance().getBookmarkStyle(), s.shell.getResources());
        RecyclerView grid = new RecyclerView(s.shell);
        grid.setLayoutManager(new LinearLayoutManager(s.shell));
        grid.setAdapter(adapter);
        // Measuring and laying out at 720×800 makes the grid bind its first tile.
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 800);
        View tile = grid.getChildAt(0);
        assertEquals("Net", ((android.widget.TextView) tile.findViewById(R.id.et)).getText().toString());
        GradientDrawable placeholder = (GradientDrawable) tile.findViewById(R.id.et).getBackground();
        // The placeholder colour comes from `colorFromHostArgb` of the URL, so the same URL always
        // gets the same colour.
        assertEquals(HomepageFiles.colorFromHostArgb("https://example.net/a"), placeholder.getColor().getDefaultColor());
        // The placeholder has a fixed layout width of 46.
        assertEquals(46, tile.findViewById(R.id.et).getLayoutParams().width);
    }
}
