package app.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.core.data.db.EventBus;
import app.browser.data.model.agent.UserAgent;
import app.browser.data.prefs.AppSettings;
import app.browser.data.prefs.AppStateManager;
import app.core.data.prefs.ToggleOption;
import app.graphics.DrawableUtils;
import app.core.SettingsProvider;
import app.browser.common.base.BaseFragment;
import app.browser.common.rx.LifecycleTransformer;
import app.url.util.HintUtils;
import app.url.util.TextUtils2;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import lib.widget.kit.adapter.ItemAdapter;
import app.dialog.DialogBuilder;
import lib.widget.kit.item.ActionItem;
import lib.widget.kit.item.ActionItemDelegate;
import lib.ui.kit.item.HeaderItem;
import lib.widget.kit.item.HeaderItemDelegate;
import lib.support.ui.items.ItemDelegate;
import lib.ui.kit.item.ItemDiffCallback;
import lib.widget.kit.item.RadioItem;
import lib.widget.kit.item.RadioItemDelegate;
import lib.ui.kit.item.SwitchItem;
import lib.widget.kit.item.SwitchItemDelegate;
import lib.widget.kit.toolbar.ActionToolbar;
import lib.support.ui.util.FragmentNavigator;

import via.mod.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UserAgentListFragment extends BaseFragment {

    public final List<UserAgent> items;

    public AppSettings settings;

    public int selectedId;

    public EventBus repository;

    public ItemAdapter adapter;

    /**
     * Default constructor.
     */
    public UserAgentListFragment() {
        // -999 marks "nothing selected yet" so no row's id matches it until reloadItems reads the
        // stored id.
        selectedId = -999;
        items = new ArrayList<>();
    }

    /**
     * This is invoked when a toggle control is clicked.
     * @param view The parent view that holds the compound views.
     * @param position The position of the view in the adapter.
     * @param item The view item model.
     */
    private void onToggleClicked(@NonNull View view, int position, @NonNull SwitchItem item) {
        // Only the switch row built with id 2 in buildRows is handled; other switch ids are
        // ignored.
        if (item.getId() == 2) {
            final ToggleOption setting = settings.getToggleOption();
            setting.setEnabled(!setting.isEnabled());
            // The option is written back after flipping so the stored copy, not just this object,
            // changes; rows are then rebuilt to show the new state.
            settings.setToggleOption(setting);
            AppStateManager.getInstance().setModified(true);
            refreshAdapter(buildRows());
        }
    }

    /**
     * This is invoked when the use adds a new user agent.
     * @param view The add button view.
     */
    private void onAddClicked(@NonNull View view) {
        openEditor(0);
    }

    /**
     * Load an item from the datasource.
     * @param id The identifier to load.
     * @return An item instance.
     */
    @Nullable
    private UserAgent loadItem(int id) {
        // get the source
        return repository.userAgents().findById(id);
    }

    /**
     * Store the given item.
     * @param position The position. If -1, add the item to the adapter.
     * @param id The identifier of the item.
     * @param item The item.
     */
    private void storeItem(int position, int id, UserAgent item) {
        // A negative position means the id was not in the list when loading started, so the loaded
        // item is appended as a new row.
        if (position < 0) {
            items.add(item);
            refreshAdapter(buildRows());

            // Called with items.size() after the append, an index one past the last agent row; the
            // header, action and switch rows follow it.
            recyclerView.smoothScrollToPosition(items.size());

        } else {
            items.set(position, item);
            // If the edited agent is the selected one, its stored id and value are rewritten so
            // settings hold the new text.
            if (id == selectedId) {
                // refresh the selected value item
                applySelection(item);
            }
            refreshAdapter(buildRows());
        }
    }

    /**
     * This is invoked when the user agent source is clicked.
     * @param original The original set of user agent sources.
     * @param parent The parent adapter view.
     * @param view The item view.
     * @param position The position of the selected item.
     * @param id The identifier of the selected item.
     */
    private void onItemSelected(@NonNull List<UserAgent> original, @NonNull AdapterView<?> parent, @NonNull View view, int position, long id) {
        // update the value
        final UserAgent item = original.get(position);
        // The source id is stored for every choice, but the value only when requiresValue says
        // this id needs one.
        settings.setSourceId(item.getId());
        if (TextUtils2.requiresValue(item.getId())) {
            settings.setSourceValue(item.getValue());
        }
        // update the adapter
        refreshAdapter(buildRows());
    }

    /**
     * Invoked when the editor returns a result.
     * @param requestKey The key.
     * @param result The result value.
     */
    private void onEditorResult(@NonNull final String requestKey, @NonNull final Bundle result) {
        // The editor returns the saved id; 0 or a missing key means nothing was saved, so nothing
        // is reloaded.
        int id = result.getInt("ua_result", 0);
        if (id > 0) {
            loadItemAsync(id);
        }
        // clear result
        getParentFragmentManager().clearFragmentResultListener("ua_result");
    }

    /**
     * This is invoked when the user selects an item in the context menu.
     * @param id The id of the selected item.
     * @param position The position of the selected item.
     * @param parent The parent adapter view.
     * @param view The item view.
     * @param which The position of the selected menu item.
     * @param itemId The identifier to the selected menu item.
     */
    private void onDeleteChoice(int id, int position, @NonNull final AdapterView<?> parent, @NonNull final View view, int which, long itemId) {

        // Menu index 0 is the first entry built in onItemLongClick (edit); any other index
        // deletes.
        if (which == 0) {

            // edit item
            openEditor(id);

        } else {

            // When the selected agent is deleted, the selection falls back to the first list entry
            // before removal, so settings never point at a deleted id.
            if (id == selectedId) {
                // update the value
                applySelection(items.get(0));
            }

            // invoke remove item
            repository.userAgents().deleteById(id);

            // remove item from list
            items.remove(position);

            // update the adapter
            refreshAdapter(buildRows());
        }
    }

    /**
     * This is invoked when the user clicks one of the button controls.
     * @param view The parent view that holds the compound views.
     * @param position The position of the view in the adapter.
     * @param item The view item model.
     */
    private void onSelectItem(@NonNull View view, int position, @NonNull RadioItem item) {
        // Clicking the row that is already selected does nothing, avoiding a needless settings
        // write and modified flag.
        if (indexOfItem(selectedId) == position) return;
        // update the value
        applySelection(items.get(position));
        // update the adapter
        refreshAdapter(buildRows());
    }

    /**
     * This is invoked when the user long clicks one of the button controls.
     * @param view The parent view that holds the compound views.
     * @param position The position of the view in the adapter.
     * @param item The view item model.
     */
    private boolean onItemLongClick(@NonNull View view, int position, @NonNull RadioItem item) {
        // Only stored agents (positive ids) get the edit/delete menu; built-in rows have ids of 0
        // or below. The event is consumed either way.
        int id = items.get(position).getId();
        if (id > 0) {
            // show selection dialog
            final DialogBuilder builder = DialogBuilder.create(requireContext());
            builder.setItems(new String[]{Y0(R.string.x), Y0(R.string.s)}, (p, v, i, l) -> onDeleteChoice(id, position, p, v, i, l));

            // show dialog
            builder.showAt(view);
        }
        // we handled the event
        return true;
    }

    /**
     * This is invoked when the user clicks one of the action controls.
     * @param view The parent view that holds the compound views.
     * @param position The position of the view in the adapter.
     * @param action The view item model.
     */
    private void onActionClicked(@NonNull View view, int position, @NonNull ActionItem action) {
        // Action id 1 is the source row created in buildRows.
        if (action.getId() == 1) {
            showSelectionDialog();
        }
    }

    /**
     * Reload the built-in items and the stored items.
     */
    public final void reloadItems() {
        // get the built-in items
        final List<UserAgent> list = TextUtils2.getBuiltInItems(requireContext());

        // get the current action value
        selectedId = settings.getUserAgentId();
        // Built-in entries come first, then stored agents of type 1, so list positions of
        // built-ins stay fixed.
        list.addAll(repository.userAgents().findByType(1));

        // clear everything
        items.clear();

        // update the adapter
        items.addAll(list);
        // The adapter gets raw agents here; callers follow with refreshAdapter(buildRows()) to
        // replace them with rows.
        adapter.setItems(list);
    }

    /**
     * This is invoked when an item is selected.
     * @param item The item that is now selected.
     */
    public final void applySelection(@NonNull UserAgent item) {
        // update the value
        selectedId = item.getId();
        settings.setUserAgentId(selectedId);
        // Only ids for which requiresValue is true copy the agent's text into settings; others
        // keep the previous value.
        if (TextUtils2.requiresValue(selectedId)) {
            settings.setUserAgentValue(item.getValue());
        }
        // mark settings modified
        AppStateManager.getInstance().setModified(true);
    }

    /**
     * This is invoked to update the adapter with new rows.
     * @param updated The updated collection.
     */
    public final void refreshAdapter(@NonNull List<Object> updated) {
        // Before the view is created there is no adapter, so updates are dropped rather than
        // failing.
        if (adapter == null) return;
        // update the adapter
        final List<Object> original = adapter.getItems();
        // The diff is computed against the old rows before setItems replaces them, then dispatched
        // so only changed rows animate.
        final androidx.recyclerview.widget.DiffUtil.DiffResult result = androidx.recyclerview.widget.DiffUtil.calculateDiff(new ItemDiffCallback(original, updated));
        adapter.setItems(updated);
        result.dispatchUpdatesTo(adapter);
    }

    /**
     * Load the item from the database asynchronously.
     * @param id The identifier of the item.
     */
    public final void loadItemAsync(int id) {
        // The position is taken before the background load; a -1 here makes storeItem append. If
        // the list changes meanwhile, the position may point elsewhere.
        final int position;
        // nothing to do without an adapter
        if (adapter == null) return;
        // check if we are adding an item
        position = indexOfItem(id);
        // load item in the background
        io.reactivex.rxjava3.core.Maybe.fromCallable(() -> loadItem(id))
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(LifecycleTransformer.bind(getViewLifecycleOwner()))
                .subscribe(item -> storeItem(position, id, item),
                        timber.log.Timber::d);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // create special combined adapter
        adapter = new ItemAdapter(Collections.emptyList());
        // add handler for headers
        adapter.register(HeaderItem.class, new HeaderItemDelegate());
        // create handler for button controls
        final ItemDelegate<RadioItem> buttonHandler = new RadioItemDelegate();
        buttonHandler.setOnClickListener(this::onSelectItem);
        buttonHandler.setOnLongClickListener(this::onItemLongClick);
        adapter.register(RadioItem.class, buttonHandler);
        // create handler for actions
        final ItemDelegate<ActionItem> actionHandler = new ActionItemDelegate();
        actionHandler.setOnClickListener(this::onActionClicked);
        adapter.register(ActionItem.class, actionHandler);
        // create handler for toggle controls
        final ItemDelegate<SwitchItem> toggleHandler = new SwitchItemDelegate();
        toggleHandler.setOnClickListener(this::onToggleClicked);
        adapter.register(SwitchItem.class, toggleHandler);
        // set the adapter
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        // Delegates must be registered before any rows are set, since each row class needs its
        // handler.
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // load the values
        settings = SettingsProvider.getSettings();
        repository = SettingsProvider.getDatabase();
        reloadItems();
        // update the view
        refreshAdapter(buildRows());
    }

    @Override
    public void setupToolbar(@NonNull ActionToolbar toolbar) {
        // apply appearance changes
        HintUtils.applyTitle(toolbar, R.string.b_);
        // add action buttons
        final ActionToolbar.Action add = new ActionToolbar.Action(1, 1, DrawableUtils.createIcon(requireContext(), R.drawable.az, R.string.sx), Y0(R.string.a7));
        toolbar.addAction(add, this::onAddClicked);
    }

    /**
     * Load the rows.
     * @return A list of rows.
     */
    public final List<Object> buildRows() {
        final List<Object> output = new ArrayList<>();
        // add one item for every available option
        for (UserAgent item : items) {
            // Row ids equal agent ids, and exactly the agent matching selectedId is checked.
            output.add(new RadioItem(item.getId(), item.getName(), item.getId() == selectedId));
        }
        // does nothing, just provides a separation
        output.add(new HeaderItem(Y0(R.string.qt)));
        // get the current user agent source
        final int sourceId = settings.getSourceId();
        final String summary = TextUtils2.getSourceName(requireContext(), sourceId);
        // display the available user agent list
        output.add(new ActionItem(1, Y0(R.string.xe), summary));
        // add other available settings
        final ToggleOption setting = settings.getToggleOption();
        // The switch id 2 must match the check in onToggleClicked.
        output.add(new SwitchItem(2, Y0(R.string.xf), Y0(R.string.xg), setting.isEnabled()));
        // return the rows
        return output;
    }

    /**
     * Show the user agent source selection dialog.
     */
    public final void showSelectionDialog() {
        // list all choices
        final List<UserAgent> choices = new ArrayList<>();
        final int current = settings.getSourceId();
        for (UserAgent item : items) {
            // custom values and some built-in values
            final int id = item.getId();
            // Positive ids are stored agents; of the built-ins only 0, -3, -4 and -5 are offered
            // as sources.
            if (id > 0 || id == 0 || id == -3 || id == -4 || id == -5) {
                choices.add(item);
            }
        }
        // extract the names
        final String[] names = new String[choices.size()];
        // Defaults to the first choice when the current source id is not among the choices.
        int position = 0;
        for (int i = 0, count = choices.size(); i < count; i++) {
            names[i] = choices.get(i).getName();
            if (choices.get(i).getId() == current) {
                position = i;
            }
        }
        // create a single choice dialog
        final DialogBuilder builder = DialogBuilder.create(requireContext());
        builder.setTitle(Y0(R.string.xe))
               .setSingleChoiceItems(names, position, (p, a, i, l) -> onItemSelected(choices, p, a, i, l))
               .show();
        // we modified the settings
        AppStateManager.getInstance().setModified(true);
    }

    /**
     * Open the editor fragment.
     * @param sourceId The source identifier.
     */
    public final void openEditor(int sourceId) {
        // create parent bundle
        final Bundle bundle = SettingsEditFragment.createArguments(sourceId);
        // set result listener
        getParentFragmentManager().setFragmentResultListener("ua_result", this, this::onEditorResult);
        // The result listener is registered before navigating so the editor's reply is delivered;
        // onEditorResult clears it afterwards.
        FragmentNavigator.open(this, SettingsEditFragment.class, bundle, null);
    }

    /**
     * Return the index of the item with the given id.
     * @param removeId The id of the item.
     * @return The index of the item.
     */
    public final int indexOfItem(int removeId) {
        // Linear scan by id; returns -1 when absent, which callers treat as "add".
        for (int i = 0, count = items.size(); i < count; i++) {
            UserAgent item = items.get(i);
            if (item.getId() == removeId) {
                return i;
            }
        }
        // no item has the given id
        return -1;
    }
}
