/*
 * Shows the bookmark folders as a tree in a list and returns the tapped folder to the fragment
 * that opened this one. The caller builds the arguments with createArguments. createContentView
 * reads them to decide which folder to mark, builds the tree from the repository's folders and
 * sends taps to choose. choose posts the result through the parent fragment manager and leaves the
 * screen.
 */
package app.browser.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.data.bookmark.BookmarkFolder;
import app.core.ui.base.BaseFragment2;
import app.folderpicker.BookmarkListItem;
import app.folderpicker.FolderTreeAdapter;
import app.folderpicker.FolderTreeBuilder;
import app.main.data.bookmark.BookmarkRepository;
import app.url.util.HintUtils;
import app.widget.ToolbarView;
import lib.kit.ui.adapter.MultiTypeAdapter;
import via.mod.R;

/**
 * Picks the folder to move bookmarks to from the folder tree; the chosen folder's id goes back
 * under REQUEST_KEY as "result_id".
 */
public class FolderPickerFragment extends BaseFragment2 {
    public static final String REQUEST_KEY = FolderPickerFragment.class.getName();

    /**
     * folderId is used only when markCurrent is true; otherwise no folder is marked.
     */
    public static Bundle createArguments(String folderId, boolean markCurrent) {
        Bundle args = new Bundle();
        args.putString("folder_id", folderId);
        args.putBoolean("mark_current", markCurrent);
        return args;
    }

    @Override
    public void setupToolbar(ToolbarView toolbar) {
        HintUtils.setTitle(toolbar, R.string.mb);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        // Missing arguments act like an empty bundle, where mark_current reads false, so nothing
        // is marked.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        String current = args.getBoolean("mark_current") ? args.getString("folder_id") : null;
        RecyclerView list = new RecyclerView(requireContext());
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        FolderTreeAdapter treeAdapter = new FolderTreeAdapter();
        treeAdapter.setClickListener((view, position, item) -> choose(item));
        // When no folder is to be marked, "-" is passed as the current id.
        MultiTypeAdapter adapter = new MultiTypeAdapter(FolderTreeBuilder.buildTree(BookmarkRepository.getInstance().getFolders(),
                current == null ? "-" : current));
        adapter.register(BookmarkListItem.class, treeAdapter);
        list.setAdapter(adapter);
        return list;
    }

    private void choose(BookmarkListItem item) {
        Bundle result = new Bundle();
        // The root folder is returned as an empty string instead of its id, so the listener
        // receives "" for the top level.
        result.putString("result_id", BookmarkFolder.isRoot(item.getId()) ? "" : item.getId());
        getParentFragmentManager().setFragmentResult(REQUEST_KEY, result);
        // The result is posted before the pop, so the listener on REQUEST_KEY gets it as this
        // screen closes.
        getParentFragmentManager().popBackStack();
    }
}
