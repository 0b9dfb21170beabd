/*
 * Builds the cloud sync settings screen as a RecyclerView list whose rows depend on the login
 * state in AppSettings, and routes each row click to a dialog and then to a network call. Login,
 * download and account deletion send the user name and the encoded password to addresses taken
 * from ServiceEndpoints. Download replies are applied off the main thread, and upload parameters
 * come from SyncHelper. Any action that changes the login state or the server choice ends in
 * refreshItems, which rebuilds the rows from the current account state.
 */
package app.settings;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.web.PrefsHolder;
import app.common.util.PostRequest;
import app.url.util.ScrollUtils;
import app.url.util.TextDecoder;
import app.main.common.util.AsyncRunner;
import app.common.util.WebRequest;
import app.browser.common.base.BaseFragment;
import app.core.SettingsProvider;
import app.browser.core.endpoints.ServiceEndpoints;
import app.browser.data.prefs.AppSettings;
import app.data.sync.SyncHelper;
import lib.core.Session;
import app.dialog.DialogBuilder;
import lib.ui.list.ListAdapter;
import lib.ui.list.ListItem;
import lib.ui.util.ChoiceUtils;
import lib.kit.ui.util.UiUtils;
import lib.common.ui.builder.ViewBuilder;
import via.mod.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Clicks on list rows arrive in onItemClick. Row types 1 to 6 are assigned in refreshItems and
 * read back in onItemClick.
 */
public class SyncFragment extends BaseFragment implements ListAdapter.Listener {
    public RecyclerView recyclerView;
    public AppSettings account;
    public Session session;

    public List<ListItem> items;
    public ListAdapter adapter;

    /**
     * Endpoint set for the selected server. It is read again whenever the server index changes, so
     * every later request goes to the new server.
     */
    public ServiceEndpoints config;
    /**
     * Set only by refreshQuotaState: true when the stored value is missing or not positive.
     */
    public boolean quotaFull;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // account and session are never assigned in this class, but onViewCreated dereferences
        // account, so whatever fills them has to have run by then; onAttach comes first in the
        // fragment lifecycle.
        SettingsProvider.from(context).injectSync(this);
        // Any AgreementFragment added to the child manager, including the one shown by
        // onAccountClick, gets its login callback wired here as it attaches.
        getChildFragmentManager().addFragmentOnAttachListener((manager, fragment) -> {
            onFragmentAttached(manager, fragment);
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recyclerView = new ViewBuilder<>(
                new RecyclerView(requireContext()),
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT)
        ).apply(v -> {
            ScrollUtils.applyEdgeEffect(v);
            ScrollUtils.applyScrollBar(v);
        }).build();
        return recyclerView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        config = account.getEndpoints();
        items = new ArrayList<>();
        adapter = new ListAdapter(items);
        adapter.setClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        // With no item animator, the full list replacement in refreshItems redraws rows without
        // change animations.
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);
        // The quota check runs in the background, while the rows are built at once on the calling
        // thread.
        AsyncRunner.run(() -> refreshQuotaState());
        refreshItems();
    }

    @Override
    public void onItemClick(View v, int pos, ListItem item) {
        int type = item.getType();
        // Types 1 (logged out) and 2 (the user name row) share the same handler, which decides by
        // login state.
        if (type == 2 | type == 1) {
            onAccountClick();
        } else if (type == 4) {
            confirmDownload();
        } else if (type == 5) {
            confirmUpload();
        } else if (type == 6) {
            // Type 6 asks for the password again. The entered text is checked in
            // onPasswordChangeConfirmed before the account is deleted.
            DialogBuilder.create(requireContext())
                    .setTitle(R.string.er)
                    .setMessage(R.string.et)
                    .addEditText("", R.string.j4, 1)
                    .setNeutralButton(R.string.dt, (view, result) -> onPasswordChangeConfirmed(view, result))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } else if (type == 3) {
            // The current server index preselects the choice and is captured so that
            // onSyncModeSelected can ignore a re-selection of the same entry.
            int syncMode = account.getServerIndex();
            DialogBuilder.create(requireContext())
                    .setTitle(R.string.user_full_title)
                    .setMessage2(R.string.qm)
                    .setSingleChoiceItems(R.array.b, syncMode,
                            (d, w, id, inner) -> onSyncModeSelected(syncMode, d, w, id, inner))
                    .show();
        }
    }

    /**
     * A logged-in user is asked to confirm logging out. Otherwise the agreement dialog is shown,
     * and its confirm listener leads to login.
     */
    public final void onAccountClick() {
        if (account.isLoggedIn()) {
            UiUtils.confirmText(requireContext(), account.getUserName(),
                    getResources().getString(R.string.l7),
                    (view, result) -> onLogoutConfirmed(view, result));
        } else {
            AgreementFragment.newInstance().show(getChildFragmentManager(), null);
        }
    }

    private void onLogoutConfirmed(View view, DialogBuilder.Result result) {
        account.setLoggedIn(false);
        refreshItems();
    }

    /**
     * The typed password is encoded and compared with the stored value, which login saved in the
     * same encoded form. Only a match deletes the account on the server and logs out locally.
     */
    private void onPasswordChangeConfirmed(View view, DialogBuilder.Result result) {
        String password = result.edits[0];
        if (password.isEmpty()) {
            UiUtils.toast(requireContext(), R.string.gr);
            return;
        }
        if (TextDecoder.encode(password).equals(account.getPassword())) {
            deleteAccount();
            account.setLoggedIn(false);
            refreshItems();
        } else {
            UiUtils.toast(requireContext(), R.string.xz);
        }
    }

    /**
     * Choosing a different server, for example moving from 0 to 1, logs the user out and reloads
     * the endpoints. Choosing the same index changes nothing.
     */
    private void onSyncModeSelected(int previous, AdapterView parent, View v, int which, long id) {
        if (previous != which) {
            account.setLoggedIn(false);
            account.setServerIndex(which);
            config = account.getEndpoints();
            refreshItems();
        }
    }

    private void onFragmentAttached(FragmentManager manager, Fragment fragment) {
        if (fragment instanceof AgreementFragment) {
            attachLoginListener((AgreementFragment) fragment);
        }
    }

    public final void attachLoginListener(AgreementFragment fragment) {
        fragment.setConfirmListener((name, password) -> login(name, password));
    }

    /**
     * The name and password are checked in that order, so an empty name is reported even when the
     * password is also empty. The encoded password is stored before the request goes out, so the
     * account keeps it even if the server rejects the login.
     */
    public final void login(String name, String password) {
        if (TextUtils.isEmpty(name)) {
            UiUtils.toast(requireContext(), R.string.gs);
        } else if (TextUtils.isEmpty(password)) {
            UiUtils.toast(requireContext(), R.string.gr);
        } else {
            account.setUserName(name);
            account.setPassword(TextDecoder.encode(password));
            // The password travels in encoded form, the same form that startDownload and the
            // upload later send from the account.
            String url = config.getUserUrl() + "name=" + encodeParam(name) + "&psw=" + encodeParam(TextDecoder.encode(password));
            WebRequest request = new WebRequest(requireContext());
            request.setPost(true);
            request.setCallback(r -> onLoginResult(r));
            request.load(url);
        }
    }

    /**
     * A non-empty reply is treated as sync data. It is handed to applyDownloadedData on a
     * background thread after the message is shown, while an empty reply only shows the other
     * message.
     */
    public final void onDownloadResult(String result) {
        if (!result.isEmpty()) {
            UiUtils.showMessage(requireActivity(), this.getString(R.string.xh),
                    getResources().getString(R.string.sr));
            AsyncRunner.run(() -> applyDownloadedData(result));
        } else {
            UiUtils.showMessage(requireActivity(), getResources().getString(R.string.xh),
                    getResources().getString(R.string.dp));
        }
    }

    /**
     * Reply codes "0" and "2" both leave the user logged in, and "2" also shows a toast. Code "1"
     * and any other reply log the user out, each with its own toast.
     */
    public final void onLoginResult(String result) {
        if (result.equalsIgnoreCase("0")) {
            account.setLoggedIn(true);
        } else if (result.equalsIgnoreCase("1")) {
            UiUtils.toast(requireContext(), R.string.xz);
            account.setLoggedIn(false);
        } else if (result.equalsIgnoreCase("2")) {
            UiUtils.toast(requireContext(), R.string.r9);
            account.setLoggedIn(true);
        } else {
            UiUtils.toast(requireContext(), R.string.dp);
            account.setLoggedIn(false);
        }
        refreshItems();
    }

    public final void confirmDownload() {
        UiUtils.confirm(requireContext(), R.string.xh, R.string.sj,
                (view, result) -> startDownload(view, result));
    }

    private void startDownload(View view, DialogBuilder.Result result) {
        // The stored password is already encoded, so it is only URL-escaped here.
        String url = config.getSyncUrl() + "name=" + encodeParam(account.getUserName()) + "&psw=" + encodeParam(account.getPassword());
        WebRequest request = new WebRequest(requireContext());
        request.setPost(true);
        request.setCallback(r -> onDownloadResult(r));
        request.load(url);
    }

    /**
     * String.valueOf turns a null into the text "null", so a missing name is sent as that word.
     * UTF-8 is always available in Java, so the exception branch is not expected to run.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The web controller is refreshed only when applyData reports true. The quota state is
     * recomputed in either case.
     */
    private void applyDownloadedData(String data) {
        if (SyncHelper.applyData(account, SettingsProvider.getSyncStore(), SettingsProvider.getSyncClient(),
                session, PrefsHolder.getInstance().getController(), SettingsProvider.getPrefs(), data)) {
            PrefsHolder.getInstance().getController().refresh();
        }
        refreshQuotaState();
    }

    public final void confirmUpload() {
        UiUtils.confirm(requireContext(), R.string.xi, R.string.x8,
                (view, result) -> onUploadConfirmed(view, result));
    }

    private void onUploadConfirmed(View view, DialogBuilder.Result result) {
        // The parameters come from SyncHelper, and the credentials are added under the same keys
        // that deleteAccount uses.
        Map<String, String> params = SyncHelper.buildParams(account, SettingsProvider.getSyncStore(),
                SettingsProvider.getSyncClient(), session, PrefsHolder.getInstance().getController(),
                SettingsProvider.getPrefs(), true);
        params.put("name", account.getUserName());
        params.put("psw", account.getPassword());
        if (params.containsKey("bookmark")) {
            String bookmark = params.get("bookmark");
            // Bookmarks over the size limit are left out; the user confirms before the rest is sent
            if (bookmark.length() > 48000) {
                // The map is kept with a null bookmark and captured by the dialog callback, so
                // only that confirmation sends it.
                params.put("bookmark", null);
                UiUtils.confirm(requireContext(), R.string.xi, R.string.cm,
                        (view2, result2) -> onLargeBookmarkConfirmed(params, view2, result2));
                return;
            }
        }
        startSync(params);
    }

    private void onLargeBookmarkConfirmed(Map<String, String> params, View view, DialogBuilder.Result result) {
        startSync(params);
    }

    /**
     * Asks the server to delete the account, using the same update address as startSync but with
     * op set to "delete". The message shown in the success callback is the one defined in
     * showDeleteError.
     */
    public final void deleteAccount() {
        HashMap<String, String> params = new HashMap<>();
        params.put("name", account.getUserName());
        params.put("psw", account.getPassword());
        params.put("op", "delete");
        PostRequest request = new PostRequest(requireContext());
        request.setOnSuccess(() -> showDeleteError());
        request.execute(config.getUpdateUrl(), params);
    }

    /**
     * Runs the PostRequest against the update address. Once it succeeds, the message from
     * showSyncError is shown.
     */
    public final void startSync(Map<String, String> params) {
        PostRequest request = new PostRequest(requireContext());
        request.setOnSuccess(() -> this.showSyncError());
        request.execute(config.getUpdateUrl(), params);
    }

    private void showSyncError() {
        UiUtils.showMessage(requireActivity(), requireContext().getResources().getString(R.string.fi),
                requireContext().getResources().getString(R.string.x9));
    }

    private void showDeleteError() {
        UiUtils.showMessage(requireActivity(), requireContext().getResources().getString(R.string.er),
                requireContext().getResources().getString(R.string.eu));
    }

    public final void refreshQuotaState() {
        Integer value = (Integer) SettingsProvider.getPrefs().getMap("").get("");
        // A missing value counts as full, as does zero or a negative value.
        quotaFull = value == null || value <= 0;
    }

    /**
     * Logged in, the list is the user name, download, upload and account deletion rows, then the
     * server row. Logged out, it is one login row and the server row. The server row shows the
     * label of the current server index.
     */
    public final void refreshItems() {
        items.clear();
        if (account.isLoggedIn()) {
            items.add(new ListItem(2, account.getUserName()));
            items.add(new ListItem(4, this.getString(R.string.xh)));
            items.add(new ListItem(5, this.getString(R.string.xi)));
            items.add(new ListItem(6, getString(R.string.er), getString(R.string.es)));
        } else {
            items.add(new ListItem(1, getString(R.string.xc)));
        }
        items.add(new ListItem(3, getString(R.string.user_full_title),
                ChoiceUtils.choiceLabel(requireContext(), R.array.b, account.getServerIndex())));
        adapter.setItems(items);
    }
}
