/*
 * Maps a stored action number to its localized title string, which the confirm dialog in
 * ActionListFragment uses as its title.
 */
package app.settings;

import android.content.Context;

import androidx.annotation.StringRes;

import via.mod.R;

public class ActionTitles {

    /**
     * Numbers 0 to 20 and 24 to 28 have titles. Any other value, such as 21, 22, 23, a negative
     * number or anything above 28, leaves id at -1 and throws. For example, getTitle(context, 24)
     * returns the text of R.string.ot, while getTitle(context, 22) throws
     * IllegalArgumentException.
     */
    public static String getTitle(Context context, int state) {
        @StringRes int id = -1;
        switch (state) {
            case 0:
                id = R.string.nn;
                break;
            case 1:
                id = R.string.ns;
                break;
            case 2:
                id = R.string.nt;
                break;
            case 3:
                id = R.string.nf;
                break;
            case 4:
                id = R.string.nk;
                break;
            case 5:
                id = R.string.a8;
                break;
            case 6:
                id = R.string.a;
                break;
            case 7:
                id = R.string.no;
                break;
            case 8:
                id = R.string.nq;
                break;
            case 9:
                id = R.string.ng;
                break;
            case 10:
                id = R.string.nl;
                break;
            case 11:
                id = R.string.nm;
                break;
            case 12:
                id = R.string.nh;
                break;
            case 13:
                id = R.string.ni;
                break;
            case 14:
                id = R.string.z;
                break;
            case 15:
                id = R.string.ap;
                break;
            case 16:
                id = R.string.j;
                break;
            case 17:
                id = R.string.o_;
                break;
            case 18:
                id = R.string.o0;
                break;
            case 19:
                id = R.string.ak;
                break;
            case 20:
                id = R.string.an;
                break;
            case 24:
                id = R.string.ot;
                break;
            case 25:
                id = R.string.oy;
                break;
            case 26:
                id = R.string.nr;
                break;
            case 27:
                id = R.string.gm;
                break;
            case 28:
                id = R.string.np;
                break;
        }
        // -1 works as the not-found marker because generated resource ids are never -1; the
        // exception message carries the state that had no title.
        if (id == -1) throw new IllegalArgumentException("No title for action: " + state);
        return context.getString(id);
    }
}
