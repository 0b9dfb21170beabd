package app.url.util;

import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import via.mod.R;

/**
 * What happens when the user refuses a permission a screen cannot work without.
 */
public class PermissionUtils {

    /** Says that the permission was denied and closes the screen that asked for it. */
    public static void onPermissionDenied(FragmentActivity activity) {
        Toast.makeText(activity, R.string.permission_denied, Toast.LENGTH_SHORT).show();
        activity.getOnBackPressedDispatcher().onBackPressed();
    }

    /** A launcher that asks for one permission and runs onGranted when it is given. */
    public static androidx.activity.result.ActivityResultLauncher<String> register(androidx.fragment.app.Fragment fragment, Runnable onGranted) {
        return fragment.registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.RequestPermission(), granted -> {
            if (granted) {
                onGranted.run();
            }
        });
    }
}
