package app.core;

import android.content.Context;

import app.browser.data.prefs.AppSettings;
import app.settings.FilterListFragment;
import app.settings.FilterListInjector;
import app.ui.CustomFilterFragment;
import app.ui.CustomFilterFragmentInjector;
import app.ui.SettingsFragment;
import app.ui.SettingsFragmentInjector;
import app.ui.SubscriptionsFragment;
import app.ui.SubscriptionsFragmentInjector;
import lib.base.adblock.AdblockManager;

/**
 * Hands out the app's settings, and fills the screens' injected fields.
 */
public class SettingsProvider {
    private final Context context;

    private SettingsProvider(Context context) {
        this.context = context;
    }

    public static AppSettings getInstance() {
        return AppSettings.getInstance();
    }

    public static AppSettings getSettings() {
        return AppSettings.getInstance();
    }

    public static AppSettings getAppSettings() {
        return AppSettings.getInstance();
    }

    public static AppSettings get() {
        return AppSettings.getInstance();
    }

    public static Component getComponent(Context context) {
        return new Component();
    }

    /** Hands the screens that take their stores by injection what they need. */
    public static class Component {
        public void inject(FilterListFragment fragment) {
            FilterListInjector.setStore(fragment, AppSettings.getInstance());
        }
    }

    public static SettingsProvider from(Context context) {
        return new SettingsProvider(context);
    }

    public void injectSettingsFragment(SettingsFragment fragment) {
        SettingsFragmentInjector.injectPresenter(fragment, AdblockManager.getInstance(context));
        SettingsFragmentInjector.injectRouter(fragment, getInstance());
    }

    public void injectCustomFilterFragment(CustomFilterFragment fragment) {
        CustomFilterFragmentInjector.injectPresenter(fragment, AdblockManager.getInstance(context));
    }

    public void injectSubscriptionsFragment(SubscriptionsFragment fragment) {
        SubscriptionsFragmentInjector.injectPresenter(fragment, AdblockManager.getInstance(context));
        SubscriptionsFragmentInjector.injectRouter(fragment, getInstance());
    }
}
