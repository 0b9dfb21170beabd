/*
 * Hosts the two selection pages in a ViewPager2 and acts on what they request. It creates the
 * ChooserViewModel scoped to itself, so the child fragments, which look it up through their
 * parent, share this instance. The URL from the arguments goes to loadUrl, and tabLiveData
 * switches pages without swiping. menuLiveData delivers list items whose index picks an action: a
 * background save check with a toast, navigation to one of two list screens, saving, or passing a
 * tag's text to the OnSaveListener.
 */
package app.selection.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import app.browser.common.base.BaseFragment;
import app.browser.common.rx.LifecycleTransformer;
import app.url.util.DeviceUtils;
import app.script.list.ScriptListFragment;

import androidx.lifecycle.ViewModelProvider;

import io.reactivex.rxjava3.core.Single;

import app.webutil.UrlUtils;
import lib.common.ui.builder.ViewBuilder;
import app.dialog.DialogBuilder;
import lib.ui.util.FragmentUtils;
import lib.kit.ui.util.UiUtils;

import via.mod.R;

public class PagerFragment extends BaseFragment {
    public ChooserViewModel viewModel;
    public ViewPager2 pager;
    public PagerAdapter pagerAdapter;
    public OnSaveListener saveListener;

    @Override
    public void A1(Bundle savedInstanceState) {
        super.A1(savedInstanceState);
        // The pager's children have this fragment as their parent, so they get this same instance.
        viewModel = new ViewModelProvider(this).get(ChooserViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pager = new ViewBuilder<>(new ViewPager2(requireContext()), new FrameLayout.LayoutParams(-1, -1))
                .build();
        return pager;
    }

    @Override
    public void onResume() {
        super.onResume();
        DeviceUtils.hideKeyboard(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Swiping is disabled, so pages change only through selectTab.
        pager.setUserInputEnabled(false);
        pagerAdapter = new PagerAdapter(getChildFragmentManager(), getLifecycle());
        pager.setAdapter(pagerAdapter);
        Bundle args = getArguments();
        // A missing or empty arguments bundle gives a null URL, which is still passed to loadUrl.
        String url = args == null || args.isEmpty() ? null : args.getString("url");
        viewModel.loadUrl(url);
        viewModel.tabLiveData.observe(getViewLifecycleOwner(), this::selectTab);
        viewModel.menuLiveData.observe(getViewLifecycleOwner(), this::onMenuAction);
    }

    public void setUrl(String url) {
        viewModel.setUrl(url);
    }

    public void setSaveListener(OnSaveListener listener) {
        saveListener = listener;
    }

    /**
     * Called on the IO scheduler by the index 4 action.
     */
    private Boolean canSave() {
        return viewModel.isSaveEnabled();
    }

    private void showSavedMessage(Boolean saved) {
        // False shows nothing. True shows a toast naming the selected page's title (null when no
        // page is selected) and the URL's host.
        if (!saved) {
            return;
        }
        hideSoftInput();
        String host = UrlUtils.getHost(viewModel.getUrl());
        String title = viewModel.getSelectedPage() == null
                ? null : viewModel.getSelectedPage().getTitle();
        UiUtils.showToast(requireContext(), Z0(R.string.h_, title, host));
    }

    private void selectTab(Integer index) {
        // Animated page change: index 0 is the list page and 1 the chooser page.
        pager.setCurrentItem(index, true);
    }

    private void onMenuAction(DialogBuilder.ListItem item) {
        switch (item.getIndex()) {
            case 4:
                // The check runs off the main thread and its result is handled on it; the
                // subscription ends with the view lifecycle, and errors are only logged.
                Single.fromCallable(this::canSave)
                        .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                        .to(LifecycleTransformer.bind(getViewLifecycleOwner()))
                        .subscribe(this::showSavedMessage, timber.log.Timber::e);
                break;
            case 3:
                Fragment fragment = FragmentUtils.findFragment(requireActivity());
                if (fragment != null) {
                    hideSoftInput();
                    // Opens the checklist screen for the current page id.
                    FragmentUtils.navigate(fragment, app.checklist.ScriptListFragment.class, app.checklist.ScriptListFragment.createIdArgs(viewModel.getPageId()));
                }
                break;
            case 0:
            case 1:
                fragment = FragmentUtils.findFragment(requireActivity());
                if (fragment != null) {
                    hideSoftInput();
                    Class<?> target;
                    Bundle args;
                    // Index 0 opens the checklist screen for the URL and index 1 the script list
                    // for the page id. Both need a fragment found in the activity and hide the
                    // keyboard first.
                    if (item.getIndex() == 0) {
                        target = app.checklist.ScriptListFragment.class;
                        args = app.checklist.ScriptListFragment.createArgs(viewModel.getUrl());
                    } else {
                        target = ScriptListFragment.class;
                        args = ScriptListFragment.createArguments(viewModel.getPageId());
                    }
                    FragmentUtils.navigate(fragment, target, args);
                }
                break;
            case 2:
                viewModel.save();
                break;
            case -1:
                // The save name and the item's second text must both be non-null and a listener
                // must be set; otherwise the item is ignored.
                String savePath = viewModel.getSaveName();
                String content = item.getText2();
                if (saveListener != null && savePath != null && content != null) {
                    hideSoftInput();
                    saveListener.onSave(savePath, content);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Stores the URL under the key that onViewCreated reads.
     */
    public static PagerFragment newInstance(String url) {
        Bundle args = new Bundle();
        args.putString("url", url);
        PagerFragment fragment = new PagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static class PagerAdapter extends FragmentStateAdapter {
        public PagerAdapter(FragmentManager fragmentManager, Lifecycle lifecycle) {
            super(fragmentManager, lifecycle);
        }

        /**
         * ViewPager2 only asks for positions below getItemCount, so 0 and 1 are the positions
         * used; any other position gets an empty fragment.
         */
        @Override
        public Fragment createFragment(int position) {
            if (position == 0) {
                return new CheckableListFragment();
            } else if (position == 1) {
                return new ChooserFragment();
            } else {
                return new Fragment();
            }
        }

        @Override
        public int getItemCount() {
            return 2;
        }
    }

    /**
     * Receives the view model's save name and the chosen tag item's second text.
     */
    public interface OnSaveListener {
        void onSave(String name, String text);
    }
}
