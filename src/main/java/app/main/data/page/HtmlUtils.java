package app.main.data.page;

import android.content.Context;
import android.net.Uri;

/**
 * Tells the app's own pages (blank, about:, internal v:// screens, bundled assets and the home
 * page files) from web pages.
 */
public class HtmlUtils {

    public static boolean isLocalPage(String url) {
        return url == null || url.isEmpty() || url.startsWith("about:") || url.startsWith("v://")
                || url.startsWith("file:///android_asset/");
    }

    public static boolean isLocalPage(Context context, String url) {
        return isLocalPage(url) || url.startsWith(Uri.fromFile(context.getFilesDir()) + "/");
    }

    public static boolean isSpecialPage(Context context, String url) {
        return isLocalPage(context, url);
    }

    /** The app's own file pages resolve to about:blank; other URLs stay as they are. */
    public static String resolveLocalUrl(Context context, String url) {
        return url != null && isLocalPage(context, url) ? "about:blank" : url;
    }

    public static boolean isInternalPage(Context context, String url) {
        return isSpecialPage(context, url);
    }
}
