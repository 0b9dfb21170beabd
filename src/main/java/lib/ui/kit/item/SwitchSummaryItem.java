/*
 * Adds nothing to SwitchItem except this name, using its four-argument constructor.
 */
package lib.ui.kit.item;

/** A switch row with a summary that tells the current setting. */
public class SwitchSummaryItem extends SwitchItem {
    public SwitchSummaryItem(int id, String title, String summary, boolean checked) {
        super(id, title, summary, checked);
    }
}
