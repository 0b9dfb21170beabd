/*
 * Gives the builder-style screens open and openForResult, which both hand from, screen and args to
 * the inherited Navigator.openWithArgs.
 */
package lib.support.ui.util;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import lib.ui.util.Navigator;

/** {@link Navigator} under the name the builder-style screens use. */
public class FragmentNavigator extends Navigator {

    public static void open(Fragment from, Class<? extends Fragment> screen, Bundle args, String tag) {
        openWithArgs(from, screen, args);
    }

    /** Opens a screen that answers through a fragment result the caller listens for. */
    public static void openForResult(Fragment from, Class<? extends Fragment> screen, Bundle args, String tag) {
        openWithArgs(from, screen, args);
    }
}
