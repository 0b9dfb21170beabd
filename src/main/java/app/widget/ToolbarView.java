package app.widget;

/**
 * The screen title bar as the fixed-row screens see it (they only title it); implemented by
 * {@link lib.ui.kit.bar.TitleBar}.
 */
public interface ToolbarView {
    void setTitle(String title);
}
