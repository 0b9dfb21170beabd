/*
 * Shows the offline cache list with a search header, a bottom action bar and a multi-select mode,
 * and lets the user open, share, export or delete cached items. Items from cacheRepository's
 * LiveData go into both itemList, which holds section and divider data, and the adapter. The two
 * must stay index-aligned, because deletes remove the same position from the repository, itemList
 * and adapter. SelectionState is shared by row binding, drag selection, the action bar and back
 * handling, and its listener drives menu labels and enabled states. Exports set pendingUri, open a
 * CreateDocument picker, then write on the io scheduler and report back on the main thread while
 * the view lives; query and scroll position are stashed in BundleCache under OFFLINE_CACHE on
 * pause.
 */
package app.offline.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import app.browser.common.base.BaseFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.files.common.drag.DragSelectCallback;
import app.files.common.drag.DragSelector;
import app.browser.common.list.ItemList;
import app.browser.common.list.ItemListHelper;
import app.browser.common.rx.LifecycleTransformer;
import app.browser.common.rx.RxTextView;
import app.browser.common.style.AnimationUtils;
import app.browser.common.style.EditTextUtils;
import app.browser.common.util.DateFormats;
import app.browser.common.util.FileUtils;
import app.browser.common.util.IntentUtils;
import app.browser.common.util.TimeUtils;
import app.url.util.UriUtils;
import app.browser.common.util.ViewStyles;
import app.browser.common.util.ZipUtils;
import app.browser.common.view.ItemRecyclerView;
import app.browser.data.entity.CacheItem;
import app.graphics.DrawableUtils;
import app.core.SettingsProvider;
import app.browser.offline.OfflineViewModel;
import app.files.pdf.PdfViewerFragment;

import lib.support.ui.adapter.ItemAdapter;
import lib.support.ui.adapter.ItemEntry;
import lib.support.ui.adapter.ItemHolder;
import lib.support.ui.adapter.RowIds;
import lib.support.ui.adapter.SelectionState;
import lib.support.ui.adapter.decoration.DividerDecoration;
import lib.common.ui.builder.ViewBuilder;
import dev.kit.ui.args.BundleBuilder;
import lib.kit.ui.cache.BundleCache;
import androidx.activity.result.contract.ActivityResultContracts.CreateDocument;
import app.dialog.DialogBuilder;
import lib.common.ui.util.FocusUtils;
import lib.ui.util.Navigator;
import lib.common.ui.util.ResUtils;
import lib.kit.ui.util.RtlUtils;
import lib.common.ui.util.ThemeUtils;
import lib.kit.ui.util.UiUtils;
import lib.support.ui.widget.ActionBarView;
import lib.support.ui.widget.StickyHeaderList;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import timber.log.Timber;

import via.mod.R;

/**
 * View fields are built in onCreateView and are null until then; the injected repository and the
 * view model are ready before that.
 */
public class OfflineCacheFragment extends BaseFragment {

    /**
     * Injected in onAttach through the fragment component; it supplies the item list and empty
     * flag, and takes query changes and removals.
     */
    @Inject
    public CacheRepository cacheRepository;

    public RecyclerView recyclerView;
    public EditText searchField;
    public ActionBarView actionBar;
    public TextView emptyView;
    /**
     * Created lazily by showProgress and cleared by dismissProgress, so a non-null value means a
     * dialog already exists and will be reused.
     */
    public DialogBuilder progressDialog;
    public OfflineViewModel viewModel;
    /**
     * Built in setupActionBar; select-all, delete and export stay hidden until updateSelectionMenu
     * shows them for selection mode.
     */
    public ActionBarView.Item selectAllItem;
    public ActionBarView.Item deleteItem;
    public ActionBarView.Item exportItem;
    public ActionBarView.Item selectModeItem;

    /**
     * Makes onCacheListChanged apply the saved scroll position on the first list delivery only,
     * for the life of this fragment instance.
     */
    public boolean scrollRestored = false;
    /**
     * Source for a single-item export: set just before a launcher starts and read by
     * copyCachedFileTo once the picker returns a destination.
     */
    public Uri pendingUri = null;

    /**
     * The PDF and MHT launchers both hand their result to exportToPdf, which copies pendingUri
     * byte for byte, so the MIME type only changes what the picker is asked to create.
     */
    public final ActivityResultLauncher<String> pdfLauncher = registerForActivityResult(new CreateDocument("application/pdf"), this::exportToPdf);
    public final ActivityResultLauncher<String> mhtLauncher = registerForActivityResult(new CreateDocument("multipart/related"), this::exportToPdf);
    /**
     * The zip result goes to exportToZip, which reads the current selection again rather than
     * pendingUri.
     */
    public final ActivityResultLauncher<String> zipLauncher = registerForActivityResult(new CreateDocument("application/zip"), this::exportToZip);

    // Back leaves selection mode first, then clears the search, and only then closes the screen
    public final OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            if (selection.isActive()) {
                selection.setActive(false);
                return;
            }
            // Clearing the text emits a change that the debounced subscription passes to
            // onQueryChanged, which resets the repository query.
            if (searchField.getText().length() > 0) {
                searchField.setText("");
                searchField.clearFocus();
                return;
            }
            // Disabling itself before re-dispatching stops the activity's back press from being
            // routed straight back into this callback in a loop.
            setEnabled(false);
            requireActivity().onBackPressed();
        }
    };

    /**
     * Created in setupAdapter; after a long press in selection mode it extends the selection as
     * the finger drags over rows.
     */
    public DragSelector dragSelector;
    public ItemAdapter<CacheItem> adapter;
    /**
     * Per-position section entries used by the divider decoration and by the header checks on
     * delete; its order must mirror the adapter's.
     */
    public final ItemList itemList = new ItemList();
    /**
     * Shared selection model; the listener added in setupSelection reacts to its mode and count
     * changes.
     */
    public final SelectionState selection = new SelectionState();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Injection runs here so cacheRepository is set before any view code observes it.
        SettingsProvider.from(context).appComponent().fragmentComponent().inject(this);
    }

    @Override
    public void A1(Bundle savedInstanceState) {
        super.A1(savedInstanceState);
        // Created before the view exists; observeViewModel, openItem and the drag state listener
        // all rely on it being non-null.
        this.viewModel = new ViewModelProvider(getViewModelOwner(), SettingsProvider.viewModelFactory()).get(OfflineViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the whole layout in code: a full-size FrameLayout holding the list, the empty
        // view and the action bar.
        FrameLayout rootLayout = new ViewBuilder<>(new FrameLayout(requireContext()), new FrameLayout.LayoutParams(-1, -1))
                .build();

        // Leaves 48dp at the bottom, where the action bar sits with bottom gravity; the search
        // field becomes the list's header with sticky headers turned off.
        StickyHeaderList listView = new ViewBuilder<>(new StickyHeaderList(requireContext()), new ViewGroup.MarginLayoutParams(-1, -1))
                .marginBottom(FocusUtils.dp(requireContext(), 48.0F))
                .apply(list -> list.setStickyHeaderEnabled(false))
                .build();

        recyclerView = (RecyclerView) new ViewBuilder<>(new ItemRecyclerView(requireContext()), new FrameLayout.LayoutParams(-1, -1))
                .apply(this::setupRecyclerView)
                .build();

        searchField = new ViewBuilder<>(new EditText(requireContext()), new FrameLayout.LayoutParams(-1, -2))
                .paddingLeft(FocusUtils.dp(requireContext(), 14.0F)).paddingTop(FocusUtils.dp(requireContext(), 10.0F))
                .paddingRight(FocusUtils.dp(requireContext(), 16.0F)).paddingBottom(FocusUtils.dp(requireContext(), 10.0F))
                .background(R.drawable.a).apply(this::setupSearchField)
                .build();

        listView.setContentView(recyclerView);
        listView.setHeaderView(searchField);

        emptyView = ViewStyles.createEmptyView(requireContext());
        emptyView.setVisibility(View.GONE);

        actionBar = new ViewBuilder<>(new ActionBarView(requireContext()), new FrameLayout.LayoutParams(-1, -2))
                .gravity(Gravity.BOTTOM)
                .apply(this::setupActionBar)
                .build();

        // Add order sets drawing order, so the empty view and the action bar are drawn above the
        // list.
        rootLayout.addView(listView);
        rootLayout.addView(emptyView);
        rootLayout.addView(actionBar);

        return rootLayout;
    }

    @Override
    public void onPause() {
        // Saved before super.onPause, while the view and its layout manager still exist.
        saveScrollState();
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setupSelection only registers a listener; adapter is assigned in setupAdapter before any
        // selection change can reach it, and observeViewModel runs last so data arrives after the
        // adapter exists.
        setupSelection();
        setupAdapter();
        setupSearch();
        observeViewModel();
    }

    private void setupRecyclerView(ItemRecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        ViewStyles.applyListStyle(recyclerView);
        // itemList is attached here, so it is ready before the divider decoration reads entries
        // from it.
        itemList.attach(new ItemListHelper(requireContext()));
        // The decoration looks entries up by adapter position through itemList::get, which is one
        // reason itemList and the adapter must stay in step.
        DividerDecoration dividerDecoration = new DividerDecoration(requireContext(), itemList::get);
        dividerDecoration.setColor(ThemeUtils.getColor(requireContext(), R.attr.i));
        recyclerView.addItemDecoration(dividerDecoration);
        ViewStyles.applyListInsets(recyclerView);
    }

    private void setupSearchField(EditText field) {
        EditTextUtils.applyStyle(field);
        field.setTextSize(TypedValue.COMPLEX_UNIT_PX, AnimationUtils.getTextSize(requireContext()));
        field.setTextColor(ThemeUtils.getColor(requireContext(), R.attr.ab));
        field.setHintTextColor(ThemeUtils.getColor(requireContext(), R.attr.aa));
        field.setCompoundDrawablePadding(FocusUtils.dp(requireContext(), 12.0F));
        field.setHint(R.string.qb);
        field.setInputType(InputType.TYPE_CLASS_TEXT);
        field.setImeOptions(EditorInfo.IME_ACTION_DONE);
        FocusUtils.setEndDrawable(field, DrawableUtils.createIcon(requireContext(), R.drawable.b8, R.string.t0));
        ViewStyles.styleSearchField(field);
    }

    private void setupActionBar(ActionBarView actionBar) {
        // Select-all, delete and export start hidden, with delete and export also disabled until
        // something is selected; selectModeItem is added as a trailing item and is not hidden
        // here.
        selectAllItem = new ActionBarView.Item(R.id.e6, getString(R.string.qk));
        selectAllItem.setHidden(true);

        deleteItem = new ActionBarView.Item(R.id.dz, getString(R.string.s));
        deleteItem.setCheckable(true);
        deleteItem.setDisabled(true);
        deleteItem.setHidden(true);

        exportItem = new ActionBarView.Item(R.id.e1, getString(R.string.hg));
        exportItem.setDisabled(true);
        exportItem.setHidden(true);

        selectModeItem = new ActionBarView.Item(R.id.e0, getString(R.string.x));

        actionBar.addItem(selectAllItem);
        actionBar.addItem(deleteItem);
        actionBar.addItem(exportItem);
        actionBar.addTrailingItem(selectModeItem);
    }

    public final void setupAdapter() {
        // setupView applies the fixed row styling, and bindItem fills the per-item title, date,
        // icon and checkbox.
        adapter = new ItemAdapter<CacheItem>(RowIds.layout(), new ArrayList<>()) {
            @Override
            public void setupView(View view) {
                ImageView thumbView = (ImageView) view.findViewById(RowIds.ICON);
                ViewGroup.LayoutParams params = thumbView.getLayoutParams();
                // Layout params can be null on a detached view, so the size override is skipped
                // then, while the color filter is still applied.
                if (params != null) {
                    params.height = ResUtils.getDimension(thumbView.getContext(), R.dimen.b2);
                    params.width = ResUtils.getDimension(thumbView.getContext(), R.dimen.b2);
                    thumbView.setLayoutParams(params);
                }
                thumbView.setColorFilter(ThemeUtils.getColor(view.getContext(), R.attr.a8));

                TextView metaView = (TextView) view.findViewById(RowIds.SUBTITLE);
                ViewStyles.styleSecondaryText(metaView);

                CheckBox checkBox = (CheckBox) view.findViewById(RowIds.CHECKBOX);
                // The checkbox is display-only; taps reach the row, where onItemClick toggles the
                // selection.
                checkBox.setClickable(false);
                checkBox.setFocusable(false);
            }

            @Override
            public void bindItem(ItemHolder holder, CacheItem item, int position) {
                // Checkbox visibility and checked state both follow selection mode, so the full
                // rebind in onModeChanged shows or hides every checkbox at once.
                holder.setVisible(RowIds.CHECKBOX, selection.isActive());
                holder.setChecked(RowIds.CHECKBOX, selection.isActive() && selection.isSelected(position));
                holder.setText(RowIds.TITLE, item.getName());
                holder.setText(RowIds.SUBTITLE, DateFormats.format(item.getDate()));
                holder.setImageResource(RowIds.ICON, item.isPdf() ? R.drawable.bv : R.drawable.bx);
            }

            @Override
            public void onBindViewHolder(ItemHolder holder, int position, List<Object> payloads) {
                // A partial bind carries payloads from notifyItemChanged; Boolean ones come from
                // taps and drags, while non-Boolean ones, such as the 1 sent by the delete paths,
                // change nothing in this method.
                if (payloads.isEmpty()) {
                    super.onBindViewHolder(holder, position);
                } else {
                    // A Boolean payload only updates the check state
                    for (Object payload : payloads) {
                        if (payload instanceof Boolean) {
                            holder.setChecked(RowIds.CHECKBOX, (Boolean) payload);
                        }
                    }
                }
            }
        };

        adapter.setOnItemClickListener(this::onItemClick);
        adapter.setOnItemLongClickListener(this::onItemLongClick);
        recyclerView.setAdapter(adapter);

        // Every row is selectable, and selection state is read from and written to the shared
        // SelectionState.
        dragSelector = new DragSelector(requireContext(), new DragSelectCallback() {
            @Override
            public boolean isSelectable(int position) {
                return true;
            }

            @Override
            public boolean isSelected(int position) {
                return selection.isSelected(position);
            }

            @Override
            public void setSelected(int position, boolean selected) {
                // The row is refreshed only when SelectionState.setSelected returns true, and the
                // new state is sent as a Boolean payload for the check-only bind.
                if (selection.setSelected(position, selected)) {
                    adapter.notifyItemChanged(position, selected);
                }
            }
        });
        // Mirrors the 48dp hotspot offset for right-to-left layouts: positive in RTL, negative
        // otherwise.
        dragSelector.setHotspotOffset(FocusUtils.dp(requireContext(), RtlUtils.isRtl(requireContext()) ? 48.0F : -48.0F));
        dragSelector.setStateListener(new DragSelector.StateListener() {
            @Override
            public void onDraggingChanged(boolean active) {
                // Swiping is switched off in the view model while a drag selection runs, and back
                // on when it ends.
                viewModel.setSwipeEnabled(!active);
            }

            @Override
            public void onScrollingChanged(boolean active) {
            }
        });
        recyclerView.addOnItemTouchListener(dragSelector);
    }

    public final void setupSelection() {
        selection.addListener(new SelectionState.Listener() {
            @Override
            public void onCountChanged(int count) {
                // Example: with 5 rows and count 5 the alternate label is shown; a count of 0
                // never counts as all selected, even on an empty list.
                boolean allSelected = count > 0 && adapter.getItemCount() == count;
                selectAllItem.setLabel(getString(allSelected ? R.string.cv : R.string.qk));
                // Delete is enabled and active only with a selection, and its label then carries
                // the count through a format string.
                deleteItem.setDisabled(count <= 0);
                deleteItem.setActive(count > 0);
                deleteItem.setLabel(count == 0
                        ? getString(R.string.s)
                        : getString(R.string.ew, count));
                exportItem.setDisabled(count <= 0);
                // Only the three selection items are refreshed; selectModeItem keeps its current
                // state.
                actionBar.setItems(selectAllItem, deleteItem, exportItem);
            }

            @Override
            public void onModeChanged(boolean active) {
                // A full rebind shows or hides every checkbox for the new mode.
                adapter.notifyDataSetChanged();
                updateSelectionMenu(active);
                if (active) {
                    // Entering the mode pushes the current count once so labels and enabled states
                    // match right away; on leaving, those items are hidden anyway.
                    onCountChanged(selection.getCount());
                }
            }
        });
    }

    public final void setupSearch() {
        // Restores the query that saveScrollState stored, if the cache still holds it.
        Bundle bundle = BundleCache.getInstance().get("OFFLINE_CACHE");
        if (bundle != null) {
            searchField.setText(bundle.getString("query", ""));
        }
        // Changes are debounced by 200 ms, handled on the main thread, and tied to the view
        // lifecycle so the subscription ends with the view; errors are only logged.
        RxTextView.changes(searchField)
                .debounce(200L, TimeUnit.MILLISECONDS)
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(LifecycleTransformer.bind(getViewLifecycleOwner()))
                .subscribe(this::onQueryChanged, Timber::w);
        actionBar.setOnActionClickListener(this::onMenuItemClick);
    }

    public final void observeViewModel() {
        // Both observers use the view lifecycle, so they detach when the view is destroyed and are
        // added again with the next view.
        cacheRepository.getItems()
                .observe(getViewLifecycleOwner(), this::onCacheListChanged);
        cacheRepository.getEmpty()
                .observe(getViewLifecycleOwner(), this::onEmptyStateChanged);
        // Registered against the view lifecycle; onSelectionStateChanged turns it on or off
        // afterwards.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), backCallback);
        viewModel.selectionState
                .observe(getViewLifecycleOwner(), this::onSelectionStateChanged);
    }

    private void onCacheListChanged(List<CacheItem> items) {
        // itemList is filled with section data first, so the decoration sees entries matching the
        // list handed to the adapter.
        itemList.submit(items, CacheItem::getSection);
        adapter.submitList(items);
        // Later deliveries, such as those after a new query, keep the current scroll position.
        if (!scrollRestored) {
            scrollRestored = true;
            Bundle bundle = BundleCache.getInstance().get("OFFLINE_CACHE");
            if (bundle != null && recyclerView != null && recyclerView.getLayoutManager() != null) {
                // Defaults of 0 and 0 scroll to the top when no position was saved.
                int position = bundle.getInt("position", 0);
                int offset = bundle.getInt("offset", 0);
                ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, offset);
            }
        }
    }

    private void onEmptyStateChanged(Boolean isEmpty) {
        // With nothing cached, the empty view is shown and selection mode can't be entered.
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        selectModeItem.setDisabled(isEmpty);
        actionBar.refresh(selectModeItem);
    }

    private void onSelectionStateChanged(Integer state) {
        // The back callback is only active while the shared state is 3
        backCallback.setEnabled(state.intValue() == 3);
    }

    private void onQueryChanged(CharSequence query) {
        cacheRepository.setQuery(query.toString());
        // Any new query leaves selection mode, since selected positions refer to the previous
        // list.
        selection.setActive(false);
    }

    private void onItemClick(View view, int position) {
        if (selection.isActive()) {
            // After toggling, the resulting state is sent as a Boolean payload so only the
            // checkbox is rebound.
            selection.toggle(position);
            adapter.notifyItemChanged(position, selection.isSelected(position));
        } else {
            // A plain tap opens with format 0; the popup menu passes 2 or 1 instead.
            openItem(adapter.getItem(position), 0);
        }
    }

    private boolean onItemLongClick(View view, int position) {
        if (selection.isActive()) {
            // In selection mode a long press starts drag selection from this row instead of
            // opening the menu; returning true consumes the press in both cases.
            dragSelector.setActive(true, position);
            return true;
        }
        showItemMenu(view, adapter.getItem(position), position);
        return true;
    }

    private void onMenuItemClick(View view, ActionBarView.Item item) {
        int itemId = item.getId();
        // The ids match the items built in setupActionBar: dz is deleteItem, e0 selectModeItem, e6
        // selectAllItem and e1 exportItem.
        if (itemId == R.id.dz) {
            confirmDeleteSelected();
        } else if (itemId == R.id.e0) {
            selection.setActive(!selection.isActive());
        } else if (itemId == R.id.e6) {
            int count = adapter.getItemCount();
            if (count == 0) {
                return;
            }
            int start = 0;
            // end equals count because start is 0; for example, 4 rows with all 4 selected gives
            // end == getCount() == 4, so all are deselected.
            int end = start + count;
            // Toggles between selecting and deselecting every item
            if (end == selection.getCount()) {
                selection.deselectRange(start, count);
            } else {
                selection.selectRange(start, count);
            }
            adapter.notifyItemRangeChanged(start, end);
        } else if (itemId == R.id.e1) {
            exportSelected();
        }
    }

    private void onPopupItemSelected(CacheItem item, int position, AdapterView<?> parent, View view, int index, long id) {
        // format stays 2 for ids 1 and 5 and becomes 1 for id 6; for a PDF, openItem ignores it.
        int format = 2;
        // id is the ListItem id set in showItemMenu, not the row position, so the cases follow
        // those ids.
        switch ((int) id) {
            case 1:
                openItem(item, format);
                return;
            case 2: {
                Intent intent = IntentUtils.createShareIntent(requireContext(), item.getUri(), item.getMimeType());
                try {
                    // A failure to start the chooser, such as an ActivityNotFoundException, is
                    // logged instead of crashing the screen.
                    startActivity(Intent.createChooser(intent, getString(R.string.am)));
                } catch (Exception error) {
                    Timber.w(error);
                }
                return;
            }
            case 3:
                // Must be set before launching, because exportToPdf reads it when the picker
                // returns.
                pendingUri = item.getUri();
                try {
                    if (item.isPdf()) {
                        pdfLauncher.launch(item.getName() + ".pdf");
                    } else {
                        mhtLauncher.launch(item.getName() + ".mht");
                    }
                } catch (Exception error) {
                    Timber.w(error);
                }
                return;
            case 4:
                confirmDeleteItem(item, position);
                return;
            case 5:
            case 6:
                if (id != 5L) {
                    format = 1;
                }
                openItem(item, format);
                return;
            case 7:
                IntentUtils.openWith(requireContext(), item.getUri(), item.getMimeType());
                break;
        }
    }

    public final void openItem(CacheItem item, int format) {
        // PDFs open in PdfViewerFragment by file path and ignore format; other items go to
        // viewModel.openPage together with format.
        if (item.isPdf()) {
            openPdfViewer(item.getFilePath());
        } else {
            viewModel.openPage(item.getFilePath(), format);
        }
    }

    public final void openPdfViewer(String path) {
        // A null or empty path opens nothing.
        if (path != null && !path.isEmpty()) {
            Bundle args = BundleBuilder.create().putString("pdfPath", path).build();
            Navigator.openWithArgs(this, PdfViewerFragment.class, args);
        }
    }

    public final void saveScrollState() {
        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            // Stored under OFFLINE_CACHE with expire(180); setupSearch and onCacheListChanged read
            // the same key.
            BundleCache.Editor editor = BundleCache.edit().key("OFFLINE_CACHE").expire(180);
            if (searchField != null) {
                editor.putString("query", searchField.getText().toString());
            }
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // Child 0 is the first laid-out row; its adapter position plus its top edge, negative
            // when partly scrolled off, let scrollToPositionWithOffset restore the exact scroll.
            View view = layoutManager.getChildAt(0);
            if (view != null) {
                editor.putInt("position", layoutManager.getPosition(view)).putInt("offset", view.getTop());
            }
            editor.commit();
        }
    }

    public final void confirmDeleteItem(CacheItem item, int position) {
        if (item == null) {
            return;
        }
        // Deletion runs only from the OK button; cancel just closes the dialog.
        DialogBuilder.create(requireContext())
                .setTitle(R.string.s)
                .setMessage(getString(R.string.ey, item.getName()))
                .setPositiveButton(android.R.string.ok, (view, result) -> deleteItemAt(position, view, result))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void deleteItemAt(int index, View button, DialogBuilder.Result result) {
        // The repository removal comes first; only when it returns an item are itemList and the
        // adapter trimmed at the same index, keeping all three aligned.
        if (cacheRepository.removeItem(index) != null) {
            ItemEntry entry = itemList.get(index);
            itemList.remove(index);
            adapter.removeAt(index);
            // When the removed entry reports a header, the row above is refreshed with payload 1,
            // for example index 3 after removing index 4.
            if (entry.hasHeader()) {
                adapter.notifyItemChanged(index - 1, 1);
            }
        }
    }

    public final void updateSelectionMenu(boolean isSelectionMode) {
        // The select-mode item switches between two labels, and the other three items appear only
        // in selection mode.
        selectModeItem.setLabel(getString(isSelectionMode ? R.string.fw : R.string.x));
        selectAllItem.setHidden(!isSelectionMode);
        deleteItem.setHidden(!isSelectionMode);
        exportItem.setHidden(!isSelectionMode);
        // All four items are passed so the label and visibility changes apply together.
        actionBar.setItems(selectModeItem, selectAllItem, deleteItem, exportItem);
    }

    public final void confirmDeleteSelected() {
        if (!selection.isActive() || selection.getCount() <= 0) {
            return;
        }
        // The indices are captured now, so the dialog acts on the selection as it was when the
        // dialog opened.
        int[] positions = selection.getSelectedIndices(true);
        // A single item is named in the message; more use a count, so 3 selected fills the count
        // format string with 3.
        String message = positions.length == 1
                ? getString(R.string.ey, adapter.getItem(positions[0]).getName())
                : getString(R.string.ez, positions.length);
        DialogBuilder.create(requireContext())
                .setTitle(R.string.s)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (view, result) -> deleteItems(positions, view, result))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void deleteItems(int[] positions, View button, DialogBuilder.Result result) {
        // Each position goes through the same repository, itemList and adapter removal as
        // deleteItemAt, and positions the repository doesn't remove are skipped.
        for (int position : positions) {
            if (cacheRepository.removeItem(position) == null) {
                continue;
            }
            ItemEntry entry = itemList.get(position);
            itemList.remove(position);
            adapter.removeAt(position);
            if (entry.hasHeader()) {
                adapter.notifyItemChanged(position - 1, 1);
            }
        }
        // Selection mode ends after the loop, however many items were removed.
        selection.setActive(false);
    }

    public final void showItemMenu(View anchor, CacheItem item, int position) {
        List<DialogBuilder.ListItem> menuItems = new ArrayList<>();
        // PDFs get ids 1 and 2 and other items 5 and 6; every item also gets 7, 3 and 4, matching
        // the cases in onPopupItemSelected.
        if (item.isPdf()) {
            menuItems.add(new DialogBuilder.ListItem(1, getString(R.string.af)));
            menuItems.add(new DialogBuilder.ListItem(2, getString(R.string.am)));
        } else {
            menuItems.add(new DialogBuilder.ListItem(5, getString(R.string.a_)));
            menuItems.add(new DialogBuilder.ListItem(6, getString(R.string.aa)));
        }
        menuItems.add(new DialogBuilder.ListItem(7, getString(R.string.nd)));
        menuItems.add(new DialogBuilder.ListItem(3, getString(R.string.hg)));
        menuItems.add(new DialogBuilder.ListItem(4, getString(R.string.s)));

        DialogBuilder.create(requireContext())
                .setItems(menuItems, (parent, view, index, id) ->
                        onPopupItemSelected(item, position, parent, view, index, id))
                .showAt(anchor);
    }

    public final void dismissProgress() {
        DialogBuilder dialog = progressDialog;
        if (dialog == null) {
            return;
        }
        dialog.dismiss();
        progressDialog = null;
    }

    public final void showProgress() {
        DialogBuilder dialog = progressDialog;
        // Reuses the existing dialog instead of building a second one.
        if (dialog != null) {
            dialog.show();
            return;
        }
        // It can't be cancelled by back or by touching outside, so it stays until dismissProgress
        // runs after the zip work ends.
        progressDialog = DialogBuilder.create(requireContext())
                .setProgress(R.string.xp)
                .setCancelable2(false)
                .setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    public final void exportToZip(Uri uri) {
        int[] indices = selection.getSelectedIndices(false);
        if (indices.length == 0) {
            return;
        }
        // Each zip export uses a fresh random folder name under the app's temp path; a null path
        // ends the export silently.
        String tempFolder = FileUtils.createPath(requireContext(), "temp", UUID.randomUUID().toString());
        if (tempFolder == null) {
            return;
        }
        List<File> files = new ArrayList<>();
        for (int index : indices) {
            CacheItem item = adapter.getItem(index);
            // Items without a URI or with an empty path are skipped; if none remain, no progress
            // is shown and nothing is written.
            if (item != null && item.getUri() != null) {
                String path = item.getUri().getPath();
                if (path != null && !path.isEmpty()) {
                    files.add(new File(path));
                }
            }
        }
        if (files.isEmpty()) {
            return;
        }
        // Progress is shown on the main thread before the work moves to the io scheduler; both the
        // success and error callbacks dismiss it.
        showProgress();
        io.reactivex.rxjava3.core.Observable.fromCallable(() -> exportZipFile(tempFolder, files, uri))
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(LifecycleTransformer.bind(getViewLifecycleOwner()))
                .subscribe(this::onZipExported, this::onZipFailed);
    }

    private Boolean exportZipFile(String tempFolder, List<File> files, Uri destination) {
        // Returns true only when zipping and copying to the destination both succeed, after the
        // temp folder has been deleted.
        if (ZipUtils.zip(tempFolder, files) && UriUtils.copy(requireContext(), Uri.fromFile(new File(tempFolder)), destination)) {
            FileUtils.delete(tempFolder);
            return true;
        }
        return false;
    }

    private void onZipExported(Boolean success) {
        dismissProgress();
        // A false result dismisses the dialog without any message.
        if (success) {
            UiUtils.showToast(requireContext(), R.string.hm);
        }
    }

    private void onZipFailed(Throwable error) {
        dismissProgress();
        Timber.w(error);
    }

    public final void exportSelected() {
        // count is 0 outside selection mode, so nothing is exported then.
        int count = selection.isActive() ? selection.getCount() : 0;
        if (count <= 0) {
            return;
        }
        // One selected item is copied as-is through the PDF or MHT picker; two or more are bundled
        // into a zip whose suggested name joins a string and a timestamp with an underscore.
        if (count == 1) {
            int[] indices = selection.getSelectedIndices(false);
            if (indices.length == 0) {
                return;
            }
            CacheItem item = adapter.getItem(indices[0]);
            if (item == null) {
                return;
            }
            pendingUri = item.getUri();
            try {
                if (item.isPdf()) {
                    pdfLauncher.launch(item.getName() + ".pdf");
                } else {
                    mhtLauncher.launch(item.getName() + ".mht");
                }
            } catch (Exception error) {
                Timber.w(error);
            }
        } else {
            String fileName = String.format(Locale.getDefault(), "%s_%s.zip",
                    getString(R.string.al),
                    TimeUtils.timestamp());
            zipLauncher.launch(fileName);
        }
    }

    public final void exportToPdf(Uri destination) {
        // CreateDocument returns null when the user cancels the picker, which ends the export
        // here.
        if (destination == null || pendingUri == null) {
            return;
        }
        io.reactivex.rxjava3.core.Observable.fromCallable(() -> copyCachedFileTo(destination))
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(LifecycleTransformer.bind(getViewLifecycleOwner()))
                .subscribe(this::onExportFinished, Timber::e);
    }

    private void onExportFinished(Boolean success) {
        if (success) {
            UiUtils.showToast(requireContext(), R.string.hm);
        }
    }

    private Boolean copyCachedFileTo(Uri destination) {
        boolean copied = false;
        // Input from pendingUri is buffered and both streams close through try-with-resources; any
        // exception is printed and leaves copied false.
        try (InputStream input = new BufferedInputStream(UriUtils.openInputStream(requireContext(), pendingUri))) {
            try (OutputStream output = UriUtils.openOutputStream(requireContext(), destination)) {
                // A null output stream means the destination couldn't be opened, so nothing is
                // written and false is returned.
                if (output != null) {
                    byte[] buffer = new byte[1024];
                    int read;
                    // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
                    while ((read = input.read(buffer)) > 0) {
                        output.write(buffer, 0, read);
                        output.flush();
                    }
                    // Set only after the whole loop finishes without an exception.
                    copied = true;
                }
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
        return copied;
    }
}
