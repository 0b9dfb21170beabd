/*
 * Chains puts into one Bundle; create and builder both return a fresh builder.
 */
package dev.kit.ui.args;

import android.os.Bundle;

/**
 * Builds a fragment's argument bundle in a chain.
 */
public class BundleBuilder {
    private final Bundle bundle = new Bundle();

    public BundleBuilder putInt(String key, int value) {
        bundle.putInt(key, value);
        return this;
    }

    public BundleBuilder putBoolean(String key, boolean value) {
        bundle.putBoolean(key, value);
        return this;
    }

    /**
     * Returns the builder's own bundle, so puts made after build still change it.
     */
    public Bundle build() {
        return bundle;
    }

    public static BundleBuilder create() {
        return new BundleBuilder();
    }

    public BundleBuilder putString(String key, String value) {
        bundle.putString(key, value);
        return this;
    }
    public static BundleBuilder builder() {
        return create();
    }
}
