/*
 * apply calls AdblockManager.invalidate; isSupported always returns true.
 */
package app.main.common.util;

import android.content.Context;

import lib.base.adblock.AdblockManager;

/**
 * Hands the ISG switch to the filter engine, which reads its rules again.
 */
public class FilterSync {

    public static void apply(Context context, boolean enabled, boolean force) {
        AdblockManager.invalidate();
    }

    public static boolean isSupported() {
        return true;
    }
}
