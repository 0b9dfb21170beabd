package app.url.util;

import android.content.Context;

/**
 * The user's language.
 */
public class LocaleUtils {

    public static String getLanguage(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }
}
