/*
 * Computes headerHeight once, at construction, from 32 and the context through FocusUtils.dp;
 * nothing here changes it later.
 */
package i.a.x.d0;

import android.content.Context;

import lib.common.ui.util.FocusUtils;

/**
 * The space a group header takes above the first row of its group.
 */
public class SpacingDecoration {
    public final int headerHeight;

    public SpacingDecoration(Context context) {
        headerHeight = FocusUtils.dp(context, 32);
    }
}
