/*
 * Bridges the browser menu dialog and the browser. show opens the dialog for the current WebView,
 * the dialog posts its tapped item back under menu_result, and onResult unpacks that into onItem.
 * onItem turns the item's prior checked state into a new setting, saves it, then calls applyTo and
 * often reload so the page picks the change up; other ids open screens or dialogs or act on the
 * WebView. restoreTabs and addBookmark take results from the closed-tabs and bookmark screens.
 */
package browser.menu;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.print.PrintManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;
import android.webkit.WebView;

import app.browser.data.prefs.AppSettings;
import app.browser.data.prefs.PrefsEditor;
import app.browser.di.Injector;
import app.core.SettingsProvider;
import app.dialog.DialogBuilder;
import app.core.ui.result.FolderSelection;
import app.core.ui.result.SelectionCodec;
import app.bookmark.ui2.BookmarkPagerFragment;
import app.galvobex.GalvoBexEditor;
import app.main.data.bookmark.BookmarkItem;
import app.url.util.ClearDataDialogs;
import app.data.tabs.TabRecord;
import app.data.tabs.TabRepository;
import app.web.QrCodeDialog;
import app.web.TabsFragment;
import app.webview.ActionWebView;
import app.webutil.UrlUtils;
import mark.via.Shell;
import via.mod.R;

/**
 * Opens the main menu over Shell's page and carries out the item it hands back under
 * "menu_result": toggles write the setting the menu reads and apply it to the page, actions act
 * on the current WebView.
 */
public class MenuActions {
    /**
     * Zoom choices in percent, in the order the zoom dialog lists them; the chosen value itself is
     * stored, not its index.
     */
    private static final int[] TEXT_ZOOMS = {75, 90, 100, 110, 125, 150, 200};
    private final Shell shell;
    private final AppSettings settings = SettingsProvider.getSettings();

    public MenuActions(Shell shell) {
        this.shell = shell;
        // Both listeners are dropped when the shell is destroyed. Registering a key again on the
        // same FragmentManager replaces the earlier listener, so only the latest MenuActions hears
        // these results.
        shell.getSupportFragmentManager().setFragmentResultListener("menu_result", shell, (key, result) -> onResult(result));
        shell.getSupportFragmentManager().setFragmentResultListener("restore_tabs", shell, (key, result) -> restoreTabs(result));
    }

    public void show() {
        WebView view = shell.webView;
        // The tapped item does not come back from this call but later, through the menu_result
        // listener.
        BrowserMenuDialog dialog = BrowserMenuDialog.newInstance(view.getUrl(), view.getTitle(), -1, Gravity.BOTTOM);
        dialog.show(shell.getSupportFragmentManager(), "menu");
        // The page answers whether it is the reading view (state 3), which checks item 36.
        shell.pageText("document.documentElement.dataset.reading || ''", state -> dialog.setItemChecked("3".equals(state) ? 3 : 0));
    }

    private void onResult(Bundle result) {
        // flags packs the tap: 8 marks the item as checked before the tap and 2 a long press.
        // Example: flags 10 runs onItem with checked and longPress both true; flags 12 is dropped
        // by the 4 test.
        int flags = result.getInt("flags");
        // 4: the item does not apply to this page.
        // The result comes while the menu is being closed; its item acts once that is done.
        if ((flags & 4) == 0) {
            new Handler(Looper.getMainLooper()).post(() -> onItem(result.getInt("id"), (flags & 8) != 0, (flags & 2) != 0));
        }
    }

    /** checked is the item's state before the tap. Ids of screens that other parts bring in are joined there. */
    public void onItem(int id, boolean checked, boolean longPress) {
        WebView view = shell.webView;
        String url = view.getUrl();
        // One editor is fetched for every case; only the cases that change it pass it to
        // savePrefs.
        PrefsEditor editor = settings.getPrefsEditor();
        switch (id) {
            case 1:
                // checked is the state before the tap, so !checked is the state asked for; applyTo
                // then reload loads the page again under the new mode.
                settings.setDesktopMode(!checked);
                applyTo(view);
                view.reload();
                break;
            case 2:
                if (longPress) {
                    addBookmark(view);
                    break;
                }
                shell.loadUrl("v://bookmarks");
                break;
            case 3:
                shell.loadUrl("v://history");
                break;
            case 5:
                editor.setTurboMode(!checked);
                settings.savePrefs(editor);
                break;
            case 6:
                shell.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, url), shell.getString(R.string.am)));
                break;
            case 7:
                SettingsProvider.getDesktopSites().setListed(url, !checked);
                applyTo(view);
                view.reload();
                break;
            case 8:
                // Saved before applyTo, because applyTo reads the full-screen flag back from
                // settings to set or clear the window flag.
                editor.setFullScreen(!checked);
                settings.savePrefs(editor);
                applyTo(view);
                break;
            case 11:
                shell.findInPage();
                break;
            case 15:
                PrintManager printManager = (PrintManager) shell.getSystemService(Shell.PRINT_SERVICE);
                // String.valueOf turns a null title into the text "null" for both the job name and
                // the document adapter.
                printManager.print(String.valueOf(view.getTitle()), view.createPrintDocumentAdapter(String.valueOf(view.getTitle())), null);
                break;
            case 16:
                if (longPress) {
                    shell.pageHost.scripts.showImages(view);
                    break;
                }
                settings.setImageEnabled(!checked);
                applyTo(view);
                break;
            case 17:
                if (longPress) {
                    shell.openScreen(new app.ui.SettingsFragment());
                    break;
                }
                // Writing disabled = checked means the item shows checked while blocking is on, so
                // a tap flips it; every tap also turns strict mode off, and the reload lets the
                // new state act on the page.
                editor.setAdblockDisabled(checked);
                editor.setAdblockStrict(false);
                settings.savePrefs(editor);
                view.reload();
                break;
            case 18:
                view.goForward();
                break;
            case 19:
                settings.setHistoryMode(checked ? 0 : 1);
                break;
            case 21:
                shell.finish();
                break;
            case 24:
                view.reload();
                break;
            case 25:
                QrCodeDialog.newInstance(url).show(shell.getSupportFragmentManager(), "qrcode");
                break;
            case 26:
                shell.openSiteSettings();
                break;
            case 27:
                if (longPress) {
                    shell.openSiteScripts();
                    break;
                }
                // Writes this host's script switch and reloads; a long press opens the site's
                // script list instead.
                setSiteScripts(url, !checked);
                view.reload();
                break;
            case 28:
                editor.setCookiesEnabled(!checked);
                settings.savePrefs(editor);
                applyTo(view);
                break;
            case 29:
                showTextZoomDialog(view);
                break;
            case 30:
                showOrientationDialog();
                break;
            case 32:
                shell.loadUrl("view-source:" + url);
                break;
            case 33:
                shell.readAloud();
                break;
            case 34:
                shell.openScreen(new TabsFragment());
                break;
            case 35:
                shell.openScreen(new app.browser.web.menu.BrowserMenuFragment());
                break;
            case 37:
                shell.startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), shell.getString(R.string.nd)));
                break;
            case 38:
                settings.setDarkMode(!checked);
                applyTo(view);
                break;
            case 10:
                shell.openScreen(new app.settings.SettingsMenuFragment());
                break;
            case 4:
                shell.openDownloads();
                break;
            case 13:
                shell.openSavedPages();
                break;
            case 23:
                shell.savePageOffline();
                break;
            case 20:
                shell.loadUrl(settings.getHomepage());
                break;
            case 12:
                shell.savePageOffline();
                break;
            case 14:
                // With no text selected the whole page is translated.
                shell.pageText("window.getSelection().toString()", text -> {
                    if (text.isEmpty()) shell.pageHost.scripts.translate((ActionWebView) view);
                    else shell.translate(text);
                });
                break;
            case 31:
                ClearDataDialogs.showClearDataDialog(shell, settings, Injector.getSessionManager().getStore(), Injector.getCacheStore());
                break;
            case 36:
                // checked means the reading view is showing, and loading the page's URL again
                // leaves it; otherwise the page's visible text is fetched and rebuilt by
                // showReadingView.
                if (checked) {
                    view.loadUrl(url);
                } else {
                    shell.pageText("document.body.innerText", text -> showReadingView(view, url, text));
                }
                break;
            default:
                break;
        }
    }

    /** The page's text alone, a paragraph a line, in the reading view's text size and style sheet. */
    private void showReadingView(WebView view, String url, String text) {
        // The data-reading="3" attribute is what show reads back from the page. Font size is
        // settings.getBufferSize() in px, settings.getHostText() adds further CSS, and the title
        // is HTML-encoded so it shows as text.
        StringBuilder html = new StringBuilder("<html data-reading=\"3\"><head><meta name=\"viewport\" content=\"width=device-width\"><style>body{font-size:")
                .append(settings.getBufferSize()).append("px}").append(settings.getHostText()).append("</style></head><body><h1>")
                .append(TextUtils.htmlEncode(String.valueOf(view.getTitle()))).append("</h1>");
        // Runs of line breaks split paragraphs, so blank lines give no empty paragraphs; a leading
        // break still yields one empty paragraph. Example: "A\n\nB" becomes <p>A</p><p>B</p>.
        for (String paragraph : text.split("\n+")) {
            html.append("<p>").append(TextUtils.htmlEncode(paragraph)).append("</p>");
        }
        // The page URL serves as both base and history URL, so relative links resolve against the
        // original page and history keeps the original URL.
        view.loadDataWithBaseURL(url, html.append("</body></html>").toString(), "text/html", "utf-8", url);
    }

    /**
     * The quick add dialog for this page. A bookmark picked in the folder browser (long press on a
     * folder of its folder page) opens in this tab.
     */
    private void addBookmark(WebView view) {
        // Registering under "result" replaces any earlier listener for that key. Picks with no
        // bookmark behind them are skipped; when several resolve, each is loaded in turn in this
        // tab, so the last one stays.
        shell.getSupportFragmentManager().setFragmentResultListener("result", shell, (key, result) -> {
            for (FolderSelection picked : SelectionCodec.decode(result.getString("result"))) {
                BookmarkItem item = SettingsProvider.getBookmarkRepository().getItem(picked.getId());
                if (item != null) shell.loadUrl(item.getUrl());
            }
        });
        BookmarkPagerFragment.newInstanceForUrl(view.getUrl(), view.getTitle()).show(shell.getSupportFragmentManager(), "bookmark");
    }

    /** Reopens the tabs picked in the closed-tabs screen, each in a new tab; the selected one is shown. */
    private void restoreTabs(Bundle result) {
        String selected = result.getString("selected");
        // Ids with no record in the repository are skipped, and only the id equal to selected gets
        // true as openTab's second argument.
        for (String id : result.getStringArray("tabs")) {
            TabRecord record = TabRepository.getInstance().get(id);
            if (record != null) {
                shell.tabs.openTab(record.getUrl(), id.equals(selected));
            }
        }
    }

    /** The site's own switch for user scripts (see WebViewHandler.getSiteRules). */
    private void setSiteScripts(String url, boolean allowed) {
        // Entries are keyed by host with port, so one host on port 80 and the same host on 8080
        // hold separate switches; the record is saved back under the key it was read from.
        String host = UrlUtils.getHostWithPort(url);
        GalvoBexEditor editor = SettingsProvider.getSiteConfs().edit(host);
        editor.setFlag1(true);
        editor.setSiteSwitch(allowed);
        SettingsProvider.getSiteConfs().save(host, editor);
    }

    /** Puts the changed settings on the page (the clients apply them again, see BrowserViewClient) and the window. */
    public void applyTo(WebView view) {
        view.setTag(R.id.dr, null);
        // Lets the clients set the view up again for its current URL, then mirrors the full-screen
        // setting onto the window. The setting is read at call time, so a change must be saved
        // before this runs.
        shell.tabs.dispatcher.prepareLoad((ActionWebView) view, view.getUrl());
        if (settings.getPrefsEditor().isFullScreen()) {
            shell.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            shell.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    private void showTextZoomDialog(WebView view) {
        String[] labels = new String[TEXT_ZOOMS.length];
        // selected ends as the last index whose value equals the stored zoom, or 0 (75%) when none
        // does. Example: stored 110 gives index 3; stored 80 preselects 75%.
        int selected = 0;
        for (int i = 0; i < TEXT_ZOOMS.length; i++) {
            labels[i] = TEXT_ZOOMS[i] + "%";
            selected = TEXT_ZOOMS[i] == settings.getTextZoom() ? i : selected;
        }
        DialogBuilder.create(shell).setTitle(R.string.rg).setSingleChoiceItems(labels, selected, (parent, v, position, id) -> {
            settings.setTextZoom(TEXT_ZOOMS[position]);
            applyTo(view);
        }).show();
    }

    /** Entry i of the screen orientation list is stored as i + 1 (see BrowserMenuDialog item 30). */
    private void showOrientationDialog() {
        // Stored values are one more than list positions: picking the third entry, position 2,
        // stores 3, and a stored 3 preselects position 2.
        DialogBuilder.create(shell).setTitle(R.string.nw).setSingleChoiceItems(R.array.h, settings.getOrientation() - 1,
                (parent, v, position, id) -> {
                    settings.setOrientation(position + 1);
                    shell.applyOrientation();
                }).show();
    }
}
