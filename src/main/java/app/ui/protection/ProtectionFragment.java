/*
 * Shows a settings list for one sync account and its content options, and starts sync jobs from
 * it. onAttach injects the repository. onViewCreated registers one binder per item type and calls
 * refresh, which rebuilds the list from the stored SyncConfig in buildItems and diffs it into the
 * adapter. Clicks open dialogs or call performAction, which debounces taps, makes sure content
 * flags are chosen, runs a repository job off the main thread and reports any failures. Most
 * changes save a SyncConfig through dataStore and then rebuild the list from what the repository
 * returns.
 */
package app.ui.protection;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import app.browser.common.base.BaseFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.browser.common.rx.LifecycleTransformer;
import app.url.util.ScrollUtils;
import app.url.util.LayoutUtils;
import io.reactivex.rxjava3.core.Single;
import app.core.SettingsProvider;
import app.ui.protection.config.ServerAccount;
import app.ui.protection.config.ServerAccounts;
import app.ui.protection.config.SyncConfig;
import app.ui.protection.data.SyncRepository;
import app.ui.protection.dialog.SyncingDialog;
import app.ui.protection.result.SyncFailure;
import app.browser.data.prefs.AppSettings;
import app.graphics.DrawableUtils;
import lib.base.ObjectHelper;
import lib.kit.ui.adapter.MultiTypeAdapter;
import app.dialog.DialogBuilder;
import lib.kit.ui.item.CardItem;
import lib.kit.ui.item.CardItemBinder;
import lib.ui.kit.item.HeaderItem;
import support.ui.kit.item.HeaderItemBinder;
import core.kit.ui.items.ItemViewBinder;
import lib.ui.kit.item.ItemDiffCallback;
import lib.ui.kit.item.OnItemClickListener;
import lib.ui.kit.item.SwitchItem;
import lib.kit.ui.item.SwitchItemBinder;
import lib.ui.kit.item.TextItem;
import support.ui.kit.item.TextItemBinder;
import lib.kit.ui.util.UiUtils;
import lib.common.ui.builder.ViewBuilder;

import via.mod.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class ProtectionFragment extends BaseFragment {
    public MultiTypeAdapter adapter;
    public RecyclerView recyclerView;
    /**
     * Time in milliseconds of the last accepted performAction call, read by its one-second gate.
     */
    public long lastActionTime;
    public AppSettings passwordStore;
    /**
     * Source of the current SyncConfig and the sync jobs; it must be set before onViewCreated,
     * because refresh reads it at once.
     */
    public SyncRepository dataStore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list is built in code as a full-size RecyclerView and kept in a field, because
        // onViewCreated configures it later.
        recyclerView = new ViewBuilder<>(new RecyclerView(requireContext()), 
            new FrameLayout.LayoutParams(-1, -1)).apply(recyclerView -> {
                ScrollUtils.applyScrollBar(recyclerView);
                ScrollUtils.applyEdgeEffect(recyclerView);
            }).build();
        return recyclerView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        // The adapter starts empty, so the first refresh diffs against nothing and inserts every
        // item.
        adapter = new MultiTypeAdapter(Collections.emptyList());
        CardItemBinder itemsItemDelegate = new CardItemBinder();
        // On the account card, a tap opens the account dialog, the button runs action 1, and a
        // long press opens the add menu.
        itemsItemDelegate.setOnItemClickListener((itemView, i, item) -> onSyncClick(itemView, i, item));
        itemsItemDelegate.setOnButtonClickListener((itemView, i, item) -> onDeleteClick(itemView, i, item));
        itemsItemDelegate.setOnItemLongClickListener((itemView, i, item) -> onItemLongClick(itemView, i, item));
        adapter.register(CardItem.class, itemsItemDelegate);
        ItemViewBinder toggleItemDelegate = new SwitchItemBinder();
        // The cast gives the lambda a target type, because the binder is held as a raw
        // ItemViewBinder.
        toggleItemDelegate.setOnItemClickListener(
            (OnItemClickListener<SwitchItem>) (itemView, i, item) -> onToggleClick(itemView, i, item));
        adapter.register(SwitchItem.class, toggleItemDelegate);
        ItemViewBinder menuItemDelegate = new TextItemBinder();
        menuItemDelegate.setOnItemClickListener(
            (OnItemClickListener<TextItem>) (itemView, i, item) -> onMenuItemClick(itemView, i, item));
        adapter.register(TextItem.class, menuItemDelegate);
        adapter.register(HeaderItem.class, new HeaderItemBinder());
        recyclerView.setAdapter(adapter);
        // Runs only after the adapter is attached, since refreshAdapter reads adapter.getItems().
        refresh();
    }

    private void onSyncClick(View view, int position, CardItem item) {
        showSyncDialog();
    }

    private void onDeleteClick(View view, int position, CardItem item) {
        performAction(1);
    }

    /**
     * Returning true consumes the long press.
     */
    private boolean onItemLongClick(View view, int position, CardItem item) {
        showAddMenu();
        return true;
    }

    public final void onToggleClick(View view, int position, SwitchItem item) {
        // Id 3 is the auto-sync switch from buildItems. With no config the tap is ignored and the
        // switch keeps its state.
        if (item.getId() == 3) {
            SyncConfig data = dataStore.getConfig();
            if (data == null) {
                return;
            }
            // Flips the item in place and saves it, then redraws only this row instead of
            // rebuilding the whole list.
            item.setChecked(!item.isChecked());
            data.setAutoSync(item.isChecked());
            dataStore.saveConfig(data);
            adapter.refreshItem(position);
        }
    }

    public final void onMenuItemClick(View v2, int i, TextItem item) {
        // Ids 4 and 5 are the two text rows added at the end of buildItems.
        if (item.getId() == 4) {
            showProtectionDialog(1);
        } else if (item.getId() == 5) {
            showAddMenu();
        }
    }

    /**
     * Opens a multi-choice dialog preset from the stored content flags. When OK is pressed,
     * applyProtectionFlags saves the choice and, if action is above 0, goes on to run that action.
     */
    public final void showProtectionDialog(final int action) {
        SyncConfig data = dataStore.getConfig();
        if (data == null) {
            return;
        }
        int flags = data.getContentFlags();
        // Map content flags to the indices preselected in the dialog
        int[] selectedIndices = new int[3];
        int count = 0;
        // For example, flags 48 (16 and 32) skip this block and give indices {1, 2} with count 2.
        // Three slots suffice because at most three bits are tested.
        if ((flags & 64) == 64) {
            selectedIndices[0] = 0;
            count = 1;
        }
        if ((flags & 16) == 16) {
            selectedIndices[count] = 1;
            count++;
        }
        if ((flags & 32) == 32) {
            selectedIndices[count] = 2;
            count++;
        }
        DialogBuilder.create(requireContext())
            .setTitle(getString(R.string.sa))
            .setMultiChoiceItems(
                new String[]{getString(R.string.sc), getString(R.string.sb), getString(R.string.se)}, 
                Arrays.copyOf(selectedIndices, count)
            )
            .setPositiveButton(android.R.string.ok, (view, result) -> applyProtectionFlags(data, action, view, result))
            .setNegativeButton(android.R.string.cancel, null)
            .show();
    }

    private void applyProtectionFlags(SyncConfig item, int action, View view, DialogBuilder.Result result) {
        // Each checked index sets one bit, the reverse of the mapping in showProtectionDialog;
        // with nothing checked the flags become 0.
        int newFlags = 0;
        if (result.selectedIndices != null && result.selectedIndices.length > 0) {
            for (int index : result.selectedIndices) {
                if (index == 0) {
                    newFlags |= 64;
                } else if (index == 1) {
                    newFlags |= 16;
                } else if (index == 2) {
                    newFlags |= 32;
                }
            }
        }

        // A copy is saved rather than the original object, and the list is rebuilt before any job
        // starts.
        SyncConfig updated = new SyncConfig(item);
        updated.setContentFlags(newFlags);
        dataStore.saveConfig(updated);
        refresh();
        
        // The action runs only when at least one option was picked, so an empty choice never
        // reaches performAction's flag check again.
        if (action > 0 && newFlags > 0) {
            performAction(action);
        }
    }

    private void setNoneProtection(final View view, DialogBuilder.Result result) {
        performAction(2);
    }

    /**
     * The three entries map to positions 0, 1 and 2 in onAddItemSelected.
     */
    public final void showAddMenu() {
        DialogBuilder.create(requireContext())
            .setTitle(R.string.sh)
            .setItems(new String[]{getString(R.string.sn), getString(R.string.sl), getString(R.string.si)}, 
                (parent, view, position, id) -> onAddItemSelected(parent, view, position, id))
            .show();
    }

    private void onAddItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Positions 0 and 1 ask for confirmation first and then run actions 2 and 4; position 2
        // runs action 1 at once.
        switch (position) {
            case 0:
                UiUtils.confirm(requireContext(), R.string.w2, R.string.sm, (dialogView, result) -> setNoneProtection(dialogView, result));
                break;
            case 1:
                UiUtils.confirm(requireContext(), R.string.w2, R.string.sk, (dialogView, result) -> setPinProtection(dialogView, result));
                break;
            case 2:
                performAction(1);
                break;
        }
    }

    private void setPinProtection(final View view, DialogBuilder.Result result) {
        performAction(4);
    }

    public final void performAction(final int action) {
        // Ignore repeated taps within one second
        if (dataStore.getConfig() == null || System.currentTimeMillis() - lastActionTime < 1000) {
            return;
        }
        // The time is stored before the flag check, so opening the flag dialog also counts as an
        // accepted action.
        lastActionTime = System.currentTimeMillis();
        // With no content chosen, the dialog is shown first and the action is passed along to run
        // after the user's choice.
        if (dataStore.getConfig().getContentFlags() == 0) {
            showProtectionDialog(action);
            return;
        }
        // loadItems runs on the io scheduler and its list is delivered on the main thread, tied to
        // the view's lifecycle owner; errors are only logged through Timber.
        Single.fromCallable(() -> loadItems(action))
            .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
            .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
            .to(LifecycleTransformer.bind(getViewLifecycleOwner()))
            .subscribe(this::showItemNames, timber.log.Timber::e);
    }

    /**
     * Actions 1 to 4 map to syncAll, pushAll, mergeAll and pullAll, each called with true. Any
     * other value returns an empty list, which showItemNames treats like a run with no failures.
     */
    private List loadItems(int action) {
        switch (action) {
            case 1:
                return dataStore.syncAll(true);
            case 2:
                return dataStore.pushAll(true);
            case 3:
                return dataStore.mergeAll(true);
            case 4:
                return dataStore.pullAll(true);
            default:
                return new ArrayList<>();
        }
    }

    /**
     * An empty list means no failures: a toast is shown and the list is rebuilt to pick up the new
     * sync time. Otherwise each element is read as a SyncFailure and its name goes on its own
     * line; trim drops the final newline, so "a" and "b" show as "a\nb".
     */
    private void showItemNames(List items) {
        if (items.isEmpty()) {
            UiUtils.showToast(requireContext(), getString(R.string.sf));
            refresh();
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (SyncFailure item : (List<SyncFailure>) items) {
            sb.append(item.getName());
            sb.append("\n");
        }
        UiUtils.showMessage(requireContext(), getString(R.string.sg), sb.toString().trim());
    }

    /**
     * Reads the config and its ServerAccount before the dialog opens, and registers the result
     * listener before showing, so the result is compared against that snapshot.
     */
    public final void showSyncDialog() {
        SyncConfig lockData = dataStore.getConfig();
        ServerAccount syncLockData = null;
        if (lockData != null && (lockData.getTarget() instanceof ServerAccount)) {
            syncLockData = (ServerAccount) lockData.getTarget();
        }
        final ServerAccount finalSyncLockData = syncLockData;
        getChildFragmentManager().setFragmentResultListener("syncingDialogResult", this, (requestKey, result) -> onSyncDialogResult(finalSyncLockData, lockData, requestKey, result));
        SyncingDialog.newInstance(finalSyncLockData).show(getChildFragmentManager(), SyncingDialog.class.getSimpleName());
    }

    /**
     * When the bundle gives no account, nothing is saved, but the listener is still removed.
     */
    private void onSyncDialogResult(ServerAccount originalSyncLock, SyncConfig lockData, String requestKey, Bundle result) {
        ServerAccount newSyncLock = ServerAccounts.fromBundle(result);
        if (newSyncLock != null) {
            boolean needsRename = false;
            // A new name is needed when there was no account before, or when the server or the
            // user differs from the old one.
            if (originalSyncLock == null || !ObjectHelper.equal(originalSyncLock.getServer(), newSyncLock.getServer()) || !ObjectHelper.equal(originalSyncLock.getUser(), newSyncLock.getUser())) {
                needsRename = true;
            }
            String name = (lockData == null || needsRename) ? randomName() : lockData.getName();
            if (needsRename && lockData != null) {
                // Draws again until the name differs from the stored one; for example, an old name
                // "abcd" redrawn as "abcd" is drawn once more.
                while (lockData.getName().equals(name)) {
                    name = randomName();
                }
            }
            // A first config gets the default options 81; otherwise the existing options, content
            // and auto-sync are kept.
            int flags = (lockData == null) ? 81 : lockData.getOptions();
            SyncConfig config = new SyncConfig(name, 1, flags, newSyncLock);
            // Only an existing config passes on its content flags and auto-sync setting; a new one
            // keeps the constructor's values.
            if (lockData != null) {
                config.setContentFlags(lockData.getContentFlags());
                config.setAutoSync(lockData.isAutoSync());
            }
            dataStore.saveConfig(config);
            refreshAdapter(buildItems());
        }
        // Removing the key here means every call to showSyncDialog registers a fresh listener with
        // its own snapshot.
        getChildFragmentManager().clearFragmentResultListener("syncingDialogResult");
    }

    public final void refresh() {
        refreshAdapter(buildItems());
    }

    /**
     * Builds, in order, the account card, a header, the auto-sync switch (id 3) and two text rows
     * (ids 4 and 5). Without a non-empty ServerAccount target, all three controls are disabled.
     */
    public final List<Object> buildItems() {
        SyncConfig currentLock = dataStore.getConfig();
        ServerAccount syncLock = null;
        if (currentLock != null && (currentLock.getTarget() instanceof ServerAccount)) {
            syncLock = (ServerAccount) currentLock.getTarget();
        }
        ArrayList<Object> items = new ArrayList<>();
        boolean isUnlocked = true;
        // Only a non-empty ServerAccount target counts as configured; only in that state are the
        // switch and text items enabled.
        if (syncLock != null && !syncLock.isEmpty()) {
            isUnlocked = false;
        }
        boolean disabled = isUnlocked;
        // An unconfigured account shows a fixed card with generic texts.
        if (disabled) {
            items.add(
                new CardItem(2, getString(R.string.so), getString(R.string.mo), 
                DrawableUtils.createIcon(requireContext(), R.drawable.d0, R.string.uq), getString(R.string.s_), false, false)
            );
        } else {
            String title;
            String subtitle;
            long lastSync = dataStore.getLastSyncTime();
            // A null or empty user falls back to the plain title string.
            if (syncLock.getUser() == null || syncLock.getUser().isEmpty()) {
                title = getString(R.string.so);
            } else {
                // Show only the first three characters, mask the rest
                int hiddenLength = Math.max(0, syncLock.getUser().length() - 3);
                // For example, "alice" has hiddenLength 2 and shows as "ali**", while "bob" has
                // hiddenLength 0 and is shown whole.
                if (hiddenLength > 0) {
                    StringBuilder hiddenDisplay = new StringBuilder();
                    hiddenDisplay.append(syncLock.getUser().substring(0, syncLock.getUser().length() - hiddenLength));
                    while (hiddenLength > 0) {
                        hiddenDisplay.append('*');
                        hiddenLength--;
                    }
                    title = getString(R.string.sp, hiddenDisplay.toString());
                } else {
                    title = getString(R.string.sp, syncLock.getUser());
                }
            }
            // A last-sync time of 0 picks a separate subtitle instead of a formatted time.
            if (lastSync == 0) {
                subtitle = getString(R.string.iv);
            } else {
                subtitle = getString(R.string.sq, LayoutUtils.format(lastSync));
            }
            items.add(
                new CardItem(2, title, subtitle, 
                DrawableUtils.createIcon(requireContext(), R.drawable.d0, R.string.uq), getString(R.string.s_), true)
            );
        }
        items.add(new HeaderItem(getString(R.string.c6)));
        // The switch is checked only when a config exists and has auto-sync on.
        items.add(new SwitchItem(3, getString(R.string.c6), null, currentLock != null && currentLock.isAutoSync(), disabled));
        int protectionFlags = currentLock == null ? 0 : currentLock.getContentFlags();
        String[] selectedOptions = new String[5];
        int optionCount = 0;
        // Lists the chosen options in the same order as the dialog; for example, flags 96 (64 and
        // 32) give sc then se joined by the f1 separator, and no flags give the sd text.
        if (protectionFlags > 0) {
            if ((protectionFlags & 64) == 64) {
                selectedOptions[0] = getString(R.string.sc);
                optionCount = 1;
            }
            if ((protectionFlags & 16) == 16) {
                selectedOptions[optionCount] = getString(R.string.sb);
                optionCount++;
            }
            if ((protectionFlags & 32) == 32) {
                selectedOptions[optionCount] = getString(R.string.se);
                optionCount++;
            }
        }
        String summary = optionCount == 0 ? getString(R.string.sd) : TextUtils.join(getString(R.string.f1), Arrays.copyOf(selectedOptions, optionCount));
        items.add(new TextItem(4, getString(R.string.sa), summary, disabled));
        items.add(new TextItem(5, getString(R.string.sh), null, disabled));
        return items;
    }

    public final void refreshAdapter(List<Object> newData) {
        // The diff is computed against the old items before they are replaced, then dispatched
        // after setItems so the adapter already holds the new data when notified.
        androidx.recyclerview.widget.DiffUtil.DiffResult diffResult = androidx.recyclerview.widget.DiffUtil.calculateDiff(new ItemDiffCallback(adapter.getItems(), newData));
        adapter.setItems(newData);
        diffResult.dispatchUpdatesTo(adapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Injection runs at attach time, before onViewCreated, whose refresh needs dataStore.
        SettingsProvider.get(context).inject(this);
    }

    /**
     * Returns four random lowercase letters, which gives 26^4 = 456976 possible names; a new
     * Random is made on each call.
     */
    public final String randomName() {
        StringBuilder sb = new StringBuilder();
        Random random = new Random();
        for (int i = 0; i < 4; i++) {
            sb.append("abcdefghijklmnopqrstuvwxyz".charAt(random.nextInt(26)));
        }
        return sb.toString();
    }
}
