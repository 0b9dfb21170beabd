package lib.widget.kit.item;

import lib.ui.kit.item.HeaderBinder;

/** {@link HeaderBinder} under the name the editor-style screens use. */
public class HeaderItemDelegate extends HeaderBinder {
}
