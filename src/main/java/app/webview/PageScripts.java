package app.webview;

import android.content.Context;
import android.os.Environment;
import android.util.Base64;
import android.webkit.URLUtil;
import android.webkit.WebView;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.function.BiConsumer;

import app.browser.data.prefs.AppSettings;
import app.web.BlobScripts;
import app.web.ClipboardScripts;
import app.web.DownloadHookScript;
import app.web.ImageViewerScript;
import app.web.MarkerScripts;
import app.web.ScriptConfigs;
import app.web.TranslateScripts;
import app.web.ViewportScripts;
import app.webutil.WebViewUtils;
import app.webview.bridge.PageBridge;
import app.webview2.script.model.InjectRule;
import app.core.webview.config.WebViewSettings;
import core.browser.scripts.model.ScriptEntry;
import logging.core.Logger;

/**
 * The app's own page scripts: what each page gets at its start (1) and end (2) stages, the actions
 * the menu and the floating ad-block icon start (translate, images, element picker) and the bridge
 * messages the scripts send back.
 */
public class PageScripts {
    /** Links the page to its element-hiding style sheet, which the ad blocker serves (PageHost.shouldInterceptResource). */
    private static final String HIDING_STYLE = "javascript:(function(){function f(){var l=document.createElement('link');l.rel='stylesheet';"
            + "l.href=location.origin+'/via_inject_blocker.css';document.head.appendChild(l)}document.head?f():document.addEventListener('DOMContentLoaded',f)})()";
    public final Context context;
    public final PageBridge bridge;
    public final Set<Integer> translatedTabs = new HashSet<>();
    /** Hands a download (URL, file name) to the app's download path. */
    public BiConsumer<String, String> downloader = (url, name) -> { };
    /** The element picker's current selector (action 102). */
    public String pickedFilter;
    /** Whether the element picker is on. */
    public boolean picking;
    public File lastBlobFile;
    /** The built-in "expand folded articles" script. */
    public final InjectRule builtIn;

    public PageScripts(Context context, PageBridge bridge) {
        this.context = context;
        this.bridge = bridge;
        this.builtIn = ScriptConfigs.buildInjectRule(context);
    }

    /** Injects the app's scripts of a page stage (1 start, 2 end, 4 idle); true once done. */
    public boolean inject(WebView view, int stage) {
        AppSettings settings = AppSettings.getInstance();
        if (stage == 1) {
            WebViewUtils.executeJavascript(view, BlobScripts.captureBlobScript(context));
            int tabId = view instanceof ActionWebView ? ((ActionWebView) view).getTabId() : view.getId();
            WebViewUtils.executeJavascript(view, ScriptConfigs.getPageHookScript(context)
                    .replace("__SECRET__", bridge.secret).replace("__VIEW__", String.valueOf(tabId)));
        } else if (stage == 2) {
            WebViewUtils.executeJavascript(view, DownloadHookScript.buildDownloadScript(context, bridge.secret));
            int clipboard = settings.getPreferences().getInt("clipboard_guard", 0);
            if (clipboard != 0) {
                WebViewUtils.executeJavascript(view, clipboard == 1 ? ClipboardScripts.confirmCopyScript(context) : ClipboardScripts.fakeClipboardScript(context));
                WebViewUtils.executeJavascript(view, ClipboardScripts.fakeNavigatorClipboardScript(context));
            }
            int width = settings.getPreferences().getInt("viewport_width", 0);
            if (width > 0) WebViewUtils.executeJavascript(view, ViewportScripts.viewportWidthScript(context, width));
            if (settings.getPreferences().getBoolean("force_zoom", false)) {
                WebViewUtils.executeJavascript(view, ViewportScripts.viewportResetScript(context));
            }
        } else if (stage == 4) {
            WebViewUtils.executeJavascript(view, HIDING_STYLE);
        }
        return true;
    }

    /** The user scripts of a run-at stage that match the page, the built-in one first. */
    public void injectUserScripts(WebView view, int runAt) {
        ScriptEntry entry = builtIn.entry;
        if (builtIn.config.isEnabled() && entry.runAt == runAt && view.getUrl() != null
                && WebViewSettings.matches(entry.includes, view.getUrl())) {
            WebViewUtils.executeJavascript(view, entry.code);
        }
        for (String code : app.core.webview.config.WebViewSettings.getInstance().getScriptsFor(view.getUrl(), runAt)) {
            WebViewUtils.executeJavascript(view, app.webview2.ScriptHandler.bind(code));
        }
    }

    /** Translates the page into the user's language, or shows the translator's bar again. */
    public void translate(ActionWebView view) {
        String language = Locale.getDefault().getLanguage();
        String fallback = TranslateScripts.translateBridgeScript(context, language, "");
        WebViewUtils.executeJavascript(view, TranslateScripts.googleTranslateScript(context, language, fallback));
        translatedTabs.add(view.getTabId());
    }

    /** Opens the page's images in a gallery window (a new tab). */
    public void showImages(WebView view) {
        WebViewUtils.executeJavascript(view, ImageViewerScript.buildImageViewerScript(context));
    }

    /** Turns the ad-block element picker on or off. */
    public void setElementPicker(WebView view, boolean on) {
        if (on) WebViewUtils.executeJavascript(view, MarkerScripts.markerScript(context, bridge.secret));
        WebViewUtils.executeJavascript(view, MarkerScripts.markerEnabledScript(context, on));
    }

    /**
     * The floating ad-block icon: a tap turns the picker on, the next one saves the rule of the
     * outlined element (the page answers with action 103) and turns the picker off.
     */
    public void togglePicker(WebView view) {
        if (picking && pickedFilter != null) WebViewUtils.executeJavascript(view, "javascript:window.__getMarkerFilter()");
        picking = !picking;
        pickedFilter = null;
        setElementPicker(view, picking);
    }

    /** A blob: download is read by the page and comes back through the bridge (onBlob). */
    public void downloadBlob(WebView view, String blobUrl) {
        WebViewUtils.executeJavascript(view, BlobScripts.downloadBlobScript(context, bridge.secret, blobUrl));
    }

    /** 101 is a page stage, 102 previews a picked element, 103 saves its hiding rule, 104 downloads a link. */
    public void onMessage(WebView view, int action, JSONObject message) {
        if (action == 101 && view != null) {
            injectUserScripts(view, message.optInt("runAt"));
        } else if (action == 102) {
            pickedFilter = message.optString("filter");
        } else if (action == 103) {
            Set<String> rules = new HashSet<>(AppSettings.getInstance().getPreferences().getStringSet("element_hiding_rules", new HashSet<>()));
            // The page's host without its port, as the host of its style sheet's request (AdblockManager.getHidingCss).
            rules.add(message.optString("host").replaceFirst(":\\d+$", "") + "##" + message.optString("filter"));
            AppSettings.getInstance().getPreferences().edit().putStringSet("element_hiding_rules", rules).apply();
            // Reloaded, the page gets the new rule with its style sheet.
            if (view != null) view.reload();
        } else if (action == 104) {
            downloader.accept(message.optString("url"), message.optString("name"));
        }
    }

    /** Writes a blob's data URL as a file into the downloads folder. */
    public void onBlob(String url, String dataUrl) {
        int comma = dataUrl.indexOf(',');
        if (!dataUrl.startsWith("data:") || comma < 0) return;
        String mime = dataUrl.substring(5, comma).replace(";base64", "");
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        File file = new File(dir, URLUtil.guessFileName(url, null, mime));
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(Base64.decode(dataUrl.substring(comma + 1), Base64.DEFAULT));
            lastBlobFile = file;
            app.files.browser.TemporaryTasks.addFile(file, mime);
        } catch (IOException | IllegalArgumentException e) {
            Logger.logError(e);
        }
    }
}
