package lib.base.ui.item;

/**
 * A settings row: a title and summary, and a switch when it is made with a checked state.
 */
public class SettingItem {
    private final int id;
    private final String title;
    private String summary;
    private final boolean hasSwitch;
    private boolean checked;
    private boolean enabled = true;

    public SettingItem(int id, String title, String summary) {
        this.id = id;
        this.title = title;
        this.summary = summary;
        this.hasSwitch = false;
    }

    public SettingItem(int id, String title, String summary, boolean checked) {
        this.id = id;
        this.title = title;
        this.summary = summary;
        this.hasSwitch = true;
        this.checked = checked;
    }

    public int getId() {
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

    public boolean hasSwitch() {
        return hasSwitch;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
