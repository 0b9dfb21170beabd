package support.ui.kit.item;

/** {@link IconItemBinder} under the name some list screens use. */
public class ActionItemBinder extends IconItemBinder {
}
