/*
 * Fluent builder for the fragment argument bundle: each setter stores one value under the key
 * GravityFragment.onAttach reads back ("gravity", "width", "height", "homepage") and returns this
 * for chaining.
 */
package app.translate;

import dev.kit.ui.args.BundleBuilder;

/**
 * 查找条参数配置类
 */
public class FindBarArgs extends BundleBuilder {

    public static FindBarArgs create() {
        return new FindBarArgs();
    }

    public FindBarArgs gravity(final int gravity) {
        putInt("gravity", gravity);
        return this;
    }

    public FindBarArgs homepage(final boolean homepage) {
        putBoolean("homepage", homepage);
        return this;
    }

    public FindBarArgs width(final int width) {
        putInt("width", width);
        return this;
    }

    public FindBarArgs height(final int height) {
        putInt("height", height);
        return this;
    }
}
