/*
 * URL tests that tell the app's pages from web pages, plus builders for those pages' HTML. Each
 * test is built on the one before it: isLocalPage(url) checks prefixes, the Context overload adds
 * the app's files directory, and isSpecialPage and isInternalPage give the same answer. The page
 * builders return raw strings that callers join: the head from wrapPage, scripts from wrapScript
 * and defaultScripts.
 */
package app.main.data.page;

import android.content.Context;
import android.net.Uri;

/**
 * Tells the app's own pages (blank, about:, internal v:// screens, bundled assets and the home
 * page files) from web pages.
 */
public class HtmlUtils {

    /**
     * A null or empty URL counts as local, so a tab with no address is never treated as a web
     * page.
     */
    public static boolean isLocalPage(String url) {
        return url == null || url.isEmpty() || url.startsWith("about:") || url.startsWith("v://")
                || url.startsWith("file:///android_asset/");
    }

    public static boolean isLocalPage(Context context, String url) {
        return isLocalPage(url) || isOwnFile(context, url);
    }

    private static boolean isOwnFile(Context context, String url) {
        // Matches the file URI of the files directory plus a slash, so a sibling directory whose
        // name merely starts with the same text does not match. The url must not be null here.
        return url.startsWith(Uri.fromFile(context.getFilesDir()) + "/");
    }

    public static boolean isSpecialPage(Context context, String url) {
        return isLocalPage(context, url);
    }

    /** The app's own file pages resolve to about:blank; other URLs stay as they are. */
    public static String resolveLocalUrl(Context context, String url) {
        return url != null && isOwnFile(context, url) ? "about:blank" : url;
    }

    public static boolean isInternalPage(Context context, String url) {
        return isSpecialPage(context, url);
    }

    /** The head of one of the app's pages: title and extra head markup; the body follows. */
    public static String wrapPage(String title, String head) {
        // Only the title is HTML-escaped; head is inserted as markup. The string ends after
        // </head>, so the caller must add the body and closing tags.
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width,initial-scale=1\"><title>" + android.text.Html.escapeHtml(title)
                + "</title>" + head + "</head>";
    }

    public static String wrapScript(String script) {
        return "<script type=\"text/javascript\">" + script + "</script>";
    }

    /** The home page's search box: search() fills the engine's URL as the address bar does (UrlUtils.fillUrlTemplate, whose encoding leaves %25s where the words go). */
    public static String defaultScripts() {
        return "function search(){var q=document.getElementById('search_input').value.trim();"
                + "if(q)location.href=(/^[a-z]+:\\/\\//i.test(q)?q:" + org.json.JSONObject.quote(app.webutil.UrlUtils.fillUrlTemplate(
                app.url.util.SearchEngines.createEngine(app.browser.data.prefs.AppSettings.getInstance().getSearchEngineId(),
                        app.browser.data.prefs.AppSettings.getInstance().getEngineUrl()).getMobileUrl(), "%s"))
                + ".replace('%25s',encodeURIComponent(q).replace(/[!'()~]/g,escape)));return false;}"
                + "function showButton(){document.getElementById('search_submit').style.display='block';}"
                + "function hideButton(){setTimeout(function(){document.getElementById('search_submit').style.display='none';},200);}";
    }
}
