package app.browser.ui.appearance.item.color;

/** One entry of the background colour strip: a colour (ColorItem) or the image entry (DefaultColorItem). */
public abstract class ColorOption {
}
