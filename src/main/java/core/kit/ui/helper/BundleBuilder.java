/*
 * Lets a Bundle of int extras be built in one chained expression, writing every put into one
 * Bundle made at creation.
 */
package core.kit.ui.helper;

import android.os.Bundle;

/** Builds a Bundle in one expression. */
public class BundleBuilder {
    private final Bundle bundle = new Bundle();

    public static BundleBuilder create() {
        return new BundleBuilder();
    }

    public BundleBuilder putInt(String key, int value) {
        bundle.putInt(key, value);
        return this;
    }

    public Bundle build() {
        // Hands back that same Bundle, so a put after build still changes it.
        return bundle;
    }
}
