/*
 * Hosts one of two child screens in a full-size container and switches between them with two
 * toolbar actions. The stored login mode picks the first child: 0 shows SyncFragment, and any
 * other value shows ProtectionFragment. Each toolbar tap saves the new mode and replaces the
 * child. updateTabs keeps exactly one action visible, the one leading to the page not currently
 * shown. The toolbar saved in onSetupToolbar is used by every later updateTabs call, so setup must
 * happen first.
 */
package app.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import app.browser.common.base.BaseFragment;
import app.url.util.HintUtils;
import app.core.SettingsProvider;
import app.browser.data.prefs.AppSettings;
import app.ui.protection.ProtectionFragment;
import lib.support.ui.toolbar.ToolbarBuilder;
import via.mod.R;

public class AccountHostFragment extends BaseFragment {
    /**
     * These ids are generated once, when the class loads. They stay the same for every instance
     * and do not collide with resource ids.
     */
    public static final int contentId = ViewCompat.generateViewId();
    public static final int loggedInTabId = ViewCompat.generateViewId();
    public static final int loggedOutTabId = ViewCompat.generateViewId();

    public ToolbarBuilder toolbar;
    public AppSettings account;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        FrameLayout content = new FrameLayout(requireContext());
        content.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        content.setId(contentId);
        return content;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        account = SettingsProvider.getAppSettings();
        int mode = account.getLoginMode();
        // On restore, the child fragment manager already holds the previous child, so only the
        // action visibility is reapplied. Replacing the child here would rebuild it and drop its
        // restored state.
        if (savedInstanceState != null) {
            updateTabs(mode == 0);
            return;
        }
        if (mode == 0) {
            showAccountPage();
        } else {
            showLoginPage();
        }
    }

    @Override
    public void onSetupToolbar(ToolbarBuilder toolbar) {
        super.onSetupToolbar(toolbar);
        this.toolbar = toolbar;
        HintUtils.setToolbarTitle(toolbar, R.string.s_);
        // Both actions are added here, and updateTabs hides one of them depending on which page is
        // showing.
        ToolbarBuilder.ActionItem loginItem = new ToolbarBuilder.ActionItem(loggedInTabId,
                1, null,
                getString(R.string.so));
        toolbar.addAction(loginItem, (v) -> onLoginTabClick(v));
        ToolbarBuilder.ActionItem registerItem = new ToolbarBuilder.ActionItem(loggedOutTabId,
                1, null,
                getString(R.string.qu));
        toolbar.addAction(registerItem, (v) -> onRegisterTabClick(v));
    }

    private void onLoginTabClick(View v) {
        // The mode is stored before switching pages, so the next fresh start opens the same page.
        account.setLoginMode(1);
        showLoginPage();
    }

    private void onRegisterTabClick(View v) {
        account.setLoginMode(0);
        showAccountPage();
    }

    public final void showLoginPage() {
        updateTabs(false);
        // replace swaps whatever child sits in the container. This works the same whether the
        // container is empty or holds the other page.
        getChildFragmentManager().beginTransaction()
                .replace(contentId, ProtectionFragment.class, null, null)
                .commit();
    }

    public final void showAccountPage() {
        updateTabs(true);
        getChildFragmentManager().beginTransaction()
                .replace(contentId, SyncFragment.class, null, null)
                .commit();
    }

    public final void updateTabs(boolean accountPage) {
        // Example: with accountPage true, only the loggedInTabId action is visible. Its tap,
        // onLoginTabClick, stores mode 1 and calls showLoginPage, which calls updateTabs(false)
        // and flips the visibility.
        toolbar.setItemVisible(loggedOutTabId, !accountPage);
        toolbar.setItemVisible(loggedInTabId, accountPage);
    }
}
