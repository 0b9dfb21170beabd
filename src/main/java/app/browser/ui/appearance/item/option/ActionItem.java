/*
 * Holds two [title, summary] pairs and picks one by the checked flag on every read, so setChecked
 * changes the card text without rebuilding the item; a pair that was never given stays two nulls,
 * and the builder's label and summary are not shown by these getters.
 */
package app.browser.ui.appearance.item.option;

/** A switch option: its card shows the title and summary of its current state. */
public class ActionItem extends ListItem {
    private final String[] textOn;
    private final String[] textOff;
    private boolean checked;

    ActionItem(Builder builder) {
        super(builder);
        textOn = builder.textOn;
        textOff = builder.textOff;
        checked = builder.checked;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public String getTitle() {
        return (checked ? textOn : textOff)[0];
    }

    @Override
    public String getSummary() {
        return (checked ? textOn : textOff)[1];
    }
}
