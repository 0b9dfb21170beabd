/*
 * Builds ListItems with true as the fourth constructor argument, where TextItem passes false, and
 * carries the checked state. The constructors differ in how the summary is made: passed in
 * directly, joined from a summary and a subtitle, or picked by state in getSummary.
 */
package lib.ui.kit.item;

import lib.ui.list.ListItem;

/** A row with a switch. */
public class SwitchItem extends ListItem {
    private String offSummary;

    public SwitchItem(int id, String title, boolean checked) {
        super(id, title, null, true, checked);
    }

    public SwitchItem(int id, String title, String summary, boolean checked) {
        super(id, title, summary, true, checked);
    }

    public SwitchItem(int id, String title, String summary, boolean checked, boolean disabled) {
        super(id, title, summary, true, checked);
        setDisabled(disabled);
    }

    /** A switch row with a subtitle line under the summary (joined into one summary). */
    public SwitchItem(int id, String title, String summary, String subtitle, boolean checked, boolean disabled) {
        // If either part is null the other is used alone, and if both are null the summary is
        // null. For example, "Sync" and "Wi-Fi only" give "Sync", a line break, then "Wi-Fi only".
        super(id, title, subtitle == null ? summary : summary == null ? subtitle : summary + "\n" + subtitle, true, checked);
        setDisabled(disabled);
    }

    /** A switch row whose summary tells the state: onSummary when on, offSummary when off. */
    public SwitchItem(int id, String title, String onSummary, String offSummary, boolean checked) {
        super(id, title, onSummary, true, checked);
        this.offSummary = offSummary;
    }

    @Override
    public String getSummary() {
        // offSummary is set only by the on/off constructor, so other rows always fall back to the
        // stored summary. The check runs on every call, so the summary follows isChecked after a
        // toggle.
        return offSummary != null && !isChecked() ? offSummary : super.getSummary();
    }
}
