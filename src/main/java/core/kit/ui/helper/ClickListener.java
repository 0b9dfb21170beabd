package core.kit.ui.helper;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that drops taps closer than 300 ms to the previous one.
 */
public abstract class ClickListener implements View.OnClickListener {
    private long lastClick;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClick < 300) {
            return;
        }
        lastClick = now;
        onClicked(v);
    }

    public abstract void onClicked(View v);
}
