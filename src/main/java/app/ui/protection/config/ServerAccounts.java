/*
 * Converts a ServerAccount to and from a Bundle under the keys server, user and password, so it
 * can pass between fragments as a result.
 */
package app.ui.protection.config;

import android.os.Bundle;

/**
 * Carries a ServerAccount in a fragment result Bundle.
 */
public class ServerAccounts {

    public static Bundle toBundle(ServerAccount account) {
        Bundle bundle = new Bundle();
        bundle.putString("server", account.getServer());
        bundle.putString("user", account.getUser());
        bundle.putString("password", account.getPassword());
        return bundle;
    }

    /** The account in the bundle, or null when it names no server. */
    public static ServerAccount fromBundle(Bundle bundle) {
        String server = bundle == null ? null : bundle.getString("server");
        if (server == null || server.trim().isEmpty()) {
            return null;
        }
        // The server is kept trimmed, so " host " becomes "host". A missing user or password
        // becomes an empty string rather than null.
        return new ServerAccount(server.trim(), bundle.getString("user", ""), bundle.getString("password", ""));
    }
}
