package app.browser.common.config;

/**
 * Values the settings start from.
 */
public class AppDefaults {
    /** What the custom start page field offers when no URL is set. */
    public static String defaultHomeUrl = "https://";
}
