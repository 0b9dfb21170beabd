package core.kit.ui.util;

import lib.ui.util.Navigator;

/** {@link Navigator} under the name some screens use. */
public class NavUtils extends Navigator {
}
