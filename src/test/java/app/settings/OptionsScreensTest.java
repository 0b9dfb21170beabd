/*
 * Tests the option screens for reading mode, dimming and appearance by driving their sliders, text
 * editor and choice rows through the Screens helpers. Each test checks that a value reaches
 * AppSettings and that the screen or Shell reflects it. Slider changes are completed by calling
 * the bar's own change listener, because setProgress alone does not end a drag.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.browser.data.prefs.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class OptionsScreensTest extends Screens {

    /**
     * Depth-first search that returns the first SeekBar under view, or null when there is none.
     */
    static SeekBar seekBar(View view) {
        if (view instanceof SeekBar) {
            return (SeekBar) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SeekBar found = seekBar(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void sliderWritesWhatItShows() {
        open(new ProxyOptionsFragment());
        // The screen shows the stored size with a px suffix; 17px is what a fresh install shows.
        assertNotNull(find("17px"));
        SeekBar bar = seekBar(topView());
        // Progress counts from 10, so progress 14 stands for 24px.
        bar.setProgress(24 - 10);
        // The value is stored only when tracking stops, which setProgress does not trigger, so the
        // listener is called by hand.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(24, AppSettings.getInstance().getBufferSize());
        shell.goBack();
        // Reopening builds the screen anew, so 24px here comes from the stored value and not from
        // the old view.
        open(new ProxyOptionsFragment());
        assertNotNull(find("24px"));
    }

    @Test
    public void textEditorClosesAsksAndAnswers() {
        AppSettings.getInstance().setHost("p { margin: 0 }");
        open(new ProxyOptionsFragment());
        tap("Style sheet");
        assertNotNull(find("p { margin: 0 }"));
        shell.getOnBackPressedDispatcher().onBackPressed(); // unchanged: closes
        idle();
        assertNull(find("p { margin: 0 }"));
        tap("Style sheet");
        // Types into the editor field whose hint is "Style sheet".
        fill("Style sheet", "body { color: red }");
        shell.getOnBackPressedDispatcher().onBackPressed(); // changed: asks first
        idle();
        assertNotNull(find("body { color: red }"));
        // Saving both stores the text and closes the editor, returning to the screen with the
        // Reading view row.
        press(find(dialog(), "Save"));
        assertEquals("body { color: red }", AppSettings.getInstance().getHostText());
        assertTrue(find("Reading view") != null);
    }

    @Test
    public void emptyStyleSheetLeftUnchangedClosesWithoutAsking() {
        // No style sheet is set in this test, so the editor opens empty and back must close it at
        // once.
        openFromMenu("Reading mode");
        tap("Style sheet");
        shell.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertTrue(topScreen() instanceof ProxyOptionsFragment);
    }

    @Test
    public void dimmingIsStoredWhenTheDragEnds() {
        open(new OpacityFragment());
        tap("Dim pages");
        // The dim slider lives in a dialog, so the search starts from the dialog's views.
        SeekBar bar = seekBar(dialog());
        bar.setProgress(100);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(100, AppSettings.getInstance().getSeekValue());
        // Dimming reaches the open pages at once, through the alpha of the page container's
        // foreground.
        assertEquals(100, shell.pageView.container.getForeground().getAlpha()); // the pages are dimmed
        tap("Dark pages");
        // The Dark pages row flips isKeyBackEnabled, which is on before the tap.
        assertEquals(false, AppSettings.getInstance().isKeyBackEnabled());
    }

    @Test
    public void appearanceChoicesAndNightDarkening() {
        open(new AppearanceSettingsFragment());
        tap("Darken pages at night"); // in day mode it asks for a night mode first
        press(find(dialog(), "As the system"));
        // "As the system" is stored as theme mode 2, and it also switches force-dark on in the
        // config.
        assertEquals(2, AppSettings.getInstance().getThemeMode());
        assertTrue(AppSettings.getInstance().getConfig().isForceDark());
        assertTrue(AppSettings.getInstance().isWebDarkening()); // what the pages' settings read
        tap("Theme");
        press(find(dialog(), "Day"));
        assertEquals(0, AppSettings.getInstance().getThemeMode());
        // Picking Day turns force-dark off again, so darkening follows the theme mode.
        assertTrue(!AppSettings.getInstance().getConfig().isForceDark());
        tap("Text size");
        press(find(dialog(), "Large"));
        // "Large" is stored as text scale 2.
        assertEquals(2, AppSettings.getInstance().getTextScale());
    }
}
