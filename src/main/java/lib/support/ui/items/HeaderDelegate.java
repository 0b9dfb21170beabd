package lib.support.ui.items;

import lib.ui.kit.item.HeaderBinder;

/** {@link HeaderBinder} under the name the builder-style screens use. */
public class HeaderDelegate extends HeaderBinder {
}
