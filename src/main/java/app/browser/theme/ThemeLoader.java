/*
 * Lists the selectable themes as two parallel arrays, so ids[i] and names[i] always describe the
 * same theme: the built-in one at index 0, then one entry per asset file under themes.
 */
package app.browser.theme;

import android.app.Activity;

import java.io.IOException;

/**
 * The browser's themes: the built-in one (id "") and each file in the assets folder "themes".
 */
public class ThemeLoader {
    private static final ThemeLoader INSTANCE = new ThemeLoader();

    public static ThemeLoader getInstance() {
        return INSTANCE;
    }

    /** [0] the ids, [1] the names. */
    public String[][] getThemes(Activity activity) {
        String[] files;
        try {
            files = activity.getAssets().list("themes");
        } catch (IOException e) {
            files = null;
        }
        // A failed or null listing leaves only the built-in theme, so the result always has at
        // least one column.
        int count = files == null ? 0 : files.length;
        String[][] themes = new String[2][count + 1];
        themes[0][0] = "";
        themes[1][0] = activity.getString(via.mod.R.string.ib);
        for (int i = 0; i < count; i++) {
            themes[0][i + 1] = files[i];
            int dot = files[i].lastIndexOf('.');
            // Only the last extension is dropped, and a dot at index 0 is kept: "dark.css" gives
            // "dark", "a.b.json" gives "a.b", and ".hidden" stays ".hidden".
            themes[1][i + 1] = dot > 0 ? files[i].substring(0, dot) : files[i];
        }
        return themes;
    }
}
