/*
 * Immutable values that one preview row is bound from; ModeDelegate reads mode 1 as night and
 * sideBar 1 as the end side.
 */
package app.core.settings.rows;

/** The appearance preview: the theme mode, whether pages are darkened, the side bar option. */
public class ModeItem {
    public final int mode;
    public final boolean forceDark;
    public final int sideBar;

    public ModeItem(int mode, boolean forceDark, int sideBar) {
        this.mode = mode;
        this.forceDark = forceDark;
        this.sideBar = sideBar;
    }
}
