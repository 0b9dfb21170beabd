/*
 * Adds nothing to SliderView; it only gives the same slider a second class name.
 */
package app.browser.common.view;

import android.content.Context;

import app.browser.common.widget.SliderView;

/** {@link SliderView} under the name the text zoom screen uses. */
public class HighlightSeekBar extends SliderView {
    public HighlightSeekBar(Context context) {
        super(context);
    }
}
