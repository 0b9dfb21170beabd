/*
 * Turns View clicks into onClicked calls, dropping any click that comes within 500 ms of the last
 * accepted one.
 */
package core.kit.ui.helper;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores a second click within half a second.
 */
public abstract class ClickListener implements View.OnClickListener {
    private long lastClick;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        // 0 means no click yet. For clicks at 1000, 1400 and 1600 ms, 1400 is dropped and 1600
        // passes, since lastClick stayed at 1000.
        if (lastClick != 0 && now - lastClick < 500) {
            return;
        }
        lastClick = now;
        onClicked(v);
    }

    public abstract void onClicked(View v);
}
