package app.url.util;

import android.os.LocaleList;

/**
 * The user's languages.
 */
public class LocaleUtils {

    /** The system's languages as language tags, comma separated, for Accept-Language. */
    public static String getAcceptLanguageLocales() {
        return LocaleList.getDefault().toLanguageTags();
    }
}
