/*
 * Assigns a TabRepository to a TabsFragment's presenter field from outside.
 */
package app.web;

import app.data.tabs.TabRepository;

public final class PresenterBinder {

    public static void setPresenter(TabsFragment fragment, TabRepository presenter) {
        fragment.presenter = presenter;
    }
}
