/*
 * Maps numeric menu ids to their icon, title and subtitle resources and builds the MenuItem
 * objects that BrowserMenuDialog.loadMenuItems requests. createMenuItem resolves an id through the
 * switch and hands the resources to createItem, which renders the icon with the title resource and
 * looks up the subtitle string. Each item starts visible and unchecked, and the dialog adjusts
 * that state afterwards. getAllItemIds lists exactly the 36 ids the switch recognises.
 */
package browser.menu;

import android.content.Context;

import app.graphics.DrawableUtils;
import app.core.browser.menuview.MenuItem;

import java.util.HashSet;
import java.util.Set;

import via.mod.R;

public class BrowserMenuItems {
    /**
     * Each recognised id sets all three resource ids; the result is always built visible and
     * unchecked, and the dialog overrides those flags per item.
     */
    public static MenuItem createMenuItem(Context context, int id) {
        int iconId = 0;
        int titleId = 0;
        int subId = 0;

        switch (id) {
            case 1:
                iconId = R.drawable.cm;
                titleId = R.string.tz;
                subId = R.string.a9;
                break;
            case 2:
                iconId = R.drawable.b6;
                titleId = R.string.tl;
                subId = R.string.g;
                break;
            case 3:
                iconId = R.drawable.c9;
                titleId = R.string.tu;
                subId = R.string.a1;
                break;
            case 4:
                iconId = R.drawable.bg;
                titleId = R.string.tp;
                subId = R.string.w;
                break;
            case 5:
                iconId = R.drawable.cf;
                titleId = R.string.tw;
                subId = R.string.a2;
                break;
            case 6:
                iconId = R.drawable.df;
                titleId = R.string.ub;
                subId = R.string.am;
                break;
            case 7:
                iconId = R.drawable.b0;
                titleId = R.string.tj;
                subId = R.string.a;
                break;
            case 8:
                iconId = R.drawable.bd;
                titleId = R.string.to;
                subId = R.string.ac;
                break;
            // BrowserMenuDialog handles id 9 itself by scrolling to the next page instead of
            // closing.
            case 9:
                iconId = R.drawable.ds;
                titleId = R.string.ud;
                subId = R.string.ao;
                break;
            case 10:
                iconId = R.drawable.dd;
                titleId = R.string.ua;
                subId = R.string.qr;
                break;
            case 11:
                iconId = R.drawable.c0;
                titleId = R.string.tq;
                subId = R.string.z;
                break;
            case 12:
                iconId = R.drawable.d6;
                titleId = R.string.u7;
                subId = R.string.ai;
                break;
            case 13:
                iconId = R.drawable.cn;
                titleId = R.string.u8;
                subId = R.string.al;
                break;
            case 14:
                iconId = R.drawable.dv;
                titleId = R.string.ue;
                subId = R.string.ap;
                break;
            case 15:
                iconId = R.drawable.dy;
                titleId = R.string.ug;
                subId = R.string.an;
                break;
            case 16:
                iconId = R.drawable.c6;
                titleId = R.string.ts;
                subId = R.string.a0;
                break;
            // jg is also the title the dialog gives this item when ad blocking is neither strict
            // nor enabled.
            case 17:
                iconId = R.drawable.cd;
                titleId = R.string.tv;
                subId = R.string.jg;
                break;
            case 18:
                iconId = R.drawable.d3;
                titleId = R.string.u5;
                subId = R.string.pf;
                break;
            // b_ remains the subtitle when history mode is 0, since the dialog replaces it only
            // for a checked item.
            case 19:
                iconId = R.drawable.dx;
                titleId = R.string.uf;
                subId = R.string.b_;
                break;
            case 20:
                iconId = R.drawable.cl;
                titleId = R.string.ty;
                subId = R.string.mg;
                break;
            case 23:
                iconId = R.drawable.cj;
                titleId = R.string.tx;
                subId = R.string.a5;
                break;
            case 24:
                iconId = R.drawable.d1;
                titleId = R.string.u4;
                subId = R.string.ns;
                break;
            case 25:
                iconId = R.drawable.d8;
                titleId = R.string.u9;
                subId = R.string.pw;
                break;
            case 26:
                iconId = R.drawable.dg;
                titleId = R.string.uc;
                subId = R.string.rb;
                break;
            case 27:
                iconId = R.drawable.d9;
                titleId = R.string.u_;
                subId = R.string.qy;
                break;
            case 28:
                iconId = R.drawable.ay;
                titleId = R.string.ti;
                subId = R.string.cd;
                break;
            case 29:
                iconId = R.drawable.c4;
                titleId = R.string.tr;
                subId = R.string.rg;
                break;
            // nw matches the plain title the dialog sets when the stored page color yields an
            // index of 0 or less.
            case 30:
                iconId = R.drawable.d5;
                titleId = R.string.u6;
                subId = R.string.nw;
                break;
            case 31:
                iconId = R.drawable.bb;
                titleId = R.string.tn;
                subId = R.string.da;
                break;
            case 32:
                iconId = R.drawable.ct;
                titleId = R.string.u1;
                subId = R.string.oj;
                break;
            case 33:
                iconId = R.drawable.cx;
                titleId = R.string.u2;
                subId = R.string.ot;
                break;
            case 34:
                iconId = R.drawable.b1;
                titleId = R.string.tk;
                subId = R.string.b6;
                break;
            case 35:
                iconId = R.drawable.bi;
                titleId = R.string.tm;
                subId = R.string.ed;
                break;
            case 36:
                iconId = R.drawable.cz;
                titleId = R.string.u3;
                subId = R.string.oy;
                break;
            case 37:
                iconId = R.drawable.co;
                titleId = R.string.u0;
                subId = R.string.nd;
                break;
            case 38:
                iconId = R.drawable.c7;
                titleId = R.string.tt;
                subId = R.string.il;
                break;
            default:
                // Unknown ids collapse to 22, which has no case of its own; ids 21 and 40, for
                // example, both give an item with id 22, zero resource ids and a null subtitle.
                id = 22;
                break;
        }
        return createItem(context, id, iconId, titleId, subId, true, false);
    }

    /**
     * The title resource is used only to build the icon and is not passed to MenuItem as text; a
     * subtitleId of 0 yields a null subtitle instead of a resource lookup.
     */
    public static MenuItem createItem(Context context, int id,
                                      int iconId,
                                      int titleId,
                                      int subtitleId,
                                      boolean visible, boolean checked) {
        return new MenuItem(id,
                DrawableUtils.createIcon(context, iconId, titleId),
                subtitleId == 0 ? null : context.getString(subtitleId), visible, checked);
    }

    /**
     * Returns a new set on each call holding the 36 ids with a case in createMenuItem, 1 to 20 and
     * 23 to 38; 21 and 22 are absent, and array order does not matter in a HashSet.
     */
    public static Set<Integer> getAllItemIds() {
        Set<Integer> items = new HashSet<>();

        int[] itemIds = {
                1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20,
                24, 25, 26, 23, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38
        };

        for (int id : itemIds) {
            items.add(id);
        }
        return items;
    }
}
