/*
 * A class of its own, so an ActionItem never equals a HeaderItem with the same text.
 */
package app.main.web.translate.items;

/**
 * A setting row whose label is the text; its value is one of a few options.
 */
public class ActionItem extends HeaderItem {

    public ActionItem(String text) {
        super(text);
    }
}
