/*
 * Hosts the bookmark edit dialog as a two-page ViewPager2: page 0 edits the bookmark and page 1
 * holds the folder search and picker. A1 reads the id, url, title and position arguments into the
 * view model, which loads the item and folder in the background. The pages are switched only by
 * the view model's tab LiveData, because swiping is turned off. onViewCreated subscribes to the
 * view model's events so that it can change page, dismiss the dialog, post a result to the
 * activity's fragment manager, and resize the pager to the edit page's height. A1 must run before
 * onViewCreated, because the observers read viewModel.
 */
package app.bookmark.ui2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import lib.kit.ui.util.UiUtils;
import lib.common.ui.builder.ViewBuilder;

import app.url.util.DeviceUtils;

import app.core.SettingsProvider;
import app.browser.common.base.BaseFragment;
import app.main.data.bookmark.BookmarkItem;

import via.mod.R;

public class BookmarkPagerFragment extends BaseFragment {

    /**
     * Created in A1 and used by every observer set up in onViewCreated.
     */
    public BookmarkViewModel viewModel;
    public ViewPager2 pager;

    /**
     * Passes no id, so resolveEditState looks the bookmark up by URL, and it uses the title for a
     * new item if no match is found.
     */
    public static BookmarkPagerFragment newInstanceForUrl(String url, String title) {
        return newInstance(null, url, title, -1);
    }

    /**
     * Only non-null strings go into the bundle, so an omitted value reads back as null in A1. The
     * position is always stored; for example, newInstanceForId("x") stores id "x" and position -1.
     */
    public static BookmarkPagerFragment newInstance(String id, String url,
                                                    String title, int position) {
        Bundle args = new Bundle();
        BookmarkPagerFragment fragment = new BookmarkPagerFragment();
        if (id != null) {
            args.putString("id", id);
        }
        if (title != null) {
            args.putString("title", title);
        }
        if (url != null) {
            args.putString("url", url);
        }
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    public static BookmarkPagerFragment newInstanceForId(String id) {
        return newInstanceForIdAt(id, -1);
    }

    public static BookmarkPagerFragment newInstanceForIdAt(String id, int position) {
        return newInstance(id, null, null, position);
    }

    /**
     * The index comes from tabLive: 0 is the edit page and 1 is the search page. The scroll is
     * animated.
     */
    private void selectPage(Integer index) {
        pager.setCurrentItem(index, true);
    }

    private void onCloseRequested(Void unused) {
        dismiss();
    }

    /**
     * Runs on the view model's saved event. By then persistBookmark has set the id on the current
     * item, so the result carries the stored id together with the position that was passed in.
     */
    private void onBookmarkAdded(Void unused) {
        UiUtils.showMessage(requireContext(), R.string.lg);

        BookmarkItem bookmark = viewModel.getCurrentItem();
        Bundle data = new Bundle();
        data.putString("id", bookmark.getId());
        data.putInt("position", viewModel.getPosition());
        requireActivity().getSupportFragmentManager().setFragmentResult("bookmarkDialogResult2", data);
    }

    /**
     * Runs on the view model's deleted event. The message shows the title of the item that was
     * removed.
     */
    private void onBookmarkEdited(Void unused) {
        BookmarkItem bookmark = viewModel.getCurrentItem();
        UiUtils.showMessage(requireContext(), getString(R.string.kg, bookmark.getTitle()));

        Bundle data = new Bundle();
        data.putString("id", bookmark.getId());
        data.putInt("position", viewModel.getPosition());
        requireActivity().getSupportFragmentManager().setFragmentResult("bookmarkDialogResult2", data);
    }

    /**
     * Skips the call when the view is not yet created, when the height is 0 or less (for example,
     * a page measured before layout), or when the height is unchanged, so that no needless layout
     * pass is made.
     */
    public final void setPagerHeight(int height) {
        if (pager == null) return;
        if (height <= 0) return;
        ViewGroup.LayoutParams params = pager.getLayoutParams();
        if (params.height == height) return;
        params.height = height;
        pager.setLayoutParams(params);
    }

    @Override
    public void A1(Bundle savedInstanceState) {
        super.A1(savedInstanceState);
        viewModel = new ViewModelProvider(this, SettingsProvider.viewModelFactory())
                .get(BookmarkViewModel.class);
        // Defaults to 0 only when there are no arguments; the factory methods store -1, which is
        // kept as it is.
        int position = getArguments() == null ? 0 : getArguments().getInt("position", 0);
        viewModel.setPosition(position);

        String id = getArguments() == null ? null : getArguments().getString("id");
        String url = getArguments() == null ? null : getArguments().getString("url");
        String title = getArguments() == null ? null : getArguments().getString("title");
        // Loads the item and folder off the main thread; bookmarkLive and folderLive are filled in
        // later.
        viewModel.saveEditState(id, url, title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The -1 values are MATCH_PARENT for both the width and the height.
        pager = new ViewBuilder<>(new ViewPager2(requireContext()), new FrameLayout.LayoutParams(-1, -1)).build();
        return pager;
    }

    @Override
    public void onResume() {
        super.onResume();
        DeviceUtils.adjust(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Turns off swiping so that only tabLive can change the page.
        pager.setUserInputEnabled(false);
        // Uses the child fragment manager so that the pages belong to this fragment and follow its
        // lifecycle.
        pager.setAdapter(new BookmarkPagerAdapter(getChildFragmentManager(), getLifecycle()));

        viewModel.getTabLive().observe(getViewLifecycleOwner(), this::selectPage);
        viewModel.getCloseEvent().observe(getViewLifecycleOwner(), this::onCloseRequested);
        viewModel.getSavedEvent().observe(getViewLifecycleOwner(), this::onBookmarkAdded);
        viewModel.getDeletedEvent().observe(getViewLifecycleOwner(), this::onBookmarkEdited);
        viewModel.getHeightEvent().observe(getViewLifecycleOwner(), f -> setPagerHeight(f.intValue()));
    }

    /**
     * Maps each pager position to a page type. There are two pages, in the order edit then search.
     */
    public static class BookmarkPagerAdapter extends FragmentStateAdapter {
        public final int[] pageTypes = {0, 1};

        public BookmarkPagerAdapter(FragmentManager manager, Lifecycle lifecycle) {
            super(manager, lifecycle);
        }

        @Override
        public Fragment createFragment(int position) {
            // ViewPager2 only asks for positions from 0 to getItemCount() - 1, so the array index
            // stays in range.
            int type = pageTypes[position];
            switch (type) {
                case 1:
                    return new SearchFragment();
                case 0:
                // Any unknown type falls back to the edit page.
                default:
                    return new EditBookmarkFragment();
            }
        }

        @Override
        public int getItemCount() {
            return pageTypes.length;
        }
    }

}
