package app.webview.permission;

import android.content.Context;

/**
 * Supplies the context and the UI for asking site and Android permissions.
 */
public interface PermissionHost {
    interface PermissionResultCallback {
        /**
         * permissions holds the entries that were granted, not all that were asked for.
         */
        void onResult(final String[] permissions, final boolean allow);
    }

    /**
     * Get the android context.
     * @return The context.
     */
    Context getContext();

    /**
     * Request permissions.
     *
     * @param domain      The site domain.
     * @param permissions The permission params.
     * @param onResult    The result callback.
     */
    void requestSitePermissions(final String domain, final String[] permissions,
            final PermissionResultCallback onResult);

    void requestPermissions(final String[] permissions,
            final PermissionResultCallback onResult);
}
