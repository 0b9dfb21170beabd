/*
 * Gives single-choice rows the settings-row layout, but a tap only reports the row and never flips
 * it.
 */
package core.kit.ui.items;

/** Binds single-choice rows; the screen moves the check when it hears of a tap. */
public class CheckableBinder extends SettingBinder<CheckableItem> {
    public CheckableBinder() {
        toggleOnClick = false;
    }
}
