package lib.ui.kit.item;

/** {@link support.ui.kit.item.IconItemBinder} under the name some list screens use. */
public class InfoItemBinder extends support.ui.kit.item.IconItemBinder {
}
