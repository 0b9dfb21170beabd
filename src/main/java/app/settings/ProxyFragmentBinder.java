/*
 * Sets the given ProxyStore on a ProxySettingsFragment's proxyStore field.
 */
package app.settings;

import app.base.proxy.ProxyStore;

public final class ProxyFragmentBinder {

    public static void setProxyStore(ProxySettingsFragment fragment, ProxyStore proxyStore) {
        fragment.proxyStore = proxyStore;
    }
}
