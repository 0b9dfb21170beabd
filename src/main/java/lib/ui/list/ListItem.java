/*
 * Mutable row model: id, title and checkable are fixed when the row is built, while summary,
 * checked and disabled can change after it is shown. The public constructors choose checkable by
 * their signature: the ones that take a boolean make switch rows, and the others make plain rows.
 * Subclasses use the protected constructor to set both flags themselves.
 */
package lib.ui.list;

/**
 * A settings row: an id (its type), a title, an optional summary and, for a switch row, the
 * switch state.
 */
public class ListItem {
    private final int id;
    private final String title;
    private String summary;
    private final boolean checkable;
    private boolean checked;
    private boolean disabled;

    public ListItem(int id, String title) {
        // Plain row with no summary, not checkable and unchecked.
        this(id, title, null, false, false);
    }

    public ListItem(int id, String title, String summary) {
        this(id, title, summary, false, false);
    }

    public ListItem(int id, String title, boolean checked) {
        // Example: new ListItem(5, "Sync", true) is a checkable row, switched on, with no summary.
        this(id, title, null, true, checked);
    }

    public ListItem(int id, String title, String summary, boolean checked) {
        this(id, title, summary, true, checked);
    }

    protected ListItem(int id, String title, String summary, boolean checkable, boolean checked) {
        this.id = id;
        this.title = title;
        this.summary = summary;
        this.checkable = checkable;
        this.checked = checked;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        // The type is the id itself, so two rows with the same id share a type.
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public boolean isCheckable() {
        return checkable;
    }

    public boolean isChecked() {
        return checked;
    }

    /** The switch state (after a tap: the new state). */
    public boolean getValue() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    /** Whether the row's action may run now (rows that need a permission ask for it first). */
    public boolean isPermitted() {
        // Always true here, so every row may run its action.
        return true;
    }
}
