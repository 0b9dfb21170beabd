/*
 * Plain holder for one boolean; it does not read or write storage itself.
 */
package app.core.prefs;

/** The action screen's extra option, read and saved whole through AppSettings. */
public class ActionConfig {
    private boolean item;

    public ActionConfig(boolean item) {
        this.item = item;
    }

    public boolean isItem() {
        return item;
    }

    public void setItem(boolean item) {
        this.item = item;
    }
}
