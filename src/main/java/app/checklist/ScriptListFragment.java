/*
 * Shows and manages the installed userscripts as a RecyclerView list backed by WebViewSettings.
 * Scripts are read off the main thread into the entries list, which buildListItems turns into
 * toggle, interval, header and script rows; updateAdapter then diffs those rows into the
 * MultiTypeAdapter. New scripts come from a typed URL, a picked file or the editor. The text is
 * read on an RxJava io thread, parsed into a ScriptDownload, matched against stored scripts and
 * confirmed in a dialog that leads to fetchDependencies and refreshEntry. Batch update checks run
 * one script at a time, guarded by updateRunning.
 */
package app.checklist;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.recyclerview.widget.LinearLayoutManager;

import androidx.activity.result.contract.ActivityResultContracts.GetContent;
import androidx.core.util.Pair;

import app.webutil.UrlUtils;
import core.browser.net.Downloader;
import app.core.webview.config.WebViewSettings;
import core.browser.scripts.model.ScriptDownload;
import core.browser.scripts.model.ScriptEntry;
import lib.kit.ui.adapter.MultiTypeAdapter;
import androidx.activity.result.contract.ActivityResultContracts.OpenDocument;
import lib.base.view.result.Result;
import app.dialog.DialogBuilder;
import core.ui.rows.HeaderRow;
import core.ui.rows.HeaderRowBinder;
import core.ui.rows.IntervalRow;
import core.ui.rows.IntervalRowBinder;
import core.ui.rows.ItemListener;
import core.ui.rows.RowBinder;
import core.ui.rows.ToggleRow;
import core.ui.rows.ToggleRowBinder;
import support.ui.kit.util.ArrayUtils;
import lib.common.ui.util.FocusUtils;
import lib.ui.util.FragmentUtils;
import core.ui.util.StreamUtils;
import lib.kit.ui.util.UiUtils;
import core.ui.widget.AppToolbar;

import app.script.ScriptEditorFragment;
import app.browser.data.prefs.AppSettings;
import app.browser.data.prefs.PrefsEditor;
import app.graphics.DrawableUtils;
import app.core.SettingsProvider;
import app.browser.common.base.BaseFragment;
import app.browser.common.rx.LifecycleTransformer;
import app.url.util.BackgroundTasks;
import app.url.util.HintUtils;
import app.url.util.LayoutUtils;
import app.url.util.UriUtils;
import io.reactivex.rxjava3.core.Maybe;

import via.mod.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public class ScriptListFragment extends BaseFragment {

    /**
     * Fragment-result keys. A listener for each is registered just before the matching screen is
     * opened and cleared once a result arrives.
     */
    private static final String RESULT_SCRIPT = "script_result_v2";
    private static final String RESULT_EDITOR = "editor_result";

    /**
     * Menu ids for the long-press menu. onItemMenuSelected dispatches on these ids, not on row
     * positions, because the reinstall and homepage entries are optional and would shift the
     * positions.
     */
    private static final int MENU_ITEM_EDIT = 1;
    private static final int MENU_ITEM_REINSTALL = 2;
    private static final int MENU_ITEM_HOMEPAGE = 3;
    private static final int MENU_ITEM_COPY_LINK = 4;
    private static final int MENU_ITEM_DELETE = 5;

    /**
     * Row ids stored in the toggle and interval rows. The row click handlers switch on them.
     */
    private static final int ITEM_ID_TOGGLE_ENABLED = 1;
    private static final int ITEM_ID_INTERVAL = 2;

    /**
     * Positions in the add menu, in the order showAddMenu passes the three titles.
     */
    private static final int ADD_ACTION_CREATE = 0;
    private static final int ADD_ACTION_URL = 1;
    private static final int ADD_ACTION_FILE = 2;

    /**
     * Update intervals in days. Each index is also the position in the R.array.j labels, so the
     * interval dialog choice and the stored milliseconds share one index. For example, index 3
     * means 7 days.
     */
    private static final int[] UPDATE_INTERVALS = new int[]{
            0, 1, 3, 7, 15,
    };

    public MultiTypeAdapter adapter;
    public WebViewSettings scriptManager;
    public AppSettings settings;
    /**
     * Source list for the script rows, in display order. Every change to it is followed by
     * buildListItems and updateAdapter so the adapter rows stay in step.
     */
    public List<ScriptEntry> entries;
    /**
     * Set when a batch update starts and cleared in onUpdateFailed, which runs on both error and
     * completion. It stops a second batch from overlapping.
     */
    public boolean updateRunning;
    /**
     * False until the first load finishes, so the "id" argument is used to scroll only on that
     * first load and not on later reloads.
     */
    public boolean entriesLoaded = false;
    /**
     * Holds the toolbar's update-check action view, not an empty-state view. buildListItems shows
     * or hides it, so it must be set before any rebuild with entries.
     */
    public View emptyView;

    @Override
    public void A1(Bundle savedInstanceState) {
        super.A1(savedInstanceState);

        // The shared script store and app settings. The list, dialogs and downloads all read from
        // these two fields.
        scriptManager = WebViewSettings.getInstance();
        settings = SettingsProvider.getSettings();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());

        // The adapter starts with no rows. Each row class is registered with its binder before the
        // adapter is attached, and loadAllEntries runs last so its diff has an adapter to dispatch
        // to.
        entries = new ArrayList<>();
        adapter = new MultiTypeAdapter(Collections.emptyList());

        RowBinder toggleRowBinder = new ToggleRowBinder();
        toggleRowBinder.setListener((ItemListener<ToggleRow>) this::onEnabledToggled);
        adapter.register(ToggleRow.class, toggleRowBinder);

        RowBinder intervalRowBinder = new IntervalRowBinder();
        intervalRowBinder.setListener((ItemListener<IntervalRow>) this::onIntervalRowClick);
        adapter.register(IntervalRow.class, intervalRowBinder);

        HeaderRowBinder headerRowBinder = new HeaderRowBinder();
        adapter.register(HeaderRow.class, headerRowBinder);

        // Script rows get three callbacks: the enable switch, a plain click (reinstall prompt or
        // editor) and a long click (context menu).
        SelectableItemAdapter selectableItemAdapter = new SelectableItemAdapter();
        selectableItemAdapter.setListener(this::onScriptEnabledChanged);
        selectableItemAdapter.setClickListener(this::onUpdateItemClick);
        selectableItemAdapter.setLongClickListener(this::onItemLongClick);
        adapter.register(SelectableItem.class, selectableItemAdapter);

        recyclerView.setAdapter(adapter);

        loadAllEntries();
    }

    @Override
    public void setupToolbar(AppToolbar toolbar) {
        super.setupToolbar(toolbar);

        HintUtils.setToolbarTitle(toolbar, Y0(R.string.qy));

        toolbar.addAction(AppToolbar.Action.create(DrawableUtils.createIcon(requireContext(), R.drawable.az, R.string.sx),
                Y0(R.string.b3)), this::onAddButtonClick);

        // A fresh id lets the action's view be found again below and stored in emptyView for later
        // show/hide.
        int checkUpdateId = FocusUtils.newId();
        AppToolbar.Action checkUpdateAction = new AppToolbar.Action(checkUpdateId, 0, null,
                Y0(R.string.wy));
        toolbar.addAction(checkUpdateAction, this::onCheckUpdatesClick);

        emptyView = toolbar.findViewById(checkUpdateId);
    }

    /** The manager opened from the per-site chooser's add button; the URL is kept in "url". */
    public static Bundle createArgs(String url) {
        Bundle args = new Bundle();
        args.putString("url", url);
        return args;
    }

    /**
     * The id stored here is read by onEntriesLoaded on the first load, which scrolls to the script
     * with that id.
     */
    public static Bundle createIdArgs(int id) {
        Bundle args = new Bundle();
        args.putInt("id", id);

        return args;
    }

    /**
     * Reads the scripts on an io thread and delivers them on the main thread. The subscription is
     * bound to the view lifecycle owner; errors are only logged.
     */
    public final void loadAllEntries() {
        io.reactivex.rxjava3.core.Single.fromCallable(this::loadEntries)
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(LifecycleTransformer.bind(getViewLifecycleOwner()))
                .subscribe(this::onEntriesLoaded, timber.log.Timber::e);
    }

    private List<ScriptEntry> loadEntries() {
        List<ScriptEntry> items = scriptManager.getScripts();

        return items;
    }

    /**
     * Copies each script's run mode from the store, replaces entries, and rebuilds the rows. On
     * the first load it also looks for the script whose id came in the arguments.
     */
    private void onEntriesLoaded(List<ScriptEntry> list) {
        int selectedId = 0;
        if (!entriesLoaded) {
            Bundle args = getArguments();
            if (args != null) {
                // With no arguments, selectedId stays 0, so a script is selected only if its id is
                // 0.
                selectedId = args.getInt("id", 0);
            }
        }

        int selected = -1;

        for (int i = 0, size = list.size(); i < size; i++) {
            ScriptEntry entry = list.get(i);
            entry.setRunMode(scriptManager.getRunMode(entry.getId()));

            if (entry.getId() == selectedId) {
                selected = i;
            }
        }

        entries.clear();
        entries.addAll(list);

        List<Object> items = buildListItems();
        updateAdapter(items);

        // The scroll target is the number of rows before the first script row plus the script's
        // index. With toggle, interval and header rows (3) and selected = 2, the list scrolls to
        // position 5.
        if (selected >= 0) {
            int index = 0;
            for (Object item : items) {
                if (item instanceof SelectableItem) {
                    break;
                }

                index++;
            }

            FocusUtils.scrollToItem(recyclerView, index + selected);
        }

        entriesLoaded = true;
    }

    /**
     * The diff is computed against the adapter's current rows before setItems replaces them, then
     * dispatched. Reversing this order would diff the new list against itself and produce no
     * animations.
     */
    public final void updateAdapter(List<Object> items) {
        androidx.recyclerview.widget.DiffUtil.DiffResult result = androidx.recyclerview.widget.DiffUtil.calculateDiff(new ItemDiffCallback(adapter.getItems(), items));
        adapter.setItems(items);

        result.dispatchUpdatesTo(adapter);

        boolean isEmpty = items.isEmpty();
        setEmptyState(isEmpty);
    }

    /**
     * Row order is the global toggle, then the interval row if any script has a URL, then a
     * header, then one row per entry. Each script row carries the global enabled flag. An empty
     * entries list returns before emptyView is touched.
     */
    public final List<Object> buildListItems() {
        if (entries.isEmpty()) {
            return Collections.emptyList();
        }

        boolean fromNetwork = false;

        List<Object> items = new ArrayList<>();
        for (ScriptEntry entry : entries) {
            if (entry.getUrl() != null) {
                fromNetwork = true;
                break;
            }
        }

        // The same flag is read once and used for both the toggle row and every script row.
        boolean enabled = settings.edit().isEnabled();
        items.add(new ToggleRow(ITEM_ID_TOGGLE_ENABLED, Y0(R.string.gw), enabled));

        // The update-check action is only shown when a script was installed from a URL
        int visibility = fromNetwork ? View.VISIBLE : View.GONE;
        emptyView.setVisibility(visibility);

        if (fromNetwork) {
            IntervalRow intervalRow = new IntervalRow(ITEM_ID_INTERVAL, Y0(R.string.x0),
                    ArrayUtils.getItem(requireContext(), R.array.j, getUpdateIntervalIndex()));
            items.add(intervalRow);
        }

        items.add(new HeaderRow(Y0(R.string.qy)));
        for (ScriptEntry entry : entries) {
            items.add(new SelectableItem(entry, enabled));
        }

        return items;
    }

    /**
     * Returns the last index whose threshold in milliseconds is at or below the stored value. For
     * 5 days (432,000,000 ms), thresholds 0, 86,400,000 and 259,200,000 pass and 604,800,000
     * fails, giving 2. A stored value below 0 gives 0. The loop bound 5 matches the array length,
     * and 15 days in milliseconds still fits in an int.
     */
    public final int getUpdateIntervalIndex() {
        long interval = settings.getLong("scripts");
        int result = 0;

        for (int i = 0; i < 5; i++) {
            long current = UPDATE_INTERVALS[i] * 24 * 60 * 60 * 1000;
            if (interval >= current) {
                result = i;
            }
        }

        return result;
    }

    private void onAddButtonClick(View view) {
        showAddMenu(view);
    }

    private void onCheckUpdatesClick(View view) {
        checkUpdates();
    }

    public final void showAddMenu(View anchor) {
        String addTitle = Y0(R.string.b3);
        String urlTitle = Y0(R.string.jv);
        String fileTitle = Y0(R.string.ju);

        DialogBuilder dialog = DialogBuilder.create(requireContext());
        // The three titles are in the order of the constants ADD_ACTION_CREATE, ADD_ACTION_URL and
        // ADD_ACTION_FILE, which onAddMenuItemSelected switches on.
        dialog.setItems(new String[]{addTitle, urlTitle, fileTitle}, this::onAddMenuItemSelected);
        dialog.showAt(anchor);
    }

    private void onAddMenuItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case ADD_ACTION_CREATE:
                // An id of -1 asks the editor for a new script, not an existing one.
                createScript(-1);
                break;
            case ADD_ACTION_URL:
                showUrlDialog();
                break;
            case ADD_ACTION_FILE:
                openFilePicker();
                break;
        }
    }

    public final void showUrlDialog() {
        DialogBuilder dialog = DialogBuilder.create(requireContext());
        dialog.setTitle(R.string.jv);
        dialog.addEditText("", Y0(R.string.j7), 1);
        dialog.setNeutralButton(android.R.string.ok, this::onUrlEntered);
        dialog.show();
    }

    private void onUrlEntered(View view, DialogBuilder.Result result) {
        String[] edits = result.edits;
        // Stops early if the dialog returned no text fields.
        if (edits == null || edits.length < 1) {
            return;
        }

        // Surrounding spaces are trimmed first. A value that fails UrlUtils.hasHttpScheme gets a
        // toast and is not downloaded.
        String url = edits[0].trim();
        if (!UrlUtils.hasHttpScheme(url)) {
            UiUtils.showToastRes(requireContext(), R.string.xb);
            return;
        }

        installFromUrl(url);
    }

    public final void installFromUrl(String url) {
        // Id 0 means no stored script is targeted, so findScriptPair matches by the downloaded
        // script's own id.
        startDownload(url, 0);
    }

    private io.reactivex.rxjava3.core.MaybeSource<Pair<ScriptDownload, ScriptEntry>> loadScriptFromContent(final String content) {
        // File content has no source URL and no target id, so matching relies on the parsed
        // script's id alone.
        return createScriptLoader(content, null, 0);
    }

    public final void openFilePicker() {
        boolean launched = false;

        // On KitKat and later the document picker is tried first with both text and JavaScript
        // MIME types. If it is absent or the SDK is older, the plain content picker with
        // text/plain is used. A failure of both only prints the stack trace.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                openDocumentLauncher.launch(new String[]{"text/plain", "application/javascript"});

                launched = true;
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }

        if (!launched) {
            try {
                getContentLauncher.launch("text/plain");
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both launchers are registered as field initializers, so registration happens while the
     * fragment is constructed, as androidx requires. Each delivers a null Uri when the user
     * cancels.
     */
    public final androidx.activity.result.ActivityResultLauncher<String[]> openDocumentLauncher = registerForActivityResult(new OpenDocument(), this::onOpenFileResult);

    public final androidx.activity.result.ActivityResultLauncher<String> getContentLauncher = registerForActivityResult(new GetContent(), this::onCreateFileResult);

    private void onOpenFileResult(Uri file) {
        if (file == null) {
            return;
        }

        // Both picker results feed the same install path. The stream is closed inside
        // readScriptStream.
        InputStream stream = UriUtils.openStream(requireContext(), file);
        installFromStream(stream);
    }

    private void onCreateFileResult(Uri file) {
        if (file == null) {
            return;
        }

        InputStream stream = UriUtils.openStream(requireContext(), file);
        installFromStream(stream);
    }

    /**
     * Reading and parsing happen on an io thread and the dialog is shown on the main thread. If
     * the read yields nothing, the Maybe completes empty and no dialog appears; errors are only
     * logged.
     */
    public final void installFromStream(InputStream stream) {
        UiUtils.showToast(requireContext(), Y0(R.string.wd));

        readScriptStream(stream)
                .flatMap(content -> loadScriptFromContent(content))
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(LifecycleTransformer.bind(getViewLifecycleOwner()))
                .subscribe(this::onStreamInstalled, timber.log.Timber::w);
    }

    private void onStreamInstalled(Pair<ScriptDownload, ScriptEntry> pair) {
        showInstallDialog(pair.first, pair.second);
    }

    /**
     * Returns the whole text only if a line starting with the userscript header appears within the
     * first 32 lines, otherwise an empty string. A null stream returns null, which makes the Maybe
     * complete empty.
     */
    public final Maybe<String> readScriptStream(final InputStream stream) {
        return Maybe.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                if (stream == null) {
                    return null;
                }

                StringBuilder builder = new StringBuilder();
                boolean found = false;

                try {
                    BufferedReader reader = null;

                    try {
                        reader = new BufferedReader(new InputStreamReader(stream));

                        String line;
                        int i = 0;

                        // Content without a userscript header within the first 32 lines is dropped
                        while ((line = reader.readLine()) != null) {
                            i++;

                            if (!found) {
                                found = line.startsWith("// ==UserScript==");
                                if (!found && i > 32) {
                                    break;
                                }
                            }

                            builder.append(line).append("\n");
                        }
                    } catch (Exception e) {
                        // A read error ends the loop but keeps whatever was read. The result then
                        // depends on whether the header had already been seen.
                        e.printStackTrace();
                    } finally {
                        if (reader != null) {
                            try {
                                reader.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } finally {
                    // The outer finally closes the source stream even if creating the reader
                    // failed.
                    StreamUtils.closeQuietly(stream);
                }

                return found ? builder.toString() : "";
            }
        });
    }

    /**
     * Parses the text. If that fails, it returns a (null, null) pair, which showInstallDialog
     * turns into an error toast. Otherwise it pairs the download with the stored script: the one
     * with the given id when id is above 0, else the one matching the parsed script's id, which
     * may be null for a new script.
     */
    private Pair<ScriptDownload, ScriptEntry> findScriptPair(final String content, final String url,
                                                          final int id) {
        ScriptDownload download = ScriptDownload.of(content, url);
        if (download == null) {
            return new Pair<>(null, null);
        }

        WebViewSettings prefs = scriptManager;
        ScriptEntry entry = id > 0 ? prefs.getScript(id) : prefs.findScript(download.getId());

        return new Pair<>(download, entry);
    }

    private io.reactivex.rxjava3.core.MaybeSource<Pair<ScriptDownload, ScriptEntry>> loadScriptWithId(final String url, final int id,
                                                                         final String content) {
        return createScriptLoader(content, url, id);
    }

    public final Maybe<Pair<ScriptDownload, ScriptEntry>> createScriptLoader(final String content,
                                                                                final String url,
                                                                                final int id) {
        // Matching runs lazily in the callable, so it executes on whichever scheduler the chain
        // subscribes on.
        return Maybe.fromCallable(() -> findScriptPair(content, url, id));
    }

    private void onUrlInstalled(Pair<ScriptDownload, ScriptEntry> pair) {
        showInstallDialog(pair.first, pair.second);
    }

    /**
     * Builds a new-install, update or reinstall dialog. A missing version in the download falls
     * back to the stored version, then to "0.1". For example, stored 1.0 and download 1.2 gives an
     * update message with both versions. A download without a version over stored 1.0 becomes 1.0,
     * so it shows as a reinstall.
     */
    public final void showInstallDialog(ScriptDownload download, ScriptEntry scriptEntry) {
        if (download == null) {
            UiUtils.showToastRes(requireContext(), R.string.q1);

            return;
        }

        String oldVersion = scriptEntry == null ? null : scriptEntry.getVersion();
        String newVersion = download.getEntry().getVersion();
        if (newVersion == null) {
            newVersion = oldVersion != null ? oldVersion : "0.1";
        }

        String message;
        DialogBuilder dialog = DialogBuilder.create(requireContext());

        if (scriptEntry == null) {
            dialog.setTitle(Y0(R.string.vq));
            message = Z0(R.string.ls, download.getEntry().getName(), newVersion);
        } else {
            // Versions are compared as plain strings, so "1.0" and "1.00" count as different.
            boolean hasUpdate = !newVersion.equals(oldVersion);
            String title = Y0(hasUpdate ? R.string.w1 : R.string.vu);
            dialog.setTitle(title);

            if (hasUpdate) {
                if (oldVersion == null) {
                    oldVersion = "0.1";
                }

                String name = download.getEntry().getName();
                message = Z0(R.string.m2, name, oldVersion, newVersion);
            } else {
                message = Z0(R.string.lx, download.getEntry().getName(), newVersion);
            }
        }

        dialog.setMessage(message);

        boolean reinstall = scriptEntry != null;

        // A reinstall keeps the stored script's updatable flag and does not take the one from the
        // new download.
        if (scriptEntry != null) {
            download.setUpdatable(scriptEntry.isUpdatable());
        }

        // OK is wired to the neutral button and cancel to the positive one. Only the neutral
        // button starts the install.
        dialog.setNeutralButton(android.R.string.ok,
                (view, result) -> onConfirmUpdate(download, reinstall, scriptEntry, view, result));
        dialog.setPositiveButton(android.R.string.cancel, null);
        dialog.show();
    }

    private void onConfirmUpdate(ScriptDownload download, boolean reinstall, ScriptEntry scriptEntry,
                                 View view, DialogBuilder.Result result) {
        // A reinstall passes the stored id so the existing script is replaced. A new install
        // passes 0.
        int entryId = reinstall ? scriptEntry.getId() : 0;

        fetchDependencies(download, entryId);
    }

    /**
     * Only scripts marked updatable with an http URL are offered. With none it returns silently.
     * With one it shows a confirm message, and with several a multi-choice list.
     */
    public final void checkUpdates() {
        if (updateRunning) {
            return;
        }

        List<ScriptEntry> list = new ArrayList<>();
        for (ScriptEntry entry : entries) {
            if (entry.isUpdatable() && UrlUtils.hasHttpScheme(entry.getUrl())) {
                list.add(entry);
            }
        }

        if (list.size() <= 0) {
            return;
        }

        DialogBuilder dialog = DialogBuilder.create(requireContext());
        dialog.setTitle(R.string.wy);

        if (list.size() == 1) {
            String message = Z0(R.string.p4, list.get(0).getName());
            dialog.setMessage(message);
        } else {
            // The checked array holds every index from 0 to n-1 and is passed as the checked set.
            String[] items = new String[list.size()];
            int[] checked = new int[items.length];

            for (int i = 0; i < items.length; i++) {
                items[i] = list.get(i).getName();
                checked[i] = i;
            }

            dialog.setMultiChoiceItems(items, checked);
        }

        dialog.setNeutralButton(android.R.string.ok,
                (view, result) -> onDependencySelected(list, view, result));
        dialog.setPositiveButton(android.R.string.cancel, null);
        dialog.show();
    }

    private void onDependencySelected(List<ScriptEntry> list, View view, DialogBuilder.Result result) {
        // With one candidate, the message dialog has no choices, so the whole list is updated.
        // Otherwise only the indices the user left checked are mapped back to entries.
        if (list.size() == 1) {
            startUpdate(list);
        } else {
            int[] checked = result.selectedIndices;
            if (checked != null && checked.length > 0) {
                List<ScriptEntry> selected = new ArrayList<>();
                for (int index : checked) {
                    selected.add(list.get(index));
                }

                startUpdate(selected);
            }
        }
    }

    /**
     * Scripts are downloaded one after another in list order through concatMap. Each result
     * replaces or adds its entry as it arrives. The completion action and the error path both call
     * onUpdateFailed, which shows its toast, flushes the store and clears updateRunning.
     */
    public final void startUpdate(List<ScriptEntry> items) {
        if (updateRunning || items == null || items.size() <= 0) {
            return;
        }

        updateRunning = true;

        UiUtils.showToastRes(requireContext(), R.string.x3);

        io.reactivex.rxjava3.core.Observable<Result<ScriptEntry>> flowable;

        if (items.size() == 1) {
            flowable = checkScriptUpdate(items.get(0));
        } else {
            flowable = io.reactivex.rxjava3.core.Observable.fromIterable(items)
                    .concatMap(this::checkScriptUpdate);
        }

        ((autodispose2.ObservableSubscribeProxy<Result<ScriptEntry>>) flowable.subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(LifecycleTransformer.bind(this)))
                .subscribe((io.reactivex.rxjava3.functions.Consumer<Result<ScriptEntry>>) download -> addOrReplaceEntry(download),
                        (io.reactivex.rxjava3.functions.Consumer<Throwable>) e -> onUpdateFailed(),
                        this::onUpdateFailed);
    }

    /**
     * The fields are copied before the chain is built, so the background work does not read the
     * entry object. Each script's download runs on its own io subscription.
     */
    public final io.reactivex.rxjava3.core.Observable<Result<ScriptEntry>> checkScriptUpdate(ScriptEntry entry) {
        final String url = entry.getUrl();
        final boolean updatable = entry.isUpdatable();
        final int id = entry.getId();

        return io.reactivex.rxjava3.core.Observable.fromCallable(() -> Result.of(Downloader.download(url)))
                .map(result -> applyDownloadResult(url, updatable, id, result))
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io());
    }

    /**
     * Parses the downloaded text and stores it. With a known id, the id is kept only if
     * checkDependency accepts the download, else 0; without one, resolveDependencyId chooses it.
     * Any parse or match failure returns Result.of(null). On success the stored script is returned
     * with its run mode set.
     */
    private Result<ScriptEntry> applyDownloadResult(String url, boolean updatable, int id,
                                                    Result<String> result) {
        if (!result.isPresent()) {
            return Result.of(null);
        }

        ScriptDownload download = ScriptDownload.of(result.get(), url);
        if (download == null) {
            return Result.of(null);
        }

        download.setUpdatable(updatable);

        WebViewSettings prefs = scriptManager;
        int scriptId = id > 0 ? prefs.checkDependency(id, download) ? id : 0 :
                prefs.resolveDependencyId(download);

        if (scriptId <= 0) {
            return Result.of(null);
        }

        ScriptEntry entry = scriptManager.getScript(scriptId);
        if (entry != null) {
            entry.setRunMode(scriptManager.getRunMode(scriptId));
        }

        return Result.of(entry);
    }

    /**
     * Runs on an io thread after the install dialog is confirmed. If the store reports the
     * download's URL can't be fetched, it returns Result.of(null). Otherwise it picks the id the
     * same way applyDownloadResult does and looks up the saved script.
     */
    private Result<ScriptEntry> downloadDependencies(ScriptDownload download, int id) {
        boolean available = scriptManager.canDownload(download.getUrl());
        timber.log.Timber.d("download dependencies: %s", available);

        if (!available) {
            return Result.of(null);
        }

        WebViewSettings prefs = scriptManager;
        int value = id > 0 ? prefs.checkDependency(id, download) ? id : 0 :
            prefs.resolveDependencyId(download);

        ScriptEntry entry = null;
        if (value > 0) {
            entry = prefs.getScript(value);
        }

        return Result.of(entry);
    }

    /**
     * A script not yet listed is inserted at the top; a listed one is replaced in place. Either
     * way the rows are rebuilt.
     */
    private void addOrReplaceEntry(Result<ScriptEntry> result) {
        if (!result.isPresent()) {
            return;
        }

        ScriptEntry entry = result.get();
        int index = indexOfEntry(entry.getId());

        if (index < 0) {
            entries.add(0, entry);
        } else {
            entries.set(index, entry);
        }

        List<Object> items = buildListItems();
        updateAdapter(items);
    }

    private void onUpdateFailed() {
        UiUtils.showToastRes(requireContext(), R.string.x4);

        // Flushing the store goes to a background task so it stays off the main thread.
        BackgroundTasks.run(this::flushScripts);

        updateRunning = false;
    }

    /**
     * The script name is read before the async work so both result toasts can use it. The
     * subscription is bound to the view lifecycle owner.
     */
    public final void fetchDependencies(final ScriptDownload download, final int id) {
        final String name = download.getEntry().getName();

        io.reactivex.rxjava3.core.Single.fromCallable(() -> downloadDependencies(download, id))
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(LifecycleTransformer.bind(getViewLifecycleOwner()))
                .subscribe(result -> onDependencyDownloaded(name, result), timber.log.Timber::e);
    }

    /**
     * A present result shows the success toast and reloads that script from the store by id.
     * Otherwise it shows the failure toast.
     */
    private void onDependencyDownloaded(String name, Result<ScriptEntry> result) {
        if (result.isPresent()) {
            String message = Z0(R.string.wa, name);
            UiUtils.showToast(requireContext(), message);

            int index = result.get().getId();
            refreshEntry(index);
        } else {
            String message = Z0(R.string.w_, name);
            UiUtils.showToast(requireContext(), message);
        }
    }

    /**
     * Reloads the script from the store, so the list shows the stored copy and not the in-memory
     * one. A new script is inserted at the top and the list scrolls to it; a known one is replaced
     * in place. Nothing happens if the store has no script with that id.
     */
    public final void refreshEntry(int id) {
        ScriptEntry entry = scriptManager.getScript(id);
        if (entry == null) {
            return;
        }

        entry.setRunMode(scriptManager.getRunMode(id));

        int index = indexOfEntry(id);

        if (index < 0) {
            entries.add(0, entry);

            List<Object> items = buildListItems();
            updateAdapter(items);

            if (recyclerView.getLayoutManager() != null) {
                recyclerView.getLayoutManager().scrollToPosition(0);
            }
        } else {
            entries.set(index, entry);

            List<Object> items = buildListItems();
            updateAdapter(items);
        }

        // After the list update, the script's data is read back and rewritten in the store on a
        // background task.
        BackgroundTasks.run(() -> refreshScript(id));
    }

    private void refreshScript(int id) {
        WebViewSettings prefs = scriptManager;
        prefs.updateScriptData(prefs.getScriptData(id));
    }

    private void flushScripts() {
        scriptManager.flush();
    }

    private void onIntervalRowClick(View view, int position, IntervalRow item) {
        switch (item.getType()) {
            case ITEM_ID_INTERVAL:
                showIntervalDialog(item, position);
                break;
        }
    }

    public final void showIntervalDialog(IntervalRow item, int position) {
        DialogBuilder dialog = DialogBuilder.create(requireContext());
        dialog.setTitle(R.string.x0);
        dialog.setSingleChoiceItems(R.array.j, getUpdateIntervalIndex(),
                (parent, view, which, id) -> onIntervalSelected(parent, view, which, id));
        dialog.show();
    }

    private void onIntervalSelected(AdapterView<?> parent, View view, int position, long id) {
        // Converts the chosen position to milliseconds. For example, position 3 (7 days) stores
        // 604,800,000. The rows are then rebuilt so the interval row shows the new label.
        long interval = 1000 * 60 * 60 * 24 * UPDATE_INTERVALS[position];
        settings.setLong("scripts", interval);

        List<Object> items = buildListItems();
        updateAdapter(items);
    }

    private void onItemMenuSelected(ScriptEntry entry, int position, AdapterView<?> parent, View view,
                                    int index, long id) {
        // The id is the ListItem id set in onItemLongClick, not the row index.
        if (id == MENU_ITEM_EDIT) {
            openEditor(entry);
        } else if (id == MENU_ITEM_HOMEPAGE) {
            openHomepage(entry);
        } else if (id == MENU_ITEM_REINSTALL) {
            reinstallScript(entry);
        } else if (id == MENU_ITEM_COPY_LINK) {
            UiUtils.copyText(requireContext(), entry.getUrl(), R.string.w6);
        } else if (id == MENU_ITEM_DELETE) {
            showDeleteDialog(position, entry);
        }
    }

    public final void showDeleteDialog(int position, ScriptEntry entry) {
        String message = Z0(R.string.ey, entry.getName());

        DialogBuilder dialog = DialogBuilder.create(requireContext());
        dialog.setTitle(R.string.s);
        dialog.setMessage(message);
        dialog.setNeutralButton(android.R.string.ok,
                (view, result) -> deleteScriptEntry(entry, view, result));
        dialog.setPositiveButton(android.R.string.cancel, null);
        dialog.show();
    }

    /**
     * The store delete and commit run in the background, while the row leaves the list at once.
     * The lookup is by id, so a stale position does not matter.
     */
    private void deleteScriptEntry(ScriptEntry entry, View view, DialogBuilder.Result result) {
        BackgroundTasks.run(() -> removeScript(entry));

        int index = indexOfEntry(entry.getId());
        if (index >= 0) {
            entries.remove(index);

            List<Object> items = buildListItems();
            updateAdapter(items);
        }
    }

    private void removeScript(ScriptEntry entry) {
        scriptManager.deleteScript(entry.getId());
        scriptManager.commit();
    }

    /**
     * Linear search by script id. It returns -1 when the id is not in entries.
     */
    public final int indexOfEntry(int id) {
        for (int i = 0, count = entries.size(); i < count; i++) {
            ScriptEntry entry = entries.get(i);
            if (entry.getId() == id) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Builds the context menu. Edit, copy link and delete are always added; reinstall only when
     * the script has a URL, and homepage only when it has one. It returns true to consume the long
     * click.
     */
    private boolean onItemLongClick(View view, int position, SelectableItem item) {
        ScriptEntry entry = (ScriptEntry) item.getSetting();
        Context context = view.getContext();

        DialogBuilder dialog = DialogBuilder.create(context);
        List<DialogBuilder.ListItem> items = new ArrayList<>();

            items.add(new DialogBuilder.ListItem(MENU_ITEM_EDIT, Y0(R.string.x)));
        if (entry.getUrl() != null && !entry.getUrl().isEmpty()) {
            items.add(new DialogBuilder.ListItem(MENU_ITEM_REINSTALL, Y0(R.string.wy)));
        }
        if (entry.getHomepage() != null && !entry.getHomepage().isEmpty()) {
            items.add(new DialogBuilder.ListItem(MENU_ITEM_HOMEPAGE, Y0(R.string.jb)));
        }
        items.add(new DialogBuilder.ListItem(MENU_ITEM_COPY_LINK, Y0(R.string.n)));
            items.add(new DialogBuilder.ListItem(MENU_ITEM_DELETE, Y0(R.string.s)));


        dialog.setItems(items, (parent, v, i, id) -> onItemMenuSelected(entry, position, parent, v, i, id));
        dialog.showAt(view);

        return true;
    }

    private void onEnabledToggled(View view, int position, ToggleRow row) {
        switch (row.getType()) {
            case ITEM_ID_TOGGLE_ENABLED: {
                PrefsEditor editor = settings.edit();
                // The stored flag is set to the inverse of the row's checked state. The rows are
                // then rebuilt so every script row gets the new global flag.
                editor.setEnabled(!row.isChecked());
                settings.save(editor);

                List<Object> items = buildListItems();
                updateAdapter(items);
                break;
            }
        }
    }

    /**
     * The change is applied to the cached entry, to the row's setting and to the store. The list
     * is not rebuilt, since the switch already shows the new state.
     */
    private void onScriptEnabledChanged(View view, int position, boolean checked, SelectableItem item) {
        int index = indexOfEntry(item.getSetting().getId());
        if (index >= 0) {
            entries.get(index).setEnabled(checked);
        }

        item.getSetting().setEnabled(checked);
        scriptManager.setEnabled(item.getSetting().getId(), checked);
    }

    private void onUpdateItemClick(View view, int position, SelectableItem item) {
        // Scripts flagged as needing reinstall ask for confirmation and are downloaded again under
        // their own id. Other scripts open the editor.
        if (item.getSetting().needsReinstall()) {
            DialogBuilder dialog = DialogBuilder.create(requireContext());
            dialog.setTitle(item.getSetting().getName());
            dialog.setMessage(Y0(R.string.p5));
            dialog.setNeutralButton(android.R.string.ok,
                    (_view, result) -> onUpdateConfirmed(item, _view, result));
            dialog.setPositiveButton(android.R.string.cancel, null);
            dialog.show();
        } else {
            openEditor((ScriptEntry) item.getSetting());
        }
    }

    private void onUpdateConfirmed(SelectableItem item, View view, DialogBuilder.Result result) {
        startDownload(item.getSetting().getUrl(), item.getSetting().getId());
    }

    /**
     * Scripts without a URL are ignored, since there is nothing to download.
     */
    public final void reinstallScript(ScriptEntry entry) {
        String url = entry.getUrl();
        if (url != null && !url.isEmpty()) {
            startDownload(url, entry.getId());
        }
    }

    public final void openHomepage(ScriptEntry entry) {
        String homepage = entry.getHomepage();
        if (homepage != null && !homepage.isEmpty()) {
            LayoutUtils.openUrl(requireContext(), homepage);
        }
    }

    /**
     * Downloads the text and matches it to the stored script with this id, or by its own id when
     * id is 0. The install dialog is shown on the main thread. A null download completes the Maybe
     * empty, so nothing is shown; errors are only logged.
     */
    public final void startDownload(String url, final int id) {
        UiUtils.showToast(requireContext(), Y0(R.string.wd));

        downloadScriptText(url)
                .flatMap(content-> loadScriptWithId(url, id, content))
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(LifecycleTransformer.bind(getViewLifecycleOwner()))
                .subscribe(d -> onUrlInstalled(d), timber.log.Timber::w);
    }

    public final Maybe<String> downloadScriptText(final String url) {
        return Maybe.fromCallable(() -> Downloader.download(url));
    }

    public final void openEditor(ScriptEntry entry) {
        if (entry == null) {
            return;
        }

        openEditorById(entry.getId());
    }

    /**
     * The result listener is registered before the screen opens so it is in place when the result
     * is sent. It is bound to this fragment's lifecycle.
     */
    public final void createScript(int id) {
        getParentFragmentManager().setFragmentResultListener(RESULT_SCRIPT, this, this::onScriptResult);
        FragmentUtils.openFragment(this, ScriptEditorFragment.class, ScriptEditorFragment.createArguments(id));
    }

    public final void openEditorById(int id) {
        // Ids of 0 or below are never opened.
        if (id <= 0) {
            return;
        }

        getParentFragmentManager().setFragmentResultListener(RESULT_EDITOR, this, this::onEditorResult);
        FragmentUtils.openFragment(this, app.script.list.ScriptListFragment.class, app.script.list.ScriptListFragment.createArguments(id));
    }

    /**
     * When the result carries an "id", that script is reloaded into the list. The listener is
     * cleared so a later open registers it again.
     */
    private void onScriptResult(String requestKey, Bundle result) {
        if (result != null && result.containsKey("id")) {
            int id = result.getInt("id");

            refreshEntry(id);
        }

        getParentFragmentManager().clearFragmentResultListener(RESULT_SCRIPT);
    }

    /**
     * Same handling as onScriptResult, for the editor key. The listener is removed after one
     * result.
     */
    private void onEditorResult(String requestKey, Bundle result) {
        if (result != null && result.containsKey("id")) {
            int id = result.getInt("id");

            refreshEntry(id);
        }

        getParentFragmentManager().clearFragmentResultListener(RESULT_EDITOR);
    }
}
