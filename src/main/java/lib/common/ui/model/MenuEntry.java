package lib.common.ui.model;

import java.util.Objects;

/**
 * A menu row: the action's id and its label.
 */
public class MenuEntry {
    private final int id;
    private final String label;

    public MenuEntry(int id, String label) {
        this.id = id;
        this.label = label;
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MenuEntry && ((MenuEntry) o).id == id && Objects.equals(((MenuEntry) o).label, label);
    }

    @Override
    public int hashCode() {
        return id;
    }
}
