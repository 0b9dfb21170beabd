/*
 * Static entry points for opening screens: open, openFragment, startFragment, show and navigate
 * all end in the same Navigator.openWithArgs call. findFragment looks for an activity's topmost
 * visible screen.
 */
package lib.ui.util;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/** Opens a screen over the current one (see {@link Navigator}). */
public final class FragmentUtils {
    private FragmentUtils() {
    }

    public static void openFragment(Fragment from, Class<? extends Fragment> screen, Bundle args) {
        Navigator.openWithArgs(from, screen, args);
    }

    public static void startFragment(Fragment from, Class<? extends Fragment> screen, Bundle args) {
        Navigator.openWithArgs(from, screen, args);
    }

    public static void open(Fragment from, Class<? extends Fragment> screen, Bundle args) {
        Navigator.openWithArgs(from, screen, args);
    }

    public static void show(Fragment from, Class<? extends Fragment> screen, Bundle args) {
        Navigator.openWithArgs(from, screen, args);
    }

    /** The screen on top in the activity (the visible fragment added last), or null. */
    public static Fragment findFragment(androidx.fragment.app.FragmentActivity activity) {
        // Walks back from the fragment added last, so the newest visible one wins. A screen hidden
        // by Navigator is skipped, and an empty or all-hidden list gives null.
        java.util.List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i).isVisible()) {
                return fragments.get(i);
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static void navigate(Fragment from, Class<?> screen, Bundle args) {
        // The cast is unchecked, so nothing here tests that screen is a Fragment class.
        Navigator.openWithArgs(from, (Class<? extends Fragment>) screen, args);
    }
}
