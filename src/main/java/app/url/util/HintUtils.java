/*
 * Every method funnels into the two setTitle overloads, which cast the argument to ToolbarView, so
 * any other object throws ClassCastException despite the Object parameter.
 */
package app.url.util;

import app.widget.ToolbarView;
import lib.ui.kit.bar.TitleBar;

/**
 * Titles a screen's title bar; the toolbar argument is any of the title bar's types.
 */
public class HintUtils {

    public static void setTitle(Object toolbar, String title) {
        ((ToolbarView) toolbar).setTitle(title);
    }

    public static void setTitle(Object toolbar, int titleRes) {
        ToolbarView bar = (ToolbarView) toolbar;
        // The resource is resolved through the toolbar's own context, then set as text.
        bar.setTitle(bar.getContext().getString(titleRes));
    }

    public static void setToolbarTitle(Object toolbar, int titleRes) {
        setTitle(toolbar, titleRes);
    }

    public static void setTitleRes(Object toolbar, int titleRes) {
        setTitle(toolbar, titleRes);
    }

    public static void setToolbarTitle(Object toolbar, String title) {
        setTitle(toolbar, title);
    }

    public static void applyTitle(Object toolbar, int titleRes) {
        setTitle(toolbar, titleRes);
    }

    public static void applyTitleText(Object toolbar, String title) {
        setTitle(toolbar, title);
    }

    public static void setTitleText(Object toolbar, String title) {
        setTitle(toolbar, title);
    }
}
