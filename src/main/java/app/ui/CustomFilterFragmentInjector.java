/*
 * Assigns the given AdblockManager to a CustomFilterFragment's public presenter field.
 */
package app.ui;

import lib.base.adblock.AdblockManager;

final public class CustomFilterFragmentInjector {
    public static void injectPresenter(CustomFilterFragment fragment, AdblockManager presenter) {
        fragment.presenter = presenter;
    }
}
