package support.ui.kit.list;

/** A thin line between groups of rows. */
public class DividerItem {
}
