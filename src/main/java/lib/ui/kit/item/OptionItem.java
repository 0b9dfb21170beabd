/*
 * Exposes TextItem's four-argument constructor, including the summary and the disabled flag.
 */
package lib.ui.kit.item;

/**
 * A TextItem that may be shown disabled.
 */
public class OptionItem extends TextItem {
    public OptionItem(int id, String title, String summary, boolean disabled) {
        super(id, title, summary, disabled);
    }
}
