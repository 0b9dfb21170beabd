package app.web;

import android.content.Context;
import android.widget.FrameLayout;

import app.browser.data.prefs.AppSettings;

/**
 * The browsing page (WebPageView is its view): TabBinder gives it its settings and its presenter,
 * and a PageLoader puts it on screen.
 */
public class Page extends FrameLayout {
    public AppSettings settings;
    public Presenter presenter;

    public Page(Context context) {
        super(context);
    }
}
