/*
 * Builds a two-tab screen in code: a row of two tab labels above a frame for the bookmarks and
 * history child fragments. Each page is created on first use and afterwards shown or hidden, never
 * replaced. Both pages post open requests to a view model, and this fragment observes both, loads
 * or opens the URLs through the Shell activity, then clears the requests. The current page lives
 * in mainModel.pageState and is copied into historyModel.selectionMode. It is kept in instance
 * state, and in the arguments while the screen is hidden.
 */
package app.browser.main;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import java.util.List;

import app.bookmark.ui.BookmarkListFragment;
import app.browser.common.base.BaseFragment;
import app.browser.common.order.TabRequest;
import app.browser.common.style.AnimationUtils;
import app.core.SettingsProvider;
import app.url.util.InternalUrls;
import i.a.h0.HistoryViewModel;
import i.a.h0.a0.HistoryFragment;
import lib.common.ui.util.FocusUtils;
import mark.via.Shell;
import via.mod.R;

/**
 * The bookmarks (page 1) and history (page 2) screen: a tab row above the two pages. It owns the
 * MainViewModel the pages share and opens the URLs they hand it in the browser.
 */
public class LibraryFragment extends BaseFragment {
    /**
     * Pages are numbered from 1, so tabs[page - 1] is a page's label, and 0 is left free to mean
     * that no page is shown.
     */
    public static final int PAGE_BOOKMARKS = 1;
    public static final int PAGE_HISTORY = 2;
    private MainViewModel mainModel;
    private HistoryViewModel historyModel;
    private final TextView[] tabs = new TextView[2];
    /**
     * Generated when the view is made, so the child pages go into a frame with a unique id.
     */
    private int containerId;

    public static LibraryFragment newInstance(int page) {
        LibraryFragment fragment = new LibraryFragment();
        Bundle args = new Bundle();
        args.putInt("page", page);
        fragment.setArguments(args);
        return fragment;
    }

    /** Opens the screen on the page over the browser. */
    public static void open(FragmentActivity activity, int page) {
        ((Shell) activity).openScreen(newInstance(page));
    }

    /** Opens the screen for v://bookmarks (with its folder) and v://history; false for other URLs. */
    public static boolean openUrl(FragmentActivity activity, String url) {
        // Bookmarks URLs are checked first. A URL that matches neither check returns false,
        // leaving it to the caller.
        if (InternalUrls.isBookmarksUrl(url)) {
            String folderId = InternalUrls.getBookmarkFolder(url);
            if (folderId != null) {
                BookmarkListFragment.saveFolderState(folderId);
            }
            open(activity, PAGE_BOOKMARKS);
            return true;
        }
        if (InternalUrls.isHistoryUrl(url)) {
            open(activity, PAGE_HISTORY);
            return true;
        }
        return false;
    }

    @Override
    public void A1(Bundle savedInstanceState) {
        // Both models are scoped to this fragment, so they last as long as it does and start over
        // with a new instance.
        mainModel = new ViewModelProvider(this, SettingsProvider.getViewModelFactory()).get(MainViewModel.class);
        historyModel = new ViewModelProvider(this, SettingsProvider.getViewModelFactory()).get(HistoryViewModel.class);
    }

    @Override
    public View E1(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(AnimationUtils.getBackgroundColor(requireContext()));
        root.setClickable(true);
        LinearLayout tabRow = new LinearLayout(requireContext());
        int[] titles = {R.string.g, R.string.history};
        for (int i = 0; i < 2; i++) {
            // A fresh variable on each pass, so each click listener keeps its own page number, 1
            // and then 2.
            int page = i + 1;
            tabs[i] = new TextView(requireContext());
            tabs[i].setText(titles[i]);
            tabs[i].setGravity(Gravity.CENTER);
            tabs[i].setPadding(0, FocusUtils.dp(requireContext(), 12), 0, FocusUtils.dp(requireContext(), 12));
            tabs[i].setOnClickListener(v -> showPage(page));
            // Width 0 with weight 1 splits the row evenly between the two tabs; -2 is
            // WRAP_CONTENT.
            tabRow.addView(tabs[i], new LinearLayout.LayoutParams(0, -2, 1f));
        }
        root.addView(tabRow, new LinearLayout.LayoutParams(-1, -2));
        FrameLayout pages = new FrameLayout(requireContext());
        containerId = View.generateViewId();
        pages.setId(containerId);
        // Height 0 with weight 1 lets the page frame fill the space under the tab row.
        root.addView(pages, new LinearLayout.LayoutParams(-1, 0, 1f));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Both models feed the same handler, so a request from either page is handled the same
        // way.
        mainModel.getOpenRequests().observe(getViewLifecycleOwner(), this::openRequests);
        historyModel.getOpenRequests().observe(getViewLifecycleOwner(), this::openRequests);
        int page = getArguments() == null ? PAGE_BOOKMARKS : getArguments().getInt("page", PAGE_BOOKMARKS);
        // A saved page wins over the argument page, and the argument falls back to bookmarks when
        // it is missing.
        showPage(savedInstanceState == null ? page : savedInstanceState.getInt("page", page));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Integer page = mainModel.pageState.getValue();
        // 0 (hidden) and null are saved as bookmarks, so a restore always shows a real page.
        outState.putInt("page", page == null || page == 0 ? PAGE_BOOKMARKS : page);
    }

    private Fragment createPage(int page) {
        return page == PAGE_HISTORY ? new HistoryFragment() : new BookmarkListFragment();
    }

    /** Shows the page, making it on first use. */
    public void showPage(int page) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // One transaction covers both pages. The wanted page is added under tag "page"+p if it is
        // new, or shown if it exists; the other is hidden. Each tab label is colored accent for
        // the wanted page and plain otherwise.
        for (int p = PAGE_BOOKMARKS; p <= PAGE_HISTORY; p++) {
            Fragment fragment = getChildFragmentManager().findFragmentByTag("page" + p);
            if (p == page && fragment == null) {
                transaction.add(containerId, createPage(p), "page" + p);
            } else if (p == page) {
                transaction.show(fragment);
            } else if (fragment != null) {
                transaction.hide(fragment);
            }
            tabs[p - 1].setTextColor(p == page ? AnimationUtils.getAccentColor(requireContext()) : AnimationUtils.getTextColor(requireContext()));
        }
        // commitNow rather than commit, so the fragments exist and are shown before the models
        // hear of the new page.
        transaction.commitNow();
        setPageState(page);
    }

    /** Tells the pages which one shows (0: none, while another screen covers this one). */
    private void setPageState(int page) {
        // Both models get the same number, so the history page's selectionMode follows the visible
        // page.
        mainModel.pageState.setValue(page);
        historyModel.selectionMode.setValue(page);
    }

    /** While another screen covers this one, its pages leave Back alone. */
    @Override
    public void K1(boolean hidden) {
        // When hidden, the current page is kept in the arguments and 0 is published; when shown
        // again, it is read back. Example: hidden on history stores 2 and publishes 0, and showing
        // again publishes 2.
        Integer page = mainModel.pageState.getValue();
        if (hidden) {
            getArguments().putInt("page", page == null ? PAGE_BOOKMARKS : page);
            setPageState(0);
        } else {
            setPageState(getArguments().getInt("page", PAGE_BOOKMARKS));
        }
    }

    /** Mode 0 loads in the current tab, 2 in a new tab in front, 1 and 3 in background tabs; the first two close this screen to show the page. */
    private void openRequests(List<TabRequest> requests) {
        if (requests == null) {
            return;
        }
        Shell shell = (Shell) requireActivity();
        boolean close = false;
        for (TabRequest request : requests) {
            // Mode 0 replaces the current tab's page; any other mode opens a tab, which comes to
            // the front only for mode 2.
            if (request.mode == 0) {
                shell.loadUrl(request.url);
            } else {
                shell.tabs.openTab(request.url, request.mode == 2);
            }
            // Gathered over the whole list, so a single request of mode 0 or 2 closes the screen
            // once all requests are handled.
            close |= request.mode == 0 || request.mode == 2;
        }
        // Resetting both sources keeps a re-attached observer from getting the same list again.
        // The null check above ignores mainModel's reset when it comes back through this handler.
        mainModel.openUrls(null);
        historyModel.clearOpenRequests();
        if (close) {
            shell.goBack();
        }
    }
}
