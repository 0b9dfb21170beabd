package lib.kit.ui.common;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that lets one click through per half second, so a double tap acts once.
 */
public abstract class SafeClickListener implements View.OnClickListener {
    private long lastClick = -1000;

    public abstract void onSafeClick(View view);

    @Override
    public final void onClick(View view) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClick >= 500) {
            lastClick = now;
            onSafeClick(view);
        }
    }
}
