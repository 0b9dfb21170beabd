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
import app.browser.graphics.DrawableUtils;
import app.browser.settings.SettingsProvider;
import app.browser.url.rx.LifecycleTransformer;
import app.browser.url.rx.RxTextUtils;
import app.browser.url.style.AnimationUtils;
import app.url.util.KeyboardUtils;
import app.url.util.ScrollUtils;
import app.browser.url.widget.BaseEditFragment;

import b.d.l.q;
import b.j.t;
import b.l.e.f_2;
import b.l.e.g_2;

import lib.kit.ui.adapter.MultiTypeAdapter;
import lib.kit.ui.listener.ClickListener;
import lib.kit.ui.util.FocusUtils;
import lib.kit.ui.util.ResUtils;
import lib.kit.ui.util.UiUtils;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import m.a.a_2;

import via.mod.R;

// Folder list with an input for a new folder's name and a search field that filters the list.
public class SearchFragment extends BaseEditFragment {

    public EditText findInput, searchInput;

    public View titleBar, resultsPanel;

    public MultiTypeAdapter adapter;

    public BookmarkViewModel viewModel;

    public ImageView backIcon, searchIcon;

    public RecyclerView resultList;

    public TextView emptyView;

    /**
     * Visibility of the results panel is the only record of whether it is open; toggleSearch and
     * the back and search handlers all branch on it.
     */
    public final boolean isResultsVisible() {
        return resultsPanel.getVisibility() == View.VISIBLE;
    }

    public final boolean isFindInputVisible() {
        return findInput.getVisibility() == View.VISIBLE;
    }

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

    private void resetListTranslation() {
        resultList.setTranslationY(0f);
    }

    private void scrollListTo(int checkedPosition) {
        resultList.q1(checkedPosition);
    }

    private void onBackClicked(View v) {
        if (isResultsVisible()) {
            hideResultsPanel();
        }
        // This runs whether or not a panel was open, so back always returns to tab 0.
        viewModel.setTab(0);
    }

    private void onSearchIconClicked(View v) {
        toggleSearch();
    }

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

    private void onItemClicked(View view, int position, BookmarkListItem item) {
        viewModel.selectFolder(item.getFolder().getId());
    }

    private void onQueryChanged(CharSequence q) {
        viewModel.searchBookmarks(q.toString());
    }

    /**
     * The empty view and the list swap places, so exactly one of them is visible.
     */
    private void showResults(FolderTreeAdapter treeAdapter, List<BookmarkListItem> results) {
        int size = results.size();
        emptyView.setVisibility(size == 0 ? View.VISIBLE : View.GONE);
        resultList.setVisibility(size == 0 ? View.GONE : View.VISIBLE);
        // This stays -1 when no item is checked, and then no scroll happens.
        int checkedPosition = -1;
        for (int i = 0; i < size; i++) {
            BookmarkListItem item = results.get(i);
            if (item.isChecked()) {
                checkedPosition = i;
                break;
            }
        }
        // The diff is computed against the old items before setItems replaces them. Dispatching it
        // afterwards lets the adapter animate only the rows that changed.
        g_2.e_2 result = g_2.b(new ItemDiffCallback(adapter.getItems(), results));
        adapter.setItems(results);
        // the indent shrinks as the list grows beyond six items
        treeAdapter.setIndent(14 - (size > 6 ? Math.min((size - 6) / 2, 8) : 0));
        result.c(adapter);
        if (checkedPosition >= 0) {
            int position = checkedPosition;
            // The scroll is posted so it runs after the list has laid out the new items.
            resultList.post(() -> scrollListTo(position));
        }
    }

    @Override
    public void A1(Bundle savedInstanceState) {
        super.A1(savedInstanceState);
        t viewModelProvider = new t(D2(), SettingsProvider.getViewModelFactory());
        viewModel = viewModelProvider.a(BookmarkViewModel.class);
    }

    @Override
    public View E1(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.j, container, false);
    }

    @Override
    public void Z1(View view, Bundle savedInstanceState) {
        super.Z1(view, savedInstanceState);

        emptyView = view.findViewById(R.id.er);

        ImageView view1 = view.findViewById(R.id.bx);
        view1.setImageDrawable(DrawableUtils.createIcon(g0(), R.drawable.b2, R.string.sy));
        view1.setOnClickListener(this::onBackClicked);

        titleBar = view.findViewById(R.id.fe);

        backIcon = view.findViewById(R.id.c8);
        backIcon.setImageDrawable(DrawableUtils.createIcon(g0(), R.drawable.az, R.string.sx));
        backIcon.setOnClickListener(this::onSearchIconClicked);

        searchInput = view.findViewById(R.id.aq);
        searchInput.setOnKeyListener(this::onSearchKey);

        resultsPanel = view.findViewById(R.id.ec);

        ImageView view2 = view.findViewById(R.id.c9);
        view2.setImageDrawable(DrawableUtils.createIcon(g0(), R.drawable.c2, R.string.t_));

        view.findViewById(R.id.f4).setOnClickListener(this::onSubmitClicked);

        findInput = view.findViewById(R.id.au);

        searchIcon = view.findViewById(R.id.ce);
        searchIcon.setImageDrawable(DrawableUtils.createIcon(g0(), R.drawable.d_, R.string.ut));
        searchIcon.setOnClickListener(new ClickListener() {

            @Override
            public void onClicked(View v) {
                setFindOpen(!isFindInputVisible());
            }
        });

        resultList = view.findViewById(android.R.id.list);
        resultList.setItemAnimator(new f_2());
        resultList.setLayoutManager(new LinearLayoutManager(g0()));
        ScrollUtils.applyEdgeEffect(resultList);
        ScrollUtils.applyScrollBar(resultList);

        adapter = new MultiTypeAdapter(Collections.emptyList());

        FolderTreeAdapter treeAdapter = new FolderTreeAdapter();
        treeAdapter.setOnItemClickListener(this::onItemClicked);
        adapter.register(BookmarkListItem.class, treeAdapter);
        resultList.setAdapter(adapter);

        // Keystrokes are debounced to 100 ms, handled on the main thread, and the stream is bound
        // to the view lifecycle so it stops with the view.
        RxTextUtils.textChanges(findInput)
            .g(100, TimeUnit.MILLISECONDS)
            .z(f.a.a.a.d.b_2.b())
            .I(LifecycleTransformer.bind(c1()))
            .a(this::onQueryChanged, a_2::i);

        viewModel.getTreeLive().g(c1(), results -> showResults(treeAdapter, results));
    }

    // creates a folder named by the input; an empty input is flagged instead
    public final void submitSearch() {
        KeyboardUtils.hideKeyboard(backIcon);
        String query = searchInput.getText().toString();
        if (query.isEmpty()) {
            FocusUtils.requestFocus(searchInput);
            UiUtils.shake(searchInput);
            return;
        }
        viewModel.createFolder(query);
        searchInput.setText("");
        hideResultsPanel();
    }

    /**
     * Any open results panel is closed first, so the find input and the panel are never open
     * together.
     */
    public final void setFindOpen(boolean open) {
        if (isResultsVisible()) {
            hideResultsPanel();
        }
        if (open) {
            q.c(titleBar)
                .a(0f)
                .d(100)
                .j(this::hideTitleBar)
                .g();
            q.c(searchIcon)
                .a(0f)
                .d(100)
                .j(this::hideSearchIcon)
                .g();
            // The input is made visible at alpha 0 before fading in; otherwise it would pop in at
            // full opacity.
            findInput.setAlpha(0f);
            findInput.setVisibility(View.VISIBLE);
            q.c(findInput)
                .a(1f)
                .d(100)
                .g();
            q.c(backIcon)
                .c(45f)
                .d(80)
                .g();
            findInput.requestFocus();
            KeyboardUtils.showKeyboard(findInput);
        } else {
            // Clearing the text also sends an empty query through the debounced text stream.
            findInput.setText("");
            KeyboardUtils.hideKeyboard(findInput);
            titleBar.setVisibility(View.VISIBLE);
            q.c(titleBar)
                .a(1f)
                .d(100)
                .g();
            searchIcon.setVisibility(View.VISIBLE);
            q.c(searchIcon)
                .a(1f)
                .d(100)
                .g();
            q.c(findInput)
                .a(0f)
                .d(100)
                .j(this::hideFindInput)
                .g();
            q.c(backIcon)
                .c(0f)
                .d(80)
                .g();
        }
    }

    public final void toggleSearch() {
        if (isFindInputVisible()) {
            setFindOpen(false);
            return;
        }
        // When the find input is closed, the search icon toggles the results panel instead.
        boolean isEmpty = resultsPanel.getVisibility() == View.GONE;
        if (isEmpty) {
            showResultsPanel();
        } else {
            hideResultsPanel();
        }
    }

    public final void showResultsPanel() {
        // The panel starts transparent with the list raised by one dimension, then both animate
        // into place over 150 ms.
        resultsPanel.setAlpha(0f);
        resultsPanel.setVisibility(View.VISIBLE);
        resultList.setTranslationY(-ResUtils.getDimension(g0(), R.dimen.bg));
        q.c(backIcon)
            .c(45f)
            .d(80)
            .g();
        q.c(resultsPanel)
            .a(1f)
            .d(150)
            .e(AnimationUtils.getInterpolator())
            .g();
        q.c(resultList)
            .i(0f)
            .e(AnimationUtils.getInterpolator())
            .d(150)
            .g();
    }

    public final void hideResultsPanel() {
        q.c(backIcon)
            .c(0f)
            .d(80)
            .g();
        q.c(resultsPanel)
            .a(0f)
            .d(150)
            .e(AnimationUtils.getInterpolator())
            .j(this::hideResultsView)
            .g();
        // The translation is reset once the list is hidden, so the next show starts from a known
        // offset.
        q.c(resultList)
            .i(-ResUtils.getDimension(g0(), R.dimen.bg))
            .e(AnimationUtils.getInterpolator())
            .d(150)
            .j(this::resetListTranslation)
            .g();
    }
}
