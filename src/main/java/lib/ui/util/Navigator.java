/*
 * Builds the new screen by reflection and adds it in one back-stack transaction that also hides
 * the caller.
 */
package lib.ui.util;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Opens a screen over the current one, in the same container, with Back returning to it. The
 * current screen is hidden meanwhile (it hears onHiddenChanged when it shows again).
 */
public class Navigator {

    public static void open(Fragment from, Class<?> screen) {
        // asSubclass throws ClassCastException when screen is not a Fragment class.
        openWithArgs(from, screen.asSubclass(Fragment.class), null);
    }

    public static Fragment openWithArgs(Fragment from, Class<? extends Fragment> screen, Bundle args) {
        Fragment target;
        try {
            // The screen needs a no-argument constructor; a missing or inaccessible one surfaces
            // as an IllegalArgumentException naming the class.
            target = screen.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(screen.getName(), e);
        }
        target.setArguments(args);
        // The screen is added into the caller's own container id. commit is asynchronous, so the
        // returned fragment is not attached yet.
        from.getParentFragmentManager().beginTransaction()
                .hide(from)
                .add(from.getId(), target)
                .addToBackStack(null)
                .commit();
        return target;
    }
    public static void open(Fragment from, Class<? extends Fragment> screen, Bundle args) {
        openWithArgs(from, screen, args);
    }
}
