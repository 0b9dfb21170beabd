package app.core;

import app.browser.data.prefs.AppSettings;

/**
 * Hands out the app's settings.
 */
public class SettingsProvider {

    public static AppSettings getInstance() {
        return AppSettings.getInstance();
    }
}
