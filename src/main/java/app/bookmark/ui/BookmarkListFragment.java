/*
 * Shows the bookmark tree one folder at a time in a RecyclerView under a sticky search field, with
 * a bottom ActionBarView for selection actions. Two view models drive it. BookmarkListViewModel is
 * scoped to this fragment; it loads, searches and edits items, and its LiveData flows back into
 * onBookmarksLoaded and the status observers. MainViewModel comes from the view-model owner; it
 * opens URLs, adds shortcuts and reports the page state that enables the back handler. A
 * SelectionTracker holds selected adapter positions, which select mode, drag-select, drag reorder
 * and the bulk actions all read and change. Folder, query and scroll position are saved to the
 * BundleCache under "BOOKMARK_CACHE" on pause and restored when the view is next created.
 */
package app.bookmark.ui;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.view.Gravity;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.browser.common.dragselect.DragSelectCallback;
import app.browser.common.dragselect.DragSelectTouchListener;
import app.browser.common.order.TabRequest;
import app.browser.common.rx.LifecycleTransformer;
import app.browser.common.rx.TextChanges;
import app.browser.common.style.AnimationUtils;
import app.browser.common.style.EditTextUtils;
import app.browser.common.util.DocumentUtils;
import app.url.util.InternalUrls;
import app.url.util.KeyboardUtils;
import app.url.util.LocaleUtils;
import app.browser.common.util.PathUtils;
import app.url.util.ScrollUtils;
import app.url.util.ShareUtils;
import app.browser.common.widget.AppRecyclerView;
import app.core.data.bookmark.BookmarkFolder;
import app.main.data.bookmark.BookmarkItem;
import app.ui.data.model.Bookmark;
import app.browser.data.prefs.AppStateManager;
import app.folderpicker.BookmarkEditFragment;
import app.browser.dialogs.FolderPickerFragment;
import app.folderpicker.FolderSelectFragment;
import app.graphics.DrawableUtils;
import app.browser.main.MainViewModel;
import app.core.SettingsProvider;

import lib.base.ObjectHelper;
import lib.kit.ui.adapter.MultiTypeAdapter;
import lib.common.ui.builder.ViewBuilder;
import lib.kit.ui.cache.BundleCache;
import app.dialog.DialogBuilder;
import lib.kit.ui.result.CreateDocumentContract;
import lib.kit.ui.result.OpenDocumentContract;
import lib.kit.ui.selection.SelectionTracker;
import lib.common.ui.util.FocusUtils;
import lib.kit.ui.util.FragmentLauncher;
import lib.common.ui.util.ResUtils;
import lib.kit.ui.util.RtlUtils;
import lib.ui.util.StringUtils;
import lib.common.ui.util.ThemeUtils;
import lib.common.ui.util.TintUtils;
import lib.kit.ui.util.UiUtils;
import lib.kit.ui.widget.ActionBarView;
import lib.kit.ui.widget.StickyHeaderLayout;

import logging.core.Logger;

import via.mod.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Builds its views in code, and most fields below are assigned in A1, onCreateView or
 * onViewCreated, so the methods that read them assume the view exists.
 */
public class BookmarkListFragment extends app.browser.common.base.BaseFragment
{
	/**
	 * Content view of stickyHeaderView; the scroll save and restore methods cast its layout
	 * manager back to LinearLayoutManager.
	 */
	public RecyclerView recyclerView;
	/**
	 * Wraps the list with searchField as its header; its own scrollY is saved and restored apart
	 * from the list position.
	 */
	public StickyHeaderLayout stickyHeaderView;

	/**************************************************************************/

	public MultiTypeAdapter adapter;
	/**
	 * Binds BookmarkListItem rows and holds select mode, drag-enabled and view type (0 or 1), so
	 * changing any of these needs an adapter notify to rebind rows.
	 */
	public BookmarkItemDelegate itemDelegate;
	/**
	 * Drives drag-and-drop reorder through ItemDragCallback; drags start only from onStartDrag,
	 * because long-press drag is turned off.
	 */
	public ItemTouchHelper touchHelper;
	/**
	 * Drag-select listener: after a long press in select mode, sweeping across rows selects them
	 * through the DragSelectCallback built in setupViews.
	 */
	public DragSelectTouchListener fastScroller;
	public ActionBarView actionBar;
	/**
	 * Keeps selection by adapter position, so it is cleared or moved whenever the list is reloaded
	 * or reordered.
	 */
	public SelectionTracker selectionTracker;

	/**************************************************************************/

	public EditText searchField;
	/**
	 * Overlay shown while folderModel reports loading.
	 */
	public View loadingView;

	/**************************************************************************/

	public MainViewModel bookmarkModel;
	/**
	 * Scoped to this fragment, so it lives and dies with it, while bookmarkModel is shared through
	 * getViewModelOwner().
	 */
	public BookmarkListViewModel folderModel;

	/**************************************************************************/

	public DialogBuilder progressDialog;

	/**************************************************************************/

	public ActionBarView.Action selectAllAction;
	/**
	 * shareAction, deleteAction and moveAction are shown only in select mode and are disabled
	 * while nothing is selected.
	 */
	public ActionBarView.Action shareAction;
	public ActionBarView.Action deleteAction;
	public ActionBarView.Action moveAction;
	/**
	 * Primary action that toggles select mode; its title follows the mode, and it is disabled when
	 * the list holds only header rows.
	 */
	public ActionBarView.Action editModeAction;
	/**
	 * Opens the overflow menu; it is hidden in select mode.
	 */
	public ActionBarView.Action moreAction;

	/**************************************************************************/

	public boolean restoredState = false;

	/**************************************************************************/

	public final OnBackPressedCallback backCallback = new OnBackPressedCallback(true)
	{
		// Back unwinds one layer per press: select mode first, then a non-empty query, then the
		// folder level.
		@Override
		public void handleOnBackPressed()
		{
			if (selectionTracker.isSelectMode())
			{
				selectionTracker.setSelectMode(false);
			}
			else if (searchField.getText().length() > 0)
			{
				// Clearing the text makes the debounced text stream call onQueryChanged with an
				// empty query.
				searchField.setText("");
				searchField.clearFocus();
				KeyboardUtils.hide(searchField);
			}
			else
			{
				// At the root the callback disables itself before re-dispatching, so the
				// activity's own back handling runs instead of this callback again;
				// updateBackCallback enables it again when the page state reports 1.
				if (BookmarkFolder.isRoot(folderModel.getFolderId()))
				{
					// At the root: let the activity handle the back press.
					setEnabled(false);
					requireActivity().onBackPressed();
				}
				else
				{
					// Go up to the parent folder
					folderModel.loadFolder(folderModel.getFolder().getParentId());
				}
			}
		}
	};

	/**
	 * Result launchers are created as field initializers, because registerForActivityResult must
	 * run before the fragment reaches the created state.
	 */
	public final ActivityResultLauncher<String[]> openDocumentLauncher = registerForActivityResult( //
			new OpenDocumentContract(), //
			this::onDocumentOpened //
	);

	/**
	 * Fallback import picker, used when the open-document intent cannot be launched or the API
	 * level is below KitKat.
	 */
	public final ActivityResultLauncher<String> getContentLauncher = registerForActivityResult( //
			new ActivityResultContracts.GetContent(), //
			this::onContentPicked //
	);

	/**
	 * Lets the user pick a text/html destination; the chosen Uri, or null on cancel, goes to
	 * saveDocument.
	 */
	public final ActivityResultLauncher<String> createHtmlLauncher = registerForActivityResult( //
			new CreateDocumentContract("text/html"), //
			this::onHtmlCreated //
	);

	/**
	 * Export step waiting on the storage permission; onPermissionResult runs and clears it when
	 * the permission is granted.
	 */
	public Runnable pendingAction = null;

	public final ActivityResultLauncher<String> permissionLauncher = registerForActivityResult( //
			new ActivityResultContracts.RequestPermission(), //
			this::onPermissionResult);

	/**************************************************************************/

	@Override
	public void A1(Bundle savedInstanceState)
	{
		super.A1(savedInstanceState);
		// bookmarkModel comes from getViewModelOwner(), so it is shared beyond this fragment;
		// folderModel below is keyed to this fragment alone.
		bookmarkModel = new ViewModelProvider(getViewModelOwner(), SettingsProvider.getViewModelFactory()).get(MainViewModel.class);
		folderModel = new ViewModelProvider(this, SettingsProvider.getViewModelFactory()).get(BookmarkListViewModel.class);
	}

	/**
	 * Layout params of -1 and -2 are MATCH_PARENT and WRAP_CONTENT. The header layout leaves a
	 * 48dp strip at the bottom, where the bottom-gravity action bar is drawn.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Main view
		FrameLayout mainView = new ViewBuilder<>(new FrameLayout(requireContext()), //
				new FrameLayout.LayoutParams(-1, -1)) //
				.build();

		// Sticky header
		stickyHeaderView = new ViewBuilder<>(new StickyHeaderLayout(requireContext()), new ViewGroup.MarginLayoutParams(-1, -1)) //
				.setMarginBottom(FocusUtils.dp(requireContext(), 48f)) //
				.apply(headerLayout -> headerLayout.setStickyHeaderEnabled(false)) //
				.build();

		// RecyclerView
		recyclerView = new ViewBuilder<>(new AppRecyclerView(requireContext()), //
				new FrameLayout.LayoutParams(-1, -1)) //
				.apply(recyclerView -> {
					recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
					// Lets RecyclerView skip a relayout of itself when adapter contents change,
					// since its size comes from the parent and not from its items.
					recyclerView.setHasFixedSize(true);
					recyclerView.setItemAnimator(new DefaultItemAnimator());

					ScrollUtils.setupScrollbar(recyclerView);
					ScrollUtils.setupOverScroll(recyclerView);
				}) //
				.build();

		// Search field
		searchField = new ViewBuilder<>(new EditText(requireContext()), //
				new FrameLayout.LayoutParams(-1, -2)) //
				.setPaddingLeft(FocusUtils.dp(requireContext(), 14f)) //
				.setPaddingTop(FocusUtils.dp(requireContext(), 10f)) //
				.setPaddingRight(FocusUtils.dp(requireContext(), 16f)) //
				.setPaddingBottom(FocusUtils.dp(requireContext(), 10f)) //
				.setBackground(R.drawable.a) //
				.apply(this::styleSearchField) //
				.build();

		// Sticky header & search field
		stickyHeaderView.setContentView(recyclerView);
		stickyHeaderView.setHeaderView(searchField);

		// Hidden until the loading LiveData says otherwise.
		loadingView = ScrollUtils.createLoadingView(requireContext());
		loadingView.setVisibility(View.GONE);

		// Action bar
		actionBar = new ViewBuilder<>(new ActionBarView(requireContext()), //
				new FrameLayout.LayoutParams(-1, -2)) //
				.setGravity(Gravity.BOTTOM) //
				.apply(this::setupActions) //
				.build();

		// Main view
		mainView.addView(stickyHeaderView);
		// Children draw in the order they are added, so the action bar, added last, sits above the
		// list and the loading view.
		mainView.addView(loadingView);
		mainView.addView(actionBar);

		return mainView;
	}

	/**
	 * The call order matters. selectionTracker must exist before setupViews wires the drag-select
	 * callback and before observers deliver items. restoreSearchState runs last because it starts
	 * the first load, which onBookmarksLoaded then handles.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		initSelection();
		setupViews();
		observeViewModel();
		restoreSearchState();
	}

	/**
	 * Saves folder, query and scroll position each time the fragment leaves the foreground, so a
	 * recreated view can restore them while the cache entry has not expired.
	 */
	@Override
	public void onPause()
	{
		saveScrollState();
		KeyboardUtils.hide(searchField);
		super.onPause();
	}

	/**************************************************************************/

	public final void observeViewModel()
	{
		// Tied to the view lifecycle, so the callback is removed with the view; the same
		// backCallback field is added again for each new view.
		requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), backCallback);

		// Update back event enabled state
		bookmarkModel.pageState.observe(getViewLifecycleOwner(), this::updateBackCallback);

		// Bookmark content
		folderModel.getItems().observe(getViewLifecycleOwner(), this::onBookmarksLoaded);
		folderModel.getLoading().observe(getViewLifecycleOwner(), this::setLoadingVisible);
		folderModel.getCurrentFolder().observe(getViewLifecycleOwner(), this::updateFolderHint);
		// getImportCount feeds showSelectedCount and getExportPath feeds showSearchResult; each
		// closes the progress dialog opened when the import or export began.
		folderModel.getImportCount().observe(getViewLifecycleOwner(), this::showSelectedCount);
		folderModel.getExportPath().observe(getViewLifecycleOwner(), this::showSearchResult);
	}

	public final void setupViews()
	{
		// Setup drag and drop
		touchHelper = new ItemTouchHelper(new ItemDragCallback());
		// The drag helper is attached before the adapter and drag-select listener, so it is the
		// first item-touch listener on the list.
		touchHelper.attachToRecyclerView(recyclerView);

		// Setup adapter
		adapter = new MultiTypeAdapter(Collections.emptyList());

		itemDelegate = new BookmarkItemDelegate();
		itemDelegate.setSelectionChecker(this::isItemSelected);
		itemDelegate.setOnItemClickListener(this::onItemClick);
		itemDelegate.setOnItemLongClickListener(this::onItemLongClick);
		itemDelegate.setOnStartDragListener(this::onStartDrag);
		// Only a stored view type of 1 is kept; any other value falls back to 0.
		itemDelegate.setViewType(folderModel.getViewType() == 1 ? 1 : 0);

		adapter.register(BookmarkListItem.class, itemDelegate);

		recyclerView.setAdapter(adapter);

		// Drag selection.
		DragSelectCallback fastScrollCallback = new DragSelectCallback()
		{
			@Override
			public void setSelected(int positionStart, boolean selected)
			{
				// Notifies only when the tracker reports a change, passing the new state as a
				// payload for a partial rebind.
				if (selectionTracker.setSelected(positionStart, selected))
				{
					adapter.notifyItemChanged(positionStart, selected);
				}
			}

			@Override
			public boolean isSelected(int position)
			{
				return selectionTracker.isSelected(position);
			}

			@Override
			public boolean isSelectable(int position)
			{
				// Header items cannot be selected by dragging.
				return !folderModel.isHeader(position);
			}
		};

		fastScroller = new DragSelectTouchListener(requireContext(), fastScrollCallback);
		// Sets the hotspot 48dp toward the start edge: -48dp in left-to-right layouts and +48dp in
		// right-to-left.
		fastScroller.setHotspotOffset(FocusUtils.dp(requireContext(), RtlUtils.isRtl(requireContext()) ? 48f : -48f));
		fastScroller.setStateListener(new DragSelectTouchListener.StateListener()
		{
			@Override
			public void onDragSelectChanged(boolean fastScrolled)
			{
				// Swiping is turned off on bookmarkModel for as long as drag-select runs, and
				// turned back on when it ends.
				bookmarkModel.setSwipeEnabled(!fastScrolled);
			}

			@Override
			public void onAutoScrollChanged(boolean fastScrolled)
			{
			}
		});

		recyclerView.addOnItemTouchListener(fastScroller);

		actionBar.setOnActionClickListener(this::onActionClick);

		// Replaces the untinted start icon set in styleSearchField with one tinted from the theme;
		// a null icon is passed through untinted.
		Drawable searchIcon = DrawableUtils.getIcon(requireContext(), R.drawable.b8, R.string.t0);
		if (searchIcon != null)
		{
			TintUtils.tint(searchIcon, ThemeUtils.getAttrColor(requireContext(), R.attr.a8));
		}

		FocusUtils.setStartDrawable(searchField, searchIcon);

		// skip(1) drops the first emission, and debounce waits until 100 ms pass with no further
		// change. Results arrive on the main thread and stop with the view lifecycle; errors are
		// only logged.
		TextChanges.of(searchField) //
				.skip(1L) //
				.debounce(100L, TimeUnit.MILLISECONDS) //
				.observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()) //
				.to(LifecycleTransformer.bind(getViewLifecycleOwner())) //
				.subscribe(this::onQueryChanged, Logger::i);

		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
		{
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy)
			{
				// Clear the search field focus if the user did scroll.
				if (dy != 0 && searchField != null && searchField.hasFocus())
				{
					searchField.clearFocus();
					KeyboardUtils.hide(searchField);
				}
			}
		});
	}

	public final void initSelection()
	{
		selectionTracker = new SelectionTracker();
		selectionTracker.setListener(new SelectionTracker.Listener()
		{
			@Override
			public void onSelectedCountChanged(int selectedCount)
			{
				// Set once every selectable row is selected. Inside a folder with no query the
				// first row is a header and is not counted, so with 5 rows, 4 selections qualify;
				// at the root or with a query, all 5 must be selected. The flag picks the
				// select-all title.
				boolean isHeaderSelected = selectedCount > 0
						// Inside a folder without a query, the first item is a header
						&& (!hasQuery() && !BookmarkFolder.isRoot(folderModel.getFolderId())
						? adapter.getItemCount() - 1 == selectedCount : adapter.getItemCount() == selectedCount);

				selectAllAction.setTitle(getString(isHeaderSelected ? R.string.cv : R.string.qk));
				shareAction.setDisabled(selectedCount <= 0);
				deleteAction.setDisabled(selectedCount <= 0);

				// Delete is highlighted and its title carries the count once at least one row is
				// selected.
				deleteAction.setHighlighted(selectedCount > 0);
				deleteAction.setTitle(selectedCount == 0 //
						? getString(R.string.s) //
						: getString(R.string.ew, selectedCount));

				moveAction.setDisabled(selectedCount <= 0);

				// Only the four selection actions are pushed to the bar; editModeAction and
				// moreAction keep their state.
				actionBar.updateActions(selectAllAction, shareAction, deleteAction, moveAction);
			}

			@Override
			public void onSelectModeChanged(boolean isSelectMode)
			{
				itemDelegate.setSelectMode(isSelectMode);
				// Drag reorder is allowed only in select mode, with no query, and when the sort
				// order is not 2.
				itemDelegate.setDragEnabled(isSelectMode && !hasQuery() //
						&& folderModel.getSortOrder() != 2);
				// A full rebind is needed because the select-mode flag changes how every row is
				// drawn.
				adapter.notifyDataSetChanged();

				applySelectMode(isSelectMode);

				if (isSelectMode)
				{
					// Entering select mode refreshes titles and enabled states from the current
					// count.
					onSelectedCountChanged(selectionTracker.getSelectedCount());
				}
			}
		});
	}

	public final boolean hasQuery()
	{
		return searchField.getText().length() > 0;
	}

	/**************************************************************************/

	private void exportHtmlFile(String filenameBase)
	{
		// Fallback export without a document picker: creates the .html file in
		// DIRECTORY_DOWNLOADS, and a null Uri ends the export silently.
		String filename = filenameBase + ".html";
		Uri documentPath = DocumentUtils.createDocument(requireContext(), Environment.DIRECTORY_DOWNLOADS, filename, "text/html");
		if (documentPath == null)
		{
			return;
		}

		// The reported path joins DIRECTORY_DOWNLOADS with the name DocumentUtils returns for the
		// created Uri.
		String removableStorage = DocumentUtils.getFileName(requireContext(), documentPath);
		String initialPath = PathUtils.join(Environment.DIRECTORY_DOWNLOADS, removableStorage);
		saveDocument(documentPath, initialPath);
	}

	/**
	 * A null Uri means the picker was cancelled; nothing happens and no progress dialog appears.
	 * Otherwise the dialog stays up until the export-path LiveData reaches showSearchResult.
	 */
	public final void saveDocument(Uri documentPath, String initialPath)
	{
		if (documentPath == null)
		{
			return;
		}

		showProgress();

		folderModel.exportBookmarks(DocumentUtils.openOutputStream(requireContext(), documentPath), initialPath);
	}

	/**
	 * Tries the open-document picker on KitKat and later, and falls back to GET_CONTENT when that
	 * is unavailable or the API is older; if both fail, the error is only logged.
	 */
	public final void openHtmlImport()
	{
		boolean succeed = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			try
			{
				openDocumentLauncher.launch(new String[] { "text/html" });
				succeed = true;
			}
			catch (ActivityNotFoundException e)
			{
				Logger.i(e);
			}
		}

		if (!succeed)
		{
			try
			{
				getContentLauncher.launch("text/html");
			}
			catch (ActivityNotFoundException e)
			{
				Logger.i(e);
			}
		}
	}

	public final void createExportDocument()
	{
		String dateTime = LocaleUtils.getDateTimeString();

		// The name has no extension; the create-document contract carries the text/html type
		// instead.
		String filename = requireContext().getResources().getString(R.string.c1) + "_" //
				+ getString(R.string.g) + "_" + dateTime;

		// Launch the create document activity
		boolean launched = false;

		try
		{
			createHtmlLauncher.launch(filename);
			launched = true;
		}
		catch (ActivityNotFoundException e)
		{
			Logger.i(e);
		}

		if (!launched)
		{
			// When no document-creation activity exists, the export goes through the permission
			// path on a later pass of the view's message queue, so the view must exist at call
			// time.
			requireView().post(() -> startExport(filename));
		}
	}

	private void startExport(String filename)
	{
		requestStoragePermission(filename);
	}

	/**
	 * WRITE_EXTERNAL_STORAGE is requested only on API 23 to 28. Below 23 such permissions are
	 * granted at install time, and from 29 on the code runs the export directly.
	 */
	public final void requestStoragePermission(String filename)
	{
		Runnable pendingAction = () -> exportHtmlFile(filename);
		this.pendingAction = pendingAction;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M //
				|| Build.VERSION.SDK_INT > Build.VERSION_CODES.P)
		{
			// Permission not required
			pendingAction.run();
		}
		else
		{
			try
			{
				// If launching the request throws, the export stays pending and does not run.
				permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}
			catch (Exception e)
			{
				Logger.i(e);
			}
		}
	}

	public final void showFolderMenu(BookmarkFolder folder, View anchorView, int position)
	{
		// The five labels map by list position to cases 0 to 4 in onFolderMenuItem, so this order
		// and those case numbers must stay aligned.
		DialogBuilder.create(requireContext()) //
				.setItems(new String[] { //
						getString(R.string.a_), //
						getString(R.string.aa), //
						getString(R.string.x), //
						getString(R.string.b), //
						getString(R.string.s) //
				}, (p, v, pos, id) -> onFolderMenuItem(folder, p, v, pos, id)) //
				.showAt(anchorView);
	}

	public final void showBookmarkMenu(BookmarkItem bookmarkItem, View anchorView, int position)
	{
		// The seven labels map by position to cases 0 to 6 in onBookmarkMenuItem; the first five
		// share the folder menu's labels.
		DialogBuilder.create(requireContext()) //
				.setItems(new String[] { //
						getString(R.string.a_), //
						getString(R.string.aa), //
						getString(R.string.x), //
						getString(R.string.b), //
						getString(R.string.s), //
						getString(R.string.n), //
						getString(R.string.am) //
				}, (p, v, pos, id) -> onBookmarkMenuItem(bookmarkItem, p, v, pos, id)) //
				.showAt(anchorView);
	}

	public final void showMoreMenu()
	{
		DialogBuilder dialog = DialogBuilder.create(requireContext());

		List<DialogBuilder.ListItem> items = new ArrayList<>();
		// Items carry explicit ids that onMoreMenuItem dispatches on, so their order in the list
		// can change without touching the handler.
		items.add(new DialogBuilder.ListItem(5, getString(R.string.a)));
		items.add(new DialogBuilder.ListItem(1, getString(R.string.mi)));
		items.add(new DialogBuilder.ListItem(2, getString(R.string.rq)));
		// Offers id 6 while the current view type is 1, and id 7 otherwise; each switches to the
		// other type.
		items.add(itemDelegate.getViewType() == 1 //
				? new DialogBuilder.ListItem(6, getString(R.string.j0)) //
				: new DialogBuilder.ListItem(7, getString(R.string.r4)));

		// Import (id 3) and export (id 4) are added only at the root folder.
		if (BookmarkFolder.isRoot(folderModel.getFolderId()))
		{
			// Import and export are offered at the root only
			items.add(new DialogBuilder.ListItem(3, getString(R.string.jo)));
			items.add(new DialogBuilder.ListItem(4, getString(R.string.hh)));
		}

		dialog.setItems(items, (p, v, pos, id) -> onMoreMenuItem(p, v, pos, id));
		// Anchored to the overflow action and shifted left by its width; without that view the
		// menu opens as a plain dialog.
		View anchorView = actionBar.findActionView(R.id.e3);
		if (anchorView != null)
		{
			dialog.showAt(anchorView, -anchorView.getWidth(), 0);
		}
		else
		{
			dialog.show();
		}
	}

	public final void showSortMenu()
	{
		Context context = getContext();
		if (context == null)
		{
			return;
		}

		// The checked row is the current sort order, and the tapped position becomes the new
		// order, so order 2, which blocks drag reorder, is the third label.
		DialogBuilder dialog = DialogBuilder.create(context) //
				.setSingleChoiceItems(new String[] { //
						getString(R.string.rp), //
						getString(R.string.ro), //
						getString(R.string.rn) //
				}, folderModel.getSortOrder(),/* initial item*/ //
						(p, v, pos, id) -> onSortItemClick(p, v, pos, id));

		View anchorView = actionBar.findActionView(R.id.e3);
		if (anchorView != null)
		{
			dialog.showAt(anchorView, -anchorView.getWidth(), 0);
		}
		else
		{
			dialog.show();
		}
	}

	/**************************************************************************/

	public final void showProgress()
	{
		// Reuses an existing dialog; it cannot be cancelled, so only dismissProgress closes it.
		if (progressDialog != null)
		{
			progressDialog.show();
			return;
		}

		progressDialog = DialogBuilder.create(requireContext()) //
				.setProgress(R.string.xp) //
				.setCancelable(false) //
				.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	public final void dismissProgress()
	{
		if (progressDialog == null)
		{
			return;
		}

		// Clearing the field makes the next showProgress build a fresh dialog; when no dialog
		// exists this method does nothing.
		progressDialog.dismiss();
		progressDialog = null;
	}

	/**************************************************************************/

	public final void showFolderDialog(String folderId, String title)
	{
		// Results are read from the parent fragment's manager when there is a parent, otherwise
		// from this fragment's own, and the listener is bound to the view lifecycle.
		Fragment fragment = getParentFragment() == null ? this : getParentFragment();
		fragment.getParentFragmentManager().setFragmentResultListener(BookmarkEditFragment.TAG, //
				getViewLifecycleOwner(), //
				(key, res) -> onFolderCreatedResult(key, res) //
		);
		// An empty or null first argument opens BookmarkEditFragment for a new entry, with the
		// second argument in createEditArgs's third slot. Otherwise it edits the item with that
		// id.
		Bundle args = StringUtils.isEmpty(folderId) //
				? BookmarkEditFragment.createEditArgs( //
				null,
				null,
				title,
				false
		) //
				: BookmarkEditFragment.createArgsForId( //
				folderId,
				false);

		FragmentLauncher.open(fragment, BookmarkEditFragment.class, args);
	}

	public final void showEditDialog(String except, String initialFolder)
	{
		Fragment fragment = getParentFragment() == null ? this : getParentFragment();
		// Unlike showFolderDialog, the listener here is bound to the fragment lifecycle rather
		// than the view's.
		fragment.getParentFragmentManager().setFragmentResultListener(FolderSelectFragment.TAG, //
				this, //
				this::onEditResult //
		);

		// The third argument is true only when an id to exclude is given.
		Bundle bundle = FolderSelectFragment.createArguments( //
				except, //
				initialFolder, //
				except != null);

		FragmentLauncher.open(fragment, FolderSelectFragment.class, bundle);
	}

	public void showSelectedCount(int count)
	{
		dismissProgress();
		// Any positive count gets a toast that includes the number; zero or less gets a different
		// fixed toast.
		if (count > 0)
		{
			UiUtils.toast(requireContext(), getString(R.string.co, count));
		}
		else
		{
			UiUtils.toast(requireContext(), R.string.jn);
		}
	}

	public final void showSearchResult(String folderName)
	{
		dismissProgress();

		// There are three outcomes: null gives one toast, a non-empty path opens a message naming
		// it, and an empty string gives another toast.
		if (folderName == null)
		{
			UiUtils.toast(requireContext(), R.string.ml);
		}
		else if (!folderName.isEmpty())
		{
			String title = getString(R.string.fi);
			String message = getString(R.string.hi, folderName);
			UiUtils.showMessage(requireContext(), title, message);
		}
		else
		{
			UiUtils.toast(requireContext(), R.string.cn);
		}
	}

	public final void saveScrollState()
	{
		if (recyclerView == null
				|| recyclerView.getLayoutManager() == null)
		{
			return;
		}

		// The entry expires after 180 in BundleCache's units. A save always rewrites folder and
		// query, even when the list is empty.
		BundleCache.Editor builder = BundleCache.edit().setKey("BOOKMARK_CACHE").setExpire(180) //
				.putString("folder", folderModel.getFolderId()) //
				.putString("query", searchField.getText().toString());

		LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
		View firstItem = layoutManager.getChildAt(0);

		if (firstItem != null)
		{
			// Records the first attached row and its top. For example, row 12 scrolled 30px up
			// saves position 12 and offset -30, which scrollToPositionWithOffset later puts back.
			// scrollY comes from the list's parent, the sticky header layout.
			builder.putInt("scrollY", ((ViewGroup) recyclerView.getParent()).getScrollY()) //
					.putInt("position", layoutManager.getPosition(firstItem)) //
					.putInt("offset", firstItem.getTop());
		}

		builder.commit();
	}

	public final void scrollToPosition(int position, int offset)
	{
		if (recyclerView == null
				|| recyclerView.getLayoutManager() == null)
		{
			return;
		}

		LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
		// Puts the given position at the given pixel offset from the top; a position of 0 with
		// offset 0 shows the list from its start.
		layoutManager.scrollToPositionWithOffset(position, offset);
	}

	public final void applySelectMode(boolean selectMode)
	{
		// In select mode the overflow action hides, the four selection actions show, and the edit
		// action's title switches; leaving the mode reverses all of this.
		moreAction.setHidden(selectMode);
		editModeAction.setTitle(getString(selectMode ? R.string.fw : R.string.x));
		selectAllAction.setHidden(!selectMode);
		shareAction.setHidden(!selectMode);
		deleteAction.setHidden(!selectMode);
		moveAction.setHidden(!selectMode);
		actionBar.updateActions(moreAction, editModeAction, selectAllAction, shareAction, deleteAction, moveAction);
	}

	/**************************************************************************/

	private void onDocumentOpened(Uri uri)
	{
		// A null Uri means the picker was cancelled; otherwise the progress dialog stays until the
		// import count arrives.
		if (uri != null)
		{
			showProgress();
			folderModel.importBookmarks(DocumentUtils.openInputStream(requireContext(), uri));
		}
	}

	private void onContentPicked(Uri uri)
	{
		if (uri != null)
		{
			showProgress();
			folderModel.importBookmarks(DocumentUtils.openInputStream(requireContext(), uri));
		}
	}

	private void onHtmlCreated(Uri uri)
	{
		// The picker path passes no initial path, unlike the Downloads fallback.
		saveDocument(uri, null);
	}

	private void onPermissionResult(Boolean granted)
	{
		// A denied permission shows the denial notice and skips the export.
		if (!granted)
		{
			KeyboardUtils.showPermissionDenied(requireContext());
			return;
		}

		Runnable pendingAction = this.pendingAction;
		if (pendingAction != null)
		{
			pendingAction.run();
			this.pendingAction = null;
		}
	}

	private void onFolderMenuItem(BookmarkFolder folder, AdapterView parent, View view, int position, long id)
	{
		switch (position)
		{
			case 0:
			case 1:
			{
				// Both cases open every URL in the folder as TabRequests: the first URL gets mode
				// 2 from position 0 or 1 from position 1, and the rest get 3. For example, three
				// URLs from position 0 yield modes 2, 3, 3.
				boolean ascending = position == 0;
				folderModel.loadFolderUrls(folder.getId()) //
						.map(items -> {
							List<TabRequest> updateItems = new ArrayList<>();
							int count = items.size();
							for (int i = 0; i < count; i++)
							{
								updateItems.add( //
										new TabRequest( //
												items.get(i), //
												i == 0 //
														? ascending ? 2 : 1 //
														: 3) //
								);
							}
							return updateItems;
						}) //
						.to(LifecycleTransformer.bind(getViewLifecycleOwner())) //
						.subscribe(this::moveFolders);
				break;
			}

			case 2:
			{
				// Passes the folder id as the id to exclude, which also sets createArguments' flag
				// to true.
				showEditDialog(folder.getId(), null);
				break;
			}

			case 3:
			{
				String name = folder.getTitle();
				// Builds an internal folder URL from id and title; the toast shows only when
				// addShortcut returns true.
				String url = InternalUrls.makeBookmarksFolderUrl(folder.getId(), name);
				if (bookmarkModel.addShortcut(new Bookmark(url, name)))
				{
					UiUtils.toast(requireContext(), R.string.b7);
				}
				break;
			}

			case 4:
			{
				// OK sits on the neutral button and confirms deletion; the positive button only
				// cancels.
				DialogBuilder.create(requireContext()) //
						.setTitle(R.string.mc) //
						.setMessage(getString(R.string.ev, /*folderTitle*/folder.getTitle())) //
						.setNeutralButton(android.R.string.ok, (v, result) -> //
								onDeleteFolderConfirmed(folder, v, result)) //
						.setPositiveButton(android.R.string.cancel, null) //
						.show();
				break;
			}
		}
	}

	private void onBookmarkMenuItem(BookmarkItem bookmarkItem, AdapterView parent, View view, int position, long id)
	{
		switch (position)
		{
			case 0:
			case 1:
			{
				boolean ascending = position == 0;
				// Position 0 opens with mode 2 and position 1 with mode 1; a plain tap on a row
				// uses mode 0.
				bookmarkModel.openUrl(bookmarkItem.getUrl(), ascending ? 2 : 1);
				break;
			}

			case 2:
			{
				// Passes the bookmark's id, which is non-empty, so showFolderDialog edits that
				// item, with its folder id as the second argument.
				showFolderDialog(bookmarkItem.getId(), bookmarkItem.getFolderId());
				break;
			}

			case 3:
			{
				String url = bookmarkItem.getUrl();
				String title = bookmarkItem.getTitle();
				if (bookmarkModel.addShortcut(new Bookmark(url, title)))
				{
					UiUtils.toast(requireContext(), R.string.b7);
				}
				break;
			}

			case 4:
			{
				DialogBuilder.create(requireContext()) //
						.setTitle(R.string.s) //
						.setMessage(getString(R.string.ey, bookmarkItem.getTitle())) //
						.setNeutralButton(android.R.string.ok, (v, result) -> //
								onDeleteBookmarkConfirmed(bookmarkItem, v, result)) //
						.setPositiveButton(android.R.string.cancel, null) //
						.show();
				break;
			}

			case 5:
			{
				UiUtils.copyToClipboard(requireContext(), bookmarkItem.getUrl(), R.string.w6);
				break;
			}

			case 6:
			{
				ShareUtils.shareText(requireContext(), bookmarkItem.getUrl());
				break;
			}
		}
	}

	private void onItemClick(View view, int position, BookmarkListItem item)
	{
		if (selectionTracker.isSelectMode())
		{
			// Selection mode
			if (item.isHeader())
			{
				// Disable header item selection
				return;
			}

			// Toggles first and then rebinds the row with its new state as payload.
			selectionTracker.toggle(position);
			adapter.notifyItemChanged(position, selectionTracker.isSelected(position));
		}
		else
		{
			if (item.getFolder() != null)
			{
				// Open folder
				folderModel.enterFolder(item.getFolder());

				if (hasQuery())
				{
					// Clear search query
					searchField.setText(null);
				}
			}
			else if (item.getBookmark() != null)
			{
				// Open bookmark item
				bookmarkModel.openUrl(item.getBookmark().getUrl(), 0);
			}
		}
	}

	private boolean onItemLongClick(View view, int position, BookmarkListItem item)
	{
		if (selectionTracker.isSelectMode())
		{
			// Selection mode: start drag selection
			fastScroller.startDragSelection(true, position);
			// Returning true consumes the press so the row's click does not fire as well.
			return true;
		}

		if (item.getFolder() != null)
		{
			// Outside the root, the first folder item has no menu.
			if (BookmarkFolder.isRoot(folderModel.getFolderId()) || position > 0)
			{
				showFolderMenu(item.getFolder(), view, position);
			}
			else
			{
				// Returning false leaves the long press unconsumed.
				return false;
			}
		}
		else if (item.getBookmark() != null)
		{
			showBookmarkMenu(item.getBookmark(), view, position);
		}

		return true;
	}

	private boolean isItemSelected(int position)
	{
		return selectionTracker.isSelected(position);
	}

	private void onActionClick(View view, ActionBarView.Action action)
	{
		int actionId = action.getId();
		if (actionId == R.id.e0)
		{
			// Toggling mode goes through the tracker, whose listener calls applySelectMode and
			// rebinds the rows.
			selectionTracker.setSelectMode(!selectionTracker.isSelectMode());
		}
		else if (actionId == R.id.e6)
		{
			// Selection starts at 0 at the root or with a query, otherwise at 1 to skip the
			// header. For example, 6 rows in a folder give start 1 and 5 selectable rows: when all
			// 5 are already selected the range is deselected, otherwise it is selected.
			int position = BookmarkFolder.isRoot(folderModel.getFolderId()) || hasQuery() ? 0 : 1;

			int itemCount = adapter.getItemCount();
			if (itemCount == position)
			{
				return;
			}

			int selectedItemCount = itemCount - position;

			if (selectedItemCount == selectionTracker.getSelectedCount())
			{
				selectionTracker.deselectRange(position, itemCount);
			}
			else
			{
				selectionTracker.selectRange(position, itemCount);
			}

			adapter.notifyItemRangeChanged(position, selectedItemCount);
		}
		else if (actionId == R.id.dz)
		{
			// The delete confirmation appears only when something is selected.
			if (selectionTracker.getSelectedCount() == 0)
			{
				return;
			}

			DialogBuilder.create(requireContext()) //
					.setTitle(R.string.s) //
					.setMessage(R.string.fk) //
					.setNeutralButton(android.R.string.ok, (v, result) -> //
							onDeleteSelectedConfirmed(v, result)) //
					.setPositiveButton(android.R.string.cancel, null) //
					.show();
		}
		else if (actionId == R.id.e4)
		{
			// Share bookmarks
			shareBookmarks();
		}
		else if (actionId == R.id.e3)
		{
			showMoreMenu();
		}
		else if (actionId == R.id.e5)
		{
			// Sorting the positions keeps the opened URLs in list order; the first gets mode 1 and
			// the rest get 3.
			int[] positions = selectionTracker.getSelectedPositions(false);
			Arrays.sort(positions);
			folderModel.loadUrls(positions) //
					.map(items -> {
						List<TabRequest> updateItems = new ArrayList<>();
						int count = items.size();
						for (int i = 0; i < count; i++)
						{
							updateItems.add( //
									new TabRequest( //
											items.get(i), //
											i == 0 //
													? 1 //
													: 3) //
							);
						}
						return updateItems;
					}) //
					.to(LifecycleTransformer.bind(getViewLifecycleOwner())) //
					.subscribe(this::moveBookmarks);
		}
	}

	private void onStartDrag(RecyclerView.ViewHolder viewHolder)
	{
		// Drag handles do nothing while a query filters the list.
		if (hasQuery())
		{
			return;
		}

		touchHelper.startDrag(viewHolder);
	}

	private void onDeleteFolderConfirmed(BookmarkFolder bookmarkFolder, View view, DialogBuilder.Result result)
	{
		folderModel.deleteFolder(bookmarkFolder.getId());
		// Only folder deletion sets the modified flag here; single-bookmark deletion does not.
		AppStateManager.getInstance().setModified(true);
	}

	private void onDeleteBookmarkConfirmed(BookmarkItem bookmarkItem, View view, DialogBuilder.Result result)
	{
		folderModel.deleteBookmark(bookmarkItem.getId());
	}

	private void onDeleteSelectedConfirmed(View view, DialogBuilder.Result result)
	{
		// Passes true, where the move path passes false, when it reads the selected positions.
		int[] positions = selectionTracker.getSelectedPositions(true);
		folderModel.deleteItems(positions);
	}

	private void onMoreMenuItem(AdapterView parent, View view, int position, long id)
	{
		// The ids match those assigned in showMoreMenu.
		if (id == 1)
		{
			showEditDialog(null, folderModel.getFolderId());
		}
		else if (id == 2)
		{
			showSortMenu();
		}
		else if (id == 3)
		{
			openHtmlImport();
		}
		else if (id == 4)
		{
			createExportDocument();
		}
		else if (id == 5)
		{
			showFolderDialog(null, folderModel.getFolderId());
		}
		else if (id == 6 || id == 7)
		{
			// Id 6 sets type 0 and id 7 sets type 1; rows rebind with the type as payload, and
			// folderModel stores the choice for the next session.
			int itemViewType = id == 6 ? 0 : 1;
			itemDelegate.setViewType(itemViewType);
			adapter.notifyItemRangeChanged(0, adapter.getItemCount(), itemViewType);
			folderModel.setViewType(itemViewType);
		}
	}

	private void onSortItemClick(AdapterView parent, View view, int position, long id)
	{
		// The list position is stored directly as the sort order.
		folderModel.setSortOrder(position);
	}

	private void onEditResult(String requestKey, Bundle result)
	{
		// Reloads only when the result carries an id; the listener is then cleared, so each
		// registration handles exactly one result.
		if (result.getString("id") != null)
		{
			folderModel.reload();
		}

		Fragment fragment = getParentFragment() == null ? this : getParentFragment();
		fragment.getParentFragmentManager().clearFragmentResultListener(requestKey);
	}

	private void onFolderCreatedResult(String requestKey, Bundle result)
	{
		String folderId = result.getString("id");
		boolean folderCreated = result.getBoolean("folder_created", false);
		// Reloads when an existing item was edited (id present) or a new folder was made.
		if (folderId != null || folderCreated)
		{
			folderModel.reload();
		}

		Fragment fragment = getParentFragment() == null ? this : getParentFragment();
		fragment.getParentFragmentManager().clearFragmentResultListener(requestKey);
	}

	private void onMoveResult(String requestKey, Bundle result)
	{
		String targetFolderId = result.getString("result_id");
		String folderId = folderModel.getFolderId();
		// Moves the selection only when a target was chosen and it differs from the folder being
		// shown.
		if (targetFolderId != null
				&& !ObjectHelper.equals(targetFolderId, folderId))
		{
			int[] positions = selectionTracker.getSelectedPositions(false);
			int max = 0;
			int min = adapter.getItemCount();
			for (int position : positions)
			{
				max = Math.max(max, position);
				min = Math.min(min, position);
			}

			folderModel.moveToFolder(positions, /*target folder*/targetFolderId);
		}

		// Clears the listener on the same manager shareBookmarks registered it on; this needs a
		// parent fragment.
		requireParentFragment().getParentFragmentManager().clearFragmentResultListener(FolderPickerFragment.REQUEST_KEY);
	}

	private void onQueryChanged(CharSequence query)
	{
		if (!restoredState)
		{
			// Ignore text changes before the initial list is loaded.
			return;
		}

		folderModel.search(query.toString());
	}

	private void onBookmarksLoaded(List<BookmarkListItem> items)
	{
		// isSelectedAll is true when the list has no non-header rows, including when it is empty;
		// then select mode ends and the edit action is disabled.
		boolean isSelectedAll = true;
		for (BookmarkListItem item : items)
		{
			if (!item.isHeader())
			{
				isSelectedAll = false;
				break;
			}
		}

		if (selectionTracker.isSelectMode())
		{
			// The bookmark items will be reloaded, remove the tracking position.
			if (isSelectedAll)
			{
				// Switch selection mode to finish
				selectionTracker.setSelectMode(false);
			}
			else
			{
				// Unselect all selected items
				selectionTracker.clearSelection();
			}
		}

		editModeAction.setDisabled(isSelectedAll);
		actionBar.updateAction(editModeAction);

		if (selectionTracker.isSelectMode())
		{
			// Select mode
			itemDelegate.setDragEnabled(!hasQuery() && folderModel.getSortOrder() != 2);
			// In select mode the list is swapped outright and rebound in full.
			adapter.setItems(items);
			adapter.notifyDataSetChanged();
		}
		else
		{
			// The diff is computed against the old items before setItems replaces them, so the
			// adapter gets animated changes instead of a full rebind.
			DiffUtil.DiffResult result = DiffUtil.calculateDiff(new BookmarkDiffCallback(adapter.getItems(), items));
			adapter.setItems(items);
			result.dispatchUpdatesTo(adapter);
		}

		if (!restoredState)
		{
			// Only the first load restores the cached position; the flag is set first, and from
			// then on query changes and folder changes are handled.
			restoredState = true;
			// Restore the position when the initial bookmarks loaded.
			Bundle cacheBundle = BundleCache.getInstance().getBundle("BOOKMARK_CACHE");
			int position = 0;
			int offset = 0;
			if (cacheBundle != null)
			{
				position = cacheBundle.getInt("position", 0);
				offset = cacheBundle.getInt("offset", 0);
			}
			scrollToPosition(position, offset);
		}
	}

	private void moveBookmarks(List<TabRequest> items)
	{
		// Hands the TabRequests to bookmarkModel.openUrls; moveFolders below does the same.
		bookmarkModel.openUrls(items);
	}

	private void moveFolders(List<TabRequest> items)
	{
		bookmarkModel.openUrls(items);
	}

	private void setLoadingVisible(Boolean visible)
	{
		loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	private void updateFolderHint(BookmarkFolder folder)
	{
		// The hint names the current folder, or uses the root text at the root.
		searchField.setHint(BookmarkFolder.isRoot(folder.getId()) //
				? getString(R.string.qb) // Main
				: getString(R.string.py, folder.getTitle())); // Folder

		// After the first restore, each folder change scrolls back to the top; the initial
		// position is left to onBookmarksLoaded.
		if (restoredState)
		{
			// Scroll to the top when the folder changes
			scrollToPosition(0, 0);
		}
	}

	private void updateBackCallback(Integer n)
	{
		// The back handler runs only while the page state is 1, which also turns it back on after
		// it disabled itself at the root.
		backCallback.setEnabled(n == 1);
	}

	private void styleSearchField(EditText editText)
	{
		// Runs from onCreateView through ViewBuilder.apply; the start icon set here is replaced by
		// the tinted one in setupViews.
		EditTextUtils.applyStyle(editText);
		editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, //
				AnimationUtils.getTextSize(requireContext()));
		editText.setTextColor(ThemeUtils.getAttrColor(requireContext(), R.attr.ab));
		editText.setHintTextColor(ThemeUtils.getAttrColor(requireContext(), R.attr.aa));
		editText.setCompoundDrawablePadding(FocusUtils.dp(requireContext(), 12f));
		editText.setHint(R.string.qb);
		editText.setInputType(EditorInfo.TYPE_CLASS_TEXT);
		editText.setImeOptions(EditorInfo.IME_ACTION_DONE);

		FocusUtils.setStartDrawable(editText, DrawableUtils.getIcon(requireContext(), R.drawable.b8, R.string.t0));
		ScrollUtils.setupEditText(editText);
	}

	private void setupActions(ActionBarView actions)
	{
		// Actions are added in bar order, with editModeAction as the primary action; those tied to
		// select mode start hidden, and delete and move start disabled.
		selectAllAction = new ActionBarView.Action(R.id.e6, getString(R.string.qk));
		selectAllAction.setHidden(true);

		deleteAction = new ActionBarView.Action(R.id.dz, getString(R.string.s));
		deleteAction.setWarning(true);
		deleteAction.setDisabled(true);
		deleteAction.setHidden(true);

		editModeAction = new ActionBarView.Action(R.id.e0, getString(R.string.x));
		moreAction = new ActionBarView.Action(R.id.e3, getString(R.string.m_));
		shareAction = new ActionBarView.Action(R.id.e4, getString(R.string.mb));
		shareAction.setHidden(true);

		moveAction = new ActionBarView.Action(R.id.e5, getString(R.string.n3));
		moveAction.setDisabled(true);
		moveAction.setHidden(true);

		actions.addAction(moreAction);
		actions.addAction(selectAllAction);
		actions.addAction(shareAction);
		actions.addAction(deleteAction);
		actions.addAction(moveAction);

		actions.setPrimaryAction(editModeAction);
	}

	/**
	 * Resets the cache entry only when no folder is cached or the given folder differs, dropping
	 * the stale query and scroll data; the same folder keeps them.
	 */
	public static void saveFolderState(String folderId)
	{
		Bundle cacheBundle = BundleCache.getInstance().getBundle("BOOKMARK_CACHE");
		String cacheFolderId = cacheBundle == null ? null : cacheBundle.getString("folder");
		if (cacheFolderId == null || !cacheFolderId.equals(folderId))
		{
			// Folder changed.
			BundleCache.getInstance().remove("BOOKMARK_CACHE");
			BundleCache.edit().setKey("BOOKMARK_CACHE").setExpire(180) //
					.putString("folder", folderId) //
					.commit();
		}
	}

	public final void restoreSearchState()
	{
		// With no cache entry, enterFolder(null) opens the starting folder.
		Bundle cacheBundle = BundleCache.getInstance().getBundle("BOOKMARK_CACHE");
		if (cacheBundle == null)
		{
			folderModel.enterFolder(null);
			return;
		}

		// The header's scroll offset is put back before any data arrives.
		stickyHeaderView.setScrollY(cacheBundle.getInt("scrollY", 0));
		String folderId = cacheBundle.getString("folder", "");
		String query = cacheBundle.getString("query", "");
		if (!query.isEmpty())
		{
			// This setText reaches onQueryChanged while restoredState is still false, so it is
			// ignored, and searchInFolder runs the restored search instead.
			searchField.setText(query);
			folderModel.searchInFolder(query, folderId);
		}
		else
		{
			// A missing folder id defaults to the empty string.
			folderModel.loadFolder(folderId);
		}
	}

	public final void shareBookmarks()
	{
		// Opens FolderPickerFragment for the current folder; the chosen target comes back to
		// onMoveResult, which moves the selected rows there.
		requireParentFragment().getParentFragmentManager().setFragmentResultListener(FolderPickerFragment.REQUEST_KEY, //
				this, //
				(key, result) -> onMoveResult(key, result) //
		);
		FragmentLauncher.open(requireParentFragment(), FolderPickerFragment.class, FolderPickerFragment.createArguments( //
				folderModel.getFolderId(), true));
	}

	/**************************************************************************/

	public class ItemDragCallback extends ItemTouchHelper.SimpleCallback
	{
		/**
		 * fromPosition is fixed when the drag starts, while toPosition follows each onMoved step,
		 * so together they span the whole drag.
		 */
		public int fromPosition;
		public int toPosition;
		public boolean dragging = false;

		public ItemDragCallback()
		{
			// Drag directions 3 are UP plus DOWN (1 and 2); 0 turns swiping off.
			super(3, 0);
		}

		@Override
		public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState)
		{
			super.onSelectedChanged(viewHolder, actionState);
			// State 2 is dragging and 0 is idle; the background changes only for a drag, not a
			// swipe.
			if (actionState != 0 && viewHolder != null)
			{
				dragging = actionState == 2;
				toPosition = fromPosition = viewHolder.getBindingAdapterPosition();
				if (dragging)
				{
					viewHolder.itemView.setBackgroundColor(ResUtils.getColor(BookmarkListFragment.this.requireContext(), R.color.l));
				}
			}

			// Drag finished: persist the new order
			if (dragging && actionState == 0)
			{
				dragging = false;
				// Saves once with the net move, and moves the tracker so selection follows the
				// row. For example, a drag from 2 to 5 calls moveItem three times, then
				// saveOrder(2, 5).
				if (fromPosition != toPosition)
				{
					AppStateManager.getInstance().setModified(true);
					selectionTracker.move(fromPosition, toPosition);
					folderModel.saveOrder(fromPosition, toPosition);
				}
			}
		}

		@Override
		public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction)
		{
		}

		@Override
		public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
		{
			super.clearView(recyclerView, viewHolder);
			View itemView = viewHolder.itemView;
			// Puts back the normal row background after the drag highlight.
			FocusUtils.setBackground(itemView, ResUtils.getDrawable(itemView.getContext(), R.drawable.p));
		}

		@Override
		public boolean isLongPressDragEnabled()
		{
			// Drags start only from the row handle through onStartDrag.
			return false;
		}

		@Override
		public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target)
		{
			// Moves are allowed only when the sort order is not 2 and there is no query; returning
			// false keeps the row in place.
			if (folderModel.getSortOrder() != 2 && !hasQuery())
			{
				int from = viewHolder.getBindingAdapterPosition();
				int to = target.getBindingAdapterPosition();
				// Folders and bookmarks cannot be moved across each other
				if (from >= folderModel.getFolderCount())
				{
					// Folders come first. For example, with 3 folders at positions 0 to 2, a
					// bookmark at 4 cannot move to 2.
					if (to < folderModel.getFolderCount())
					{
						return false;
					}
				}
				else
				{
					// Outside the root, position 0 is the header row and cannot be moved or
					// displaced.
					if (!BookmarkFolder.isRoot(folderModel.getFolderId()) && (from == 0 || to == 0))
					{
						return false;
					}
					if (to >= folderModel.getFolderCount())
					{
						return false;
					}
				}
				adapter.notifyItemMoved(from, to);
				return true;
			}
			return false;
		}

		@Override
		public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int fromPos,
				RecyclerView.ViewHolder target, int toPos, int x, int y)
		{
			super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
			// Each step also moves the item in folderModel, keeping its list in step with the
			// adapter.
			folderModel.moveItem(fromPos, toPos);
			this.toPosition = toPos;
		}
	}
}
