package core.browser.scripts;

/**
 * The user-script store that the page's script handler serves (the user-script screens fill it).
 */
public class WebViewSettings {
}
