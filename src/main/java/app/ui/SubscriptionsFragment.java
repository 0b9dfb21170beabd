/*
 * Lists filter subscriptions and lets the user toggle, add, edit, delete, view and download them.
 * The in-memory subscriptions list drives the screen: every edit changes it, buildItems turns it
 * into header, title and subscription rows, and refreshList diffs those rows into the
 * MultiTypeAdapter. Edits set the changed flag, and flushChanges hands the list to AdblockManager
 * on a background runner when the screen pauses or a batch update ends. Downloads run on the io
 * scheduler one subscription after another, and the updating flag keeps a second batch from
 * starting while one runs.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.recyclerview.widget.LinearLayoutManager;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;

import lib.base.adblock.AdblockManager;
import lib.base.adblock.filter.FilterEngine;
import lib.base.adblock.filter.SubscriptionCatalog;
import lib.base.adblock.model.Subscription;
import app.webutil.UrlUtils;
import lib.kit.ui.adapter.MultiTypeAdapter;
import app.dialog.DialogBuilder;
import lib.base.ui.item.HeaderItem;
import lib.base.ui.item.HeaderItemBinder;
import lib.base.ui.item.ItemClickListener;
import lib.base.ui.item.TitleItem;
import lib.base.ui.item.TitleItemBinder;
import lib.ui.kit.bar.TitleBar;
import lib.common.ui.util.FocusUtils;
import lib.base.ui.util.MessageUtils;
import lib.ui.util.Navigator;
import lib.common.ui.util.ResUtils;

import app.browser.common.base.BaseFragment;
import app.browser.common.rx.LifecycleTransformer;
import app.main.common.util.AsyncRunner;
import app.browser.common.util.FileUtils;
import app.url.util.HintUtils;
import app.url.util.LocaleUtils;
import app.browser.data.prefs.AppSettings;
import app.ui.picker.rows.FileRowAdapter;
import io.reactivex.rxjava3.functions.Consumer;
import app.ui.picker.rows.RowDiffCallback;
import app.graphics.DrawableUtils;
import app.core.SettingsProvider;

import via.mod.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class SubscriptionsFragment extends BaseFragment {
    /**
     * Backing list for the rows; when it is non-empty, subscription rows sit at adapter position
     * index + 2 because buildItems puts a header and a title row in front.
     */
    public List<Subscription> subscriptions;
    public MultiTypeAdapter adapter;
    /**
     * Dirty flag, set by any edit or successful download and cleared by flushChanges just before
     * saving.
     */
    public boolean changed = false;
    /**
     * True while a batch from updateSubscriptions runs, so repeated taps do not start a second
     * one.
     */
    public boolean updating = false;

    public AdblockManager presenter;
    public AppSettings router;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        SettingsProvider.from(context).injectSubscriptionsFragment(this);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        this.subscriptions = new ArrayList<>();
        this.recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        this.recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        // Starts empty so the first refreshList diffs against nothing and inserts every row.
        adapter = new MultiTypeAdapter(Collections.emptyList());

        ItemClickListener<HeaderItem> onHeaderClick = (v, pos, data) -> onHeaderClick(v, pos, data);
        // Rows are bound by their Java class: HeaderItem, TitleItem and Subscription each get
        // their own binder.
        HeaderItemBinder headerController = new HeaderItemBinder();
        headerController.setOnItemClickListener(onHeaderClick);
        adapter.register(HeaderItem.class, headerController);

        TitleItemBinder emptyController = new TitleItemBinder();
        adapter.register(TitleItem.class, emptyController);
        //noinspection unchecked
        FileRowAdapter fileController = new FileRowAdapter();
        // Taps flip the subscription's enabled state; long presses open the per-item menu.
        fileController.setClickListener((v, pos, data) -> toggleSelection(v, pos, (Subscription) data));
        fileController.setLongClickListener((v, pos, data) -> onItemLongClick(v, pos, (Subscription) data));
        adapter.register(Subscription.class, fileController);
        this.recyclerView.setAdapter(adapter);
        reloadSubscriptions();
    }

    @Override
    public void setupToolbar(TitleBar toolbar) {
        super.setupToolbar(toolbar);
        HintUtils.setTitle(toolbar, R.string.subscriptions_title);
        toolbar.addAction(
                TitleBar.Action.create(
                        DrawableUtils.createIcon(requireContext(), R.drawable.ic_add, R.string.add_description),
                        getString(R.string.add)
                ), this::onAddClick
        );
        toolbar.addAction(
                new TitleBar.Action(FocusUtils.empty(), 0, null, getString(R.string.update)),
                this::onRefreshClick
        );
    }

    public final void reloadSubscriptions() {
        // The field is cleared first so reloading does not duplicate entries. The recommended
        // catalog for the filter directory and device language is used when the manager reports
        // default subscriptions, otherwise the saved list.
        this.subscriptions.clear();
        List<Subscription> subscriptions = presenter.useDefaultSubscriptions() ? SubscriptionCatalog.getRecommended(
                FileUtils.getFilterDir(requireContext()),
                LocaleUtils.getLanguage(requireContext())
        ) : presenter.getSubscriptions();
        this.subscriptions.addAll(subscriptions);
        refreshList(buildItems());
    }

    public final void toggleSelection(View view, int pos, Subscription item) {
        this.changed = true;
        item.setEnabled(!item.isEnabled());
        // pos is the adapter position, so only that row is redrawn and the list is not rebuilt.
        adapter.refreshItem(pos);
    }

    public final boolean onItemLongClick(View view, int pos, Subscription data) {
        final Subscription group = data;
        // The menu's item order fixes the indexes 0 to 4 that onItemMenuSelected switches on.
        DialogBuilder.create(requireContext())
                .setItems(new String[]{
                                getString(R.string.view),
                                getString(R.string.update),
                                getString(R.string.edit),
                                getString(R.string.copy_link),
                                getString(R.string.delete)
                        },
                        (parent, v, item, id) -> onItemMenuSelected(group, pos, parent, v, item, id)
                )
                .show();
        return false;
    }

    private void onHeaderClick(View view, int pos, HeaderItem header) {
        // buildItems only creates a header with id 2, which opens the interval dialog; id 1 starts
        // a full update.
        if (header.getId() == 1) {
            updateSubscriptions();
        } else {
            showIntervalDialog(header, pos);
        }
    }

    private void onItemMenuSelected(Subscription data, int pos, AdapterView parent, View v, int item, long id) {
        switch (item) {
            case 0:
                Navigator.openWithArgs(this, FilterFileFragment.class, FilterFileFragment.createArgs(data.getPath(), data.getTitle()));
                break;
            case 1:
                MessageUtils.toast(requireContext(), R.string.updating_subscription);
                // Runs one download on the io scheduler and refreshes on the main thread; a result
                // below zero shows the failure toast instead.
                updateSingle(data)
                        .observeOn(AndroidSchedulers.mainThread())
                        .to(LifecycleTransformer.bind(getViewLifecycleOwner()))
                        .subscribe(this::onSingleUpdateDone, timber.log.Timber::d);
                break;
            case 2:
                // pos is not negative here, so the dialog opens in edit mode; the list slot is
                // found again by URL when saving.
                showAddSubscriptionDialog(pos, data);
                break;
            case 3:
                MessageUtils.copyToClipboard(requireContext(), data.getUrl(), R.string.link_copied);
                break;
            case 4:
                // Falls back to the URL's host when the subscription has no title.
                String name = data.getTitle() != null ? data.getTitle() : UrlUtils.getHost(data.getUrl());
                String message = getString(R.string.delete_confirm, name);
                MessageUtils.confirm(requireContext(), R.string.delete, message,
                        (v1, result) -> removeSubscription(data, v1, result));
                break;
            default:
                break;
        }
    }

    private void removeSubscription(Subscription data, View v, DialogBuilder.Result result) {
        // The entry is looked up by URL rather than position, so a row already removed is ignored.
        int index = indexOfSubscription(data.getUrl());
        if (index < 0) return;
        subscriptions.remove(index);
        // The downloaded filter file is deleted along with the list entry.
        FileUtils.delete(data.getPath());
        this.changed = true;
        refreshList(buildItems());
    }

    private void onSingleUpdateDone(Integer index) {
        // -1 comes from updateOne when the download fails or the URL is no longer in the list.
        if (index < 0) {
            MessageUtils.toast(requireContext(), R.string.subscription_update_failed);
            return;
        }
        refreshList(buildItems());
    }

    private Integer updateOne(Subscription item) {
        // Runs on an io thread. After a successful download into the item's path, the engine
        // reloads it and the result is its current list index (for example 0 for the first
        // subscription); otherwise the result is -1.
        int index = -1;
        if (FilterEngine.download(item.getUrl(), item.getPath())) {
            FilterEngine.reload(item);
            index = indexOfSubscription(item.getUrl());
        }
        return index;
    }

    private boolean isNotAdded(Subscription data) {
        // Relies on Subscription.equals to tell catalog entries from ones already listed.
        return !subscriptions.contains(data);
    }

    private void onRefreshClick(View view) {
        updateSubscriptions();
    }

    private void onUpdateSuccess(Integer pos) {
        // Each successful download in a batch lands here, which is what lets onUpdatesFinished
        // report success.
        changed = true;
        refreshList(buildItems());
    }

    private void onUpdatesFinished() {
        // Called when the batch completes; changed may also be true from edits made before the
        // batch. Either way the list is then saved and the guard released.
        if (changed) {
            MessageUtils.toast(requireContext(), R.string.subscriptions_updated);
        } else {
            MessageUtils.toast(requireContext(), R.string.subscription_update_failed);
        }
        flushChanges();
        updating = false;
    }

    private void saveNewSubscription(Subscription data, boolean isNew, View v, DialogBuilder.Result result) {
        // edits[0] is the text of the single URL field added in showAddSubscriptionDialog.
        String newUrl = result.edits[0];
        if (!UrlUtils.isValidUrl(newUrl)) {
            MessageUtils.toast(requireContext(), R.string.invalid_url);
            return;
        }
        String oldUrl = data == null ? null : data.getUrl();
        // The URL is validated before fixUrl, and the duplicate check uses the fixed form and
        // ignores case.
        newUrl = UrlUtils.fixUrl(newUrl);
        int duplicate = indexOfSubscription(newUrl);
        // Any match stops the save, including an edited entry whose URL did not change.
        if (duplicate >= 0) {
            MessageUtils.toast(requireContext(), R.string.subscription_exists);
            return;
        }
        // oldUrl is null for a new entry, which gives -1 and so an append.
        int pos = indexOfSubscription(oldUrl);
        if (isNew) {
            data = new Subscription();
            // New entries get a random file name in the filter directory, so each new subscription
            // downloads into its own file.
            String fileName = UUID.randomUUID() + ".txt";
            data.setPath(FileUtils.getFilterFile(requireContext(), fileName));
        }
        //noinspection ConstantConditions
        data.setUrl(newUrl);
        // Edits replace the entry in place, keeping its position and file path; only the URL
        // changes.
        if (pos < 0) {
            subscriptions.add(data);
        } else {
            subscriptions.set(pos, data);
        }
        refreshList(buildItems());
        this.changed = true;
    }

    private void showAddChooser(List<Subscription> items) {
        final int suggestionCount = items.size();
        if (suggestionCount == 0) {
            // With no catalog entries left to suggest, the chooser is skipped and the URL dialog
            // opens directly.
            showAddSubscriptionDialog(-1, null);
            return;
        }
        // Example: two suggestions give a three-entry array, with titles at 0 and 1 and the custom
        // entry at 2; onAddChoice treats any index at or past the count as custom.
        String[] suggestions = new String[suggestionCount + 1];
        for (int i = 0; i < suggestionCount; i++) {
            suggestions[i] = items.get(i).getTitle();
        }
        // the last entry lets the user enter a custom address
        suggestions[suggestionCount] = getString(R.string.custom_subscription);
        DialogBuilder.create(requireContext())
                .setTitle(R.string.add_subscription)
                .setItems(suggestions,
                        (v, view, which, id) -> onAddChoice(suggestionCount, items, v, view, which, id))
                .show();
    }

    public final void pickSubscriptionToAdd() {
        List<Subscription> recommended = SubscriptionCatalog.getRecommended(FileUtils.getFilterDir(requireContext()), LocaleUtils.getLanguage(requireContext()));
        // Drops catalog entries already in the list; no scheduler is set, so this runs on the
        // calling thread before the chooser shows.
        Observable.fromIterable(recommended)
                .filter(this::isNotAdded)
                .toList()
                .to(LifecycleTransformer.bind(getViewLifecycleOwner()))
                .subscribe(this::showAddChooser, timber.log.Timber::d);
    }

    public final void updateSubscriptions() {
        if (updating) return;
        // Set before any early return; the empty-selection path resets it here, and
        // onUpdatesFinished resets it after a batch.
        updating = true;
        List<Subscription> selected = new ArrayList<>();
        for (Subscription subscription : subscriptions) {
            if (subscription.isEnabled()) selected.add(subscription);
        }
        if (selected.size() == 0) {
            updating = false;
            return;
        }
        // Records the batch start time under the same key that the update interval uses.
        router.setLastUpdated("filter_subscriptions", System.currentTimeMillis());
        // After the toast, concatMap downloads the selected subscriptions one at a time in order,
        // and failures (-1) are filtered out so onUpdateSuccess sees only successful indexes. The
        // chain is bound to the fragment, not to its view.
        MessageUtils.toast(requireContext(), R.string.updating_subscriptions);
        //noinspection unchecked
        Observable.fromIterable(selected)
                .concatMap(this::updateSingle)
                .filter(changeCount -> changeCount >= 0)
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(LifecycleTransformer.<Integer>bind(this))
                .subscribe((Consumer<Integer>) this::onUpdateSuccess, (Consumer<Throwable>) timber.log.Timber::d, this::onUpdatesFinished);
    }

    /**
     * @return the index of the updated subscription, or -1 when it was not updated
     */
    public final Observable<Integer> updateSingle(Subscription item) {
        // updateOne runs on the io scheduler, and each call yields exactly one index.
        return Observable.just(item).map(this::updateOne).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io());
    }

    private void onAddClick(View view) {
        pickSubscriptionToAdd();
    }

    public final List<Object> buildItems() {
        List<Object> entries = new ArrayList<>();
        // With an empty list no header or title row is added, so refreshList shows the empty
        // state. The header text is the R.array.update_intervals entry that currentIntervalIndex
        // picks.
        if (subscriptions.size() > 0) {
            String label = getString(R.string.update_interval);
            String info = ResUtils.getArrayItem(requireContext(), R.array.update_intervals, currentIntervalIndex());
            entries.add(0, new HeaderItem(2, label, info));
            entries.add(1, new TitleItem(getString(R.string.subscriptions_title)));
        }
        entries.addAll(subscriptions);
        return entries;
    }

    public final void showAddSubscriptionDialog(int pos, Subscription data) {
        // Either a negative pos or a null subscription means add mode.
        boolean isNew = pos < 0 || data == null;
        DialogBuilder builder = DialogBuilder.create(requireContext())
                .setTitle(isNew
                        ? R.string.add_subscription
                        : R.string.edit_subscription);
        String currentUrl = isNew ? "https://" : data.getUrl();
        //noinspection ConstantConditions
        builder.addEditText(1, currentUrl, R.string.subscription_url_hint, 3)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton(android.R.string.ok, (v, r) -> saveNewSubscription(data, isNew, v, r))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public final void showIntervalDialog(HeaderItem data, int pos) {
        DialogBuilder.create(requireContext())
                .setTitle(R.string.update_interval)
                .setSingleChoiceItems(R.array.update_intervals, currentIntervalIndex(),
                        (parent, view, item, id) -> onUpdateIntervalSelected(parent, view, item, id))
                .show();
    }

    private void onUpdateIntervalSelected(AdapterView parent, View view, int item, long id) {
        // interval choices in days
        int[] values = {0, 1, 3, 7, 15};
        // Example: choice 2 is 3 days, and 3 × 86,400,000 = 259,200,000 ms; the largest, 15 days,
        // is 1,296,000,000 and still fits in an int before widening to long. The choice position
        // indexes this array directly, so its order must match R.array.update_intervals and
        // currentIntervalIndex.
        long interval = values[item] * 24 * 60 * 60 * 1000;
        router.setUpdateInterval("filter_subscriptions", interval);
        // Rebuilding updates the header's interval text.
        refreshList(buildItems());
    }

    private void onAddChoice(int suggestionCount, List<Subscription> items, AdapterView v, View view, int which, long id) {
        // Indexes below the suggestion count pick a catalog entry; the last index is the
        // custom-URL entry.
        if (which < suggestionCount) {
            subscriptions.add(items.get(which));
            refreshList(buildItems());
            this.changed = true;
        } else {
            showAddSubscriptionDialog(-1, null);
        }
    }

    public final void refreshList(List<Object> values) {
        // The diff must be calculated before setItems, while adapter.getItems() still returns the
        // old rows.
        androidx.recyclerview.widget.DiffUtil.DiffResult diffResult = androidx.recyclerview.widget.DiffUtil.calculateDiff(
                new RowDiffCallback(adapter.getItems(), values)
        );
        adapter.setItems(values);
        diffResult.dispatchUpdatesTo(adapter);
        // The empty state follows the new row list, which is empty only when there are no
        // subscriptions.
        setEmpty(values.isEmpty());
    }

    public final int currentIntervalIndex() {
        // Returns the last choice whose threshold the stored interval reaches. Example: 5 days
        // passes 0, 1 and 3 days but not 7, giving index 2; anything below 1 day, including a
        // negative value, gives 0.
        long interval = router.getUpdateInterval("filter_subscriptions");
        int[] intervals = new int[]{0, 1, 3, 7, 15};
        int value = 0;
        for (int i = 0; i < intervals.length; i++) {
            if (interval >= (intervals[i] * 24 * 60 * 60 * 1000)) {
                value = i;
            }
        }
        return value;
    }

    public final int indexOfSubscription(String url) {
        // Null or empty URLs never match; otherwise the first match, ignoring case, wins.
        if (url == null || url.isEmpty()) return -1;
        final int itemCount = subscriptions.size();
        for (int i = 0; i < itemCount; i++) {
            if (url.equalsIgnoreCase(subscriptions.get(i).getUrl())) return i;
        }
        return -1;
    }

    private void saveSubscriptions() {
        presenter.saveSubscriptions(subscriptions);
    }

    public final void flushChanges() {
        if (changed) {
            // The flag is cleared before the save is queued, so a second call before the save runs
            // does not queue another.
            changed = false;
            AsyncRunner.run(this::saveSubscriptions);
        }
    }

    @Override
    public void onPause() {
        // Pending edits are saved whenever the screen pauses.
        flushChanges();
        super.onPause();
    }
}
