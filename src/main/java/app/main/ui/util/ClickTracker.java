/*
 * An accessibility delegate that adds a labelled click action to its host's node info, so screen
 * readers announce the tag as what activating the view does.
 */
package app.main.ui.util;

import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

/**
 * Tells accessibility services that a view with links inside can be clicked, under the
 * given tag as its action label.
 */
public class ClickTracker extends AccessibilityDelegateCompat {
    private final String tag;

    public ClickTracker(View view, Context context, String tag) {
        this.tag = tag;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        // super runs first so the host's own node info is filled before the labelled click action
        // is added to it.
        info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_CLICK, tag));
    }
}
