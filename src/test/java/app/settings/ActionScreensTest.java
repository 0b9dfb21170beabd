package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.browser.data.prefs.AppSettings;
import app.url.widget.SliderView;

@RunWith(RobolectricTestRunner.class)
public class ActionScreensTest extends Screens {

    @Test
    public void buttonActionIsPickedAndStored() {
        open(new ActionListFragment());
        tap("Pull down to reload");
        assertTrue(AppSettings.getInstance().isOption2());
        topView().findViewById(SliderView.BUTTON_ID_1).performClick();
        idle();
        tap("Reload");
        assertEquals(9, AppSettings.getInstance().getState0());
        assertNotNull(find("Floating button"));
        // a long press names the current action and offers to change it
        topView().findViewById(SliderView.BUTTON_ID_1).performLongClick();
        assertNotNull(find(dialog(), "Reload"));
        press(find(dialog(), "OK"));
        tap("Share link");
        assertEquals(27, AppSettings.getInstance().getState0());
    }
}
