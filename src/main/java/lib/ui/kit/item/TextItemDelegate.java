package lib.ui.kit.item;

/** {@link support.ui.kit.item.TextItemBinder} under the name some list screens use. */
public class TextItemDelegate extends support.ui.kit.item.TextItemBinder {
}
