/*
 * Immutable record of a row's section label and of whether the row starts or ends its section.
 * SectionDividerDecoration reads it for each position to decide where labels and dividers go.
 */
package toolkit.lib.ui.list;

/**
 * Where a row stands in its section: the section's label, and whether the row opens or ends it.
 */
public class SectionItem {
    private final String label;
    private final boolean sectionStart;
    private final boolean sectionEnd;

    public SectionItem(String label, boolean sectionStart, boolean sectionEnd) {
        this.label = label;
        this.sectionStart = sectionStart;
        this.sectionEnd = sectionEnd;
    }

    public String getLabel() {
        return label;
    }

    public boolean isSectionStart() {
        return sectionStart;
    }

    public boolean isSectionEnd() {
        return sectionEnd;
    }
}
