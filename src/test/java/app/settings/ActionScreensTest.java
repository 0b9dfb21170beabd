/*
 * Tests the screen where the floating button's actions are chosen, driving it through the Screens
 * helpers on a real Shell. Picks are checked both in AppSettings and in what the screen shows
 * afterwards. A plain click on the slider's button, a long press and a swipe each reach the action
 * list. The swipe helper feeds raw touch events to the slider's SeekFrameLayout ancestor.
 */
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
        // Tapping the row that turns pull-to-reload on also switches isOption2 on straight away,
        // before any action is chosen.
        assertTrue(AppSettings.getInstance().isOption2());
        topView().findViewById(SliderView.BUTTON_ID_1).performClick();
        idle();
        tap("Reload");
        // The pick is written to state0 before the list closes, so it can be read right after tap
        // returns.
        assertEquals(9, AppSettings.getInstance().getState0());
        assertNotNull(find("Floating button"));
        // a long press names the current action and offers to change it
        topView().findViewById(SliderView.BUTTON_ID_1).performLongClick();
        assertNotNull(find(dialog(), "Reload"));
        press(find(dialog(), "OK"));
        tap("Share link");
        assertEquals(27, AppSettings.getInstance().getState0());
        // a swipe across most of the slider assigns the swipe-right action; a short one does nothing
        swipe(360);
        assertNotNull(find("Floating button"));
        swipe(700);
        tap("Reload");
        // The swipe-right pick goes to state5 and leaves the button's state0 value of 27
        // untouched.
        assertEquals(9, AppSettings.getInstance().getState5());
    }

    /**
     * Each swipe starts at x 10 and moves to toX, all at y 10, using one down, one move and one up
     * event.
     */
    void swipe(float toX) {
        android.view.View slider = topView().findViewById(SliderView.BUTTON_ID_1);
        // Walks up from the button until it reaches the SeekFrameLayout, because that ancestor
        // handles the drag. The button view itself does not.
        while (!(slider instanceof app.widget.SeekFrameLayout)) {
            slider = (android.view.View) slider.getParent();
        }
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP}) {
            // ACTION_DOWN is 0, so only the down event starts at x 10; the move and up events both
            // land at toX.
            slider.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, action == 0 ? 10 : toX, 10, 0));
        }
        idle();
    }
}
