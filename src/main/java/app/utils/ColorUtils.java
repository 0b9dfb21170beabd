package app.utils;

import lib.common.ui.util.ThemeUtils;

/** {@link ThemeUtils} under the name some screens use. */
public class ColorUtils extends ThemeUtils {
}
