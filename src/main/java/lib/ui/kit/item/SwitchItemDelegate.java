package lib.ui.kit.item;

/** {@link lib.kit.ui.item.SwitchItemBinder} under the name some list screens use. */
public class SwitchItemDelegate extends lib.kit.ui.item.SwitchItemBinder {
}
