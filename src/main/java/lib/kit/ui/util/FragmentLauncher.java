package lib.kit.ui.util;

import lib.ui.util.Navigator;

/** {@link Navigator} under the name the bookmarks list uses. */
public class FragmentLauncher extends Navigator {
}
