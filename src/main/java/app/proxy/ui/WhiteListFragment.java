/*
 * Reuses the per-site mode screen and PerAppViewModel, overriding only the four hooks so that the
 * global mode and the per-site states come from the location preference and state 256.
 */
package app.proxy.ui;

import app.browser.data.galvobex.store.ProxyAppStore;
import app.browser.data.prefs.AppSettings;
import app.browser.data.prefs.PrefsEditor;
import app.galvobex.GalvoBex;
import app.galvobex.GalvoBexEditor;
import via.mod.R;

/**
 * The location list of the site-settings hub: the global switch (ask or block) and each site's
 * mode, kept as the sites' state 256 that SitePermissionClient reads.
 */
public class WhiteListFragment extends AppBypassFragment {
    public WhiteListFragment() {
        modelClass = LocationViewModel.class;
        title = R.string.n5;
    }

    public static class LocationViewModel extends PerAppViewModel {
        public LocationViewModel(ProxyAppStore store, AppSettings prefs) {
            super(store, prefs);
        }

        @Override
        boolean isGlobal(PrefsEditor editor) {
            // The global mode reads as 3 only when the location mode equals 3; any other value
            // gives 2.
            return editor.getLocationMode() == 3;
        }

        @Override
        void setGlobal(PrefsEditor editor, boolean on) {
            // PerAppViewModel.setMode passes true only for mode 3, so choosing 3 allows location
            // globally and anything else does not.
            editor.setLocationAllowed(on);
        }

        @Override
        int getState(GalvoBex conf) {
            return conf.getState256();
        }

        @Override
        void setState(GalvoBexEditor editor, int mode) {
            editor.setState256(mode);
        }
    }
}
