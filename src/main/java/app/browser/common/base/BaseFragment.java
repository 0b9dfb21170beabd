/*
 * Base for screens built on DialogFragment: each androidx lifecycle override first calls super,
 * then calls an empty hook that subclasses replace. E1 builds a vertical page with a TitleBar on
 * top and the content below when the fragment sits in a container. When the fragment is shown as a
 * dialog, E1 uses the default view instead. The default content is a RecyclerView stored in
 * recyclerView, which the empty-state helpers later show or hide.
 */
package app.browser.common.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import android.widget.LinearLayout;

import app.widget.ToolbarView;
import core.ui.widget.AppToolbar;
import lib.common.ui.util.ThemeUtils;
import lib.support.ui.toolbar.ToolbarBuilder;
import lib.widget.kit.toolbar.ActionToolbar;
import lib.ui.kit.bar.TitleBar;
import support.ui.kit.view.Toolbar;

/**
 * The project's base fragment. The screens override androidx Fragment lifecycle members under
 * short names: hooks that the real lifecycle method calls. Shown in a container it is a plain
 * fragment, shown with show a dialog.
 */
public class BaseFragment extends DialogFragment {
    /** The list of a list page (made by the default createContentView). */
    public RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before A1, so a subclass's getDialogStyle decides the style, and the theme from
        // getTheme is passed back unchanged.
        setStyle(getDialogStyle(), getTheme());
        A1(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return E1(inflater, container, savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The hook runs after super, so the new hidden state is already in effect.
        K1(hidden);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        H1();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        F1();
    }

    public void A1(Bundle savedInstanceState) {
    }

    /** Shown in a container: a page of a title bar above the screen's content. As a dialog: none. */
    public View E1(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // In dialog mode the default onCreateView is used, so no title bar or list is built here
        // and recyclerView is not set.
        if (getShowsDialog()) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        LinearLayout page = new LinearLayout(requireContext());
        page.setOrientation(LinearLayout.VERTICAL);
        page.setBackgroundColor(ThemeUtils.resolveColor(requireContext(), android.R.attr.colorBackground));
        // Clickable so that taps on empty parts of the page are consumed and do not fall through
        // to views underneath.
        page.setClickable(true);
        TitleBar bar = new TitleBar(requireContext());
        page.addView(bar, new LinearLayout.LayoutParams(-1, -2));
        // The same bar goes to every hook in this fixed order; each cast is checked at run time,
        // so the bar must be an instance of every one of these types.
        setupToolbar(bar);
        setupToolbar((ToolbarView) bar);
        setupToolbar((Toolbar) bar);
        setupToolbar((ToolbarBuilder) bar);
        setupToolbar((AppToolbar) bar);
        onSetupTitleBar(bar);
        onSetupToolbar((ToolbarBuilder) bar);
        setupToolbar((ActionToolbar) bar);
        // Height 0 with weight 1 gives the content all the height left under the title bar.
        page.addView(createContentView(inflater, page), new LinearLayout.LayoutParams(-1, 0, 1));
        return page;
    }

    /** The page's content under the title bar: by default the screen's list. */
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        // The field is set here, and the empty-state helpers rely on it.
        recyclerView = new RecyclerView(requireContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        return recyclerView;
    }

    public void K1(boolean hidden) {
    }

    public void H1() {
    }

    public void F1() {
    }

    /** The owner that view models are scoped to: the parent fragment, else the activity. */
    public final ViewModelStoreOwner getViewModelOwner() {
        Fragment parent = getParentFragment();
        // requireActivity throws when the fragment is not attached to an activity.
        return parent != null ? parent : requireActivity();
    }

    public final String Y0(int resId) {
        return getString(resId);
    }

    public final String Z0(int resId, Object... args) {
        // args fill the format placeholders of the string resource.
        return getString(resId, args);
    }

    /** Title bar hooks, one per type the screens take it as; the page calls each once. */
    public void setupToolbar(TitleBar toolbar) {
    }

    public void setupToolbar(ToolbarView toolbar) {
    }

    public void setupToolbar(Toolbar toolbar) {
    }

    public void setupToolbar(ToolbarBuilder toolbar) {
    }

    public void onSetupToolbar(ToolbarBuilder toolbar) {
    }

    public void setupToolbar(AppToolbar toolbar) {
    }

    public void onSetupTitleBar(TitleBar titleBar) {
    }

    /** An empty list page hides its list. */
    public void setEmptyState(boolean empty) {
        // GONE also gives up the list's space in the layout, while setEmpty uses INVISIBLE, which
        // keeps it.
        recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    /** With nothing to list, the list is hidden. */
    public void setEmpty(boolean empty) {
        recyclerView.setVisibility(empty ? View.INVISIBLE : View.VISIBLE);
    }

    /** Shows a "nothing here" line in place of an empty list. */
    public void updateEmptyView(boolean empty) {
        // Needs the list to be placed in a parent already, as it is in the default page.
        ViewGroup page = (ViewGroup) recyclerView.getParent();
        android.widget.TextView emptyView = page.findViewWithTag("empty");
        // The view is created once and found again by its tag on later calls.
        if (emptyView == null) {
            emptyView = new android.widget.TextView(requireContext());
            emptyView.setTag("empty");
            emptyView.setText(via.mod.R.string.sites_empty);
            int pad = lib.common.ui.util.FocusUtils.dpToPx(requireContext(), 24);
            emptyView.setPadding(pad, pad, pad, pad);
            // Index 1 puts it directly after the title bar in the default page, above the list.
            page.addView(emptyView, 1);
        }
        // Only the message is toggled; the list keeps its own visibility.
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    public void setupToolbar(ActionToolbar toolbar) {
    }

    /** The DialogFragment style when shown as a dialog (STYLE_NO_FRAME is 2). */
    public int getDialogStyle() {
        return STYLE_NORMAL;
    }

    public void hideSoftInput() {
        app.url.util.DeviceUtils.hideKeyboard(this);
    }
}
