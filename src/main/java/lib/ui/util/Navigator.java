package lib.ui.util;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import via.mod.R;

/**
 * Opens a screen above the current one, in the activity's screen container, with a back stack
 * entry so that Back closes it.
 */
public class Navigator {

    public static void open(Fragment from, Class<? extends Fragment> screen) {
        openWithArgs(from, screen, null);
    }

    public static void openWithArgs(Fragment from, Class<? extends Fragment> screen, Bundle args) {
        FragmentManager manager = from.requireActivity().getSupportFragmentManager();
        Fragment fragment = manager.getFragmentFactory().instantiate(screen.getClassLoader(), screen.getName());
        fragment.setArguments(args);
        manager.beginTransaction().add(R.id.screen_container, fragment).addToBackStack(null).commit();
    }
}
