/*
 * Runs the general settings screen. populateItems builds a flat list of SettingsItem rows keyed by
 * integer ids, and onItemClick dispatches on those ids to open sub-screens, show choice dialogs or
 * flip toggles. Each dialog callback writes one setting, updates that row's summary and redraws
 * only that row, so the row positions captured at click time tie rows to their callbacks. File
 * import, restore and export run on RxJava's io scheduler behind one shared progress dialog and
 * are bound to the view lifecycle. Exports prefer the system create-document screen and otherwise
 * write to public Downloads, asking for storage permission on API 23 to 28 through pendingAction.
 */
package app.settings;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;

import javax.inject.Inject;

import app.webutil.UrlUtils;
import lib.common.ui.builder.ViewBuilder;
import lib.kit.ui.result.CreateDocumentContract;
import lib.kit.ui.result.OpenDocumentContract;
import lib.common.widget.contract.OpenDocumentTreeContract;
import app.dialog.DialogBuilder;
import lib.common.widget.list.RowAdapter;
import lib.common.widget.list.SettingsItem;
import support.ui.kit.util.ArrayUtils;
import lib.common.ui.util.FocusUtils;
import lib.ui.util.Navigator;
import lib.common.ui.util.ResUtils;
import lib.kit.ui.util.UiUtils;
import core.ui.widget.AppToolbar;
import lib.common.widget.view.ToolbarPicker;

import app.browser.common.config.AppDefaults;
import app.browser.common.rx.LifecycleTransformer;
import app.browser.common.style.AnimationUtils;
import app.browser.common.base.BaseFragment;
import app.main.data.bookmark.BookmarkHtml;
import app.url.util.ClearDataDialogs;
import app.browser.common.util.DisplayUtils;
import dev.kit.download.util.FileNameUtils;
import app.browser.common.util.FileUtils;
import app.url.util.HintUtils;
import app.browser.common.util.IntentUtils;
import app.url.util.KeyboardUtils;
import app.url.util.LayoutUtils;
import app.browser.common.util.PathUtils;
import app.browser.common.util.UserAgentUtils;
import app.browser.data.backup.BackupManager;
import app.core.data.bookmark.BookmarkFolder;
import app.main.data.bookmark.BookmarkItem;
import app.main.data.bookmark.BookmarkRepository;
import app.browser.data.prefs.AppSettings;
import app.browser.data.prefs.AppStateManager;
import app.browser.data.prefs.SettingsEditor;
import app.browser.data.restore.BookmarkRestorer;
import app.browser.di.Injector;
import app.proxy.ui.MainSettingsFragment;
import app.proxy.ui.SwitchFragment;
import app.proxy.ui.SiteZoomFragment;
import app.browser.theme.ThemeLoader;
import app.web.PrefsHolder;
import app.browser.web.menu.BrowserMenuFragment;

import via.mod.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class GeneralSettingsFragment extends BaseFragment implements RowAdapter.Listener{

    /**
     * Injected in onAttach; nearly every handler reads and writes settings through it.
     */
    @Inject
    public AppSettings settings;

    /**
     * Set in onViewCreated from FileNameUtils.suffix and appended to the export file names.
     */
    public String userAgent = "";
    /**
     * Passed to BackupManager and to BookmarkRestorer.
     */
    @Inject
    public BookmarkRepository bookmarks;
    /**
     * Read by the HTML bookmark export and written by the HTML import.
     */
    @Inject
    public BookmarkRepository bookmarkStore;

    /**
     * Built lazily by getBackupManager and then reused.
     */
    public BackupManager backupManager = null;

    /**
     * Bit mask of export categories passed to BackupManager. It is set to 31 when the export row
     * is tapped and rebuilt from the ticks in onFlagsChosen.
     */
    public int permissionFlags = 0;
    /**
     * The one progress dialog shared by every background job; null until showProgress first runs
     * and again after dismissProgress.
     */
    public DialogBuilder progressDialog = null;

    /**
     * Result launchers are registered as field initializers, during construction, because
     * registerForActivityResult must be called before the fragment is created. The folder result
     * goes to onFolderPicked.
     */
    public final ActivityResultLauncher<Uri> pickFolderLauncher = registerForActivityResult(new OpenDocumentTreeContract(), this::onFolderPicked);
    /**
     * Both restore pickers deliver to backupToUri, which restores settings or bookmarks from the
     * picked file.
     */
    public final ActivityResultLauncher<String[]> pickFileLauncher = registerForActivityResult(new OpenDocumentContract(), this::backupToUri);
    public final ActivityResultLauncher<String> pickFileFallback = registerForActivityResult(new ActivityResultContracts.GetContent(), this::backupToUri);

    /**
     * Export action queued while the storage permission is requested; onStoragePermissionResult
     * runs it once and clears it.
     */
    public Runnable pendingAction = null;
    public final ActivityResultLauncher<String> storagePermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), this::onStoragePermissionResult);

    /**
     * Both HTML pickers deliver to importBookmarksFrom.
     */
    public final ActivityResultLauncher<String[]> pickHtmlLauncher = registerForActivityResult(new OpenDocumentContract(), this::importBookmarksFrom);
    public final ActivityResultLauncher<String> pickHtmlFallback = registerForActivityResult(new ActivityResultContracts.GetContent(), this::importBookmarksFrom);

    /**
     * Row 0 holds theme ids and row 1 holds their labels, aligned by index as ThemeLoader returns
     * them; the table is empty until loadThemes runs.
     */
    public String[][] themeEntries = new String[0][0];
    /**
     * Index into both rows of themeEntries for the saved theme; it also preselects the theme
     * dialog.
     */
    public int themeIndex = 0;

    /**
     * Pairs of package name and label, rebuilt by loadVideoApps; index 0 is the built-in default
     * entry.
     */
    public final List<Pair<String, String>> videoApps = new ArrayList<>();
    public int videoAppIndex = 0;

    /**
     * Tab style picker, built lazily by showTabStyleDialog and reused across openings.
     */
    public ToolbarPicker toolbarView = null;

    /**
     * Create-document launchers: the zip result goes to onZipSaved and the HTML result to
     * onHtmlSaved.
     */
    public final ActivityResultLauncher<String> zipCreateLauncher = registerForActivityResult(new CreateDocumentContract("application/zip"), this::onZipSaved);
    public final ActivityResultLauncher<String> htmlCreateLauncher = registerForActivityResult(new CreateDocumentContract("text/html"), this::onHtmlSaved);

    /**
     * Created in onViewCreated; the methods that may run before that check it for null.
     */
    public RowAdapter adapter;
    public GeneralSettingsFragment() {
    
    }

    /**
     * A null uri means the picker was cancelled, so the saved path is kept.
     */
    private void onFolderPicked(Uri uri) {
        if (uri == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 19) {
            // Flags 1 | 2 are read and write access. Persisting them keeps the stored tree URI
            // usable after the app restarts.
            getContext().getContentResolver().takePersistableUriPermission(uri, (1 | 2));
        }
        String value = uri.toString();
        settings.setDownloadPath(value);
        // Refreshes the download row's summary from the new path.
        refreshHomePage();
    }

    /**
     * A denial shows a message and leaves pendingAction set until the next export request replaces
     * it.
     */
    private void onStoragePermissionResult(Boolean granted) {
        if (!granted) {
            KeyboardUtils.showPermissionDenied(getContext());
            return;
        }

        // The pending action is run once and then cleared, so a later grant cannot repeat an old
        // export.
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
    }

    /**
     * Row 0 resets to the default location by storing null; row 1 opens the folder picker.
     */
    private void onPathChoice(AdapterView p1, View p2, int which, long p4) {
        switch (which) {
            case 0:
                settings.setDownloadPath(null);
                refreshHomePage();
                break;
            case 1:
                openDownloadFolder();
                break;
        }
    }

    /**
     * Writes the selected export categories as a zip into the document the user just created; a
     * null uri from a cancelled screen is ignored inside restoreZipFrom.
     */
    private void onZipSaved(Uri uri) {
        restoreZipFrom(uri, null);
    }



    /**
     * Writes the bookmarks as HTML into the created document. No path is passed, so success shows
     * only a short toast.
     */
    private void onHtmlSaved(Uri uri) {
        backupToFile(uri, null);
    }

    private void onStartupChoice(SettingsItem item, int rowIndex, AdapterView<?> v, View v1, int which, long v2) {
        // Orientation is stored one-based (1 to 4) while the dialog rows start at 0, so row 0 is
        // stored as 1. The dialog and the row summary both subtract 1 again.
        settings.setOrientation(which + 1);
        // which is the zero-based dialog row, so it indexes the label array directly.
        item.setSummary(ArrayUtils.getItem(getContext(), R.array.h, which));
        adapter.refreshItem(rowIndex);

        // Applies the new orientation to the host activity right away.
        applyOrientation();
    }

    /**
     * Runs on the io thread and returns the count that BookmarkHtml.write reports. Any failure is
     * logged and reported as 0, which onBackupFinished shows as the empty-result toast.
     */
    private Integer writeBackupData(Uri uri) {
        int count = 0;
        // try-with-resources closes the stream even when the write throws.
        try (OutputStream stream = FileUtils.openOutputStream(getContext(), uri)) {
            count = BookmarkHtml.write(stream, Pair.create(bookmarkStore.getFolders(), bookmarkStore.getItems()));
        } catch (Exception err) {
            timber.log.Timber.w(err);
        }

        return count;
    }

    /**
     * which is stored as is and reused as the index of the summary label.
     */
    private void onPageSizeChoice(SettingsItem item, int rowIndex, AdapterView<?> v, View v1, int which, long v2) {
        settings.setPageSize(which);
        item.setSummary(ArrayUtils.getItem(getContext(), R.array.k, which));
        adapter.refreshItem(rowIndex);
    }

    /**
     * Main-thread result of backupToFile. A negative count shows nothing; only the progress dialog
     * is closed.
     */
    private void onBackupFinished(String filePath, Integer backupCount) {
        dismissProgress();

        // Zero written bookmarks shows an empty-result toast. A file path is only present for
        // exports written to Downloads; a user-picked document only gets a short toast.
        if (backupCount == 0) {
            UiUtils.showToast(getContext(), R.string.ml);
        } else if (backupCount > 0) {
            if (filePath != null) {
                UiUtils.showMessage(getContext(), getString(R.string.fi), getString(R.string.hi, filePath));
            } else {
                UiUtils.showToast(getContext(), R.string.cn);
            }
        }
    }

    /**
     * Row 20's menu: entry 0 exports the bookmarks as HTML, entry 1 imports them from an HTML
     * file.
     */
    private void onChooseAction(AdapterView<?> v, View v1, int which, long v2) {
        if (which == 0) {
            shareHtml();
        } else if (which == 1) {
            showHtmlPickerDialog();
        }
    }

    /**
     * Errors only close the progress dialog and are logged; no message is shown.
     */
    private void onBackupError(Throwable err) {
        dismissProgress();
        timber.log.Timber.w(err);
    }

    /**
     * Any layout other than 0 also shows a notice toast.
     */
    private void onLayoutChoice(SettingsItem item, int rowIndex, AdapterView<?> v, View v1, int which, long v2) {
        settings.setLayoutMode(which);
        item.setSummary(ArrayUtils.getItem(getContext(), R.array.g, which));
        adapter.refreshItem(rowIndex);

        if (which != 0) {
            UiUtils.showToast(getContext(), R.string.pl);
        }
    }

    /**
     * which indexes both rows of themeEntries, so the stored id and the shown label stay paired.
     * themeIndex is updated so the next dialog preselects this theme.
     */
    private void onThemeChoice(SettingsItem item, int rowIndex, AdapterView<?> v, View v1, int which, long v2) {
        settings.setThemeId(themeEntries[0][which]);
        item.setSummary(themeEntries[1][which]);
        adapter.refreshItem(rowIndex);

        themeIndex = which;
    }

    /**
     * Runs when OK is pressed in the export-category dialog; a null or empty selection returns
     * before the mask is touched.
     */
    private void onFlagsChosen(View view, DialogBuilder.Result choices) {
        if (choices.selectedIndices == null) {
            return;
        }

        if (choices.selectedIndices.length == 0) {
            return;
        }

        // The mask is cleared before the choices are read, so only the categories ticked in this
        // dialog are exported. If nothing is ticked, the previous mask is left as it was and no
        // export starts.
        permissionFlags = 0;

        // each chosen category sets its own bit of the export mask
        for (int option : choices.selectedIndices) {
            // Choice index and bit do not match one to one. For example, ticking choices 0 and 4
            // gives 2 | 1 = 3, and ticking all five gives 31, the same value the row sets before
            // the dialog opens.
            switch (option) {
                case 0:
                    permissionFlags |= 2;
                    break;
                case 4:
                    permissionFlags |= 1;
                    break;
                case 1:
                    permissionFlags |= 4;
                    break;
                case 2:
                    permissionFlags |= 8;
                    break;
                case 3:
                    permissionFlags |= 0x10;
                    break;
            }
        }

        // Only indices 0 to 4 set bits, so an index outside that range alone leaves 0 and starts
        // no export.
        if (permissionFlags != 0) {
            exportZipFile();
        }
    }

    /**
     * Stores the package name (first) and shows the label (second); choosing index 0 stores the
     * empty name of the default entry.
     */
    private void onVideoAppChoice(SettingsItem item, int rowIndex, AdapterView<?> v, View v1, int which, long v2) {
        settings.setVideoPlayer(videoApps.get(which).first);
        item.setSummary(videoApps.get(which).second);
        adapter.refreshItem(rowIndex);

        videoAppIndex = which;
    }

    /**
     * Fallback export: creates a new zip in public Downloads and writes it through restoreZipFrom
     * with a display path, so success names the file. A null uri means the file could not be
     * created, and nothing is written.
     */
    private void saveZipToDownloads(String base) {
        String fileName = base + ".zip";
        Uri file = FileUtils.createDownload(getContext(), Environment.DIRECTORY_DOWNLOADS,
                fileName, "application/zip");

        if (file == null) {
            return;
        }

        // The display path is built from the name the provider reports for the created file.
        String fullName = FileUtils.getFileName(getContext(), file);
        restoreZipFrom(file, PathUtils.join(Environment.DIRECTORY_DOWNLOADS, fullName));
    }

    /**
     * Ignores both parameters and restarts the app.
     */
    private void onConfirmReset(View view, DialogBuilder.Result r) {
        KeyboardUtils.restartApp(getContext());
    }

    /**
     * Tries the export into a temporary cache file first and then copies that file to the target
     * URI. If the cache path is null or the file export fails, it writes straight to the URI's
     * output stream instead.
     */
    private Boolean restoreZipData(Uri uri) {
        // A fresh UUID in the name keeps each export's temp file separate from any other.
        String tempPath = PathUtils.getCachePath(getContext(), "temp", UUID.randomUUID().toString() + ".zip");
        BackupManager manager = getBackupManager();
        // The returned Boolean comes from copy when the cache route was taken and from
        // exportToStream otherwise; onRestoreFinished treats false as a silent failure.
        return tempPath != null && manager.exportToFile(new File(tempPath), permissionFlags)
                ? FileUtils.copy(getContext(), Uri.fromFile(new File(tempPath)), uri)
                : manager.exportToStream(FileUtils.openOutputStream(getContext(), uri), permissionFlags);
    }

    /**
     * Main-thread result of the zip export. False only closes the progress dialog; a non-null path
     * shows a dialog naming the file in Downloads.
     */
    private void onRestoreFinished(String filePath, Boolean success) {
        dismissProgress();

        if (!success) {
            return;
        }

        if (filePath != null) {
            UiUtils.showMessageRes(getContext(), R.string.fi, getContext().getString(R.string.hl, filePath));
        } else {
            UiUtils.showToast(getContext(), R.string.ei);
        }
    }

    /**
     * Runs only on OK, so cancelling leaves the stored mask as it was.
     */
    private void onTabFlagsChosen(View view, DialogBuilder.Result choices) {
        int checkedMask = 0;

        if (choices.selectedIndices != null && choices.selectedIndices.length > 0) {
            for (int option : choices.selectedIndices) {
                // Each ticked position i adds 1 << i. Indices are distinct, so adding them works
                // like OR; for example, ticks 0 and 2 give 1 + 4 = 5. No ticks stores 0.
                checkedMask += 1 << option;
            }
        }

        settings.setCategoryMask(checkedMask);
        // Marks the categories as changed in AppStateManager.
        AppStateManager.getInstance().setCategoriesChanged(true);
    }

    private void onRestoreError(Throwable err) {
        dismissProgress();
        timber.log.Timber.w(err);
    }

    /**
     * Styles a freshly built toolbar picker. setItems gets the label array, the four icons and the
     * stored toolbar style as the initial highlight.
     */
    private void styleToolbar(ToolbarPicker picker) {
        int[] icons = {
                R.drawable.a9,
                R.drawable.a7,
                R.drawable.a6,
                R.drawable.a8
        };

        picker.setItemTextColor(AnimationUtils.getTextColor(getContext()));
        picker.setItemHighlightColor(AnimationUtils.getHighlightColor(getContext()));
        picker.setItemDrawableTint(AnimationUtils.getTintColor(getContext()));
        picker.setItemDrawaleHeight(FocusUtils.dpToPx(getContext(), 90.0F));
        picker.setItemDrawableWidth(FocusUtils.dpToPx(getContext(), 50.0F));
        picker.setItemTextSize(AnimationUtils.getTextSize(getContext()));
        picker.setItemBackground(ResUtils.getDrawable(getContext(), R.drawable.o));

        picker.setItems(R.array.i, icons, settings.getToolbarStyle());
    }

    /**
     * Saves the tab style, marks the UI as changed, updates the row and closes the dialog the
     * listener was attached to.
     */
    private void onSelectedRow(SettingsItem item, int rowIndex, DialogBuilder dialog, int which) {
        settings.setTabStyle(which);
        AppStateManager.getInstance().setUiChanged(true);
        item.setSummary(ArrayUtils.getItem(getContext(), R.array.d, which));
        adapter.refreshItem(rowIndex);
        dialog.dismiss();
    }

    /**
     * createNewTabForced is true only when the dialog was opened from the auto-lock row while
     * style 0 or 3 was set. Example: forced, the user picks style 1 and the lock row is unchecked,
     * so needAutoLock is true, the editor is saved and the row becomes checked.
     */
    private void onHighlightChanged(SettingsItem item, int rowIndex, DialogBuilder dialog, boolean createNewTabForced, int which) {
        settings.setToolbarStyle(which);
        item.setSummary(ArrayUtils.getItem(getContext(), R.array.i, which));
        adapter.refreshItem(rowIndex);

        dialog.dismiss();

        // If the auto-lock row (id 29) is not in the list, only the style change is kept.
        final int lockScreenIndex = adapter.indexOf(29);

        if (lockScreenIndex < 0) {
            return;
        }

        final SettingsItem lockScreenPref = adapter.getItem(lockScreenIndex);

        if (lockScreenPref == null) {
            return;
        }

        // Auto-lock cannot stay on with toolbar styles 0 or 3. For other styles it stays on if the
        // lock row was already checked, or if this dialog was opened from that row asking to turn
        // it on.
        final boolean needAutoLock = !(which == 3 || which == 0) && (lockScreenPref.isChecked() || createNewTabForced);

        final SettingsEditor editor = settings.getEditor();

        // The editor is written back only when the value really changes, and the row is redrawn
        // only when its check mark differs, so nothing is stored or redrawn when nothing changed.
        if (editor.isAutoLock() != needAutoLock) {
            editor.setAutoLock(needAutoLock);
            settings.applyEditor(editor);
        }

        if (needAutoLock != lockScreenPref.isChecked()) {
            lockScreenPref.setChecked(needAutoLock);
            adapter.refreshItem(lockScreenIndex);
        }
    }

    /**
     * Returns without saving when the dialog returned no edit values.
     */
    private void onUrlEntered(SettingsItem item, int rowIndex, View p1, DialogBuilder.Result result) {
        if (ArrayUtils.isShorterThan(result.edits, 1)) {
            return;
        }

        String text = result.edits[0];
        text = UrlUtils.fixUrl(text);

        // Only text that still contains "://" after fixUrl is saved. Anything else is dropped
        // without a message.
        if (text.contains("://")) {
            settings.setStartPage(text);
            item.setSummary(text);
            AppStateManager.getInstance().setUiChanged(true);
            adapter.refreshItem(rowIndex);
        }

    }

    private void onStartPageChoice(SettingsItem item, int rowIndex, AdapterView<?> v, View v1, int which, long v2) {
        // Choice 3 is a custom URL and is saved only once onUrlEntered accepts it. Choices 0 to 2
        // map to fixed about: pages.
        if (which == 3) {
            showHomePageDialog(item, rowIndex);
        } else {
            String url = null;
            switch (which) {
                case 0:
                    url = "about:home";
                    break;
                case 1:
                    url = "about:blank";
                    break;
                case 2:
                    url = "about:bookmarks";
                    break;
            }

            // The summary is the label at index which, not the URL itself.
            settings.setStartPage(url);
            item.setSummary(ArrayUtils.getItem(getContext(), R.array.e, which));
            adapter.refreshItem(rowIndex);

            AppStateManager.getInstance().setUiChanged(true);
        }
    }

    /**
     * Runs on the io thread and returns the count that importAll reports.
     */
    private Integer parseBookmarks(Uri uri) {
        int result = 0;
        try (InputStream stream = FileUtils.openInputStream(getContext(), uri)) {
            Pair<List<BookmarkFolder>, List<BookmarkItem>> data = BookmarkHtml.read(stream);
            result = bookmarkStore.importAll(data);
        } catch (Exception err) {
            timber.log.Timber.w(err);
            return 0;
        }

        return result;
    }

    private void onImportCountReady(Integer count) {
        dismissProgress();

        // A count of 0 also covers a failed read, because parseBookmarks returns 0 on any
        // exception.
        if (count > 0) {
            UiUtils.showTextToast(getContext(), getString(R.string.co, count));
            // Only sets the bookmarks-changed flag in AppStateManager.
            markFirstRunDone();
        } else {
            UiUtils.showToast(getContext(), R.string.jn);
        }
    }

    private void onImportError(Throwable err) {
        dismissProgress();
        timber.log.Timber.w(err);
    }

    /**
     * Result codes: 0 restored, 1 restore failed, 2 unreadable name or empty file, 3 file too
     * large. This runs off the main thread, inside the chain built in backupToUri.
     */
    private Integer restoreFromUri(Uri uri) {
        String fileName;

        // Name and size both come from the content provider for the uri and are checked below.
        fileName = FileUtils.getFileName(getContext(), uri);
        long size = FileUtils.getFileSize(getContext(), uri);

        // A missing name or a size of zero or less is reported as code 2, which onRestoreResult
        // treats like any other failure (code 1).
        if (fileName == null || size <= 0) {
            return 2;
        }

        // Files over 32 MiB (32 * 1024 * 1024 = 33554432 bytes) are rejected with code 3, which
        // onRestoreResult reports with its own message.
        if (size > (32 * 1024 * 1024)) {
            return 3;
        }

        timber.log.Timber.d("restore from %s, file name: %s", uri, fileName);

        boolean success;

        // Files ending in ".zip", compared case-insensitively under the root locale, go to the
        // backup manager; every other file is read as text and passed to BookmarkRestorer.
        if (fileName.toLowerCase(Locale.ROOT).endsWith(".zip")) {
            String destPath = PathUtils.getCachePath(getContext(), "temp", UUID.randomUUID().toString() + ".zip");
            Uri dest = destPath == null ? null : Uri.fromFile(new File(destPath));

            // Copies the picked zip into the cache first; if the cache path is unavailable or the
            // copy fails, dest is reset to null and the restore reads straight from the picked URI
            // instead.
            if (dest != null && !FileUtils.copy(getContext(), uri, Uri.fromFile(new File(destPath)))) {
                dest = null;
            }

            InputStream data = FileUtils.openInputStream(getContext(), dest == null ? uri : dest);
            success = getBackupManager().restore(data);
        } else {
            // Lines are appended without their line breaks, so the text restorer gets one joined
            // string. A read error is logged and whatever was read so far is still restored.
            StringBuilder content = new StringBuilder();
            // No charset is given, so InputStreamReader uses the platform default charset.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(FileUtils.openInputStream(getContext(), uri)))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    content.append(line);
                }
            } catch (Exception err) {
                timber.log.Timber.w(err);
            }

            // Receives the joined text together with the same stores that BackupManager is built
            // with.
            success = BookmarkRestorer.restore(settings, Injector.getRecordStore(), Injector.getEntryStore(), bookmarks, PrefsHolder.getDefaultPrefs().getStorage(), Injector.getRuleStore(), content.toString());
        }

        // Maps the restore's Boolean to code 0 on success or 1 on failure.
        return success ? 0 : 1;
    }

    /**
     * Only code 0 rebuilds the list, so the rows show the restored values; codes 1 and 2 share the
     * generic failure toast.
     */
    private void onRestoreResult(Integer result) {
        dismissProgress();

        if (result == 0) {
            UiUtils.showToast(getContext(), R.string.js);
            populateItems();
        } else if (result == 3) {
            UiUtils.showToast(getContext(), R.string.jr);
        } else {
            UiUtils.showToast(getContext(), R.string.jq);
        }
    }

    private void onRestoreFailure(Throwable err) {
        dismissProgress();
        timber.log.Timber.w(err);
    }

    /**
     * currentIndex is the preselected row from showUserAgentDialog, and agentKeys is aligned by
     * index with the dialog entries, so which selects the matching key.
     */
    private void onUserAgentChoice(int currentIndex, final String[] agentKeys, SettingsItem item, int rowIndex, AdapterView<?> parent, View view, int which, long id) {
        // Picking the entry that is already selected changes nothing and does not ask for a
        // restart.
        if (currentIndex == which) {
            return;
        }

        settings.setUserAgent(agentKeys[which]);
        AppStateManager.getInstance().setUserAgentChanged(true);
        // Stores the current AppStateManager flags in settings.
        settings.setStateFlags(AppStateManager.getInstance().getFlags());
        item.setSummary(UserAgentUtils.getLabel(agentKeys[which], getString(R.string.ib)));
        adapter.refreshItem(rowIndex);
        // The new user agent needs an app restart; the confirm button in this dialog calls
        // restartApp.
        showResetDialog();
    }

    /**
     * Runs on the io thread from refreshCacheSize and formats the stored user agent value for
     * display.
     */
    private String getDisplayHomeUrl() {
        return DisplayUtils.format(getContext(), settings.getUserAgentValue());
    }
    /**
     * Main-thread half of refreshCacheSize: sets the summary of the row with id 2. A missing
     * adapter, row or item ends quietly.
     */
    private void updateVersionItem(String versionLabel) {
        if (adapter == null) {
            return;
        }

        int rowIndex = adapter.indexOf(2);

        if (rowIndex < 0) {
            return;
        }

        SettingsItem item = adapter.getItem(rowIndex);
        if (item == null) {
            return;
        }

        item.setSummary(versionLabel);
        adapter.refreshItem(rowIndex);
    }

    /**
     * Picks a file to restore from. On API 19 and up the document picker is tried with plain-text
     * and zip types; below 19, or when no activity handles it, the generic content picker with any
     * type is used.
     */
    public final void launchFilePicker() {
        boolean started = false;
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                pickFileLauncher.launch(new String[]{"text/plain", "application/zip"});
                started = true;
            } catch (ActivityNotFoundException err) {
                timber.log.Timber.w(err);
            }
        }

        if (!started) {
            try {
                pickFileFallback.launch("*/*");
            } catch (ActivityNotFoundException err) {
                timber.log.Timber.w(err);
            }
        }
    }

    /**
     * A null uri from a cancelled picker does nothing. The progress dialog is shown before the
     * background restore and closed by whichever result callback runs.
     */
    public final void backupToUri(Uri uri) {
        if (uri == null) {
            return;
        }

        showProgress();

        // The file work runs in the background and the result comes back on the main thread. The
        // chain is tied to the fragment lifecycle, so it is dropped once the view is gone.
        io.reactivex.rxjava3.core.Single.fromCallable(() -> restoreFromUri(uri))
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(LifecycleTransformer.bind(getViewLifecycleOwner()))
                .subscribe(result -> onRestoreResult(result), this::onRestoreFailure);
    }

    /**
     * Ids are tested in this order, and each matching branch returns or sits in the else-if chain,
     * so one tap runs at most one action.
     */
    @Override
    public void onItemClick(View view, int position, SettingsItem item) {
        int id = item.getId();

        // Id 21 restores from a picked file.
        if (id == 21) {
            launchFilePicker();
            return;
        }
        if (id == 20){
            DialogBuilder.create(getContext())
                    .setTitle(R.string.jt)
                    .setItems(new String[]{
                                    getContext().getString(R.string.hh),
                                    getContext().getString(R.string.jo)},
                            (v, v1, which, v2) -> onChooseAction(v, v1, which, v2))
                    .show();
            return;
        }

        if (id == 33){
            // The row's isToggled value is written to the editor and saved, then only this row is
            // redrawn.
            boolean checkBoxEnable = item.isToggled();
            final SettingsEditor editor = settings.getEditor();
            editor.setCheckboxEnabled(checkBoxEnable);
            settings.applyEditor(editor);
            adapter.refreshItem(position);
            return;
        }

        if (id == 23){
            DialogBuilder.create(getContext())
                    .setTitle(R.string.pj)
                    .setSingleChoiceItems(
                            R.array.g,
                            settings.getLayoutMode(),
                            (v, v1, which, v2) -> onLayoutChoice(item, position, v, v1, which, v2))
                    .show();
            return;
        }

        if (id == 13){
            DialogBuilder.create(getContext())
                    .setTitle(R.string.nw)
                    .setSingleChoiceItems(
                            R.array.h,
                            settings.getOrientation() - 1,
                            (v, v1, v2, v3) -> onStartupChoice(item, position, v, v1, v2, v3))
                    .show();

        }

        if (id == 11) {
            Navigator.open(this, ProxyEngineListFragment.class);
            return;
        }

        if (id == 30) {
            Navigator.open(this, ProxyOptionsFragment.class);
            return;
        }

        if (id == 31) {
            Navigator.open(this, ProxyModeFragment.class);
            return;
        }

        if (id == 6) {
            Navigator.open(this, OpacityFragment.class);
            return;
        }

        if (id == 32) {
            Navigator.open(this, AppearanceSettingsFragment.class);
            return;
        }

        if (id == 7) {
            showTabStyleDialog(item, position);
        } else if (id == 8) {
            showToolbarDialog(item, position, false);
        } else if (id == 4) {
            Navigator.open(this, SwitchFragment.class);
        } else if (id == 5) {
            Navigator.open(this, MainSettingsFragment.class);
        } else if (id == 29) {
            // isEnable is the state the tap asks for, the opposite of the current check mark.
            final boolean isEnable = !item.isChecked();

            // Turning auto-lock on is not allowed with toolbar style 0 or 3. The user is sent to
            // the toolbar dialog instead, with the forced flag, and onHighlightChanged sets the
            // lock once a style that allows it is picked.
            if (isEnable && (settings.getToolbarStyle() == 0 || settings.getToolbarStyle() == 3)) {
                // If the toolbar style row (id 8) is not in the list, the tap ends here with
                // nothing changed.
                final int createNewTabItemIndex = adapter.indexOf(8);

                if (createNewTabItemIndex < 0) {
                    return;
                }

                final SettingsItem createneTabStyleItem = adapter.getItem(createNewTabItemIndex);

                if (createneTabStyleItem == null) {
                    return;
                }

                UiUtils.showToast(getContext(), R.string.w7);
                showToolbarDialog(createneTabStyleItem, createNewTabItemIndex, true);
                return;
            }

            // Turning auto-lock off, or on with an allowed style, applies at once: the check mark,
            // the editor and the saved settings change together.
            final SettingsEditor editor = settings.getEditor();

            item.setChecked(isEnable);
            editor.setAutoLock(isEnable);
            settings.applyEditor(editor);
            adapter.refreshItem(position);
        } else if (id == 26) {
            Navigator.open(this, AccountHostFragment.class);
        } else if (id == 18) {
            ClearDataDialogs.showResetDialog(getContext(), settings);
        } else if (id == 15) {
            // Entries are the theme labels from row 1 of themeEntries, and themeIndex preselects
            // the saved theme.
            DialogBuilder.create(getContext())
                    .setTitle(R.string.b8)
                    .setSingleChoiceItems(
                            themeEntries[1],
                            themeIndex,
                            (v, v1, which, v2) -> onThemeChoice(item, position, v, v1, which, v2))
                    .show();
            return;
        } else if (id == 12) {
            openLinkedActivity(item, position);
        } else if (id == 27) {
            // The dialog entries are the videoApps labels in the same order, so the chosen index
            // maps straight back to its pair.
            final String[] entries = new String[videoApps.size()];

            for (int i = 0; i < entries.length; i++) {
                entries[i] = videoApps.get(i).second;
            }

            DialogBuilder.create(getContext())
                    .setTitle(R.string.hn)
                    .setMessage(R.string.ho)
                    .setSingleChoiceItems(
                            entries,
                            videoAppIndex,
                            (v, v1, which, v2) -> onVideoAppChoice(item, position, v, v1, which, v2))
                    .show();
            return;
        } else if (id == 10) {
            showStartPageDialog(item, position);
        } else if (id == 24) {
            LayoutUtils.open(getContext());
        } else if (id == 9) {
            showUserAgentDialog(item, position);
        } else if (id == 16) {
            DialogBuilder.create(getContext())
                    .setTitle(R.string.x_)
                    .setSingleChoiceItems(
                            R.array.k,
                            settings.getPageSize(),
                            (v, v1, which, v2) -> onPageSizeChoice(item, position, v, v1, which, v2))
                    .show();
            return;
        } else if (id == 22) {
            // Every export category is selected (all five bits, 31) before the dialog opens;
            // onFlagsChosen rebuilds the mask from the actual ticks.
            permissionFlags = 31;

            showPrivacyDialog();
        } else if (id == 25) {
            showCategoryDialog();
        } else if (id == 17) {
            // The switch's isToggled value is saved as the option.
            boolean isChecked = item.isToggled();
            settings.setSwitchOption(isChecked);
            adapter.refreshItem(position);
        } else if (id == 2) {
            Navigator.open(this, UserAgentListFragment.class);
        } else if (id == 3) {
            ClearDataDialogs.showClearDataDialog(getContext(), settings, Injector.getSessionManager().getStore(), Injector.getCacheStore());
        } else if (id == 14) {
            chooseDownloadDir();
        } else if (id == 28) {
            Navigator.open(this, BrowserMenuFragment.class);
        } else if (id == 19) {
            Navigator.open(this, ActionListFragment.class);
        }
    }

    /**
     * Refreshes the summaries of rows 2 and 12 each time the fragment becomes visible again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            refreshCacheSize();
            updateProgressItem();
        }
    }

    /**
     * Reloads the theme and video app lists so the dialog indices match what is installed now; it
     * does not rewrite those rows' summaries.
     */
    @Override
    public void onResume() {
        super.onResume();

        loadThemes();
        loadVideoApps();
        refreshCacheSize();
        updateProgressItem();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        userAgent = FileNameUtils.suffix();

        // Starts with an empty list; populateItems fills it right after the RecyclerView is wired
        // up.
        this.adapter = new RowAdapter(Collections.emptyList());
        this.adapter.setListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // With no item animator, refreshItem redraws rows without change animations.
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);

        populateItems();
    }



    /**
     * Builds the user agent choices from UserAgentUtils plus one default entry, then preselects
     * the saved agent.
     */
    public final void showUserAgentDialog(SettingsItem item, int rowIndex) {
        final Map<String, String> userAgents = UserAgentUtils.getAll();
        userAgents.put("", getString(R.string.ib));

        // Keys are sorted so the list order is stable. The empty key added above sorts first and
        // stands for the default agent entry.
        final String[] agentKeys = userAgents.keySet().toArray(new String[0]);
        Arrays.sort(agentKeys);
        final String[] entries = new String[agentKeys.length];
        int currentIndex = 0;
        final String currentAgent = settings.getUserAgent();

        // If the saved agent matches no key, currentIndex stays 0, the default entry.
        for (int i = 0, s = agentKeys.length; i < s; ++i) {
            if (agentKeys[i].equals(currentAgent)){

                currentIndex = i;
            }
            entries[i] = userAgents.get(agentKeys[i]);
        }

        // Copied into an effectively final local so the lambda can capture it.
        final int currentIndex2 = currentIndex;

        DialogBuilder.create(getContext())
                .setTitle(R.string.kq)
                .setSingleChoiceItems(entries,
                        currentIndex,
                        (dialog, dialog1, which, id) -> onUserAgentChoice(currentIndex2, agentKeys, item, rowIndex, dialog, dialog1, which, id))
                .show();
    }


    @Override
    public void setupToolbar(AppToolbar toolbar) {
        super.setupToolbar(toolbar);

        HintUtils.setTitle(toolbar, R.string.qv);
    }

    /**
     * Builds every row from scratch and replaces the adapter list, so it also serves as the full
     * refresh after a restore. Row ids are what onItemClick and the row updaters look up, while
     * positions follow this order.
     */
    public final void populateItems() {
        final List<SettingsItem> list = new ArrayList<>();
        list.add(new SettingsItem(26, getString(R.string.s_)));

        list.add(new SettingsItem(2, getString(R.string.b_)));
        list.add(new SettingsItem(3, getString(R.string.da)));
        list.add(new SettingsItem(4, getString(R.string.cd)));
        list.add(new SettingsItem(5, getString(R.string.rb)));
        list.add(new SettingsItem(6, getString(R.string.a9)));
        list.add(new SettingsItem(30, getString(R.string.oy)));
        list.add(new SettingsItem(32, getString(R.string.wi)));

        list.add(new SettingsItem(28, getString(R.string.ed)));

        list.add(new SettingsItem(9, getString(R.string.kq),
                UserAgentUtils.getLabel(settings.getUserAgent(), getString(R.string.ib))));

        final int startupPageChoiceId = settings.getStartPageChoice();
        // Choice 3 shows the saved custom URL; choices 0 to 2 show the label from the array the
        // start page dialog uses.
        final String startPageLabel = startupPageChoiceId == 3 ? settings.getCustomStartPage() : ArrayUtils.getItem(getContext(), R.array.e, startupPageChoiceId);
        list.add(new SettingsItem(10, getString(R.string.jb), startPageLabel));

        list.add(new SettingsItem(31, getString(R.string.qh)));

        list.add(new SettingsItem(13, getString(R.string.nw),
                ArrayUtils.getItem(getContext(), R.array.h, settings.getOrientation() - 1)));

        list.add(new SettingsItem(14, getString(R.string.fy), settings.getDownloadDirLabel(getContext())));

        // loadThemes runs first so that themeIndex points into fresh themeEntries before the label
        // is read.
        loadThemes();
        list.add(new SettingsItem(15, getString(R.string.b8), themeEntries[1][themeIndex]));

        loadVideoApps();
        // Index 0 always exists after loadVideoApps, so videoAppIndex has a valid fallback.
        list.add(new SettingsItem(27, getString(R.string.hn), videoApps.get(videoAppIndex).second));
        list.add(new SettingsItem(18, getString(R.string.db)));
        list.add(new SettingsItem(19, getString(R.string.qw), getString(R.string.nj)));
        list.add(new SettingsItem(20, getString(R.string.jt)));
        list.add(new SettingsItem(21, getString(R.string.jp)));
        list.add(new SettingsItem(22, getString(R.string.hj), getString(R.string.hk)));
        list.add(new SettingsItem(23, getString(R.string.pj),
                ArrayUtils.getItem(getContext(), R.array.g, settings.getLayoutMode())));

        list.add(new SettingsItem(33, getString(R.string.r7), getString(R.string.r8),
                settings.getEditor().isCheckboxEnabled()));

        list.add(new SettingsItem(24, getString(R.string.qq)));

        // Replaces the whole list; the two asynchronous summaries are filled in afterwards.
        adapter.setItems(list);
        refreshCacheSize();
        updateProgressItem();
    }

    /**
     * Reloads the theme table from ThemeLoader and points themeIndex at the saved id; a null or
     * empty id selects index 0.
     */
    public final void loadThemes() {
        themeEntries = ThemeLoader.getInstance().getThemes(requireActivity());
        final String value = settings.getThemeId();

        if (value == null || value.isEmpty()) {
            themeIndex = 0;
        } else {
            // If the saved id is not found, themeIndex keeps its previous value. With duplicate
            // ids, the last match wins.
            for (int i = 0, s = themeEntries[0].length; i < s; ++i) {
                if (value.equals(themeEntries[0][i])) {
                    themeIndex = i;
                }
            }
        }
    }

    /**
     * Shows the zoom percent on row 12; for example, 125 gives 125%. Locale.ROOT keeps the digits
     * independent of the device language.
     */
    public final void updateProgressItem() {
        if (adapter == null) {
            return;
        }

        int rowIndex = adapter.indexOf(12);

        if (rowIndex < 0) {
            return;
        }

        SettingsItem item = adapter.getItem(rowIndex);

        if (item == null) {
            return;
        }

        item.setSummary(String.format(Locale.ROOT, "%d%%", settings.getZoomPercent()));
        adapter.refreshItem(rowIndex);
    }

    /**
     * Computes the summary for row 2 through getDisplayHomeUrl in the background and applies it
     * with updateVersionItem.
     */
    public final void refreshCacheSize() {
        // The summary text is built off the main thread and set on the main thread. Errors are
        // only logged.
        io.reactivex.rxjava3.core.Single.fromCallable(this::getDisplayHomeUrl)
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(LifecycleTransformer.bind(getViewLifecycleOwner()))
                .subscribe(v -> updateVersionItem(v), timber.log.Timber::w);

    }

    /**
     * Clears the list on every call, so repeated onResume calls do not pile up duplicate entries.
     */
    public final void loadVideoApps() {
        videoApps.clear();

        // Index 0 is always the built-in default entry with an empty package name, so
        // videoAppIndex 0 is always valid.
        videoApps.add(new Pair<>("", getString(R.string.og)));


        // A sample MP4 link is used only to find which installed activities can open video.
        // Disabled activities are skipped.
        final Intent target = IntentUtils.createViewIntent("https://file-examples.com/wp-content/uploads/2017/04/file_example_MP4_480_1_5MG.mp4", null);
        final PackageManager pkgManager = getContext().getPackageManager();

        if (pkgManager != null) {
            for (ResolveInfo info : pkgManager.queryIntentActivities(target, 0)) {
                if (!info.activityInfo.enabled) {
                    continue;
                }
                videoApps.add(new Pair<>(info.activityInfo.packageName,
                        info.activityInfo.loadLabel(pkgManager).toString()));
            }
        }

        final String value = settings.getVideoPlayer();
        if (value == null || value.isEmpty()) {
            videoAppIndex = 0;
            return;
        }

        // A saved player that is no longer installed shows as the default entry.
        videoAppIndex = 0;
        for (int i = 0, s = videoApps.size(); i < s; ++i) {
            if (value.equals(videoApps.get(i).first)) {
                videoAppIndex = i;
            }
        }
    }

    /**
     * Only sets the bookmarks-changed flag in AppStateManager.
     */
    public final void markFirstRunDone() {
        AppStateManager.getInstance().setBookmarksChanged(true);
    }

    /**
     * Returns at once when no dialog is held.
     */
    public final void dismissProgress() {
        if (progressDialog == null) {
            return;
        }
        progressDialog.dismiss();
        progressDialog = null;
    }

    /**
     * Maps the stored one-based orientation to an ActivityInfo constant; for example, 3 gives
     * portrait and 4 gives landscape.
     */
    public final void applyOrientation() {
        int requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER;

        // Stored orientation 1, or any value not listed here, falls back to
        // SCREEN_ORIENTATION_USER.
        switch (settings.getOrientation()) {
            case 2:
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
                break;
            case 4:
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;
            case 3:
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
        }

        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // The activity is only asked to change when the value differs, which avoids a needless
        // configuration change.
        if (activity.getRequestedOrientation() != requestedOrientation) {
            activity.setRequestedOrientation(requestedOrientation);
        }
    }

    public final void chooseDownloadDir() {
        String value = settings.getDownloadPath();

        // When the stored path is exactly the Downloads directory name, the folder picker opens
        // directly; otherwise the user first chooses between default and picking a folder.
        if (Environment.DIRECTORY_DOWNLOADS.equals(value)) {
            openDownloadFolder();
        } else {
            // Entry 0 resets to the default and entry 1 picks a folder, both handled by
            // onPathChoice.
            DialogBuilder.create(getContext())
                    .setTitle(R.string.fy)
                    .setItems(new String[]{
                            getString(R.string.r),
                            getString(R.string.h)
                    }, (v, v1, which, v2) -> onPathChoice(v, v1, which, v2))
                    .show();
        }
    }

    /**
     * The positive button restarts the app; cancel only closes the dialog, and the new agent stays
     * saved.
     */
    public final void showResetDialog() {
        DialogBuilder.create(getContext())
                .setTitle(R.string.kq)
                .setMessage(R.string.pi)
                .setPositiveButton(R.string.e5, (v, r) -> onConfirmReset(v, r))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * The base name is two resource strings and userAgent joined by underscores, with no
     * extension; the Downloads fallback adds .html in exportHtml.
     */
    public final void shareHtml() {
        String fileNameZip = getContext().getResources().getString(R.string.c1) + "_" +
                getContext().getResources().getString(R.string.g) + "_"
                + userAgent;

        boolean started = false;
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                htmlCreateLauncher.launch(fileNameZip);
                started = true;
            } catch (ActivityNotFoundException err) {
                timber.log.Timber.w(err);
            }
        }

        if (!started) {
            // This fallback runs when the system create-document screen is missing or the API
            // level is below 19. It is posted to the view's queue rather than run at once.
            requireView().post(() -> requestHtmlExport(fileNameZip));
        }
    }

    public final void openDownloadFolder() {
        String value = settings.getDownloadPath();
        // On API 21 and above the system folder picker is used, opened at the current folder when
        // the saved path is a URI. On older versions the path is typed in by hand.
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                // A saved path that is not a URI, such as a plain directory name, opens the picker
                // at its default location.
                pickFolderLauncher.launch(FileUtils.isUri(value) ? Uri.parse(value) : null);
            } catch (ActivityNotFoundException err) {
                timber.log.Timber.w(err);
            }
            return;
        }

        DialogBuilder.create(getContext())
                .setTitle(R.string.fy)
                .setMessage(PathUtils.describe(File.separator))
                .addEditText(value, getString(R.string.fl), 1)
                .setPositiveButton(android.R.string.ok, (v, r) -> onDirectoryEntered(v, r))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public final void requestHtmlExport(String fileNameZip) {
        // The action is queued before anything runs, so the permission callback can find it.
        Runnable action = () -> exportHtml(fileNameZip);
        pendingAction = action;

        // The legacy storage write permission is requested only on API 23 to 28; there the queued
        // action runs from onStoragePermissionResult once permission is granted. On every other
        // level the action runs right away.
        if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT <= 28) {
            storagePermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            action.run();
        }
    }

    /**
     * Missing edits are treated like blank input.
     */
    private void onDirectoryEntered(View v, DialogBuilder.Result result) {
        // Blank or whitespace-only input is stored as null, which selects the default download
        // location.
        String text = result.edits.length > 0 ? result.edits[0] : null;
        if (text != null) {
            text = text.trim();
            if (text.isEmpty()) {
                text = null;
            }
        }

        settings.setDownloadPath(text);
        refreshHomePage();

    }

    /**
     * Both parameters are ignored; the row only opens SiteZoomFragment.
     */
    public final void openLinkedActivity(SettingsItem item, int rowIndex) {
        Navigator.open(this, SiteZoomFragment.class);
    }

    /**
     * filePath is non-null only for the Downloads fallback, and it selects the detailed success
     * message.
     */
    public final void backupToFile(Uri uri, String filePath) {
        if (uri == null) {
            return;
        }

        showProgress();

        io.reactivex.rxjava3.core.Single.fromCallable(() -> writeBackupData(uri))
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(LifecycleTransformer.bind(getViewLifecycleOwner()))
                .subscribe((backupCount) -> onBackupFinished(filePath, backupCount), this::onBackupError);
    }

    /**
     * Example: a stored mask of 5 (bits 0 and 2) gives checked [0, 2], so the first and third
     * entries start ticked.
     */
    public final void showCategoryDialog() {
        final String[] entries = new String[]{
                getString(R.string.y),
                getString(R.string.g),
                getString(R.string.vr),
                getString(R.string.a1),
                getString(R.string.q3)
        };

        // Turns the stored bit mask back into the list of ticked indices that onTabFlagsChosen
        // packed. Only the low five bits are read, one per entry, so the array of 10 always has
        // room.
        final int origin = settings.getCategoryMask();
        // Array of 10 ints is larger than needed; it is trimmed to the ticked count with copyOf
        // before the dialog gets it.
        final int[] checked = new int[10];
        int index = 0;

        for (int i = 0; i < entries.length; i++) {
            if ((origin & (1 << i)) != 0) {
                checked[index] = i;
                index++;
            }
        }

        DialogBuilder.create(getContext())
                .setTitle(getString(R.string.vx))
                .setMessage(getString(R.string.m0))
                .setMultiChoiceItems(
                        entries,
                        Arrays.copyOf(checked, index))
                .setPositiveButton(android.R.string.ok, (view, res) -> onTabFlagsChosen(view, res))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Called only from onFlagsChosen, after at least one category bit is set.
     */
    public final void exportZipFile() {
        String fileNameZip = getString(R.string.c1) + "_" +
                getString(R.string.ej) + "_"
                + userAgent;

        boolean started = false;
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                zipCreateLauncher.launch(fileNameZip);
                started = true;
            } catch (ActivityNotFoundException err) {
                timber.log.Timber.w(err);
            }
        }

        if (!started) {
            // Same fallback as in shareHtml: it writes into the public Downloads folder through
            // requestZipExport.
            requireView().post(() -> requestZipExport(fileNameZip));
        }
    }

    public final void showProgress() {
        // The single progress dialog is reused. dismissProgress clears it, so the next operation
        // builds a fresh one.
        if (progressDialog != null) {
            progressDialog.show();
            return;
        }

        // Not cancelable by back press or by an outside touch, so it stays up until a result
        // callback dismisses it.
        progressDialog = DialogBuilder
                .create(getContext())
                .setProgress(R.string.xp)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false);

        progressDialog.show();
    }

    /**
     * All five categories start ticked, matching the 31 set before this opens. The entry order
     * differs from the bit order, which onFlagsChosen maps.
     */
    public final void showPrivacyDialog() {
        final String[] entries = new String[]{
                getString(R.string.g),
                getString(R.string.y),
                getString(R.string.a1),
                getString(R.string.oz),
                getString(R.string.qr)
        };

        final int[] checked = new int[]{
                0, 1, 2, 3, 4
        };

        DialogBuilder.create(getContext())
                .setTitle(getString(R.string.hj))
                .setMultiChoiceItems(
                        entries, checked)
                .setPositiveButton(android.R.string.ok, (view, res) -> onFlagsChosen(view, res))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Builds a new picker on every call, unlike the cached tab style picker. autoLock sets the
     * soft input mode to 2 instead of 1 and is passed on as createNewTabForced.
     */
    public final void showToolbarDialog(SettingsItem item, int rowIndex, boolean autoLock) {
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        final ToolbarPicker picker = new ViewBuilder<>(
                new ToolbarPicker(getContext()),
                new LinearLayout.LayoutParams(-1, -2))
                .apply(p -> styleToolbar(p)).build();

        final DialogBuilder dialog = DialogBuilder
                .create(getContext())
                .setTitle(R.string.wq)
                .setCustomView(picker)
                .setSoftInputMode(autoLock ? 2 : 1);

        dialog.show();

        // The listener is set after show(), so the initial highlight set up in styleToolbar does
        // not count as a choice.
        picker.setHighlightChangedListener(which -> onHighlightChanged(item, rowIndex, dialog, autoLock, which));
    }

    /**
     * Same flow as requestHtmlExport, but the queued action saves a zip.
     */
    public final void requestZipExport(String fileNameZip) {
        Runnable action = () -> saveZipToDownloads(fileNameZip);
        pendingAction = action;

        if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT <= 28) {
            storagePermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            action.run();
        }
    }


    /**
     * Creates an HTML file in public Downloads and writes the bookmarks into it, passing the
     * display path for the success dialog. A null uri means creation failed, and nothing happens.
     */
    private void exportHtml(String base) {
        String fileName = base + ".html";
        Uri file = FileUtils.createDownload(getContext(), Environment.DIRECTORY_DOWNLOADS,
                fileName, "text/html");

        if (file == null) {
            return;
        }

        String fullName = FileUtils.getFileName(getContext(), file);
        backupToFile(file, PathUtils.join(Environment.DIRECTORY_DOWNLOADS, fullName));
    }
    public final void refreshHomePage() {
        // Unlike the other row updaters, this one does not check for a negative index; it relies
        // on getItem returning null for a missing row.
        int rowIndex = adapter.indexOf(14);
        SettingsItem item = adapter.getItem(rowIndex);
        if (item == null) {
            return;
        }

        item.setSummary(settings.getDownloadDirLabel(getContext()));
        adapter.refreshItem(rowIndex);
    }

    /**
     * A null uri from a cancelled create screen does nothing; filePath only chooses the success
     * message.
     */
    public final void restoreZipFrom(Uri uri, String filePath) {
        if (uri == null) {
            return;
        }

        showProgress();

        io.reactivex.rxjava3.core.Single.fromCallable(() -> restoreZipData(uri))
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(LifecycleTransformer.bind(getViewLifecycleOwner()))
                .subscribe(success -> onRestoreFinished(filePath, success), this::onRestoreError);
    }

    /**
     * The three-entry picker is built once and reused. On reuse its old dialog container is
     * emptied first, because a view can have only one parent.
     */
    public final void showTabStyleDialog(SettingsItem item, int rowIndex) {
        if (toolbarView == null) {
            toolbarView = new ToolbarPicker(getContext());

            final int[] icons = {
                    R.drawable.a9,
                    R.drawable.a_,
                    R.drawable.aa
            };

            toolbarView.setItemTextColor(AnimationUtils.getTextColor(getContext()));
            toolbarView.setItemHighlightColor(AnimationUtils.getHighlightColor(getContext()));
            toolbarView.setItemDrawableTint(AnimationUtils.getTintColor(getContext()));
            toolbarView.setItemDrawaleHeight(FocusUtils.dpToPx(getContext(), 90.0F));
            toolbarView.setItemDrawableWidth(FocusUtils.dpToPx(getContext(), 50.0F));
            toolbarView.setItemTextSize(AnimationUtils.getTextSize(getContext()));
            toolbarView.setItemBackground(ResUtils.getDrawable(getContext(), R.drawable.o));

            toolbarView.setItems(R.array.d, icons, settings.getTabStyle());
        } else {
            ((ViewGroup) toolbarView.getParent()).removeAllViews();
        }

        final DialogBuilder dialog = DialogBuilder
                .create(getContext())
                .setTitle(R.string.ii)
                .setCustomView(toolbarView);

        dialog.show();
        // The listener is reattached after show so that it closes this dialog and not an earlier
        // one.
        toolbarView.setHighlightChangedListener(which -> onSelectedRow(item, rowIndex, dialog, which));

    }

    /**
     * Built on first use with the same stores that the text restore uses, then cached for later
     * exports and restores.
     */
    public BackupManager getBackupManager() {
        if (backupManager == null) {
            backupManager = new BackupManager(getContext(),
                    settings,
                    Injector.getRecordStore(),
                    bookmarks,
                    PrefsHolder.getDefaultPrefs().getStorage(),
                    Injector.getEntryStore(),
                    Injector.getRuleStore(),
                    Injector.getCacheStore()
                    );
        }

        return backupManager;
    }

    /**
     * Prefills the saved custom URL when choice 3 is active, otherwise the app's default home URL.
     */
    public final void showHomePageDialog(SettingsItem item, int rowIndex) {
        final String currentUrl = (settings.getStartPageChoice() == 3) ? settings.getCustomStartPage() :
                AppDefaults.defaultHomeUrl;

        DialogBuilder.create(getContext())
                .setTitle(R.string.ve)
                .addEditText(currentUrl, getString(R.string.ve), 3)
                .setPositiveButton(android.R.string.ok,
                        (v, r) -> onUrlEntered(item, rowIndex, v, r))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Injects the settings and repositories before any view callback reads them.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Injection has to happen in onAttach, before onViewCreated reads the settings.
        Injector.from(context).inject(this);
    }

    /**
     * The stored choice preselects the row, and onStartPageChoice handles both the fixed and the
     * custom choices.
     */
    public final void showStartPageDialog(SettingsItem item, int rowIndex) {
        DialogBuilder.create(getContext())
                .setTitle(R.string.jb)
                .setSingleChoiceItems(R.array.e,
                        settings.getStartPageChoice(),
                        (v, v1, which, v2) -> onStartPageChoice(item, rowIndex, v, v1, which, v2))
                .show();
    }

    /**
     * Same fallback pattern as launchFilePicker, limited to text/html.
     */
    public final void showHtmlPickerDialog() {
        boolean started = false;
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                pickHtmlLauncher.launch(new String[]{"text/html"});
                started = true;
            } catch (ActivityNotFoundException err) {
                timber.log.Timber.w(err);
            }
        }

        if (!started) {
            try {
                pickHtmlFallback.launch("text/html");
            } catch (ActivityNotFoundException err) {
                timber.log.Timber.w(err);
            }
        }
    }

    /**
     * A null uri from a cancelled picker does nothing. Otherwise parsing runs on the io thread and
     * the count returns on the main thread, where onImportCountReady closes the progress dialog.
     */
    public final void importBookmarksFrom(Uri uri) {
        if (uri == null) {
            return;
        }

        showProgress();

        io.reactivex.rxjava3.core.Single.fromCallable(() -> parseBookmarks(uri))
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(LifecycleTransformer.bind(getViewLifecycleOwner()))
                .subscribe(count -> onImportCountReady(count), this::onImportError);
    }
}
