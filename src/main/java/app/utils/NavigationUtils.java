package app.utils;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import lib.ui.util.Navigator;

/** {@link Navigator} under the names the fixed-row screens use. */
public class NavigationUtils extends Navigator {

    public static void navigateTo(Fragment from, Class<? extends Fragment> screen) {
        open(from, screen);
    }

    public static void navigateTo(Fragment from, Class<? extends Fragment> screen, Bundle args) {
        openWithArgs(from, screen, args);
    }
}
