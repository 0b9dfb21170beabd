/*
 * Lists stored domain strings in sorted order and lets the user open, add or delete them. Every
 * open goes through openEntry. It registers a one-shot listener for the "result" fragment result
 * and then pushes DomainSettingsFragment for that domain. When that screen reports a result with
 * bit 1 of "changed" set, the list is reloaded from storage. Adding writes nothing to storage
 * itself; it only opens the settings screen for the new domain, so the list shows it after a later
 * reload. Deleting updates storage and adapter directly.
 */
package app.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.common.SavedItemComparator;
import app.browser.common.base.BaseFragment;
import app.url.util.HintUtils;
import app.core.SettingsProvider;
import app.galvobex.GalvoBexUtils;
import app.browser.data.galvobex.store.ProxyAppStore;
import app.graphics.DrawableUtils;
import app.proxy.ui.DomainSettingsFragment;
import app.webutil.UrlUtils;
import lib.support.ui.items.DiffCallback;
import lib.ui.adapter.ItemAdapter;
import lib.ui.adapter.RowLayouts;
import core.kit.ui.holder.ViewHolder;
import app.dialog.DialogBuilder;
import lib.support.ui.toolbar.ToolbarBuilder;
import lib.ui.kit.util.ResourceUtils;
import lib.ui.util.Navigator;
import via.mod.R;

import java.util.Collections;
import java.util.List;

public class SavedItemsFragment extends BaseFragment {
    public ProxyAppStore storage;

    public ItemAdapter<String> adapter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        // The adapter starts empty; reloadList supplies the first contents once the listeners are
        // set.
        adapter = new ItemAdapter<String>(RowLayouts.getLayout(), Collections.emptyList()) {
            @Override
            public void bind(ViewHolder holder, String item, int id) {
                holder.setText(RowLayouts.textId, item);
            }
        };
        adapter.setOnItemClickListener((view1, pos) -> onItemClick(view1, pos));
        adapter.setOnItemLongClickListener((v, pos) -> onItemLongClick(v, pos));
        recyclerView.setAdapter(adapter);
        // reloadList reads the storage field, so onAttach must have filled it by now.
        reloadList();
    }

    @Override
    public void onSetupToolbar(ToolbarBuilder toolbar) {
        super.onSetupToolbar(toolbar);
        HintUtils.setToolbarTitle(toolbar, R.string.bo);
        ToolbarBuilder.ActionItem addItem = new ToolbarBuilder.ActionItem(0, 0,
                DrawableUtils.createIcon(requireContext(), R.drawable.az, R.string.sx),
                this.getString(R.string.a7));
        toolbar.addAction(addItem, (v) -> onAddClick(v));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Runs before onViewCreated, which is where storage is first dereferenced through
        // reloadList.
        SettingsProvider.from(context).injectSavedItems(this);
    }

    private void onItemClick(View view, int position) {
        String domain = adapter.getItem(position);
        openEntry(domain);
    }

    private boolean onItemLongClick(View v, int position) {
        showItemMenu(position, v);
        return true;
    }

    private void onAddClick(View v) {
        showAddDialog();
    }

    private void onAddConfirmed(View v, DialogBuilder.Result result) {
        // Stops when the dialog returned no text field value.
        if (ResourceUtils.isShorterThan(result.edits, 1)) {
            return;
        }
        String domain = result.edits[0].trim();
        if (domain.contains("://")) {
            domain = UrlUtils.getHost(domain);
        }
        domain = GalvoBexUtils.normalizeQuery(domain);
        addEntry(domain);
    }

    private void onDeleteChosen(int position, AdapterView<?> parent, View child, int which, long id) {
        removeEntry(position);
    }

    private void onResultReceived(String requestKey, Bundle result) {
        // Only bit 1 of the flags triggers a reload. For example, changed=3 reloads, while
        // changed=2 or a missing key (read as 0) does not.
        if ((result.getInt("changed", 0) & 1) != 0) {
            reloadList();
        }
        // Clearing after the first result makes the listener one-shot; openEntry registers a fresh
        // one on each open.
        getParentFragmentManager().clearFragmentResultListener("result");
    }

    public final void openEntry(String domain) {
        // Registering again for the same key replaces any earlier listener. The listener is tied
        // to this fragment's lifecycle, so it is not delivered to a destroyed view.
        getParentFragmentManager().setFragmentResultListener("result", this,
                (key, result) -> {
                    onResultReceived(key, result);
                });
        Navigator.openWithArgs(this, DomainSettingsFragment.class, DomainSettingsFragment.createArgs(domain));
    }

    public final void reloadList() {
        List<String> entries = storage.getAll();
        // Sorting happens in place, so the list returned by storage must be modifiable.
        Collections.sort(entries, new SavedItemComparator());
        // The current adapter items and the new list are both passed to DiffCallback, so the
        // update works from the difference rather than a full reset.
        adapter.updateItems(entries, new DiffCallback(adapter.getItems(), entries));
        updateEmptyView(entries.isEmpty());
    }

    public final void showAddDialog() {
        DialogBuilder.create(requireContext())
                .setTitle(R.string.a7)
                .setCanceledOnTouchOutside(false)
                .addEditText("", "www.example.com", 1)
                .setNeutralButton(android.R.string.ok, (v, result) -> onAddConfirmed(v, result))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public final void addEntry(String domain) {
        openEntry(domain);
    }

    public final void removeEntry(int position) {
        String domain = adapter.getItem(position);
        // Storage and adapter are changed separately, without a reload. The empty view then
        // follows the adapter's remaining count, so removing the last row shows it.
        storage.remove(domain);
        adapter.removeAt(position);
        updateEmptyView(adapter.getCount() == 0);
    }

    public final void showItemMenu(int position, View anchor) {
        // The menu has one entry, so any choice deletes the row at the position captured when the
        // menu opened.
        String[] titles = {getString(R.string.s)};
        DialogBuilder.create(requireContext())
                .setItems(titles, (p, v, w, id) -> onDeleteChosen(position, p, v, w, id))
                .showAt(anchor);
    }
}
