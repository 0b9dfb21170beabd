/*
 * Turns language codes into names written in the user's locale. The one code that is not a
 * language tag maps to Traditional Chinese, and the code itself is returned when no name is known.
 */
package app.core.service.translation;

import java.util.Locale;

/**
 * The user's locale, in which language names are shown.
 */
public class LocaleSource {
    private final Locale locale;

    public LocaleSource(Locale locale) {
        this.locale = locale;
    }

    /** The language's name in the user's language, e.g. "French" for "fr"; "zh_HANT" is Traditional Chinese. */
    public String getDisplayName(String code) {
        Locale language = "zh_HANT".equals(code) ? Locale.TRADITIONAL_CHINESE : Locale.forLanguageTag(code);
        String name = language.getDisplayName(locale);
        return name.isEmpty() ? code : name;
    }
}
