/*
 * Edits a bookmark folder's name and picks its parent from a dropdown list, optionally offering a
 * row to create a new folder. The views are built in code, and onViewCreated wires the list,
 * subscribes to the BookmarkEditViewModel LiveData, then passes the arguments to the view model.
 * The view model drives the screen: the parent folder fills the header, the edited folder fills
 * the name field, the folder list fills the dropdown, and a save result is sent back to the caller
 * before leaving. Creating a folder opens a nested instance of this fragment under a derived
 * result key and selects the id it returns.
 */
package app.folderpicker;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.view.Gravity;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.ViewCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;

import dev.kit.ui.args.BundleBuilder;
import lib.common.ui.helper.ViewClickListener;
import lib.kit.ui.adapter.MultiTypeAdapter;
import lib.common.ui.builder.ViewBuilder;
import lib.ui.util.Navigator;
import lib.kit.ui.util.UiUtils;
import lib.ui.util.StringUtils;
import lib.common.ui.util.FocusUtils;
import lib.common.ui.widget.ActionBarView;

import app.core.SettingsProvider;
import app.ui.picker.rows.ClickableRowAdapter;
import app.graphics.DrawableUtils;
import app.browser.common.style.EditTextUtils;
import app.browser.common.style.AnimationUtils;
import app.url.util.HintUtils;
import app.url.util.KeyboardUtils;
import app.url.util.ScrollUtils;
import app.common.widget.TextInputView;
import app.core.ui.base.BaseFragment2;
import app.core.data.bookmark.BookmarkFolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import via.mod.R;

public class FolderSelectFragment extends BaseFragment2 {
    /**
     * Used as the result key when the arguments name none.
     */
    public static final String TAG = FolderSelectFragment.class.getName();

    public EditText nameInput;
    public TextView headerText;
    public RecyclerView dropdownList;
    public ImageView arrow;
    public MultiTypeAdapter adapter;
    /**
     * Set by readArguments; when true, showItems appends a create-folder row after the folders.
     */
    public boolean creationEnabled;
    public BookmarkEditViewModel viewModel;
    public ActionBarView toolbar;

    /**
     * Null ids and a false flag are left out of the bundle, so readArguments falls back to null
     * ids and creation disabled.
     */
    public static Bundle createArguments(String selectedFolderId, String currentFolderId, boolean creationEnabled) {
        Bundle arguments = new Bundle();
        if (selectedFolderId != null) {
            arguments.putString("id", selectedFolderId);
        }
        if (currentFolderId != null) {
            arguments.putString("parent_folder_id", currentFolderId);
        }
        if (creationEnabled) {
            arguments.putBoolean("creation_enabled", true);
        }
        return arguments;
    }

    @Override
    public void A1(Bundle savedInstanceState) {
        super.A1(savedInstanceState);
        // The view model comes from the factory supplied by SettingsProvider; observeViewModel,
        // readArguments and submitName all dereference it.
        this.viewModel = new ViewModelProvider(this, SettingsProvider.getViewModelFactory()).get(BookmarkEditViewModel.class);
    }

    @Override
    public void K1(boolean hidden) {
        super.K1(hidden);
        // The keyboard is hidden only when called with true.
        if (hidden) {
            KeyboardUtils.hide(rootView);
        }
    }

    @Override
    public void onPause() {
        // Hidden before super.onPause while rootView is still attached.
        KeyboardUtils.hide(rootView);
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setupLists creates the adapter that showItems diffs against, so it must run before the
        // observers are registered.
        setupLists();
        observeViewModel();
        readArguments();
    }

    @Override
    public View createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        RelativeLayout outer = new ViewBuilder<>(
                new RelativeLayout(requireContext()),
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .paddingHorizontal(FocusUtils.dp(requireContext(), 16))
                .paddingVertical(FocusUtils.dp(requireContext(), 12))
                .build();

        // These ids are generated at runtime so the rules below can refer to sibling views.
        // headerParentId becomes the id of headerText, and headerId becomes the id of arrow.
        final int inputId = FocusUtils.generateViewId();
        TextInputView inputLayout = new ViewBuilder<>(
                new TextInputView(requireContext()),
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                .id(inputId)
                .padding(FocusUtils.dp(requireContext(), 10))
                .marginBottom(FocusUtils.dp(requireContext(), 12))
                .backgroundResource(R.drawable.w)
                .apply(layout -> configureNameInput(layout))
                .build();
        // Kept so submitName and showFolderInfo can read and write the text.
        nameInput = inputLayout.getEditText();

        final int headerParentId = FocusUtils.generateViewId();
        ImageView iconWrapper = new ViewBuilder<>(
                new ImageView(requireContext()),
                new RelativeLayout.LayoutParams(FocusUtils.dp(requireContext(), 20), ViewGroup.LayoutParams.WRAP_CONTENT))
                .id(FocusUtils.generateViewId())
                .rule(144, headerParentId)
                .marginEnd(FocusUtils.dp(requireContext(), 16))
                .apply(img -> {
                    ScrollUtils.styleIcon(img);
                    img.setImageResource(R.drawable.c1);
                })
                .build();

        final int headerId = FocusUtils.generateViewId();
        headerText = new ViewBuilder<>(
                new TextView(requireContext()),
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                .id(headerParentId)
                .padding(FocusUtils.dp(requireContext(), 10))
                .marginBottom(FocusUtils.dp(requireContext(), 12))
                .backgroundResource(R.drawable.x)
                .rule(2, iconWrapper.getId())
                .rule(4, headerId)
                .rule(32, inputLayout.getId())
                .apply(textView -> configureHeader(textView))
                .build();

        arrow = new ViewBuilder<>(
                new ImageView(requireContext()),
                new RelativeLayout.LayoutParams(FocusUtils.dp(requireContext(), 42), ViewGroup.LayoutParams.WRAP_CONTENT))
                .id(headerId)
                .marginStart(FocusUtils.dp(requireContext(), 10))
                .rule(144, headerParentId)
                .backgroundResource(R.drawable.o)
                .visibility(View.GONE)
                .apply(img -> {
                    ScrollUtils.styleIcon(img);
                    img.setImageDrawable(DrawableUtils.getIcon(
                            img.getContext(),
                            R.drawable.ab,
                            R.string.uh));
                })
                .build();

        // Starts GONE and fully transparent; toggleDropdown treats GONE as closed.
        dropdownList = new ViewBuilder<>(
                new RecyclerView(requireContext()),
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                .rule(9, inputId)
                .rule(32, headerParentId)
                .apply(rv -> {
                    rv.setVisibility(View.GONE);
                    rv.setAlpha(0f);
                })
                .build();

        outer.addView(inputLayout);
        outer.addView(iconWrapper);
        outer.addView(headerText);
        outer.addView(arrow);
        outer.addView(dropdownList);
        return outer;
    }

    @Override
    public void setupToolbar(ActionBarView toolbar) {
        super.setupToolbar(toolbar);
        HintUtils.applyTitle(toolbar, R.string.vj);
        // The toolbar action saves the typed name through submitName.
        toolbar.addAction(
                new ActionBarView.Action(
                        FocusUtils.generateViewId(),
                        0,
                        null,
                        Y0(R.string.fw)),
                new ViewClickListener() {
                    @Override
                    public void onClick(View view) {
                        submitName();
                    }
                });
        // Stored for showFolderInfo, which changes the title for a new folder.
        this.toolbar = toolbar;
    }

    private void configureNameInput(TextInputView inputLayout) {
        EditText editText = inputLayout.getEditText();
        // The Next action and no-suggestions flag apply to a single-line name.
        editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        editText.setHint(R.string.j6);
        editText.setGravity(Gravity.CENTER_VERTICAL);
        ScrollUtils.styleInput(editText);
        EditTextUtils.setTextSize(editText, AnimationUtils.getTextSize(requireContext()));
    }

    private void configureHeader(TextView header) {
        header.setHint(R.string.j3);
        EditTextUtils.styleField(header);
        EditTextUtils.styleHint(header);
        EditTextUtils.setTextSize(header, AnimationUtils.getTextSize(requireContext()));
        ScrollUtils.styleText(header);
    }

    public final void readArguments() {
        // A missing bundle or key yields null ids and creation disabled; both ids go to initFolder
        // unchanged.
        String folderId = getArguments() == null ? null : getArguments().getString("id");
        String currentId = getArguments() == null ? null : getArguments().getString("parent_folder_id");
        creationEnabled = getArguments() != null
                && getArguments().getBoolean("creation_enabled", false);
        viewModel.initFolder(folderId, currentId);
    }

    public final void submitName() {
        // An empty title focuses and shakes the field instead of saving. A whitespace-only title
        // still passes, because TextUtils.isEmpty checks only the length.
        String title = nameInput.getText().toString();
        if (TextUtils.isEmpty(title)) {
            FocusUtils.requestFocus(nameInput);
            UiUtils.shake(nameInput);
        } else {
            viewModel.saveFolderName(title);
        }
    }

    public final void openCreateFolder() {
        // The nested screen posts under this screen's key plus ".create". For example, a top
        // screen without "result_key" listens on TAG + ".create", and a screen opened from there
        // would use TAG + ".create.create". The current parent folder is passed as the new
        // folder's parent, and creation stays enabled.
        String createKey = resultKey() + ".create";
        getParentFragmentManager().setFragmentResultListener(createKey, this, this::onCreateResult);
        BookmarkFolder parent = viewModel.getParentFolder().getValue();
        String folderId = parent == null ? null : parent.getId();
        Bundle arguments = FolderSelectFragment.createArguments(null, folderId, true);
        arguments.putString("result_key", createKey);
        Navigator.open(this, FolderSelectFragment.class, arguments);
    }

    private String resultKey() {
        // Falls back to TAG when there are no arguments or no "result_key".
        return getArguments() == null ? TAG : getArguments().getString("result_key", TAG);
    }

    private void onCreateResult(String key, Bundle result) {
        // The new id is selected only when present. The listener is then cleared, so each
        // openCreateFolder call registers it again.
        String id = result.getString("id");
        if (id != null) {
            viewModel.selectFolder(id);
        }
        getParentFragmentManager().clearFragmentResultListener(key);
    }

    public final void observeViewModel() {
        // All four observers use the view lifecycle, so they are removed when the view is
        // destroyed.
        viewModel.getParentFolder().observe(getViewLifecycleOwner(), this::updateHeader);
        viewModel.getEditFolder().observe(getViewLifecycleOwner(), this::showFolderInfo);
        viewModel.getFolders().observe(getViewLifecycleOwner(), this::showItems);
        viewModel.getSaveResult().observe(getViewLifecycleOwner(), this::returnSelection);
    }

    private void updateHeader(BookmarkFolder folder) {
        // A folder with an empty id is shown with a string resource instead of its title.
        headerText.setText(StringUtils.isEmpty(folder.getId())
                ? Y0(R.string.pn) : folder.getTitle());
    }

    private void showFolderInfo(BookmarkFolder folder) {
        // The toolbar title changes only for a new folder; the name field is filled in either
        // case.
        if (viewModel.isNewFolder()) {
            toolbar.setTitle(Y0(R.string.mi));
        }
        nameInput.setText(folder.getTitle());
    }

    private void showItems(List<BookmarkListItem> items) {
        // Create the list with items
        List<Object> list = new ArrayList<>();
        // A null list counts as empty, and the create row is always last when enabled.
        if (items != null) {
            list.addAll(items);
        }
        if (creationEnabled) {
            list.add(new TitledIcon(DrawableUtils.getIcon(
                    requireContext(),
                    R.drawable.c2,
                    R.string.t_),
                    Y0(R.string.mi)));
        }

        // Apply the changes
        DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new ItemDiffCallback(adapter.getItems(), list));
        adapter.setItems(list);
        diff.dispatchUpdatesTo(adapter);
    }

    public final void toggleDropdown() {
        // A list that is GONE is opened; any other state closes it.
        final boolean show = dropdownList.getVisibility() == View.GONE;
        final Interpolator interpolator = new AccelerateDecelerateInterpolator();

        if (show) {
            // Opening turns the arrow 180 degrees from its current angle, while closing animates
            // it back to exactly 0.
            arrow.animate()
                    .rotationBy(180f)
                    .setDuration(140L)
                    .setInterpolator(interpolator)
                    .start();
        } else {
            arrow.animate()
                    .rotation(0f)
                    .setDuration(140L)
                    .setInterpolator(interpolator)
                    .start();
        }

        if (show) {
            // The list is made visible before fading in. On close it is set GONE only after the
            // 140ms fade ends.
            dropdownList.setVisibility(View.VISIBLE);
            dropdownList.animate()
                    .alpha(1f)
                    .setDuration(140)
                    .setInterpolator(interpolator)
                    .start();
        } else {
            ViewCompat.animate(dropdownList)
                    .alpha(0f)
                    .setDuration(140)
                    .withEndAction(this::hideList)
                    .setInterpolator(interpolator)
                    .start();
        }
    }

    private void hideList() {
        dropdownList.setVisibility(View.GONE);
    }

    private void returnSelection(BookmarkFolder folder) {
        // Runs for each save result the view model emits; "id" is the key onCreateResult reads.
        Bundle extra = BundleBuilder.create()
                .putString("id", folder.getId()).build();
        // Sends the saved folder id under the key from the arguments, or this class's tag, then leaves the screen.
        getParentFragmentManager().setFragmentResult(resultKey(), extra);
        requireActivity().onBackPressed();
    }

    private void onHeaderClicked(View view) {
        toggleDropdown();
    }

    private void onArrowClicked(View view) {
        toggleDropdown();
    }

    private void onTreeItemClicked(View itemView, int position, BookmarkListItem item) {
        // The picked folder becomes the parent, and the view model's LiveData then updates the
        // header and list.
        viewModel.setParentFolder(item.getFolder());
    }

    private void onOptionClicked(View itemView, int position, TitledIcon titledIcon) {
        openCreateFolder();
    }

    public final void setupLists() {
        headerText.setOnClickListener(this::onHeaderClicked);
        arrow.setOnClickListener(this::onArrowClicked);

        dropdownList.setItemAnimator(new DefaultItemAnimator());
        dropdownList.setLayoutManager(new LinearLayoutManager(requireContext()));
        // Matches the transparent start state set in createContentView.
        dropdownList.setAlpha(0f);

        // Starts empty; showItems replaces the items and diffs from this empty list.
        adapter = new MultiTypeAdapter(Collections.emptyList());

        FolderTreeAdapter treeAdapter = new FolderTreeAdapter();
        // Checkable rows get a rounded highlight when selected.
        treeAdapter.setCheckable(true);
        treeAdapter.setClickListener((view, position, listItem) -> {
            onTreeItemClicked(view, position, listItem);
        });
        // The adapter picks a row binder by each item's class.
        adapter.register(BookmarkListItem.class, treeAdapter);

        ClickableRowAdapter<TitledIcon> optionAdapter = new TitledIconAdapter(true);
        optionAdapter.setClickListener((view, position, listItem) -> {
            onOptionClicked(view, position, listItem);
        });
        adapter.register(TitledIcon.class, optionAdapter);

        dropdownList.setAdapter(adapter);
    }
}
