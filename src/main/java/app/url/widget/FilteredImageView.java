package app.url.widget;

import android.content.Context;
import android.widget.ImageView;

/**
 * The image view behind the page that shows the background picture, scaled to fill.
 */
public class FilteredImageView extends ImageView {

    public FilteredImageView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }

    /** Redraws after the picture in the drawable changed. */
    public void refresh() {
        invalidate();
    }
}
