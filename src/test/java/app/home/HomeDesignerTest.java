/*
 * Drives the home page designer in a Robolectric shell, opened from the settings menu. Each test
 * picks a designer tab, changes a setting through taps, sliders, dialogs or the image picker, and
 * then checks three things: the stored `AppSettings` value, the generated homepage.css and
 * homepage2.html files in the app's files directory, and the preview WebView. The preview is
 * checked through its loaded URL, reload count or background drawable. The shared `Screens` helper
 * owns the shell and does the tapping and waiting.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

import app.browser.data.prefs.AppSettings;
import app.settings.Screens;
import app.browser.ui.wallpaper.WallpaperFiles;
import app.ui.appearance.DimensionFragment;
import app.ui.data.model.Bookmark;
import app.ui.data.store.BookmarkStore;
import via.mod.R;

@RunWith(RobolectricTestRunner.class)
public class HomeDesignerTest {
    /**
     * Creating the field builds the shell that every helper below works against.
     */
    final Screens s = new Screens();
    /**
     * Set by `open`; the helpers read its `webView` and views, so `open` must run first.
     */
    HomeFragment home;

    /** Opens the designer from the settings menu and waits for its preview. */
    void open() throws Exception {
        // One bookmark is saved first so the tiles grid has an entry at position 0 and the page
        // has a tile to render.
        BookmarkStore.getInstance().save(new Bookmark("https://example.org/", "Example"));
        browser.menu.MainMenuTest.press(browser.menu.MainMenuTest.open(s.shell), 10, false);
        s.tap(s.shell.getString(R.string.qz));
        java.util.List<androidx.fragment.app.Fragment> shown = s.shell.getSupportFragmentManager().getFragments();
        // The designer is taken to be the last fragment added, which is why the cast comes
        // straight after the menu tap.
        home = (HomeFragment) shown.get(shown.size() - 1);
        // Waiting for a loaded URL means the preview file exists before any test reads or compares
        // it.
        s.waitFor(() -> shadowOf(home.webView).getLastLoadedUrl() != null);
    }

    String file(String name) {
        try {
            // Reads the file as UTF-8 text from the shell's files directory, where the generated
            // page and stylesheet live.
            return new String(Files.readAllBytes(new File(s.shell.getFilesDir(), name).toPath()), "UTF-8");
        } catch (java.io.IOException e) {
            // Turning the checked exception into an `AssertionError` lets this be called inside
            // `waitFor` lambdas.
            throw new AssertionError(e);
        }
    }

    /**
     * Depth-first search that returns the first `EditText` at or under the view, or null if there
     * is none.
     */
    static EditText field(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        // The `instanceof` check in the loop condition makes a leaf view that is not an `EditText`
        // skip the loop and return null.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            EditText found = field(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Changes the open strip's slider and lets it go, as a drag does. */
    void slide(String card, int progress) {
        s.tap(card);
        SeekBar bar = home.requireView().findViewById(R.id.dc);
        bar.setProgress(progress);
        // `setProgress` alone does not fire the release callback, so it is called by hand;
        // settings are saved on release.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // Lets posted work run so the saved value and the rewritten files are in place before the
        // caller checks them.
        s.idle();
    }

    /** Waits for the preview to load the rewritten page. */
    void reloaded(int before) throws InterruptedException {
        // Reload counts add up across a test, so callers pass how many reloads they have already
        // awaited.
        s.waitFor(() -> shadowOf(home.webView).getReloadInvocations() > before);
    }

    @Test
    public void tilesTabSizesAndStylesTheTilesInPreviewAndHomePage() throws Exception {
        open();
        assertEquals("file://" + new File(s.shell.getFilesDir(), "homepage2.html").getAbsolutePath(),
                shadowOf(home.webView).getLastLoadedUrl());
        s.press(home.requireView().findViewById(R.id.d3));
        assertTrue(home.getChildFragmentManager().findFragmentById(R.id.bd) instanceof DimensionFragment);
        assertEquals(View.VISIBLE, home.requireView().findViewById(R.id.bd).getVisibility());
        // The slider starts at 24, so progress 36 is read as a width of 24 + 36 = 60, as the
        // `width()` check confirms.
        slide("Width", 60 - 24);
        reloaded(0);
        assertEquals(60, AppSettings.getInstance().getBookmarkStyle().width());
        // The new width reaches the stylesheet rule for tiles, next to the fixed margin.
        assertTrue(file("homepage.css").contains(".box {margin: 15px 9px; width: 60px;"));
        s.tap("Title");
        // This is the test's second reload, so it waits for the count to pass 1.
        reloaded(1);
        assertTrue(AppSettings.getInstance().getBookmarkStyle().isTitleInverted());
        assertFalse(file("homepage2.html").contains("<p class=\"title\" aria-hidden=\"true\" style="));
        // A reference to the preview is kept because `home` may no longer be showing after going
        // back.
        android.webkit.WebView preview = home.webView;
        s.shell.goBack();
        s.idle();
        // Leaving the designer must destroy the preview WebView.
        assertTrue(shadowOf(preview).wasDestroyCalled());
    }

    @Test
    public void tilesTabEditsATappedEntryInline() throws Exception {
        open();
        s.press(home.requireView().findViewById(R.id.d3));
        androidx.recyclerview.widget.RecyclerView grid = home.requireView().findViewById(R.id.home_entries);
        s.press(grid.findViewHolderForAdapterPosition(0).itemView);
        EditText title = home.requireView().findViewById(R.id.aw);
        assertEquals("Example", title.getText().toString());
        title.setText("Renamed");
        // Advances the main looper's clock by 400 ms so any delayed work from the text change runs
        // before the save button is pressed.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        s.press(home.requireView().findViewById(R.id.ep));
        reloaded(0);
        // The new title shows up both in the regenerated page and in the bookmark store.
        assertTrue(file("homepage2.html").contains(">Renamed</p>"));
        assertEquals("Renamed", BookmarkStore.getInstance().list().get(0).getTitle());
    }

    @Test
    public void logoTabTakesAnImageFromThePickerOrText() throws Exception {
        open();
        s.press(home.requireView().findViewById(R.id.d4));
        s.tap("Logo");
        s.press(Screens.find(s.dialog(), "Image"));
        // The picker is answered with a solid colour image; the logo type then changes to 1 once
        // the image is stored.
        s.answerImagePicker(0xFF3366CC);
        s.waitFor(() -> AppSettings.getInstance().getLogoType() == 1);
        reloaded(0);
        String logo = AppSettings.getInstance().getLogoContent();
        // An image logo is stored as an `img` tag pointing into the app's files directory, and the
        // same markup is written into the page.
        assertTrue(logo.startsWith("<img class=\"smaller\" src=\"file://" + s.shell.getFilesDir()));
        assertTrue(file("homepage2.html").contains(logo));
        assertTrue(file("homepage.css").contains("img.smaller{width:80px;height:80px;"));
        s.tap("Logo");
        s.press(Screens.find(s.dialog(), "Text"));
        View dialog = s.dialog();
        // The text dialog is captured first so its field and its OK button come from the same
        // dialog.
        field(dialog).setText("My start");
        s.press(Screens.find(dialog, "OK"));
        // This waits on the file rather than a reload count, because the text logo is checked
        // through the markup the page contains.
        s.waitFor(() -> file("homepage2.html").contains("My start</a>"));
        assertEquals(2, AppSettings.getInstance().getLogoType());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void backgroundTabTakesAColourOrAnImage() throws Exception {
        open();
        s.press(home.requireView().findViewById(R.id.d2));
        androidx.recyclerview.widget.RecyclerView strip = home.requireView().findViewById(R.id.da);
        // The strip is scrolled before the tap so the item at position 8 has a bound view holder;
        // otherwise `findViewHolderForAdapterPosition` can return null.
        strip.scrollToPosition(8);
        s.idle();
        s.press(strip.findViewHolderForAdapterPosition(8).itemView);
        assertEquals(0xFFC54748, AppSettings.getInstance().getBackgroundColor());
        // The preview background is a layer list whose bottom layer carries the chosen colour.
        s.waitFor(() -> home.webView.getBackground() instanceof LayerDrawable
                && ((LayerDrawable) home.webView.getBackground()).getDrawable(0) instanceof ColorDrawable
                && ((ColorDrawable) ((LayerDrawable) home.webView.getBackground()).getDrawable(0)).getColor() == 0xFFC54748);
        strip.scrollToPosition(1);
        s.idle();
        s.press(strip.findViewHolderForAdapterPosition(1).itemView);
        // Position 1 in the strip opens the image picker instead of setting a colour.
        s.answerImagePicker(0xFF208040);
        s.waitFor(() -> ((LayerDrawable) home.webView.getBackground()).getDrawable(0) instanceof BitmapDrawable);
        assertTrue(new File(AppSettings.getInstance().getBackgroundImage()).exists());
        // Besides the stored background image path, a separate wallpaper file is expected to be
        // written.
        s.waitFor(() -> WallpaperFiles.getFile(s.shell).exists());
        slide("Opacity", 40);
        assertEquals(40, AppSettings.getInstance().getBackgroundDesign().getAlpha());
    }

    @Test
    public void searchBarTabSetsTheBarsLevels() throws Exception {
        open();
        s.press(home.requireView().findViewById(R.id.d5));
        s.tap("Search bar");
        reloaded(0);
        // This slider reads progress directly as pixels, so 3 becomes a 3px border.
        slide("Border width", 3);
        reloaded(1);
        // Tapping "Search bar" is expected to turn on the bottom search bar setting.
        assertTrue(AppSettings.getInstance().getPreferenceStore().isBottomSearch());
        assertTrue(file("homepage.css").contains(".search_bar{border-bottom:3px solid "));
    }

    @Test
    public void generalTabEditsCustomCssClearsIconsAndResets() throws Exception {
        open();
        s.press(home.requireView().findViewById(R.id.d1));
        s.tap("Frosted glass");
        reloaded(0);
        assertTrue(file("homepage.css").contains("backdrop-filter:blur(10px);"));
        s.tap("Custom CSS");
        // `topView` is searched because the CSS editor is a screen of its own, not a dialog.
        field(s.topView()).setText(".logo{color:red}");
        s.tap(s.shell.getString(R.string.ai));
        reloaded(1);
        assertTrue(file("homepage.css").contains(".logo{color:red}"));
        // A fake cached icon is created so the cache-clearing step has a file to remove.
        File icon = new File(app.url.util.IconUtils.getIconDirectory(s.shell), "example.org.png");
        assertTrue(icon.createNewFile());
        s.tap("Clear icon cache");
        s.press(Screens.find(s.dialog(), "OK"));
        assertFalse(icon.exists());
        // Clearing icons also clears the preview WebView's cache.
        assertTrue(shadowOf(home.webView).wasClearCacheCalled());
        s.tap("Reset design");
        s.press(Screens.find(s.dialog(), "OK"));
        s.waitFor(() -> !file("homepage.css").contains("backdrop-filter:blur(10px);"));
        // After a reset, the custom design data reads 0 and the frosted-glass rule is gone from
        // the stylesheet.
        assertEquals(0, AppSettings.getInstance().getCustomDesign().getData());
    }
}
