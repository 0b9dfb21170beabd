package lib.ui.kit.item;

/** {@link support.ui.kit.item.HeaderItemBinder} under the name some list screens use. */
public class HeaderItemDelegate extends support.ui.kit.item.HeaderItemBinder {
}
