/*
 * Builds a bookmark edit screen entirely in code: a RelativeLayout holding a name input, a URL
 * input, a tappable folder label with an arrow, an optional favorite checkbox and a hidden folder
 * list. After the view is created, listeners and the list adapter are wired first, then the view
 * model's LiveData is observed, and only then are the arguments read and handed to the view model
 * for loading. Tapping the folder label or arrow fades the folder list in or out. Choosing a row
 * asks the view model to load that folder as the parent, while the trailing add row opens a folder
 * picker whose answer is fed back into the view model. Saving checks the fields, normalizes the
 * URL and passes it to the view model; when the saved bookmark comes back, its id is posted as a
 * fragment result under TAG and the screen goes back.
 */
package app.folderpicker;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.ViewCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;

import app.webutil.UrlUtils;
import lib.kit.ui.adapter.MultiTypeAdapter;
import lib.common.ui.builder.ViewBuilder;
import dev.kit.ui.args.BundleBuilder;
import lib.ui.common.ClickAction;
import lib.common.ui.util.FocusUtils;
import lib.ui.util.Navigator;
import lib.common.ui.util.ResUtils;
import lib.ui.util.StringUtils;
import lib.common.ui.util.ThemeUtils;
import lib.kit.ui.util.UiUtils;
import app.widget.ToolbarView;

import app.core.ui.base.BaseFragment2;
import app.browser.common.style.AnimationUtils;
import app.browser.common.style.EditTextUtils;
import app.common.widget.TextInputView;
import app.core.data.bookmark.BookmarkFolder;
import app.main.data.bookmark.BookmarkItem;
import app.graphics.DrawableUtils;
import app.core.SettingsProvider;

import app.url.util.HintUtils;
import app.url.util.KeyboardUtils;
import app.url.util.ScrollUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import via.mod.R;

public class BookmarkEditFragment
      extends BaseFragment2
{
    /**
     * Full class name, used as the fragment result key both for the saved bookmark id and for the
     * folder_created flag, so a listener must check which key the bundle carries.
     */
    public static final String TAG = BookmarkEditFragment.class.getName();

    public RecyclerView folderList;
    public EditText titleInput;
    public EditText urlInput;
    public TextView folderText;
    public ToolbarView toolbar;
    public ImageView expandArrow;
    /**
     * Starts with an empty list; showFolders replaces its items and dispatches DiffUtil updates to
     * it.
     */
    public MultiTypeAdapter folderAdapter;
    public CheckBox favoriteCheck;

    /**
     * Copied from the favorite_enabled argument in readArguments; it decides whether the checkbox
     * stays visible, takes part in the toggle animation and counts when saving.
     */
    public boolean favoriteEnabled;
    public BookmarkItemEditViewModel viewModel;


    @Override
    public void setupToolbar(ToolbarView toolbar) {
        super.setupToolbar(toolbar);
        HintUtils.setTitle(toolbar, R.string.vh);
        // The menu item gets a freshly generated id and a text label with no icon; its click runs
        // the same save path as saveBookmark.
        toolbar.addItem(new ToolbarView.Item(FocusUtils.generateId(), 0, null, Y0(R.string.fw)), new ClickAction() {
            @Override
            public void onClick(View v) {
                onSaveMenuClick(BookmarkEditFragment.this);

            }
        });
        // Kept so showBookmark can retitle the toolbar when the view model reports a new item.
        this.toolbar = toolbar;
    }

    public static void onSaveMenuClick(BookmarkEditFragment fragment) {
        fragment.saveBookmark();
    }

    /**
     * observeViewModel, readArguments and saveBookmark all dereference viewModel, so this must
     * have run before onViewCreated; the provider is scoped to the fragment, so the same view
     * model survives view recreation.
     */
    @Override
    public void A1(Bundle savedState) {
        super.A1(savedState);
        ViewModelProvider provider = new ViewModelProvider(this, SettingsProvider.getViewModelFactory());
        viewModel = provider.get(BookmarkItemEditViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        RelativeLayout main = new ViewBuilder<>(
                new RelativeLayout(requireContext()),
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .paddingStart(FocusUtils.dpToPx(requireContext(), 16.0F))
                .paddingTop(FocusUtils.dpToPx(requireContext(), 12.0F))
                .build();
        // Generated up front because the URL container and the folder list both refer to this id
        // in their layout rules.
        int titleId = FocusUtils.generateId();
        TextInputView titleInputContainer = new ViewBuilder<>(
                new TextInputView(requireContext()),
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                .id(titleId)
                .marginTop(FocusUtils.dpToPx(requireContext(), 10.0F))
                .marginBottom(FocusUtils.dpToPx(requireContext(), 12.0F))
                .backgroundRes(R.drawable.w)
                .configure(this::configureNameInput)
                .build();
        // Only the inner EditTexts are kept; the containers matter only for layout.
        titleInput = titleInputContainer.getEditText();
        TextInputView urlInputContainer = new ViewBuilder<>(
                new TextInputView(requireContext()),
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                .id(FocusUtils.generateId())
                .marginTop(FocusUtils.dpToPx(requireContext(), 10.0F))
                .marginBottom(FocusUtils.dpToPx(requireContext(), 12.0F))
                .backgroundRes(R.drawable.w)
                .rule(41, titleId)
                .configure(this::configureUrlInput)
                .build();
        urlInput = urlInputContainer.getEditText();

        // The folder label's id is generated before the icon exists because the icon's layout rule
        // must point at the label, which is built afterwards.
        int folderContainerId = FocusUtils.generateId();
        ImageView folderIcon = new ViewBuilder<>(
                new ImageView(requireContext()),
                new RelativeLayout.LayoutParams(ResUtils.getDimen(requireContext(), R.dimen.g), ViewGroup.LayoutParams.WRAP_CONTENT))
                .rule(144, folderContainerId)
                .marginEnd(FocusUtils.dpToPx(requireContext(), 16.0F))
                .id(FocusUtils.generateId())
                .configure(img -> {
                    ScrollUtils.prepareIcon(img);
                    img.setImageDrawable(DrawableUtils.getDrawable(img.getContext(), R.drawable.c1, R.string.t9));
                })
                .build();
        // Same reason: the folder label refers to the arrow's id before the arrow view is built.
        int arrowId = FocusUtils.generateId();
        folderText = new ViewBuilder<>(
                new TextView(requireContext()),
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                .id(folderContainerId)
                .marginTop(FocusUtils.dpToPx(requireContext(), 10.0F))
                .marginBottom(FocusUtils.dpToPx(requireContext(), 12.0F))
                .backgroundRes(R.drawable.x)
                .rule(2, folderIcon.getId())
                .rule(4, arrowId)
                .rule(32, urlInputContainer.getId())
                .configure(this::configureFolderHint)
                .build();
        // Hidden by readArguments when favorites are disabled; otherwise toggleFolderList fades it
        // out while the folder list is shown.
        favoriteCheck = new ViewBuilder<>(
                new CheckBox(requireContext()),
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                .marginBottom(FocusUtils.dpToPx(requireContext(), 12.0F))
                .marginStart(FocusUtils.dpToPx(requireContext(), 8.0f))
                .rule(32, folderContainerId)
                .rule(9, urlInput.getId())
                .configure(c -> {
                    c.setButtonDrawable(AnimationUtils.getCheckboxDrawable(c.getContext()));
                    c.setText(R.string.b);
                    c.setTextColor(ThemeUtils.getThemeColor(c.getContext(), R.attr.ac));
                    c.setTextSize(TypedValue.COMPLEX_UNIT_PX, AnimationUtils.getTextSize(c.getContext()));
                })
                .build();
        // Starts as GONE; expanding rotates it by 180 degrees relative to its current angle and
        // collapsing sets the angle back to 0.
        expandArrow = new ViewBuilder<>(
                new ImageView(requireContext()),
                new RelativeLayout.LayoutParams(ResUtils.getDimen(requireContext(), R.dimen.e), ResUtils.getDimen(requireContext(), R.dimen.e)))
                .id(arrowId)
                .marginStart(ResUtils.getDimen(requireContext(), R.dimen.c))
                .rule(144, folderContainerId)
                .backgroundRes(R.drawable.o)
                .visibility(View.GONE)
                .configure(img -> {
                    ScrollUtils.prepareIcon(img);
                    img.setImageDrawable(DrawableUtils.getDrawable(img.getContext(), R.drawable.ab, R.string.uh));
                })
                .build();
        // Starts GONE and fully transparent, which is the collapsed state that toggleFolderList
        // tests for and fades from.
        folderList = new ViewBuilder<>(
                new RecyclerView(requireContext()),
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                .rule(9, titleId)
                .rule(32, folderContainerId)
                .configure(r -> {
                    r.setVisibility(View.GONE);
                    r.setAlpha(0);
                })
                .build();


        // Later views are drawn on top, so the folder list, added last, draws over the checkbox
        // where they overlap.
        main.addView(titleInputContainer);
        main.addView(urlInputContainer);
        main.addView(folderIcon);
        main.addView(folderText);
        main.addView(favoriteCheck);
        main.addView(expandArrow);
        main.addView(folderList);
        return main;
    }

    /**
     * IME action NEXT moves focus on to the following field, the URL input; suggestions are turned
     * off for the name.
     */
    private void configureNameInput(TextInputView t) {
        EditText edit = t.getEditText();
        edit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        edit.setHint(R.string.j6);
        edit.setGravity(Gravity.CENTER_VERTICAL);
        ScrollUtils.setupScrolling(edit);
        EditTextUtils.applyTheme(edit, AnimationUtils.getTextColor(requireContext()));
    }

    /**
     * Uses IME action DONE because it is the last input on the screen.
     */
    private void configureUrlInput(TextInputView t) {
        EditText edit = t.getEditText();
        edit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        edit.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
        edit.setHint(R.string.j7);
        edit.setGravity(Gravity.CENTER_VERTICAL);
        ScrollUtils.setupScrolling(edit);
        EditTextUtils.applyTheme(edit, AnimationUtils.getTextColor(requireContext()));
        // setFilters replaces any existing filters with one length filter of Integer.MAX_VALUE, so
        // there is no practical length cap.
        edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(Integer.MAX_VALUE) });
    }

    private void configureFolderHint(TextView t) {
        t.setHint(R.string.j3);
        EditTextUtils.resetStyle(t);
        EditTextUtils.clearBackground(t);
        EditTextUtils.applyTheme(t, AnimationUtils.getTextColor(requireContext()));
    }


    /**
     * setupListeners must come before observeViewModel, because showFolders reads
     * folderAdapter.getItems(); readArguments comes last so that loading starts only once
     * observers are attached.
     */
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        setupListeners();
        observeViewModel();
        readArguments();
    }

    /**
     * The label and the arrow both toggle the list. The adapter has two row types: checkable
     * folder tree rows of type BookmarkListItem, and TitledIcon rows, used here for the add-folder
     * entry.
     */
    public final void setupListeners() {
        folderText.setOnClickListener(this::onTitleClick);
        expandArrow.setOnClickListener(this::onArrowClick);
        folderList.setItemAnimator(new DefaultItemAnimator());
        folderList.setLayoutManager(new LinearLayoutManager(requireContext()));
        folderAdapter = new MultiTypeAdapter(Collections.emptyList());
        FolderTreeAdapter treeAdapter = new FolderTreeAdapter();
        treeAdapter.setCheckable(true);
        treeAdapter.setClickListener(this::onFolderItemClick);
        folderAdapter.register(BookmarkListItem.class, treeAdapter);
        TitledIconAdapter titledIconAdapter = new TitledIconAdapter(true);
        titledIconAdapter.setClickListener(this::onFolderAddClick);
        folderAdapter.register(TitledIcon.class, titledIconAdapter);
        folderList.setAdapter(folderAdapter);
    }

    /**
     * The view lifecycle owner removes these observers when the view is destroyed; new observers
     * get the latest stored values again when a new view is created.
     */
    public final void observeViewModel() {
        viewModel.getEditFolder().observe(getViewLifecycleOwner(), this::showFolderTitle);
        viewModel.getParentFolder().observe(getViewLifecycleOwner(), this::showBookmark);
        viewModel.getFolders().observe(getViewLifecycleOwner(), this::showFolders);
        viewModel.getSaveResult().observe(getViewLifecycleOwner(), this::onBookmarkSaved);
    }

    /**
     * The incoming list is copied before the add-folder entry is appended, so the LiveData's own
     * list is never modified and the add entry always ends up last.
     */
    private void showFolders(List list) {
        list = new ArrayList<>(list);
        list.add(new TitledIcon (DrawableUtils.getDrawable(requireContext(), R.drawable.c2, R.string.t_), Y0(R.string.mi)));
        // The diff must be computed against the old items before setItems replaces them; computing
        // it afterwards would compare the new list with itself and dispatch no changes.
        DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new ItemDiffCallback(folderAdapter.getItems(), list));
        folderAdapter.setItems(list);
        diff.dispatchUpdatesTo(folderAdapter);
    }

    /**
     * Runs on every emission of the parent LiveData and overwrites whatever the user has typed
     * into both fields.
     */
    private void showBookmark(BookmarkItem bookmark) {
        if (viewModel.isNewFolder()) {
            toolbar.setTitle(Y0(R.string.a));
        }
        titleInput.setText(bookmark.getTitle());
        urlInput.setText(bookmark.getUrl());
    }

    /**
     * A folder with an empty id gets a fixed string resource instead of its title.
     */
    private void showFolderTitle(BookmarkFolder f) {
        folderText.setText(StringUtils.isEmpty(f.getId())
                ? Y0(R.string.pn)
                : f.getTitle());
    }

    /**
     * Every key reads as null when there are no arguments, and favoriteEnabled is then false.
     * createEditArgs supplies url, title and folderId with no id, while createArgsForId supplies
     * only id. This runs on each view creation, so initBookmark is called again after the view is
     * recreated.
     */
    public final void readArguments() {
        String folderId = getArguments() == null ? null : getArguments().getString("id");
        String title = getArguments() == null ? null : getArguments().getString("title");
        String url = getArguments() == null ? null : getArguments().getString("url");
        String parentId = getArguments() == null ? null : getArguments().getString("folderId");
        favoriteEnabled = getArguments() != null && getArguments().getBoolean("favorite_enabled");
        viewModel.initBookmark(folderId, title, url, parentId);
        if (!favoriteEnabled) {
            favoriteCheck.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the soft keyboard when this is called with hidden set to true.
     */
    @Override
    public void K1(boolean hidden) {
        super.K1(hidden);
        if (hidden) {
            KeyboardUtils.hide(rootView);
        }
    }

    /**
     * Hides the soft keyboard before the fragment is paused.
     */
    @Override
    public void onPause() {
        KeyboardUtils.hide(rootView);
        super.onPause();
    }

    private void onTitleClick(View v) {
        toggleFolderList();
    }

    private void onArrowClick(View v) {
        toggleFolderList();
    }

    /**
     * The direction is chosen from the list's visibility: GONE means expand. Expanding rotates the
     * arrow from 0 to 180, makes the list VISIBLE, fades it in over 140 ms and fades the checkbox
     * out, setting it to GONE at the end. Collapsing rotates the arrow back to 0, fades the list
     * out and sets it to GONE at the end, while the checkbox is made visible at once and faded in.
     */
    public final void toggleFolderList() {
        boolean isExpanding = folderList.getVisibility() == View.GONE;
        AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
        if (isExpanding) {
            expandArrow.animate().rotationBy(180).setDuration(140).setInterpolator(interpolator).start();
            folderList.setVisibility(View.VISIBLE);
            folderList.animate().alpha(1).setDuration(140).setInterpolator(interpolator).start();
            if (favoriteEnabled) {
                ViewCompat.animate(favoriteCheck)
                        .alpha(0).setDuration(140)
                        .withEndAction(this::hideFavoriteBox)
                        .setInterpolator(interpolator)
                        .start();
            }
        } else {
            expandArrow.animate().rotation(0).setDuration(140).setInterpolator(interpolator).start();
            ViewCompat.animate(folderList)
                    .alpha(0).setDuration(140)
                    .withEndAction(this::hideFolderList)
                    .setInterpolator(interpolator).start();
            if (favoriteEnabled) {
                favoriteCheck.setVisibility(View.VISIBLE);
                favoriteCheck.animate().alpha(1).setDuration(140).setInterpolator(interpolator).start();
            }
        }
    }

    /**
     * End action of the collapse fade, so the list keeps its space until it is fully transparent.
     */
    private void hideFolderList() {
        folderList.setVisibility(View.GONE);
    }

    /**
     * End action of the expand fade, so the checkbox is removed only once it is invisible.
     */
    private void hideFavoriteBox() {
        favoriteCheck.setVisibility(View.GONE);
    }

    /**
     * The row position is ignored; the tapped folder's id is handed to the view model to become
     * the new parent.
     */
    private void onFolderItemClick(View v, int pos, BookmarkListItem folder) {
        viewModel.loadParentFolder(folder.getId());
    }

    private void onFolderAddClick(View v, int pos, TitledIcon icon) {
        openFolderPicker();
    }

    /**
     * The result listener is registered before navigating so that the picker's answer reaches
     * onFolderResult; requireParentFolder throws if no parent has loaded yet. The picker receives
     * the current parent's id.
     */
    public final void openFolderPicker() {
        getParentFragmentManager().setFragmentResultListener(FolderSelectFragment.TAG, this, this::onFolderResult);
        Bundle arguments = FolderSelectFragment.createArguments(null, viewModel.requireParentFolder().getId(), true);
        Navigator.open(this, FolderSelectFragment.class, arguments);
    }

    /**
     * A missing id leaves the selection unchanged. The listener is cleared in both cases, so later
     * results under that key do not reach this fragment.
     */
    private void onFolderResult(String key, Bundle result) {
        String newFolderId = result.getString("id");
        if (newFolderId != null) {
            viewModel.selectFolder(newFolderId);
            viewModel.setFolderChanged(true);
        }
        getParentFragmentManager().clearFragmentResultListener(FolderSelectFragment.TAG);
    }

    /**
     * The toast is shown only for a new item. The saved id is posted to the parent fragment
     * manager under TAG before the screen pops back.
     */
    private void onBookmarkSaved(BookmarkItem result) {
        if (viewModel.isNewFolder()) {
            UiUtils.showToast(requireContext(), R.string.lg);
        }
        Bundle bundle = BundleBuilder.builder().putString("id", result.getId()).build();
        getParentFragmentManager().setFragmentResult(TAG, bundle);
        requireActivity().onBackPressed();
    }

    /**
     * The name is checked untrimmed but the URL is trimmed, so a URL of "  " becomes "" and fails
     * the check, while a name of "  " passes. The first empty field, name before URL, gets focus
     * and the keyboard.
     */
    public final void saveBookmark() {
        String name = titleInput.getText().toString();
        String url = urlInput.getText().toString().trim();
        EditText editView = null;
        if (TextUtils.isEmpty(name)) {
            FocusUtils.requestFocus(titleInput);
            editView = titleInput;
        } else if (TextUtils.isEmpty(url)) {
            FocusUtils.requestFocus(urlInput);
            editView = urlInput;
        } else {
            // If the URL can't be fixed up, the configured homepage is used instead. The favorite
            // flag is true only when favorites are enabled and the box is checked; the early
            // return skips the keyboard call.
            url = UrlUtils.fixUrlOrDefault(url, SettingsProvider.getInstance().getHomepage());
            viewModel.saveBookmark(url, name, favoriteEnabled && favoriteCheck.isChecked());
            return;
        }
        UiUtils.showKeyboard(editView);
    }

    /**
     * When the view model reports a folder change, folder_created=true is posted under TAG before
     * super runs. This is the same key onBookmarkSaved uses, and a later result under a key
     * replaces an earlier one that has not been consumed.
     */
    @Override
    public void F1() {
        if (viewModel.isFolderChanged()) {
            Bundle bundle = BundleBuilder.builder().putBoolean("folder_created", true).build();
            getParentFragmentManager().setFragmentResult(TAG, bundle);
        }
        super.F1();
    }

    /**
     * Carries no "id" key, so readArguments passes a null id to initBookmark, together with the
     * prefilled url, title and folderId.
     */
    public static Bundle createEditArgs(String url, String title, String folderId, boolean favorites) {
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("title", title);
        args.putString("folderId", folderId);
        args.putBoolean("favorite_enabled", favorites);
        return args;
    }

    /**
     * Carries only an id and the favorite flag; title, url and folderId read back as null.
     */
    public static Bundle createArgsForId(String id, boolean favorites) {
        Bundle args = new Bundle();
        args.putString("id", id);
        args.putBoolean("favorite_enabled", favorites);
        return args;
    }
}
