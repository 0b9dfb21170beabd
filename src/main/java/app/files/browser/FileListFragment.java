/*
 * Shows one filterable, time-grouped list of download tasks. It merges tasks from the TaskStore,
 * from SharedTasks and from a TemporaryTasks cache, then lets the user open, rename, restart,
 * share, delete or add entries. reloadItems gathers and sorts the tasks on an io thread and swaps
 * them into an ObservableList. That list's observer keeps the TimeGrouper, the adapter and the
 * empty view in step. Store callbacks, which are registered only between onResume and onPause,
 * update single rows in place. Selection mode, drag selection and the bottom action bar all share
 * one SelectionHelper. Storage problems park a task in pendingItem until a permission or
 * folder-picker result arrives.
 */
package app.files.browser;

import android.Manifest;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.core.ui.base.BaseFragment2;
import app.files.common.drag.DragSelectCallback;
import app.files.common.drag.DragSelector;
import app.files.common.group.DateLabelFormatter;
import app.files.common.group.TimeGrouper;
import app.files.common.list.ListObserver;
import app.files.common.list.ObservableList;
import app.browser.common.rx.LifecycleTransformer;
import app.browser.common.style.AnimationUtils;
import app.browser.common.util.DocumentUtils;
import app.url.util.HintUtils;
import app.browser.common.util.IntentUtils;
import app.url.util.KeyboardUtils;
import app.url.util.LayoutUtils;
import app.files.common.util.PermissionLauncher;
import app.url.util.ScrollUtils;
import app.files.common.widget.FileRecyclerView;
import app.files.pdf.PdfViewerFragment;
import app.files.settings.SettingsProvider;
import dev.kit.download.Downloads;
import dev.kit.download.TaskStore;
import dev.kit.download.data.model.TaskRequest;
import dev.kit.download.data.model.TaskStatus;
import dev.kit.download.listener.TaskProgressListener;
import dev.kit.download.listener.TaskStatusListener;
import dev.kit.download.util.FileNameUtils;
import dev.kit.download.util.MimeUtils;
import dev.kit.image.ImageTextDecoder;
import app.webutil.UrlUtils;
import dev.kit.ui.args.BundleBuilder;
import lib.common.ui.builder.ViewBuilder;
import app.dialog.DialogBuilder;
import dev.kit.ui.recycler.SelectionHelper;
import dev.kit.ui.recycler.TimeGroup;
import dev.kit.ui.recycler.decoration.GroupHeaderDecoration;
import androidx.activity.result.contract.ActivityResultContracts.OpenDocumentTree;
import lib.base.view.result.Result;
import dev.kit.ui.util.CommonUtils;
import lib.common.ui.util.FocusUtils;
import lib.ui.util.FragmentUtils;
import lib.kit.ui.util.RtlUtils;
import lib.ui.util.StringUtils;
import lib.kit.ui.util.UiUtils;
import dev.kit.ui.widget.BottomActionBar;
import dev.kit.ui.widget.FilterBar;
import dev.kit.ui.widget.GestureLayout;
import lib.ui.kit.bar.TitleBar;

import io.reactivex.rxjava3.core.Single;

import via.mod.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The fragment itself is the progress and status listener it adds to the TaskStore in onResume, so
 * the callbacks stop arriving once onPause removes it.
 */
public class FileListFragment extends BaseFragment2 implements TaskProgressListener, TaskStatusListener {


    /**
     * Holds one group entry per list position, built from each task's created time; the header
     * decoration and onRemoved read groups back by adapter position.
     */
    public final TimeGrouper timeSorter = new TimeGrouper();
    /**
     * Caches, per task id, the text ImageTextDecoder produced for that task's image; an empty
     * string records a failed or empty decode so it is not retried.
     */
    public final HashMap<Long, String> thumbnails = new HashMap<>();
    /**
     * Its tasks are merged into every reload, and its add and change callbacks lead to
     * scrollToItem for the matching row.
     */
    public TemporaryTasks thumbnailCache;
    public RecyclerView recyclerView;
    public View emptyView;
    public RadioGroup filterGroup;
    public BottomActionBar actionBar;
    public BottomActionBar.Action addItem;
    public BottomActionBar.Action selectItem;
    public BottomActionBar.Action sortItem;
    public BottomActionBar.Action dragItem;
    /**
     * The adapter is built over this list's backing items, so every change must go through the
     * list for its observer to send the matching adapter notification.
     */
    public ObservableList<TaskRequest> itemList;
    /**
     * The filter values do not follow the order of the radio buttons; the checked-change listener
     * maps each button id to one of these constants.
     */
    private static final int FILTER_ALL = 0;
    private static final int FILTER_AUDIO = 1;
    private static final int FILTER_VIDEO = 2;
    private static final int FILTER_IMAGE = 7;
    private static final int FILTER_DOCUMENT = 6;
    private static final int FILTER_APK = 3;
    private static final int FILTER_ARCHIVE = 5;
    private static final int FILTER_OTHER = 8;
    /**
     * Starts at FILTER_ALL, which matches the first radio button that setupFilterOptions checks.
     */
    public int filterType = 0;
    public SelectionHelper selection;
    public FileAdapter fileAdapter;
    public String currentPath;
    public DragSelector swipeController;
    @Override
    public boolean isDraggable() {
        // Missing arguments or a missing key both count as draggable; only an explicit false turns
        // swipe-gesture control off.
        return getArguments() == null || getArguments().getBoolean("draggable", true);
    }
    /**
     * Builds only the argument Bundle that isDraggable reads, not a fragment.
     */
    public static Bundle newInstance(final boolean draggable) {
        final Bundle args = new Bundle();
        args.putBoolean("draggable", draggable);
        return args;
    }
    /**
     * The first back press while selecting only leaves selection mode; otherwise the callback
     * hands the press on to the activity.
     */
    public final OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            if (FileListFragment.this.selection.isActive()) {
                FileListFragment.this.selection.setActive(false);
            } else {
                // Disabled before forwarding, so the activity's back handling does not dispatch
                // straight back into this callback and loop.
                setEnabled(false);
                FileListFragment.this.requireActivity().onBackPressed();
            }
        }
    };
    /**
     * Incremented for every thumbnail decode started, so onThumbnailLoaded can tell whether its
     * result belongs to the latest request.
     */
    public int thumbRequestId = 0;
    /**
     * Weak handle to the item menu; get() can return null once the dialog is gone, and both the
     * null and the not-showing cases make showItemMenu build a new dialog.
     */
    public WeakReference<DialogBuilder> menuDialog = null;
    /**
     * Task waiting for storage access; requestStoragePermission sets it before launching either
     * request, and resolvePendingItem consumes it and clears it on success.
     */
    public TaskRequest pendingItem = null;
    public TaskStore taskStore;
    /**
     * Both launchers are registered as field initialisers, so registration happens while the
     * fragment is being created, before it is started.
     */
    public final ActivityResultLauncher<String> permissionLauncher = PermissionLauncher.register(this, this::onStoragePermissionResult);
    /**
     * Opens the system folder picker at a given tree URI; its result reaches onUriPicked.
     */
    public final ActivityResultLauncher<Uri> pickFileLauncher = registerForActivityResult(new OpenDocumentTree(), this::onUriPicked);
    private void onStoragePermissionResult() {
        // The grant outcome is not checked here; resolvePendingItem runs StorageChecker again and
        // stops quietly if access is still missing.
        resolvePendingItem();
    }
    private void onUriPicked(final Uri uri) {
        // A cancelled picker returns null; pendingItem is left as it is and nothing resumes.
        if (uri == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Takes a persistable read and write grant on the picked tree, so access to the folder
            // survives a process restart.
            requireContext().getContentResolver()
                    .takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        final String treeUri = uri.toString();
        SettingsProvider.getInstance().setDownloadPath(treeUri);
        // Reads the path back from settings rather than using treeUri directly, so currentPath
        // matches whatever the settings store returns.
        FileListFragment.this.currentPath = SettingsProvider.getInstance().getDownloadPath();
        resolvePendingItem();
    }
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Bound to the view lifecycle owner, so the callback is removed together with the view.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), backCallback);
        filterGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final RadioGroup group, final int checkedId) {
                // Starts from the current filter, so an unknown button id leaves the filter
                // unchanged.
                int filter = getFilterType(FileListFragment.this);
                if (checkedId == R.id.b0) {
                    filter = FILTER_ALL;
                } else if (checkedId == R.id.b1) {
                    filter = FILTER_APK;
                } else if (checkedId == R.id.b2) {
                    filter = FILTER_ARCHIVE;
                } else if (checkedId == R.id.b4) {
                    filter = FILTER_DOCUMENT;
                } else if (checkedId == R.id.b5) {
                    filter = FILTER_IMAGE;
                } else if (checkedId == R.id.b7) {
                    filter = FILTER_VIDEO;
                } else if (checkedId == R.id.b6) {
                    filter = FILTER_OTHER;
                } else if (checkedId == R.id.b3) {
                    filter = FILTER_AUDIO;
                }
                // Reloads only on a real change and passes true, which makes onItemsLoaded clear
                // any selection made against the old list.
                if (filter != getFilterType(FileListFragment.this)) {
                    setFilterType(FileListFragment.this, filter);
                    triggerReload(FileListFragment.this, true);
                }
            }
        });
        // Both events route through triggerScrollTo, which only rebinds a row that is a
        // TemporaryTask still held by the cache.
        thumbnailCache = new TemporaryTasks(requireContext(), new TemporaryTasks.Listener() {
            @Override
            public void onAdded(long id) {
                triggerScrollTo(FileListFragment.this, id);
            }
            @Override
            public void onChanged(long id) {
                triggerScrollTo(FileListFragment.this, id);
            }
        });
        // Paired with unregister in H1 so the cache stops reporting once the view is torn down.
        thumbnailCache.register(requireContext());
        taskStore = Downloads.getStore(requireContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        SimpleItemAnimator animator = new DefaultItemAnimator();
        // Progress updates call notifyItemChanged often; with change animations off, rows are
        // rebound in place instead of cross-fading on every update.
        animator.setSupportsChangeAnimations(false);
        recyclerView.setItemAnimator(animator);
        timeSorter.setFormatter(new DateLabelFormatter(requireContext()));
        // The decoration asks timeSorter for the group at each position, which is why the observer
        // must keep timeSorter's entries aligned with the list.
        final GroupHeaderDecoration callback = new GroupHeaderDecoration(requireContext(), timeSorter::getGroup);
        callback.setTextColor(CommonUtils.getAttrColor(requireContext(), R.attr.i));
        recyclerView.addItemDecoration(callback);
        itemList = new ObservableList<>();
        selection = new SelectionHelper();
        selection.setListener(new SelectionHelper.Listener() {
            @Override
            public void onCountChanged(final int count) {
                // With 3 rows and count 3 the select action offers the deselect label; an empty
                // adapter never counts as all selected.
                final boolean allSelected = fileAdapter.getItemCount() > 0 && fileAdapter.getItemCount() == count;
                final BottomActionBar.Action selectItem = getSelectItem(FileListFragment.this);
                selectItem.setTitle(getString(allSelected ? R.string.cv : R.string.qk));
                // sortItem is the delete action (it leads to showDeleteConfirm); it is disabled
                // with nothing selected and its title shows the count otherwise.
                FileListFragment.getSortItem(FileListFragment.this).setDisabled(count <= 0);
                FileListFragment.getSortItem(FileListFragment.this).setHighlighted(count > 0);
                FileListFragment.getSortItem(FileListFragment.this).setTitle(count == 0 ? getString(R.string.s) : getString(R.string.ew, count));
                FileListFragment.getActionBar(FileListFragment.this).refreshActions(getSelectItem(FileListFragment.this), FileListFragment.getSortItem(FileListFragment.this));
            }
            @Override
            public void onModeChanged(final boolean selectionMode) {
                fileAdapter.setSelectionMode(selectionMode);
                // Every row switches between normal and selectable look, so a full rebind is
                // needed instead of per-item notifications.
                fileAdapter.notifyDataSetChanged();
                updateSelectionLabels(selectionMode);
                if (selectionMode) {
                    // Entering selection mode refreshes the action titles at once instead of
                    // waiting for the first count change.
                    onCountChanged(selection.getCount());
                }
            }
        });
        // The adapter reads the same backing list that itemList mutates, so data and notifications
        // stay consistent only while all edits go through itemList.
        fileAdapter = new FileAdapter(itemList.getItems());
        fileAdapter.setOnItemClickListener((itemView, position) -> onItemClick(itemView, position));
        fileAdapter.setOnItemLongClickListener((itemView, position) -> onItemLongClick(itemView, position));
        fileAdapter.setOnButtonClickListener((itemView, item) -> openItem(itemView, item));
        fileAdapter.setSelectionChecker((position, item) -> isSelectable(position, item));
        recyclerView.setAdapter(fileAdapter);
        final DragSelectCallback swipeListener = new DragSelectCallback() {
            @Override
            public void setSelected(final int position, final boolean isLongPressDrag) {
                // Only rebinds the row when SelectionHelper reports that its state actually
                // changed, which limits rebinds during a drag.
                if (selection.setSelected(position, isLongPressDrag)) {
                    fileAdapter.notifyItemChanged(position);
                }
            }
            @Override
            public boolean isSelected(final int position) {
                return selection.isSelected(position);
            }
            @Override
            public boolean isSelectable(final int position) {
                // Drag selection may include any row.
                return true;
            }
        };
        swipeController = new DragSelector(requireContext(), swipeListener);
        // Offsets the drag hotspot by 48dp, positive in right-to-left layouts and negative
        // otherwise.
        swipeController.setHotspotOffset(FocusUtils.dpToPx(requireContext(), RtlUtils.isRtl(requireContext()) ? 48f : -48f));
        swipeController.setStateListener(new DragSelector.StateListener() {
            @Override
            public void onDraggingChanged(final boolean isLocked) {
                // While a drag selection is running the swipe gesture is turned off, so the two
                // gestures do not compete; it is turned back on when the drag ends.
                triggerGestureEnabled(FileListFragment.this, !isLocked);
            }
            @Override
            public void onScrollingChanged(final boolean isLocked) {
            }
        });
        recyclerView.addOnItemTouchListener(swipeController);
        // The observer is attached before the first load starts, so the onReset from that load
        // reaches the adapter, the grouper and the empty view.
        observeItems();
        reloadItems(true);
        currentPath = SettingsProvider.getInstance().getDownloadPath();
        actionBar.setOnActionClickListener((itemView, action) -> onActionClicked(itemView, action));
    }
    @Override
    public View onCreateContentView(final LayoutInflater inflater, final ViewGroup container) {
        // Builds a vertical column: a 36dp horizontally scrolling filter bar, then the list and
        // the empty text sharing the remaining weight, then the action bar.
        final HorizontalScrollView scroll = new ViewBuilder<>(new HorizontalScrollView(requireContext()),
                new FrameLayout.LayoutParams(-1, FocusUtils.dpToPx(requireContext(), 36f)))
                .apply(s -> {
                    s.setHorizontalScrollBarEnabled(false);
                    s.setVerticalScrollBarEnabled(false);
                })
                .build();
        filterGroup = (RadioGroup) new ViewBuilder<>(new FilterBar(requireContext()), new FrameLayout.LayoutParams(-1, -1))
                .setPadding(FocusUtils.dpToPx(requireContext(), 12f))
                .setFlags(1, 2)
                .apply(rg -> setupFilterOptions(rg))
                .build();
        recyclerView = (RecyclerView) new ViewBuilder<>(new FileRecyclerView(requireContext()), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0))
                .setWeight(1f)
                .apply(rv -> {
                    ScrollUtils.setupScrollbars(rv);
                    ScrollUtils.setupOverScroll(rv);
                })
                .build();
        // Gets the same weight as the list; because only one of the two is visible at a time, the
        // visible one fills the space.
        emptyView = new ViewBuilder<>(new TextView(requireContext()), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0))
                .setWeight(1f)
                .apply(tv -> styleEmptyText(tv))
                .build();
        actionBar = new ViewBuilder<>(new BottomActionBar(requireContext()), new FrameLayout.LayoutParams(-1, ViewGroup.LayoutParams.WRAP_CONTENT))
                .setGravity(Gravity.BOTTOM)
                .apply(bar -> setupActionBar(bar))
                .build();
        final LinearLayout column = new ViewBuilder<>(new LinearLayout(requireContext()),
                new FrameLayout.LayoutParams(-1, -1))
                .apply(ll -> ll.setOrientation(LinearLayout.VERTICAL))
                .build();
        scroll.addView(filterGroup);
        column.addView(scroll);
        column.addView(recyclerView);
        column.addView(emptyView);
        column.addView(actionBar);
        return column;
    }
    @Override
    public void onSetupTitleBar(final TitleBar bar) {
        super.onSetupTitleBar(bar);
        HintUtils.setTitle(bar, getString(R.string.w));
    }
    private void setupFilterOptions(final FilterBar filterView) {
        final List<FilterBar.Filter> options = new ArrayList<>();
        // The visual order of the chips is independent of the FILTER_* values; only the ids link
        // them to the listener's mapping.
        options.add(new FilterBar.Filter(R.id.b0, getString(R.string.g5)));
        options.add(new FilterBar.Filter(R.id.b4, getString(R.string.g9)));
        options.add(new FilterBar.Filter(R.id.b2, getString(R.string.g7)));
        options.add(new FilterBar.Filter(R.id.b1, getString(R.string.g6)));
        options.add(new FilterBar.Filter(R.id.b5, getString(R.string.g_)));
        options.add(new FilterBar.Filter(R.id.b7, getString(R.string.gb)));
        options.add(new FilterBar.Filter(R.id.b3, getString(R.string.g8)));
        options.add(new FilterBar.Filter(R.id.b6, getString(R.string.ga)));
        filterView.setFilters(options);
        // Checking the first option matches the initial filterType of FILTER_ALL.
        filterView.check(R.id.b0);
    }
    private void styleEmptyText(final TextView textView) {
        ScrollUtils.styleText(textView);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AnimationUtils.getTextSize(requireContext()));
        textView.setTextColor(CommonUtils.getAttrColor(requireContext(), R.attr.ac));
        textView.setGravity(Gravity.CENTER);
        // Starts hidden; showEmptyState toggles it against the list.
        textView.setVisibility(View.GONE);
    }
    private void setupActionBar(final BottomActionBar bar) {
        addItem = new BottomActionBar.Action(R.id.dy, getString(R.string.a7));
        selectItem = new BottomActionBar.Action(R.id.e6, getString(R.string.qk));
        // Select-all and delete stay hidden until updateSelectionLabels shows them in selection
        // mode; delete also starts disabled until something is selected.
        selectItem.setHidden(true);
        sortItem = new BottomActionBar.Action(R.id.dz, getString(R.string.s));
        sortItem.setWarning(true);
        sortItem.setDisabled(true);
        sortItem.setHidden(true);
        dragItem = new BottomActionBar.Action(R.id.e0, getString(R.string.x));
        bar.addAction(addItem);
        bar.addAction(selectItem);
        bar.addAction(sortItem);
        bar.addEndAction(dragItem);
    }
    private void onActionClicked(final View clickedView, final BottomActionBar.Action item) {
        final int actionId = item.getId();
        // The action ids map to the items built in setupActionBar: add opens the create dialog,
        // the end action toggles selection mode, select toggles all rows and the delete action
        // confirms deletion.
        if (actionId == R.id.dy) {
            showCreateFileDialog();
        } else if (actionId == R.id.e0) {
            selection.setActive(!selection.isActive());
        } else if (actionId == R.id.e6) {
            // With an empty list there is nothing to toggle, so no range call is made.
            final int itemCount = fileAdapter.getItemCount();
            if (itemCount == 0) {
                return;
            }
            // When every row is already selected the whole range is unselected, otherwise the
            // whole range is selected; one range notification then rebinds all rows.
            if (itemCount == selection.getCount()) {
                selection.unselectRange(0, itemCount);
            } else {
                selection.selectRange(0, itemCount);
            }
            fileAdapter.notifyItemRangeChanged(0, itemCount);
        } else if (actionId == R.id.dz) {
            showDeleteConfirm();
        }
    }
    @Override
    public void H1() {
        // Unregisters the cache registered in onViewCreated before handing on to the base class.
        thumbnailCache.unregister(requireContext());
        super.H1();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Listeners are added here and removed in onPause, so store callbacks only touch rows
        // while the fragment is resumed.
        taskStore.addProgressListener(this);
        taskStore.addStatusListener(this);
        // Reloads with false so an active selection survives returning to the screen, unless the
        // list turns out empty.
        reloadItems(false);
    }
    @Override
    public void onPause() {
        taskStore.removeProgressListener(this);
        taskStore.removeStatusListener(this);
        super.onPause();
    }
    private void onItemClick(final View clickedView, final int position) {
        // In selection mode a tap toggles the row; otherwise it opens the file directly, without
        // the chooser.
        if (selection.isActive()) {
            selection.toggle(position);
            fileAdapter.notifyItemChanged(position);
        } else {
            openFileWithApp(itemList.get(position), false);
        }
    }
    private boolean onItemLongClick(final View clickedView, final int position) {
        if (selection.isActive()) {
            // In selection mode a long press starts drag selection from that row; otherwise it
            // opens the item menu anchored to the row.
            swipeController.setActive(true, position);
        } else {
            showItemMenu(clickedView, position);
        }
        return true;
    }
    private void openItem(final View clickedView, final TaskRequest item) {
        // The row button pauses a running task; for any other status it checks storage before
        // resuming.
        if (TaskStatus.isRunning(item.getStatus())) {
            TaskActions.pause(requireContext(), item.getId());
        } else {
            // Result 1 saves the item to the store and then resumes; result 2 shows a toast and
            // stops; result 3 asks for storage access and stops; any other value resumes straight
            // away.
            final int openResult = StorageChecker.check(requireContext(), item, currentPath);
            if (openResult == 1) {
                taskStore.update(item);
            } else if (openResult == 2) {
                UiUtils.showToast(requireContext(), R.string.g3);
                return;
            } else if (openResult == 3) {
                requestStoragePermission(item);
                return;
            }
            TaskActions.resume(requireContext(), item.getId());
        }
    }
    /**
     * The adapter draws a row as checked exactly when the SelectionHelper has that position
     * selected.
     */
    private boolean isSelectable(final int position, final TaskRequest item) {
        return selection.isSelected(position);
    }
    private void onItemMenuSelected(final int position, final TaskRequest item, final AdapterView<?> parent, final View clickedView, final int itemPosition, final long id) {
        // The list ids come from showItemMenu: 6 opens with the chooser, 1 renames, 2 restarts, 4
        // copies the URL, 7 shows the decoded text, 5 shares and 3 deletes.
        final int action = (int) id;
        switch (action) {
            case 1:
                showRenameDialog(position);
                break;
            case 2:
                showConfirmOverwrite(position);
                break;

            case 3:
                showConfirmAction(position);
                break;

            case 4:
                copyItemPath(position);
                break;

            case 5:
                shareItem(position);
                break;

            case 6:
                openFileWithApp(fileAdapter.getItem(position), true);
                break;

            case 7:
                showPathDialog(item.getId(), item.getFileName());
                break;
            default:
                break;
        }
    }
    /**
     * Static accessors and triggers used by the anonymous listeners; they read and write the same
     * fields the instance methods use.
     */
    public static SelectionHelper getSelection(final FileListFragment fragment) {
        return fragment.selection;
    }
    public static int getFilterType(final FileListFragment fragment) {
        return fragment.filterType;
    }
    public static TimeGrouper getTimeSorter(final FileListFragment fragment) {
        return fragment.timeSorter;
    }
    public static int setFilterType(final FileListFragment fragment, final int newType) {
        return fragment.filterType = newType;
    }
    public static ObservableList getItemList(final FileListFragment fragment) {
        return fragment.itemList;
    }
    public static BottomActionBar.Action getSelectItem(final FileListFragment fragment) {
        return fragment.selectItem;
    }
    public static BottomActionBar.Action getSortItem(final FileListFragment fragment) {
        return fragment.sortItem;
    }
    public static BottomActionBar getActionBar(final FileListFragment fragment) {
        return fragment.actionBar;
    }
    public static FileAdapter getFileAdapter(final FileListFragment fragment) {
        return fragment.fileAdapter;
    }
    public static void triggerScrollTo(final FileListFragment fragment, final long id) {
        fragment.scrollToItem(id);
    }
    public static void triggerReload(final FileListFragment fragment, final boolean isFilterChange) {
        fragment.reloadItems(isFilterChange);
    }
    public static void triggerSelectionMode(final FileListFragment fragment, final boolean selectionMode) {
        fragment.updateSelectionLabels(selectionMode);
    }
    public static void triggerGestureEnabled(final FileListFragment fragment, final boolean enabled) {
        fragment.setSwipeGesture(enabled);
    }
    public static void updateEmptyState(final FileListFragment fragment, final boolean empty) {
        fragment.showEmptyState(empty);
    }
    /**
     * Selection mode swaps the add action for select-all and delete and retitles the drag action;
     * all four are refreshed together so the bar lays out once.
     */
    public final void updateSelectionLabels(final boolean selectionMode) {
        dragItem.setTitle(getString(selectionMode ? R.string.fw : R.string.x));
        selectItem.setHidden(!selectionMode);
        sortItem.setHidden(!selectionMode);
        addItem.setHidden(selectionMode);
        actionBar.refreshActions(dragItem, selectItem, sortItem, addItem);
    }
    public final void showEmptyState(final boolean empty) {
        // The list being GONE stands for the empty state already shown, so repeated calls with the
        // same flag do nothing.
        if (empty == (recyclerView.getVisibility() == View.GONE)) {
            return;
        }
        dragItem.setDisabled(empty);
        actionBar.refreshAction(dragItem);
        if (empty) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            // The filter bar is hidden only when the unfiltered list is empty; an empty filtered
            // view keeps it visible so the user can switch filters back.
            if (filterType == FILTER_ALL) {
                filterGroup.setVisibility(View.GONE);
            }
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            filterGroup.setVisibility(View.VISIBLE);
        }
    }
    public final void observeItems() {
        // Keeps timeSorter, the adapter and the empty view in step with each kind of list change;
        // onChanged only rebinds the row and leaves the groups as they are.
        this.itemList.addObserver(new ListObserver<TaskRequest>() {
            @Override
            public void onReset(final List<TaskRequest> items) {
                // Created times are scaled by 1000 before grouping, so a created time of 5 is
                // grouped as 5000.
                getTimeSorter(FileListFragment.this).setItems(items, m -> m.getCreatedTime() * 1000L);
                getFileAdapter(FileListFragment.this).notifyDataSetChanged();
                updateEmptyState(FileListFragment.this, items.isEmpty());
            }
            @Override
            public void onInserted(final int index, final TaskRequest item) {
                getTimeSorter(FileListFragment.this).insert(item.getCreatedTime() * 1000L);
                getFileAdapter(FileListFragment.this).notifyItemInserted(index);
                updateEmptyState(FileListFragment.this, false);
            }
            @Override
            public void onRemoved(final int index, final TaskRequest item) {
                // The group is read before removal because afterwards the same index refers to the
                // next item.
                final TimeGroup time = getTimeSorter(FileListFragment.this).getGroup(index);
                getTimeSorter(FileListFragment.this).remove(index);
                getFileAdapter(FileListFragment.this).notifyItemRemoved(index);
                // The previous row may now have to draw the group header
                if (time.isFirstInGroup()) {
                    getFileAdapter(FileListFragment.this).notifyItemChanged(index - 1, false);
                }
                updateEmptyState(FileListFragment.this, getItemList(FileListFragment.this).isEmpty());
            }
            @Override
            public void onChanged(final int index, final TaskRequest item, final Object payload) {
                getFileAdapter(FileListFragment.this).notifyItemChanged(index, payload);
            }
        });
    }
    public final void reloadItems(final boolean filterChange) {
        // Collects and filters on an io thread and applies the result on the main thread; the
        // lifecycle binding ties the subscription to the view's lifecycle.
        Single.fromCallable(() -> collectFilteredItems())
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(LifecycleTransformer.bind(getViewLifecycleOwner()))
                .subscribe(items -> onItemsLoaded(filterChange, items), timber.log.Timber::e);
    }
    private List collectFilteredItems() {
        // Merges tasks from the store, the shared-task directory and the temporary cache into one
        // list before filtering.
        final List<TaskRequest> all = new ArrayList<>(taskStore.getAll());
        all.addAll(SharedTasks.getTasks(requireContext(), SharedTasks.DIRECTORY));
        all.addAll(thumbnailCache.getTasks());
        final List<TaskRequest> filtered = new ArrayList<>();
        for (final TaskRequest item : all) {
            if (matchesFilter(item)) {
                filtered.add(item);
            }
        }
        // Newest first, ties broken by id
        Collections.sort(filtered, (left, right) -> {
            // Sorts by created time descending, then by id descending: times 200 and 100 put 200
            // first, and equal times with ids 9 and 5 put 9 first.
            long delta = right.getCreatedTime() - left.getCreatedTime();
            if (delta == 0L) {
                delta = right.getId() - left.getId();
            }
            // The long difference is reduced to its sign instead of being cast to int, because a
            // cast of a large difference could flip its sign.
            return delta > 0 ? 1 : delta < 0 ? -1 : 0;
        });
        return filtered;
    }
    public final boolean matchesFilter(final TaskRequest item) {
        if (filterType == FILTER_ALL) {
            return true;
        }
        final String name = item.getFileName();
        final int dot = name.lastIndexOf('.');
        // An extension exists only when the dot is past the first character, so ".profile" and
        // "README" both get an empty extension and classify as FILTER_OTHER.
        final String extension = dot > 0 ? name.substring(dot + 1).toLowerCase(Locale.ROOT) : "";
        final String mimeType = dot > 0
                ? MimeUtils.getMimeType(extension, "")
                : "";
        // For example "Photo.JPG" lowercases to "jpg" and is then classified by the MIME type
        // MimeUtils returns for it, with an empty string as the default.
        final int type = classifyFileType(extension, mimeType);
        return filterType == type;
    }
    public final int classifyFileType(final String extension, final String mimeType) {
        // Both empty only happens for names without a usable dot, which go straight to
        // FILTER_OTHER.
        if (TextUtils.isEmpty(extension) && TextUtils.isEmpty(mimeType)) {
            return FILTER_OTHER;
        }
        // MIME checks run first, so an extension that also sits on the document or archive list is
        // classified as audio, video or image whenever its MIME type says so.
        if (mimeType.startsWith("audio/")) {
            return FILTER_AUDIO;
        }
        if (mimeType.startsWith("video/")) {
            return FILTER_VIDEO;
        }
        if (mimeType.startsWith("image/")) {
            return FILTER_IMAGE;
        }
        // Both "apk" and "xapk" count as APK, whatever their MIME type, as long as it is not
        // audio, video or image.
        if (extension.equals("apk") || extension.equals("xapk")) {
            return FILTER_APK;
        }
        // The extension is wrapped in commas before the lookup, so "do" cannot match inside "doc";
        // any text/ MIME type also counts as a document.
        if (mimeType.startsWith("text/") || !extension.isEmpty()
                && ",mht,docx,doc,xml,xul,xls,xlsx,json,jsonld,epub,js,pdf,ppt,pptx,ts,azw,rtf,odp,ods,odt,sh,php,py,".contains("," + extension + ",")) {
            return FILTER_DOCUMENT;
        }
        // Same comma-wrapped lookup as the document list; anything left unmatched after this falls
        // through to FILTER_OTHER.
        if (!extension.isEmpty() && ",zip,rar,gz,7z,tar,gtar,bz,bz2,xz,lzma,z,arj,cab,lzh,iso,jar,ace,tgz,".contains("," + extension + ",")) {
            return FILTER_ARCHIVE;
        }
        return FILTER_OTHER;
    }
    private void onItemsLoaded(final boolean filterChange, final List items) {
        // Selection mode is dropped when the new list is empty, since there is nothing to select.
        selection.setActive(selection.isActive() && !items.isEmpty());
        // After a filter change the old positions point at different tasks, so the selected
        // positions are cleared while the mode stays on.
        if (filterChange && selection.isActive()) {
            selection.clear();
        }
        // Replacing the contents raises onReset, which rebuilds the groups and refreshes the
        // adapter and empty view.
        itemList.setAll(items);
    }
    public final void loadThumbnail(final int position) {
        if (position < 0 || position >= itemList.size()) {
            return;
        }
        final TaskRequest item = itemList.get(position);
        // Any cached value, including an empty one, counts as already done, so a failed decode is
        // not attempted again.
        if (thumbnails.get(item.getId()) != null) {
            return;
        }
        // Only finished, small image files are decoded
        if (!TaskStatus.isSuccessful(item.getStatus())
                || item.getMimeType() == null
                || item.getTotalSize() > 200 * 1024 || !item.getMimeType().startsWith("image/")) {
            // Finished image tasks larger than 200 * 1024 = 204,800 bytes, or with no MIME type,
            // are skipped.
            return;
        }
        final long id = item.getId();
        // Each request captures its own number; a later call raises thumbRequestId, so an earlier
        // result cannot rebuild the menu.
        final int currentId = ++thumbRequestId;
        // Opens and decodes the file on an io thread, derives the text from the bitmap, and
        // recycles the bitmap once the text is taken.
        Single.fromCallable(() -> BitmapFactory.decodeStream(requireContext().getContentResolver().openInputStream(item.getFileUri())))
                .map(bitmap -> {
                    final String base64 = ImageTextDecoder.decode(bitmap);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    return Result.of(base64);
                })
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(LifecycleTransformer.bind(getViewLifecycleOwner()))
                .subscribe(result -> {
                    onThumbnailLoaded(id, currentId, position, result);
                }, timber.log.Timber::w);
    }
    private void onThumbnailLoaded(final long id, final int requestId, final int position, final Result result) {
        final String text = result.isPresent() ? (String) result.get() : null;
        final String thumbnail = StringUtils.nullToEmpty(text);
        // Stored even when empty, so showItemMenu knows the decode finished and does not start it
        // again.
        thumbnails.put(id, thumbnail);
        final DialogBuilder dialog = this.menuDialog == null ? null : this.menuDialog.get();
        // Rebuild the open menu only for the latest request
        if (thumbnail.isEmpty() || this.thumbRequestId != requestId || dialog == null || !dialog.isShowing()) {
            // The menu is rebuilt only for a non-empty result from the newest request while the
            // menu is still showing; the cached value is kept in every case.
            return;
        }
        final RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
        // The row may have scrolled off screen; without its view there is no anchor, so the menu
        // is left as it is.
        final View itemView = layoutManager == null ? null : layoutManager.findViewByPosition(position);
        if (itemView == null) {
            return;
        }
        showItemMenu(itemView, position);
    }
    public final void showPathDialog(final long id, final String name) {
        final String thumbnail = thumbnails.get(id);
        // Only non-empty cached text is shown; the menu offers id 7 under the same condition.
        if (thumbnail == null || thumbnail.isEmpty()) {
            return;
        }
        final DialogBuilder dialog = DialogBuilder.create(requireContext())
                .setTitle(name)
                .setMessage(thumbnail)
                .setNeutralButton(android.R.string.ok, null);
        // Text that parses as a URL gets a button that opens it; anything else gets a copy button.
        if (UrlUtils.isValidUrl(thumbnail)) {
            dialog.setNegativeButton(R.string.n3, view -> openFolder(thumbnail, view));
        } else {
            dialog.setNegativeButton(R.string.q, view -> copyPathToClipboard(thumbnail, view));
        }
        dialog.show();
    }
    public final void showItemMenu(final View anchor, final int position) {
        final List<DialogBuilder.ListItem> items = new ArrayList<>();
        final TaskRequest item = itemList.get(position);
        final int queryStatus = item.getStatus();
        // Opening with the chooser and renaming are offered only for finished tasks.
        if (TaskStatus.isSuccessful(queryStatus)) {
            items.add(new DialogBuilder.ListItem(6, getString(R.string.nd)));
            items.add(new DialogBuilder.ListItem(1, getString(R.string.p3)));
        }
        // Restart is offered only for tasks that are not running, are neither temporary nor
        // shared, and have a URL to download again.
        if (!TaskStatus.isRunning(queryStatus)
                && !(item instanceof TemporaryTask)
                && !(item instanceof SharedTask)
                && item.getUrl() != null && !item.getUrl().isEmpty()) {
            items.add(new DialogBuilder.ListItem(2, getString(R.string.ag)));
        }
        if (item.getUrl() != null && !item.getUrl().isEmpty()) {
            items.add(new DialogBuilder.ListItem(4, getString(R.string.o)));
        }
        // A null entry means no decode has run yet, so one is started; when it finishes,
        // onThumbnailLoaded calls this method again to add id 7.
        final String thumbnail = thumbnails.get(item.getId());
        if (thumbnail != null) {
            if (!thumbnail.isEmpty()) {
                items.add(new DialogBuilder.ListItem(7, getString(R.string.pw)));
            }
        } else {
            loadThumbnail(position);
        }
        items.add(new DialogBuilder.ListItem(5, getString(R.string.am)));
        items.add(new DialogBuilder.ListItem(3, getString(R.string.s)));
        // Updates the items of a menu that is already showing instead of stacking a second dialog,
        // which is how a finished decode adds its entry in place.
        final DialogBuilder dialog = this.menuDialog == null ? null : this.menuDialog.get();
        if (dialog == null || !dialog.isShowing()) {
            final DialogBuilder builder = DialogBuilder.create(requireContext())
                    .setItems(items, (parent, view, itemPosition, id) -> onItemMenuSelected(position, item, parent, view, itemPosition, id));
            this.menuDialog = new WeakReference<>(builder);
            builder.showAt(anchor);
        } else {
            dialog.updateItems(items);
        }
    }
    public final void copyItemPath(final int position) {
        final TaskRequest item = itemList.get(position);
        // Nothing is copied for tasks without a URL.
        if (item.getUrl() != null && !item.getUrl().isEmpty()) {
            UiUtils.copyTextWithLabel(requireContext(), item.getUrl(), getString(R.string.w6));
        }
    }
    public final void shareItem(final int position) {
        // Stops early unless the permission check with code 2 passes.
        if (!KeyboardUtils.checkPermission(this, 2)) {
            return;
        }
        final TaskRequest item = itemList.get(position);
        // Tries to share the file itself first; only when that fails and a URL exists is the URL
        // shared as text.
        if (!IntentUtils.shareFile(requireContext(), item.getFileUri(), item.getMimeType())
                && item.getUrl() != null && !item.getUrl().isEmpty()) {
            IntentUtils.shareText(requireContext(), item.getUrl());
        }
    }
    public final void showConfirmAction(final int position) {
        final TaskRequest item = itemList.get(position);
        // The delete-file checkbox is shown only for finished tasks that are not shared; in every
        // other case the file is deleted without asking.
        final boolean confirmRemoveFileOption = TaskStatus.isSuccessful(item.getStatus()) && !(item instanceof SharedTask);
        DialogBuilder.create(requireContext())
                .setTitle(R.string.s)
                .setMessage(confirmRemoveFileOption ? R.string.ll : R.string.lm)
                .setCheckBox(confirmRemoveFileOption ? getString(R.string.lk) : null, false)
                .setNeutralButton(android.R.string.ok, (view, result) -> applyItemChoice(confirmRemoveFileOption, item, position, view, result))
                .setPositiveButton(android.R.string.cancel, null)
                .show();
    }
    private void applyItemChoice(final boolean confirmRemoveFileOption, final TaskRequest item, final int position, final View view, final DialogBuilder.Result result) {
        // With no checkbox shown removeFile is true; otherwise it follows the checkbox.
        final boolean removeFile = !confirmRemoveFileOption || result.checked;
        // The delete runs on an io thread; the row is removed on the main thread only when
        // processItem reports success.
        Single.fromCallable(() -> {
            return processItemAction(item, removeFile);
        })
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(LifecycleTransformer.bind(getViewLifecycleOwner()))
                .subscribe(notifyUi -> removeItemIfDone(position, notifyUi), timber.log.Timber::e);
    }
    private Boolean processItemAction(final TaskRequest item, final boolean removeFile) {
        return processItem(item, removeFile);
    }
    private void removeItemIfDone(final int position, final Boolean notifyUi) {
        if (notifyUi) {
            this.itemList.remove(position);
        }
    }
    public final void showDeleteConfirm() {
        // Does nothing unless selection mode is on and at least one row is selected.
        if (selection.isActive() && selection.getCount() > 0) {
            DialogBuilder.create(requireContext())
                    .setTitle(R.string.s)
                    .setMessage(getString(R.string.lo, selection.getCount()))
                    .setCheckBox(getString(R.string.lk), false)
                    .setNeutralButton(android.R.string.ok, (view, result) -> deleteSelected(view, result))
                    .setPositiveButton(android.R.string.cancel, null)
                    .show();
        }
    }
    public final void showConfirmOverwrite(final int position) {
        final TaskRequest item = itemList.get(position);
        DialogBuilder.create(requireContext())
                .setTitle(R.string.ag)
                .setMessage(getString(R.string.lw, item.getFileName()))
                .setNeutralButton(android.R.string.ok, (view, result) -> resolveItemAccess(item, view, result))
                .setPositiveButton(android.R.string.cancel, null)
                .show();
    }
    private void resolveItemAccess(final TaskRequest item, final View view, final DialogBuilder.Result result) {
        boolean canResolve = true;
        // An existing file is deleted first so the download can start over.
        if (DocumentUtils.exists(requireContext(), item.getFileUri())) {
            final boolean hasExternalAccess = DocumentUtils.delete(requireContext(), item.getFileUri());
            // When deletion fails and the current folder differs from the task's folder, the task
            // is pointed at the current folder instead; when deletion fails in the same folder,
            // the restart is abandoned.
            if (!hasExternalAccess && !currentPath.equals(item.getDirectory())) {
                item.setDirectory(currentPath);
            } else {
                canResolve = hasExternalAccess;
            }
        }
        if (canResolve) {
            // Result 2 shows a toast and result 3 asks for storage access, both without
            // restarting; other results save the task and restart it.
            final int openResult = StorageChecker.check(requireContext(), item, currentPath);
            if (openResult == 2) {
                UiUtils.showToast(requireContext(), R.string.g3);
                return;
            }
            if (openResult == 3) {
                requestStoragePermission(item);
                return;
            }
            taskStore.update(item);
            TaskActions.restart(requireContext(), item.getId());
        }
    }
    @Override
    public void onTaskStatusChanged(final TaskRequest item, final int fromIndex, final int toIndex) {
        // Status changes pass false, so the row is rebound without a payload.
        refreshItem(item, false);
    }
    @Override
    public void onTaskProgress(final TaskRequest item, final long progress, final long loadedBytes) {
        // Progress updates pass true, so the row gets the payload Integer 1.
        refreshItem(item, true);
    }
    public final void refreshItem(final TaskRequest item, final boolean isStateChanged) {
        if (item == null || recyclerView == null || fileAdapter == null) {
            return;
        }
        // Looks only at rows that are not TemporaryTask, so store updates never overwrite a
        // temporary row that shares the id.
        final int itemPosition = indexOfItem(item.getId(), false);
        if (itemPosition == -1) {
            return;
        }
        // Replacing the item raises onChanged, which forwards the payload to the adapter.
        itemList.set(itemPosition, item, isStateChanged ? Integer.valueOf(1) : null);
    }
    public final void scrollToItem(final long id) {
        if (fileAdapter == null || recyclerView == null) {
            return;
        }
        // Looks only at TemporaryTask rows; the cache listener calls this with cache ids.
        final int position = indexOfItem(id, true);
        if (position == -1) {
            return;
        }
        // A row whose task has already left the cache is not rebound.
        if (thumbnailCache.find(id) == null) {
            return;
        }
        // The rebind is posted to run on a later pass of the main thread's message queue rather
        // than during the current call.
        recyclerView.post(() -> fileAdapter.notifyItemChanged(position));
    }
    public final int indexOfItem(final long id, final boolean createdId) {
        final List<TaskRequest> list = itemList.getItems();
        final int size = list.size();
        for (int i = 0; i < size; ++i) {
            // instanceof binds tighter than ==, so a row matches only when its TemporaryTask
            // status equals createdId and its id equals id.
            if (createdId == list.get(i) instanceof TemporaryTask && list.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }
    public final void showCreateFileDialog() {
        DialogBuilder.create(requireContext())
                .setTitle(R.string.a7)
                .addEditText(0, "https://", R.string.j7, 1)
                .addEditText(1, "", R.string.i1, 1)
                .setNeutralButton(R.string.v, (view, result) -> createNewFile(view, result))
                .setPositiveButton(android.R.string.cancel, null)
                .show();
    }
    public final void showRenameDialog(final int position) {
        final TaskRequest item = itemList.get(position);
        if (!TaskStatus.isSuccessful(item.getStatus())) {
            return;
        }
        DialogBuilder.create(requireContext())
                .setTitle(getString(R.string.p3))
                .addEditText(1, item.getFileName(), item.getFileName(), 1)
                .configureEditText(1, inner -> {
                    final EditText et = (EditText) inner;
                    et.setSelectAllOnFocus(true);
                    // Preselect the name without a short extension
                    et.setOnFocusChangeListener((view, hasFocus) -> {
                        if (hasFocus) {
                            final String name = et.getText().toString();
                            final int dot = name.lastIndexOf(".");
                            // Selects only the base name when the part from the dot onward is
                            // shorter than 7 characters: "report.pdf" has length 10 and dot 6, so
                            // 4 and "report" is selected; "data.backup1" gives 8 and selects
                            // everything.
                            if (dot == -1 || name.length() - dot >= 7) {
                                et.selectAll();
                            } else {
                                et.setSelection(0, dot);
                            }
                        }
                    });
                })
                .setNeutralButton(android.R.string.ok, (view, result) -> onRenameConfirmed(item, view, result))
                .setPositiveButton(android.R.string.cancel, null)
                .show();
    }
    private void onRenameConfirmed(final TaskRequest item, final View view, final DialogBuilder.Result result) {
        // Returns when the dialog yields no edit fields.
        if (CommonUtils.isShorterThan(result.edits, 1)) {
            return;
        }
        final String newName = result.edits[0];
        // A change of letter case only, such as "A.txt" to "a.txt", counts as no change.
        if (item.getFileName().equalsIgnoreCase(newName)) {
            return;
        }
        final int dot = newName.lastIndexOf('.');
        // The MIME type follows the new extension, falling back to the current type; a name
        // without an extension gives null, so applyResolvedUri keeps the old type.
        final String mimeType = dot > 0
                ? MimeUtils.getMimeType(newName.substring(dot + 1), item.getMimeType())
                : null;
        // Maybe completes empty when the callable returns null, so applyResolvedUri runs only when
        // the rename or the copy produced a URI.
        io.reactivex.rxjava3.core.Maybe.fromCallable(() -> resolveTargetUri(item, newName, mimeType))
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(LifecycleTransformer.bind(getViewLifecycleOwner()))
                .subscribe(targetUri -> applyResolvedUri(item, mimeType, targetUri), timber.log.Timber::e);
    }
    private Uri resolveTargetUri(final TaskRequest item, final String newName, final String mimeType) {
        // A rename in place keeps the same URI.
        if (DocumentUtils.rename(requireContext(), item.getFileUri(), newName)) {
            return item.getFileUri();
        }
        // Fall back to creating a new document and moving the content over
        final Uri targetUri = DocumentUtils.createDocument(requireContext(), item.getDirectory(), newName, mimeType);
        if (DocumentUtils.copyContent(requireContext(), item.getFileUri(), targetUri)) {
            return targetUri;
        }
        return null;
    }
    private void applyResolvedUri(final TaskRequest item, final String mimeType, final Uri targetUri) {
        // The stored name is read back from the target document, which may differ from what the
        // user typed.
        item.setFileName(DocumentUtils.getDisplayName(requireContext(), targetUri));
        if (mimeType != null) {
            item.setMimeType(mimeType);
        }
        item.setFileUri(targetUri);
        taskStore.update(item);
        // Passes false so the row is rebound in full with the new name and URI.
        refreshItem(item, false);
    }
    private void createNewFile(final View view, final DialogBuilder.Result result) {
        // Needs both the URL and the name fields.
        if (result.edits == null || result.edits.length < 2) {
            return;
        }
        final String url = result.edits[0];
        // The URL must pass both the app's URL check and the network-URL check; otherwise a toast
        // is shown.
        if (!(UrlUtils.isValidUrl(url) && android.webkit.URLUtil.isNetworkUrl(url))) {
            UiUtils.showToast(requireContext(), R.string.cw);
            return;
        }
        String fileName = result.edits[1];
        // A blank name is guessed from the URL.
        if (fileName == null || fileName.isEmpty()) {
            fileName = FileNameUtils.guessFileName(url, null, null);
        }
        final int dot = fileName.lastIndexOf('.');
        // "song.mp3" takes the type MimeUtils gives for "mp3"; a name without an extension, or an
        // unknown one, gets "application/octet-stream".
        final String mimeType = dot > 0
                ? MimeUtils.getMimeType(fileName.substring(dot + 1), "application/octet-stream")
                : "application/octet-stream";
        final TaskRequest item = new TaskRequest();
        item.setFileName(fileName);
        item.setDirectory(currentPath);
        item.setUrl(url);
        item.setVisible(true);
        item.setFlags(8);
        item.setMimeType(mimeType);
        item.setPriority(90);
        // On result 3 the new task goes to requestStoragePermission before it has an id;
        // resolvePendingItem later inserts it because its id is still not positive.
        final int openResult = StorageChecker.check(requireContext(), item, currentPath);
        if (openResult == 2) {
            UiUtils.showToast(requireContext(), R.string.g3);
            return;
        }
        if (openResult == 3) {
            requestStoragePermission(item);
            return;
        }
        // A non-positive id means the insert did not succeed, so nothing is started or shown.
        final long id = taskStore.insert(item);
        item.setId(id);
        if (id > 0L) {
            TaskActions.resume(requireContext(), id);
            // Under the all filter the task is inserted at the top directly; otherwise checking
            // the all option fires the filter listener, whose reload picks the new task up from
            // the store.
            if (filterGroup.getCheckedRadioButtonId() == R.id.b0) {
                itemList.add(0, item);
            } else {
                filterGroup.check(R.id.b0);
            }
            recyclerView.scrollToPosition(0);
        }
    }
    private void deleteSelected(final View view, final DialogBuilder.Result result) {
        Single.fromCallable(() -> filterSelectableIndices(result))
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(LifecycleTransformer.bind(getViewLifecycleOwner()))
                .subscribe(this::removeItems, timber.log.Timber::e);
    }
    private int[] filterSelectableIndices(final DialogBuilder.Result result) {
        // Runs on an io thread, so each item is deleted off the main thread and only indices whose
        // deletion succeeded are returned.
        final int[] selectedIndices = selection.getSelected(true);
        final int size = selectedIndices.length;
        final int[] validIndices = new int[size];
        int validCount = 0;
        for (final int index : selectedIndices) {
            final TaskRequest item = fileAdapter.getItem(index);
            // Unfinished tasks have their file removed regardless of the checkbox; finished ones
            // follow it.
            final boolean keep = !TaskStatus.isSuccessful(item.getStatus()) || result.checked;
            if (processItem(item, keep)) {
                validIndices[validCount++] = index;
            }
        }
        // Trims the array to the successful entries: if positions 4, 2 and 0 are selected and 2
        // fails, the result holds 4 and 0.
        return Arrays.copyOf(validIndices, validCount);
    }
    private void removeItems(final int[] selectedIndices) {
        // Each removal goes through itemList, so the observer updates groups, rows and the empty
        // state per index.
        for (final int index : selectedIndices) {
            itemList.remove(index);
        }
        // Ends selection mode after deleting, which restores the normal action bar.
        selection.setActive(false);
    }
    public final boolean processItem(final TaskRequest item, final boolean removeFile) {
        final boolean isSharedItem = item instanceof SharedTask;
        final boolean isTemporaryItem = item instanceof TemporaryTask;
        // Shared tasks are deleted through SharedTasks and report its result; temporary tasks go
        // to the cache and report success.
        if (isSharedItem) {
            return SharedTasks.delete(requireContext(), item);
        }
        if (isTemporaryItem) {
            thumbnailCache.remove(item.getId(), removeFile);
            return true;
        }
        // Store tasks delete the file only after the store entry is gone, then cancel the task's
        // notification 500 ms later on the list's message queue.
        final boolean result = taskStore.delete(item.getId());
        if (result) {
            if (removeFile) {
                DocumentUtils.delete(requireContext(), item.getFileUri());
            }
            final TaskNotifier appResultLauncher = TaskNotifier.getInstance(this.requireContext());
            this.recyclerView.postDelayed(() -> {
                if (appResultLauncher != null) {
                    appResultLauncher.cancel(item.getId());
                }
            }, 500L);
        }
        return result;
    }
    public final void openFileWithApp(final TaskRequest item, final boolean showAppChooser) {
        // Below Android N the permission check with code 0 must pass before anything opens.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && !KeyboardUtils.checkPermission(this, 0)) {
            return;
        }
        // Only finished tasks whose file still exists can be opened; a missing file shows a toast.
        if (item == null || !TaskStatus.isSuccessful(item.getStatus())) {
            return;
        }
        if (!DocumentUtils.exists(requireContext(), item.getFileUri())) {
            UiUtils.showToast(requireContext(), R.string.hy);
            return;
        }
        boolean opened = false;
        // Without the chooser flag a direct view intent is tried first; if it throws, the chooser
        // is tried next.
        if (!showAppChooser) {
            try {
                final Intent intent = IntentUtils.createViewIntent(item);
                requireContext().startActivity(intent);
                opened = true;
            } catch (Exception ex) {
                // falls back to the chooser
            }
        }
        // Reached when the chooser was requested or the direct launch failed.
        if (!opened) {
            try {
                final Intent intent = IntentUtils.createViewIntent(item);
                requireContext().startActivity(Intent.createChooser(intent, item.getFileName()));
                opened = true;
            } catch (Exception ex2) {
                // handled below
            }
        }
        if (opened) {
            return;
        }
        // No app can open it: PDFs use the built-in viewer
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && "application/pdf".equals(item.getMimeType())) {
            // The viewer receives the file URI string and display name under the keys "pdfPath"
            // and "pdfName".
            final Bundle args = BundleBuilder.create()
                    .putString("pdfPath", item.getFileUri().toString())
                    .putString("pdfName", item.getFileName())
                    .build();
            FragmentUtils.open(this, PdfViewerFragment.class, args);
        } else {
            UiUtils.showToast(requireContext(), R.string.nb);
        }
    }
    public final void setSwipeGesture(final boolean enabled) {
        // Fragments created with draggable false leave the gesture layout untouched.
        if (!isDraggable()) {
            return;
        }
        // The layout is optional; when the view has no such id nothing is changed.
        final GestureLayout gestureLayout = (GestureLayout) requireView().findViewById(FocusUtils.GESTURE_LAYOUT_ID);
        if (gestureLayout != null) {
            gestureLayout.setGestureEnabled(enabled);
        }
    }
    private void openFolder(final String pathUri, final View view) {
        LayoutUtils.openUrl(requireContext(), pathUri);
    }
    private void copyPathToClipboard(final String pathUri, final View view) {
        UiUtils.copyText(requireContext(), pathUri, R.string.w5);
    }
    public final void requestStoragePermission(final TaskRequest item) {
        // Clears any earlier pending task, so only the task of the latest request is resumed
        // later.
        pendingItem = null;
        if (currentPath.startsWith("content://")) {
            final Uri treeUri = Uri.parse(currentPath);
            DialogBuilder.create(requireContext())
                    .setTitle(getString(R.string.vs))
                    .setMessage(getString(R.string.ly))
                    .setNeutralButton(android.R.string.ok, (view, result) -> requestUriPermission(item, treeUri, view, result))
                    .setPositiveButton(android.R.string.cancel, null)
                    .show();
            return;
        }
        // The runtime storage permission is requested only from Android M up to, but not
        // including, Q; on other versions this call does nothing further.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            pendingItem = item;
            try {
                permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } catch (Exception ex) {
                timber.log.Timber.w(ex);
            }
        }
    }
    private void requestUriPermission(final TaskRequest item, final Uri treeUri, final View view, final DialogBuilder.Result result) {
        // Parks the task before launching the picker, so onUriPicked can resume it.
        pendingItem = item;
        try {
            pickFileLauncher.launch(treeUri);
        } catch (Exception ex) {
            timber.log.Timber.w(ex);
        }
    }
    public final void resolvePendingItem() {
        // Permission and picker results can arrive with nothing pending, for example after a
        // cancel; those are ignored.
        if (pendingItem == null) {
            return;
        }
        final int openResult = StorageChecker.check(requireContext(), pendingItem, currentPath);
        if (openResult == 2) {
            UiUtils.showToast(requireContext(), R.string.g3);
            return;
        }
        if (openResult == 3) {
            // Still lacking access stops quietly here instead of asking again, which avoids a
            // request loop; the task stays pending.
            return;
        }
        if (openResult == 1) {
            taskStore.update(pendingItem);
        }
        // Tasks created in createNewFile reach this point without an id, so they are inserted now
        // before resuming.
        if (pendingItem.getId() <= 0L) {
            pendingItem.setId(taskStore.insert(pendingItem));
        }
        TaskActions.resume(requireContext(), pendingItem.getId());
        // Cleared only after a successful resume; the toast and no-access paths keep the task
        // pending.
        pendingItem = null;
    }
}
