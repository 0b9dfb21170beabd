package app.url.util;

import android.os.LocaleList;
import android.content.Context;
import java.util.Locale;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The user's languages.
 */
public class LocaleUtils {

    /** The system's languages as language tags, comma separated, for Accept-Language. */
    public static String getAcceptLanguageLocales() {
        return LocaleList.getDefault().toLanguageTags();
    }


    public static Locale getLocale(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0);
    }


    public static String getLanguageCode(Locale locale) {
        return locale.getLanguage();
    }


    /** The translation service's code for a language: Java's old codes become the current ones. */
    public static String toTranslatorCode(String languageCode) {
        switch (languageCode) {
            case "iw": return "he";
            case "in": return "id";
            case "ji": return "yi";
            default: return languageCode;
        }
    }

    public static String getLanguage(Context context) {
        return getLocale(context).getLanguage();
    }
    public static String getDateTimeString() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ROOT).format(new Date());
    }

    public static boolean isRtl(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == android.view.View.LAYOUT_DIRECTION_RTL;
    }
}
