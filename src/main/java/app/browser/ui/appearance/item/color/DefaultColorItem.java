/*
 * Every instance equals every other and hashes to 1, so the image entry is matched in lists and
 * sets whatever object stands for it.
 */
package app.browser.ui.appearance.item.color;

/** The strip's image entry (a picture from the system picker as the background). */
public class DefaultColorItem extends ColorOption {

    @Override
    public boolean equals(Object other) {
        return other instanceof DefaultColorItem;
    }

    @Override
    public int hashCode() {
        return 1;
    }
}
