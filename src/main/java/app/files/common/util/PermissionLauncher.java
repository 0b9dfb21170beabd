/*
 * Wraps registerForActivityResult with the RequestPermission contract; the action runs only on a
 * grant, and a denial does nothing.
 */
package app.files.common.util;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

/** Asks for a runtime permission and runs the action when it is granted. */
public final class PermissionLauncher {
    private PermissionLauncher() {
    }

    /**
     * Call while the fragment is being created, before it starts, as AndroidX requires; launch the
     * result with the permission name.
     */
    public static ActivityResultLauncher<String> register(Fragment fragment, Runnable onGranted) {
        return fragment.registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> {
            if (granted) {
                onGranted.run();
            }
        });
    }
}
