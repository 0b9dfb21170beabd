package lib.support.ui.items;

import support.ui.kit.item.IconItemBinder;

/** {@link IconItemBinder} under the name the builder-style screens use. */
public class ButtonDelegate extends IconItemBinder {
}
