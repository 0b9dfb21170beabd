/*
 * Adds only setSummary, which writes the base class's summary field that getSummary returns.
 */
package app.browser.ui.appearance.item.option;

/** A plain option that opens a choice; its summary shows the current one. */
public class SectionItem extends ListItem {
    SectionItem(Builder builder) {
        super(builder);
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
