package support.ui.kit.item;

import lib.ui.kit.item.HeaderBinder;

/** {@link HeaderBinder} under the name the list screens use. */
public class HeaderItemBinder extends HeaderBinder {
}
