package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.browser.data.prefs.AppSettings;
import mark.via.Shell;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    private Shell shell;

    @Before
    public void start() {
        shell = Robolectric.buildActivity(Shell.class).setup().get();
    }

    /** Opens a screen in Shell's screen container and lays it out. */
    Fragment open(Fragment screen) {
        shell.openScreen(screen);
        idle();
        return screen;
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        View root = shell.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 4000);
    }

    /** The visible view showing exactly this text on the top screen, or null. */
    View find(String text) {
        return find(topView(), text);
    }

    View topView() {
        java.util.List<Fragment> shown = shell.getSupportFragmentManager().getFragments();
        return shown.get(shown.size() - 1).requireView();
    }

    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the list row (or the button) that shows this text. */
    void tap(String text) {
        press(find(text));
    }

    /** Clicks the view, or the nearest ancestor that takes clicks (a list row at the most). */
    void press(View view) {
        assertNotNull(view);
        while (view.getParent() instanceof View && !(view.getParent() instanceof RecyclerView) && !view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    @Test
    public void featureSwitchIsStored() {
        open(new ToggleListFragment());
        assertFalse(AppSettings.getInstance().getPrefs().isOption6());
        tap("Keep the screen on");
        assertTrue(AppSettings.getInstance().getPrefs().isOption6());
        tap("Keep the screen on");
        assertFalse(AppSettings.getInstance().getPrefs().isOption6());
    }

    @Test
    public void privacySwitchesAndFilterCategories() {
        open(new SettingsFragment());
        tap("Safe Browsing");
        assertFalse(AppSettings.getInstance().getPrefs().isSafeBrowsingEnabled());
        tap("Ignored certificate errors");
        // the warning's box must be ticked before its button opens the filter list
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        press(find(dialog, "OK"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        press(find(dialog, "I understand"));
        press(find(dialog, "OK"));
        idle();
        tap("The certificate date is invalid");
        tap("The certificate does not match the host name");
        assertEquals(2 | 8, AppSettings.getInstance().getFilterFlags());
    }
}
