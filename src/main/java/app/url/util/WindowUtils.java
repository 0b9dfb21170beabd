package app.url.util;

import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import via.mod.R;

/**
 * Window input mode and the blur behind overlays.
 */
public class WindowUtils {

    /** 1 adjusts the window to the keyboard, 2 pans it; other values are window soft-input modes. */
    public static void setSoftInputMode(Window window, int mode) {
        if (window == null) {
            return;
        }
        if (mode == 1) {
            mode = android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        } else if (mode == 2) {
            mode = android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
        }
        window.setSoftInputMode(mode);
    }

    /** Turns the blur on or off for the overlays shown over the given view's page. */
    public static void setBlurEnabled(View root, boolean enabled) {
        root.setTag(R.id.blur_enabled, enabled);
    }

    private static boolean isBlurEnabled(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (Boolean.TRUE.equals(v.getTag(R.id.blur_enabled))) {
                return true;
            }
        }
        return false;
    }

    /** Blurs the page and its background image; false when blur is off or unsupported. */
    public static boolean applyBlur(View content, ImageView background) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || !isBlurEnabled(content)) {
            return false;
        }
        RenderEffect effect = RenderEffect.createBlurEffect(24f, 24f, Shader.TileMode.CLAMP);
        content.setRenderEffect(effect);
        if (background != null) {
            background.setRenderEffect(effect);
        }
        return true;
    }

    public static void removeBlur(View content, ImageView background) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            content.setRenderEffect(null);
            if (background != null) {
                background.setRenderEffect(null);
            }
        }
    }
}
