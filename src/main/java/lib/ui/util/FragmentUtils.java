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
}
