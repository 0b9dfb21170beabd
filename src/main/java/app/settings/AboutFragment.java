/*
 * Builds an about screen as a vertical list: one icon header row followed by plain rows whose
 * numeric type decides what a tap does. onViewCreated fills the list and registers one binder per
 * item class on a multi-type adapter. Taps on plain rows go through onItemClick, which opens a web
 * address, pushes another screen with Navigator, or falls back to a dialog. The header row has its
 * own handlers: a tap opens a log viewer screen and a long press opens the system WebView
 * developer screen.
 */
package app.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.browser.common.base.BaseFragment;
import app.url.util.DeviceInfo;
import app.url.util.HintUtils;
import app.url.util.KeyboardUtils;
import app.url.util.LayoutUtils;
import app.url.util.ScrollUtils;
import app.core.SettingsProvider;
import app.ui.picker.rows.IconRow;
import app.ui.picker.rows.IconRowAdapter;
import app.dialog.DialogBuilder;
import lib.ui.list.BindingDelegate;
import lib.ui.list.ItemClickCallback;
import lib.ui.list.ListItem;
import lib.ui.list.RowBindingDelegate;
import lib.kit.ui.adapter.MultiTypeAdapter;
import lib.support.ui.toolbar.ToolbarBuilder;
import lib.ui.util.Navigator;
import via.mod.R;

import java.util.ArrayList;
import java.util.List;

public class AboutFragment extends BaseFragment {
    /**
     * Dispatches on the row type given in onViewCreated. The row built with type 7 has no case of
     * its own, so it reaches the default branch and shows the about dialog. Types 2 and 3 read
     * their address from the endpoint settings at tap time, so a change to those settings takes
     * effect without rebuilding the list.
     */
    public final void onItemClick(View view, int position, ListItem item) {
        switch (item.getType()) {
            case 5:
                openUrl("http://vendor.example/contact/telegram/");
                break;
            case 4:
                openUrl("https://github.com/example-dev/browser");
                break;
            case 6:
                openUrl("https://4pda.to/forum/index.php?showtopic=663892");
                break;
            case 2:
                // openUrl ignores an empty or null address, so a missing endpoint entry makes this
                // tap do nothing.
                openUrl(SettingsProvider.getAppSettings().getEndpoints().getTermsUrl());
                break;
            case 3:
                openUrl(SettingsProvider.getAppSettings().getEndpoints().getPrivacyUrl());
                break;
            case 1:
                Navigator.open(this, LicenseFragment.class);
                break;
            default:
                showAboutDialog();
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(null);
        ScrollUtils.setup(recyclerView);
        // Both refresh calls run before the header row is built, because its summary comes from
        // KeyboardUtils.getSummary().
        KeyboardUtils.refresh();
        DeviceInfo.refresh();
        List<Object> items = new ArrayList<>();
        // The header is the first item and is bound by IconRowAdapter rather than the row
        // delegate. Registration is by class, so each item's runtime class picks its binder.
        items.add(new IconRow(this.getString(R.string.c1),
                "6.4.0",
                KeyboardUtils.getSummary(),
                this.getString(R.string.en),
                R.drawable.cu));
        items.add(new ListItem(7, this.getString(R.string.fu)));
        items.add(new ListItem(6, this.getString(R.string.km)));
        items.add(new ListItem(5, this.getString(R.string.kn)));
        items.add(new ListItem(4, this.getString(R.string.iz)));
        items.add(new ListItem(2, this.getString(R.string.v1)));
        items.add(new ListItem(3, this.getString(R.string.ok)));
        items.add(new ListItem(1, this.getString(R.string.nc)));
        // Row order in the list is the insertion order above; the numeric types, not the
        // positions, decide what a tap does.
        MultiTypeAdapter adapter = new MultiTypeAdapter(items);
        IconRowAdapter iconAdapter = new IconRowAdapter();
        iconAdapter.setClickListener((v) -> onProfileClick(v));
        iconAdapter.setLongClickListener((v) -> onDevUiLongClick(v));
        adapter.register(IconRow.class, iconAdapter);
        BindingDelegate listAdapter = new RowBindingDelegate();
        listAdapter.setOnItemClick((ItemClickCallback<ListItem>) (v, id, item) -> {
            onItemClick(v, id, item);
        });
        adapter.register(ListItem.class, listAdapter);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onSetupToolbar(ToolbarBuilder toolbar) {
        super.onSetupToolbar(toolbar);
        HintUtils.setToolbarTitle(toolbar, R.string.qs);
    }

    public final void openUrl(String url) {
        // Empty or null addresses stop here, so the link opener is only reached with non-empty
        // text.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        LayoutUtils.openLink(requireContext(), url);
    }

    private void onProfileClick(View v) {
        openAccountPage();
    }

    public final void openAccountPage() {
        Navigator.open(this, LogViewerFragment.class);
    }

    private boolean onDevUiLongClick(View v) {
        openWebViewDevUi();
        // Returning true marks the long press as consumed.
        return true;
    }

    public final void showAboutDialog() {
        DialogBuilder.create(requireContext())
                .setTitle(R.string.fu)
                .setMessage(R.string.fv)
                .setNeutralButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Not every device has an activity for this action. Any exception from starting it, such as a
     * missing activity, is swallowed, so the long press then does nothing.
     */
    public final void openWebViewDevUi() {
        Intent intent = new Intent("com.android.webview.SHOW_DEV_UI");
        try {
            startActivity(intent);
        } catch (Exception ignored) {
        }
    }
}
