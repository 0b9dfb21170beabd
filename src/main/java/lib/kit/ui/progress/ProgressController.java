/*
 * Wraps a ProgressBar. setProgress shows the bar only for values strictly between 0 and 100; for
 * example, 45 shows it, while 0 and 100 hide it.
 */
package lib.kit.ui.progress;

import android.view.View;
import android.widget.ProgressBar;

/**
 * Shows a page's load progress on a bar that is visible only while loading.
 */
public class ProgressController {
    private final ProgressBar bar;

    public ProgressController(ProgressBar bar) {
        this.bar = bar;
    }

    public void setProgress(int progress) {
        bar.setProgress(progress);
        bar.setVisibility(progress > 0 && progress < 100 ? View.VISIBLE : View.GONE);
    }

    /** Moves the bar to the progress, smoothly when animated. */
    public void animateTo(int progress, boolean animated) {
        // The bar is made visible whatever the value, even at 100, until setProgress hides it.
        bar.setVisibility(View.VISIBLE);
        bar.setProgress(progress, animated);
    }
}
