/*
 * Checks the settings hub. It first opens the hub from the browser's main menu and confirms that
 * each hub entry leads to its own screen and back again. It then checks that repeated taps on the
 * hub's toolbar title show or hide the developer entry. Both tests build their own Screens
 * instance rather than extending it, and call idle after every tap or back step so fragment
 * transactions finish before the top screen is read.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.checklist.ScriptListFragment;
import app.home.HomeFragment;
import browser.menu.BrowserMenuDialog;
import browser.menu.MainMenuTest;
import support.ui.kit.view.Toolbar;
import via.mod.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsMenuTest {

    @Test
    public void mainMenuOpensTheHubAndEachEntryItsScreen() {
        Screens screens = new Screens();
        MainMenuTest.load(screens.shell, "http://example.com/");
        BrowserMenuDialog menu = MainMenuTest.open(screens.shell);
        // Pressing menu item 10 must open SettingsMenuFragment as the top screen.
        MainMenuTest.press(menu, 10, false);
        screens.idle();
        assertEquals(SettingsMenuFragment.class, screens.topScreen().getClass());

        // Each pair holds a hub entry's label resource and the fragment class that tapping it must
        // open. Labels are looked up by resource so the test does not depend on the wording.
        Object[][] entries = {{R.string.qv, GeneralSettingsFragment.class}, {R.string.qz, HomeFragment.class},
                {R.string.qx, ToggleListFragment.class}, {R.string.qt, SettingsFragment.class},
                {R.string.qy, ScriptListFragment.class}, {R.string.qs, AboutFragment.class}};
        for (Object[] entry : entries) {
            screens.tap(screens.shell.getString((Integer) entry[0]));
            screens.idle();
            assertEquals(entry[1], screens.topScreen().getClass());
            // Each entry must come back to the hub, or the next tap would search the wrong screen
            // for its label.
            screens.shell.goBack();
            screens.idle();
            assertEquals(SettingsMenuFragment.class, screens.topScreen().getClass());
        }
    }

    @Test
    public void fiveQuickTitleTapsToggleTheDeveloperEntry() {
        Screens screens = new Screens();
        screens.open(new SettingsMenuFragment());
        String developer = screens.shell.getString(R.string.hf);
        // The title view is looked up through the root view by Toolbar.titleId, because the
        // toolbar sits outside the fragment's own view.
        View title = screens.topView().getRootView().findViewById(Toolbar.titleId);
        assertNull(screens.find(developer));
        // Four taps are one short of the threshold, so after idling the developer entry must still
        // be hidden.
        for (int i = 0; i < 4; i++) {
            title.performClick();
        }
        screens.idle();
        assertNull(screens.find(developer));
        // The fifth tap, made without the clock moving, reaches the count. This shows the count
        // carries across the idle above.
        title.performClick();
        screens.idle();
        assertNotNull(screens.find(developer));
        screens.tap(developer);
        screens.idle();
        assertEquals(SettingsListFragment.class, screens.topScreen().getClass());
        screens.shell.goBack();
        screens.idle();
        // Five more taps hide the entry again, so the same gesture turns it on and off.
        for (int i = 0; i < 5; i++) {
            title.performClick();
        }
        screens.idle();
        assertNull(screens.find(developer));
    }
}
