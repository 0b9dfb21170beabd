/*
 * Adds launch, which only calls Navigator's open with the same fragment and screen class.
 */
package lib.kit.ui.util;

import lib.ui.util.Navigator;

/** {@link Navigator} under the name the bookmarks list uses. */
public class FragmentLauncher extends Navigator {

    public static void launch(androidx.fragment.app.Fragment from, Class<? extends androidx.fragment.app.Fragment> screen) {
        open(from, screen);
    }
}
