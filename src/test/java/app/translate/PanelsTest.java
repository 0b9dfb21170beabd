package app.translate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mark.via.Shell;
import via.mod.R;

@RunWith(RobolectricTestRunner.class)
public class PanelsTest {

    private final Shell shell = Robolectric.buildActivity(Shell.class).setup().get();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private FindFragment openedFind() {
        return (FindFragment) shell.getSupportFragmentManager().findFragmentById(R.id.screen_container);
    }

    @Test
    public void findInPageCountsMatchesClosesAndRemembersTheText() {
        shell.findInPage();
        FindFragment find = openedFind();
        find.searchInput.setText("needle");
        FindFragment.getListener(find).onNavigate(true);
        find.updateCount(1, 4, false);
        assertEquals("", find.countView.getText().toString());
        find.updateCount(1, 4, true);
        assertEquals("2/4", find.countView.getText().toString());

        find.requireView().findViewById(FindBarView.CLOSE_ID).performClick();
        idle();
        assertNull(openedFind());

        shell.findInPage();
        assertEquals("needle", openedFind().searchInput.getText().toString());
    }
}
