/*
 * Writes the settings and presenter fields of a Page directly from outside it.
 */
package app.web;

import app.browser.data.prefs.AppSettings;

public final class TabBinder {

    public static void setConfig(Page page, AppSettings config) {
        page.settings = config;
    }

    public static void setPresenter(Page page, Presenter presenter) {
        page.presenter = presenter;
    }

}
