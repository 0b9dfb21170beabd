/*
 * Shows the view model's folder tree in a list and lets the user create a folder or narrow the
 * tree. A1 fetches the shared BookmarkViewModel, and onViewCreated binds the views. The view
 * model's tree LiveData then drives showResults, which diffs each new list into the
 * MultiTypeAdapter. Text typed in findInput is debounced and passed to searchBookmarks, so
 * filtered results come back through that same LiveData. toggleSearch opens and closes the panel
 * holding searchInput, and submitSearch passes that text to createFolder. setFindOpen swaps the
 * title bar for findInput, closing the panel first if it is showing.
 */
package app.bookmark.ui2;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.folderpicker.BookmarkListItem;
import app.folderpicker.FolderTreeAdapter;
import app.folderpicker.ItemDiffCallback;
import app.graphics.DrawableUtils;
import app.core.SettingsProvider;
import app.browser.common.rx.LifecycleTransformer;
import app.browser.common.rx.TextChanges;
import app.browser.common.style.AnimationUtils;
import app.url.util.KeyboardUtils;
import app.url.util.ScrollUtils;
import app.browser.common.sheet.BaseEditFragment;

import androidx.core.view.ViewCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;

import lib.kit.ui.adapter.MultiTypeAdapter;
import core.kit.ui.helper.ClickListener;
import lib.common.ui.util.FocusUtils;
import lib.common.ui.util.ResUtils;
import lib.kit.ui.util.UiUtils;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

import via.mod.R;

// Folder list with an input for a new folder's name and a search field that filters the list.
public class SearchFragment extends BaseEditFragment {

    /**
     * findInput feeds onQueryChanged and so filters the list; searchInput holds the name that
     * submitSearch passes to createFolder.
     */
    public EditText findInput, searchInput;

    /**
     * The visibility of resultsPanel is the state that isResultsVisible and toggleSearch read.
     */
    public View titleBar, resultsPanel;

    public MultiTypeAdapter adapter;

    public BookmarkViewModel viewModel;

    public ImageView backIcon, searchIcon;

    public RecyclerView resultList;

    public TextView emptyView;

    /**
     * Reads the current visibility, so during the 150 ms fade in hideResultsPanel this still
     * returns true until the end action sets GONE.
     */
    public final boolean isResultsVisible() {
        return resultsPanel.getVisibility() == View.VISIBLE;
    }

    public final boolean isFindInputVisible() {
        return findInput.getVisibility() == View.VISIBLE;
    }

    /**
     * These helpers run as animation end actions, so each view leaves the layout only after its
     * fade to zero alpha has finished.
     */
    private void hideTitleBar() {
        titleBar.setVisibility(View.GONE);
    }

    private void hideSearchIcon() {
        searchIcon.setVisibility(View.GONE);
    }

    private void hideFindInput() {
        findInput.setVisibility(View.GONE);
    }

    private void hideResultsView() {
        resultsPanel.setVisibility(View.GONE);
    }

    /**
     * Runs after the hide slide, so the list is not left offset upward while the panel is hidden.
     */
    private void resetListTranslation() {
        resultList.setTranslationY(0f);
    }

    private void scrollListTo(int checkedPosition) {
        resultList.smoothScrollToPosition(checkedPosition);
    }

    /**
     * The panel is closed only if it is showing, but the view model is switched to tab 0 on every
     * click.
     */
    private void onBackClicked(View v) {
        if (isResultsVisible()) {
            hideResultsPanel();
        }
        viewModel.setTab(0);
    }

    private void onSearchIconClicked(View v) {
        toggleSearch();
    }

    /**
     * Only Enter is consumed; returning false for other keys leaves them to the EditText.
     */
    private boolean onSearchKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            submitSearch();
            return true;
        }
        return false;
    }

    private void onSubmitClicked(View v) {
        submitSearch();
    }

    /**
     * Only the folder id goes to the view model; the list is not changed here.
     */
    private void onItemClicked(View view, int position, BookmarkListItem item) {
        viewModel.selectFolder(item.getFolder().getId());
    }

    private void onQueryChanged(CharSequence q) {
        viewModel.searchBookmarks(q.toString());
    }

    /**
     * Toggles the empty view against the list, finds the first checked item, then replaces the
     * adapter's items with the new list and animates the change.
     */
    private void showResults(FolderTreeAdapter treeAdapter, List<BookmarkListItem> results) {
        int size = results.size();
        emptyView.setVisibility(size == 0 ? View.VISIBLE : View.GONE);
        resultList.setVisibility(size == 0 ? View.GONE : View.VISIBLE);
        // -1 means no item is checked, and in that case no scroll is posted.
        int checkedPosition = -1;
        for (int i = 0; i < size; i++) {
            BookmarkListItem item = results.get(i);
            if (item.isChecked()) {
                checkedPosition = i;
                break;
            }
        }
        // The diff is calculated before setItems, because it must compare the adapter's old items
        // with the new list, and it is dispatched after.
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new ItemDiffCallback(adapter.getItems(), results));
        adapter.setItems(results);
        // the indent shrinks as the list grows beyond six items
        treeAdapter.setIndent(14 - (size > 6 ? Math.min((size - 6) / 2, 8) : 0));
        // Dispatching follows the indent change set just above. For example, 10 items give 14 -
        // (10-6)/2 = 12. From 22 items on, the cut is capped at 8, so the indent never drops below
        // 6.
        result.dispatchUpdatesTo(adapter);
        if (checkedPosition >= 0) {
            int position = checkedPosition;
            // The position is copied because checkedPosition is reassigned and so cannot be
            // captured by the lambda. Posting defers the scroll until the queued updates are
            // handled.
            resultList.post(() -> scrollListTo(position));
        }
    }

    @Override
    public void A1(Bundle savedInstanceState) {
        super.A1(savedInstanceState);
        // The provider uses the store of getViewModelOwner, so every fragment using the same owner
        // gets the same BookmarkViewModel instance.
        ViewModelProvider viewModelProvider = new ViewModelProvider(getViewModelOwner(), SettingsProvider.getViewModelFactory());
        viewModel = viewModelProvider.get(BookmarkViewModel.class);
    }

    @Override
    public View E1(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.j, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emptyView = view.findViewById(R.id.er);

        ImageView view1 = view.findViewById(R.id.bx);
        view1.setImageDrawable(DrawableUtils.createIcon(requireContext(), R.drawable.b2, R.string.sy));
        view1.setOnClickListener(this::onBackClicked);

        titleBar = view.findViewById(R.id.fe);

        backIcon = view.findViewById(R.id.c8);
        backIcon.setImageDrawable(DrawableUtils.createIcon(requireContext(), R.drawable.az, R.string.sx));
        // This icon toggles the panel holding searchInput; the handler that sets tab 0 is on view1
        // above.
        backIcon.setOnClickListener(this::onSearchIconClicked);

        searchInput = view.findViewById(R.id.aq);
        searchInput.setOnKeyListener(this::onSearchKey);

        resultsPanel = view.findViewById(R.id.ec);

        ImageView view2 = view.findViewById(R.id.c9);
        view2.setImageDrawable(DrawableUtils.createIcon(requireContext(), R.drawable.c2, R.string.t_));

        view.findViewById(R.id.f4).setOnClickListener(this::onSubmitClicked);

        findInput = view.findViewById(R.id.au);

        searchIcon = view.findViewById(R.id.ce);
        searchIcon.setImageDrawable(DrawableUtils.createIcon(requireContext(), R.drawable.d_, R.string.ut));
        // Opens findInput when it is hidden and closes it when it is shown.
        searchIcon.setOnClickListener(new ClickListener() {

            @Override
            public void onClicked(View v) {
                setFindOpen(!isFindInputVisible());
            }
        });

        resultList = view.findViewById(android.R.id.list);
        resultList.setItemAnimator(new DefaultItemAnimator());
        resultList.setLayoutManager(new LinearLayoutManager(requireContext()));
        ScrollUtils.applyEdgeEffect(resultList);
        ScrollUtils.applyScrollBar(resultList);

        // Starts empty; items arrive only through showResults.
        adapter = new MultiTypeAdapter(Collections.emptyList());

        FolderTreeAdapter treeAdapter = new FolderTreeAdapter();
        treeAdapter.setClickListener(this::onItemClicked);
        // A long press browses the folder's bookmarks (the result goes to the activity).
        treeAdapter.setLongClickListener((v, position, item) -> {
            app.folderpicker.FolderBrowseDialog.newInstance(item.getFolder().getId()).show(requireActivity().getSupportFragmentManager(), "folder_browse");
            return true;
        });
        adapter.register(BookmarkListItem.class, treeAdapter);
        resultList.setAdapter(adapter);

        // A text change is sent only after 100 ms without further changes, so fast typing gives
        // one search. The stream is bound to the view lifecycle, and errors are only logged.
        TextChanges.of(findInput)
            .debounce(100, TimeUnit.MILLISECONDS)
            .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
            .to(LifecycleTransformer.bind(getViewLifecycleOwner()))
            .subscribe(this::onQueryChanged, Timber::i);

        // treeAdapter is passed along so showResults can set its indent for each new list size.
        viewModel.getTreeLive().observe(getViewLifecycleOwner(), results -> showResults(treeAdapter, results));
    }

    // creates a folder named by the input; an empty input is flagged instead
    public final void submitSearch() {
        // The keyboard is hidden even when the input turns out empty and is refocused.
        KeyboardUtils.hideKeyboard(backIcon);
        String query = searchInput.getText().toString();
        if (query.isEmpty()) {
            FocusUtils.requestFocus(searchInput);
            UiUtils.shake(searchInput);
            return;
        }
        // Once the folder is created, the name is cleared and the panel closes.
        viewModel.createFolder(query);
        searchInput.setText("");
        hideResultsPanel();
    }

    /**
     * When open is true, the title bar and search icon fade out and findInput fades in; the back
     * icon turns to 45 degrees and the keyboard is shown. When false, findInput's text is cleared
     * and each step is reversed.
     */
    public final void setFindOpen(boolean open) {
        if (isResultsVisible()) {
            hideResultsPanel();
        }
        if (open) {
            ViewCompat.animate(titleBar)
                .alpha(0f)
                .setDuration(100)
                .withEndAction(this::hideTitleBar)
                .start();
            ViewCompat.animate(searchIcon)
                .alpha(0f)
                .setDuration(100)
                .withEndAction(this::hideSearchIcon)
                .start();
            // Alpha is set to 0 before the view becomes visible, so it fades in instead of
            // appearing at full opacity for a frame.
            findInput.setAlpha(0f);
            findInput.setVisibility(View.VISIBLE);
            ViewCompat.animate(findInput)
                .alpha(1f)
                .setDuration(100)
                .start();
            ViewCompat.animate(backIcon)
                .rotation(45f)
                .setDuration(80)
                .start();
            findInput.requestFocus();
            KeyboardUtils.showKeyboard(findInput);
        } else {
            findInput.setText("");
            KeyboardUtils.hideKeyboard(findInput);
            // Visibility is restored before fading in, since the end actions of the open branch
            // left these views GONE.
            titleBar.setVisibility(View.VISIBLE);
            ViewCompat.animate(titleBar)
                .alpha(1f)
                .setDuration(100)
                .start();
            searchIcon.setVisibility(View.VISIBLE);
            ViewCompat.animate(searchIcon)
                .alpha(1f)
                .setDuration(100)
                .start();
            ViewCompat.animate(findInput)
                .alpha(0f)
                .setDuration(100)
                .withEndAction(this::hideFindInput)
                .start();
            ViewCompat.animate(backIcon)
                .rotation(0f)
                .setDuration(80)
                .start();
        }
    }

    /**
     * While findInput is open, the icon closes it instead of toggling the panel.
     */
    public final void toggleSearch() {
        if (isFindInputVisible()) {
            setFindOpen(false);
            return;
        }
        // isEmpty is true only when the panel is GONE. During a hide fade the panel is still
        // VISIBLE, so a click then hides it again instead of reopening it.
        boolean isEmpty = resultsPanel.getVisibility() == View.GONE;
        if (isEmpty) {
            showResultsPanel();
        } else {
            hideResultsPanel();
        }
    }

    public final void showResultsPanel() {
        // The panel starts transparent with the list shifted up by the R.dimen.bg dimension. Both
        // then animate over 150 ms to full alpha and zero offset, so the list slides down into
        // place.
        resultsPanel.setAlpha(0f);
        resultsPanel.setVisibility(View.VISIBLE);
        resultList.setTranslationY(-ResUtils.getDimension(requireContext(), R.dimen.bg));
        ViewCompat.animate(backIcon)
            .rotation(45f)
            .setDuration(80)
            .start();
        ViewCompat.animate(resultsPanel)
            .alpha(1f)
            .setDuration(150)
            .setInterpolator(AnimationUtils.getInterpolator())
            .start();
        ViewCompat.animate(resultList)
            .translationY(0f)
            .setInterpolator(AnimationUtils.getInterpolator())
            .setDuration(150)
            .start();
    }

    public final void hideResultsPanel() {
        // Mirrors showResultsPanel. Setting GONE and resetting the translation wait for end
        // actions, so the fade and the upward slide can play first.
        ViewCompat.animate(backIcon)
            .rotation(0f)
            .setDuration(80)
            .start();
        ViewCompat.animate(resultsPanel)
            .alpha(0f)
            .setDuration(150)
            .setInterpolator(AnimationUtils.getInterpolator())
            .withEndAction(this::hideResultsView)
            .start();
        ViewCompat.animate(resultList)
            .translationY(-ResUtils.getDimension(requireContext(), R.dimen.bg))
            .setInterpolator(AnimationUtils.getInterpolator())
            .setDuration(150)
            .withEndAction(this::resetListTranslation)
            .start();
    }
}
