/*
 * Shows one bookmark folder's subfolders and bookmarks in a dialog list, lets the user step into
 * folders, and returns the bookmark they pick. newInstance stores the folder id, and onViewCreated
 * sets up the adapter and sorter before calling loadFolder. loadFolder reads the repository on an
 * RxJava io thread and hands a (folder, items) pair to showLoadResult on the main thread, which
 * sets the title and calls updateList. A folder click calls loadFolder again, while a bookmark
 * click records selectedFolder and dismisses. onDismiss then encodes that selection and posts it
 * as a fragment result on the activity's fragment manager.
 */
package app.folderpicker;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.util.Pair;
import androidx.core.widget.TextViewCompat;

import androidx.recyclerview.widget.DefaultItemAnimator;

import toolkit.lib.ui.list.ItemViewHolder;
import lib.common.ui.adapter.SimpleItemLayout;
import toolkit.lib.ui.list.SimpleItemAdapter;
import lib.common.ui.util.ThemeUtils;
import lib.ui.util.StringUtils;
import lib.common.ui.util.FocusUtils;
import lib.common.ui.util.TintUtils;
import lib.common.ui.widget.TintTextView;

import app.core.SettingsProvider;
import app.graphics.DrawableUtils;
import app.browser.common.base.BaseFragment;
import app.browser.common.rx.LifecycleTransformer;
import app.core.ui.util.ImagePathUtils;
import app.url.util.ScrollUtils;
import app.core.ui.result.FolderSelection;
import app.core.ui.result.SelectionCodec;
import app.core.data.bookmark.BookmarkFolder;
import app.main.data.bookmark.BookmarkItem;
import app.main.data.bookmark.BookmarkRepository;
import app.bookmark.ui.BookmarkListItem;
import app.core.bookmarks.list.BookmarkSorter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import via.mod.R;

public class FolderBrowseDialog extends BaseFragment {
	
	public TextView titleView;
	public TextView emptyView;
	public RecyclerView recyclerView;
	
	public SimpleItemAdapter<BookmarkListItem> adapter;
	
	/**
	 * Set only when a bookmark row is clicked; while it stays null, onDismiss posts no result.
	 */
	public FolderSelection selectedFolder;
	/**
	 * Assigned in onViewCreated before the first loadFolder call, because updateList sorts with
	 * it.
	 */
	public BookmarkSorter folderSorter;
	
	
	/**
	 * The id is stored under "folder". If the argument is absent, onViewCreated reads it as "",
	 * and loadFolder falls back to the root folder for any id the repository cannot find.
	 */
	public static FolderBrowseDialog newInstance(String folderId) {
		Bundle args = new Bundle();
		FolderBrowseDialog fragment = new FolderBrowseDialog();
		args.putString("folder", folderId);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public View E1(LayoutInflater li, ViewGroup vg, Bundle bundle) {
		return li.inflate(R.layout.e, vg, false);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Set the window size
		int w = Math.min(FocusUtils.getScreenWidth(requireContext()) * 4 / 5, FocusUtils.dp(requireContext(), 450));
		int h = Math.min(FocusUtils.getScreenWidth(requireContext()) * 4 / 5, FocusUtils.dp(requireContext(), 600));
		// Each side is four fifths of the screen width, capped at 450dp or 600dp; for example, an
		// 800px-wide screen gives 640px unless the dp cap is smaller. The null check skips sizing
		// when there is no dialog or window.
		if (getDialog() != null && getDialog().getWindow() != null) {
			getDialog().getWindow().setLayout(w, h);
		}
	}
	
	@Override
	public void onViewCreated(View view, Bundle bundle) {
		super.onViewCreated(view, bundle);
		titleView = view.findViewById(R.id.fe);
		emptyView = view.findViewById(R.id.er);
		recyclerView = view.findViewById(android.R.id.list);
		ScrollUtils.styleSecondaryText(emptyView);
		ScrollUtils.applyEdgeEffect(recyclerView);
		ScrollUtils.setupScrollbars(recyclerView);
		
		
		// Set up the adapter
		(adapter = new SimpleItemAdapter<BookmarkListItem>(SimpleItemLayout.getLayout(), new ArrayList()) {
			// Created on the first bind that needs them and reused for every later row of that
			// kind, so each is built and tinted once.
			public Drawable folderIcon;
			public Drawable fileIcon;
			@Override
			public void onItemViewCreated(View view) {
				final TintTextView rippleView = view.findViewById(SimpleItemLayout.textId);
				rippleView.setDrawableTint(0);
				final int padding = FocusUtils.dp(requireContext(), 16);
				final int paddingY = FocusUtils.dp(requireContext(), 12);
				rippleView.setPadding(padding, paddingY, padding, paddingY);
			}
			
			@Override
			public void onBindItem(ItemViewHolder holder, BookmarkListItem item, int index) {
				// Get a reference to the text view
				final TextView textView = (TextView) holder.itemView.findViewById(SimpleItemLayout.textId);
				// Pick the icon
				Drawable drawable = null;
				if (item.getFolder() != null) {
					if (folderIcon == null) {
						// Only the first folder row builds and tints the icon; the assignment
						// below then gives every folder row the same cached instance.
						drawable = DrawableUtils.getIcon(requireContext(), R.drawable.c1, R.string.t9);
						TintUtils.tint(folderIcon = drawable, ThemeUtils.resolveColor(requireContext(), R.attr.a8));
					}
					drawable = folderIcon;
				} else if (item.getBookmark() != null) {
					final String iconPath = ImagePathUtils.getIconPath(requireContext(), item.getBookmark().getId());
					// A bookmark uses the shared generic icon when it has no icon path or the file
					// is missing. Otherwise the file is decoded again on every bind, and
					// Drawable.createFromPath yields null if decoding fails.
					if (iconPath == null || iconPath.isEmpty() || !new File(iconPath).exists()) {
						if (fileIcon == null) {
							drawable = DrawableUtils.getIcon(requireContext(), R.drawable.b5, R.string.sz);
							TintUtils.tint(fileIcon = drawable, ThemeUtils.resolveColor(requireContext(), R.attr.a8));
						}
						drawable = fileIcon;
					} else {
						drawable = Drawable.createFromPath(iconPath);
					}
				}
				// Set the properties
				TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(textView, drawable, null, null, null);
				textView.setText(StringUtils.truncate(item.getTitle(), 256));
			}
		}).setOnItemClickListener((view1, index) -> onItemClicked(view1, index));
		
		// Set up the list
		recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setAdapter(adapter);
		// Chosen once from the saved sort order, so a setting change takes effect only when the
		// view is created again.
		this.folderSorter = BookmarkSorter.forSortOrder(SettingsProvider.getSettings().getSortOrder());
		
		// Load the specified folder
		String folderId = getArguments() != null ? getArguments().getString("folder", "") : "";
		loadFolder(folderId);
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Return the result
		if (selectedFolder != null) {
			List<FolderSelection> result = new ArrayList<>();
			result.add(selectedFolder);
			String encoded = SelectionCodec.encode(result);
			Bundle bundle = new Bundle();
			bundle.putString("result", encoded);
			requireActivity().getSupportFragmentManager().setFragmentResult("result", bundle);
		}
		super.onDismiss(dialog);
	}
	
	/**
	 * Asynchronously load a folder in the list.
	 * @param id ID of the folder to load.
	 */
	public final void loadFolder(String id) {
		// The callable runs on the io scheduler and results arrive on the main thread. The
		// LifecycleTransformer binds the subscription to the view lifecycle owner. Errors are only
		// logged with Timber, leaving the list as it was.
		io.reactivex.rxjava3.core.Observable.fromCallable(() -> {
			// Get the folder and its items and folders
			BookmarkRepository repository = SettingsProvider.getBookmarkRepository();
			BookmarkFolder folder = repository.findFolder(id);
			// An unknown or empty id shows the root folder rather than failing.
			if (folder == null)
				folder = BookmarkFolder.root();
			
			// Generate the list with items and folders
			List<BookmarkListItem> items = new ArrayList<>();
			
			// Add the up entry first
			if (!BookmarkFolder.isRoot(folder.getId())) {
				// A parent the repository cannot find is replaced by a folder created from "" and
				// null, so the ".." row always carries a folder.
				BookmarkFolder parent = BookmarkFolder.ofNullable(
						repository.findFolder(folder.getParentId()));
				if (parent == null) parent = BookmarkFolder.create("", null);
				// Added before the children, but updateList sorts the whole list with
				// folderSorter, so its final position depends on that comparator.
				items.add(BookmarkListItem.header(parent, ".."));
			}
			
			// Add folders and items
			for (BookmarkFolder f : repository.listFolders(folder.getId())) {
				items.add(BookmarkListItem.ofFolder(f));
			}
			for (BookmarkItem i : repository.listItems(folder.getId())) {
				items.add(BookmarkListItem.ofBookmark(i));
			}
			
			// Return the result
			return Pair.create(folder, items);
		}).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).to(LifecycleTransformer.from(getViewLifecycleOwner())).subscribe(this::showLoadResult, timber.log.Timber::i);
	}
	
	/**
	 * Update the adapter list to show the specified list of items.
	 * @param items List of items to show.
	 */
	public final void updateList(List<BookmarkListItem> items) {
		// Sort the items
		Collections.sort(items, folderSorter);
		
		// Update the list
		adapter.setItems(items);
		final boolean isEmpty = items.isEmpty();
		recyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
		emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Show a result for the specified loaded folder and items.
	 * @param response Pair with the loaded folder and items.
	 */
	private void showLoadResult(Pair response) {
		// Get the title
		String title;
		// The root folder gets a fixed string resource as its title. Any other folder shows its
		// own title, and a null or blank title falls back to another resource.
		if (BookmarkFolder.isRoot(((BookmarkFolder) response.first).getId())) {
			title = Y0(R.string.g);
		} else {
			title = ((BookmarkFolder) response.first).getTitle();
			if (title == null || title.trim().isEmpty())
				title = Y0(R.string.wx);
		}
		titleView.setText(title);
		
		// Update the list
		updateList((List) response.second);
	}
	
	/**
	 * Item click listener.
	 * @param view Clicked view.
	 * @param position Clicked item position.
	 */
	private void onItemClicked(View view, int position) {
		// A row with a folder replaces the list with that folder's contents. A bookmark row stores
		// its id with 0 as the selection, and dismiss triggers onDismiss to publish it. A row with
		// neither does nothing.
		final BookmarkListItem node = adapter.getItem(position);
		if (node.getFolder() != null) {
			loadFolder(node.getFolder().getId());
		} else if (node.getBookmark() != null) {
			selectedFolder = new FolderSelection(node.getBookmark().getId(), 0);
			dismiss();
		}
	}
}
