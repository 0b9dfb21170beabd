/*
 * Edits a single name/value settings entry, either a new one or an existing one loaded by the id
 * passed in the arguments. The view is built in code, and when the id is positive the entry is
 * loaded off the main thread; the loaded text is remembered as a combined key. Saving from the
 * toolbar, from the Enter key or after a confirmed back press validates both fields, inserts or
 * updates the entry on an IO thread, posts its id as a fragment result and closes. A back press
 * with changes asks first; unchanged content just closes.
 */
package app.settings;

import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.dialog.DialogBuilder;
import app.utils.ColorUtils;
import lib.common.ui.util.FocusUtils;
import lib.common.ui.util.ResUtils;
import lib.ui.util.StringUtils;
import lib.kit.ui.util.UiUtils;
import lib.common.ui.builder.ViewBuilder;
import lib.support.ui.toolbar.ToolbarBuilder;

import io.reactivex.rxjava3.core.Single;

import app.core.SettingsProvider;
import app.browser.common.rx.LifecycleTransformer;
import app.browser.common.style.AnimationUtils;
import app.browser.common.style.EditTextUtils;
import app.url.util.HintUtils;
import app.url.util.KeyboardUtils;
import app.url.util.ScrollUtils;
import app.url.util.TextDecoder;
import app.url.util.TextUtils2;
import app.main.ui.widget.SettingNameField;
import app.core.ui.base.BaseFragment2;
import app.core.data.db.EventBus;
import app.main.data.db.EventBusHolder;
import app.main.data.model.entity.SettingsItem;

import via.mod.R;

public class SettingsEditFragment extends BaseFragment2 {
    private static final String BUNDLE_KEY_ID = "id";
    private static final String RESULT_KEY = "ua_result";
    private static final String RESULT_KEY_ID = "ua_result";

    public EditText nameEdit;
    public EditText valueEdit;
    /**
     * Zero or less means a new entry. It is set from the arguments in onCreate and compared with 0
     * both for loading and for the toolbar title.
     */
    public int settingId = 0;
    /**
     * Starts as a fresh item and is replaced by the loaded one; its id tells persistSettings
     * whether to insert or update.
     */
    public SettingsItem currentSettings;
    public EventBus repository;
    /**
     * The name and value combined as last loaded. It stays null for a new entry, which
     * saveSettings uses to detect an untouched form.
     */
    public String originalKey;

    /**
     * Enabled while the form is open, so back presses go through the change check in saveSettings
     * instead of leaving directly.
     */
    public final OnBackPressedCallback backCallback = new OnBackPressedCallback(true /* enabled */) {
        @Override
        public void handleOnBackPressed() {
            saveSettings(true);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() == null) {
            return;
        }
        settingId = getArguments().getInt(BUNDLE_KEY_ID, 0);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Because the callback is tied to the view lifecycle, it is removed when the view is
        // destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), backCallback);
        repository = SettingsProvider.getRepository();
        currentSettings = new SettingsItem();
        // valueEdit was created in createContentView, which must have run before this point.
        valueEdit.setOnKeyListener(this::onEnterKey);

        // The filter drops ids of zero or less, so for a new entry the chain completes without
        // calling showSettings and the form stays empty. The lookup runs on the IO scheduler and
        // the result is shown on the main thread; binding to the view lifecycle stops it from
        // arriving after the view is gone.
        io.reactivex.rxjava3.core.Maybe.just(settingId)
            .filter(id -> id > 0)
            .map(this::loadSettings)
            .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
            .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
            .to(LifecycleTransformer.bind(getViewLifecycleOwner()))
            .subscribe(this::showSettings, timber.log.Timber::d);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup parent) {
        LinearLayout root = (new ViewBuilder<>(new LinearLayout(requireContext()), new FrameLayout.LayoutParams(-1, -1))
            .horizontalPadding(FocusUtils.dpToPx(requireContext(), 12f))
            .verticalPadding(FocusUtils.dpToPx(requireContext(), 16f))
            .apply(view -> view.setOrientation(LinearLayout.VERTICAL))
            .build());

        SettingNameField nameEditLayout = (new ViewBuilder<>(new SettingNameField(requireContext()), new LinearLayout.LayoutParams(-1, -2))
            .bottomMargin(FocusUtils.dpToPx(requireContext(), 12f))
            .padding(FocusUtils.dpToPx(requireContext(), 8f))
            .background(ResUtils.getDrawable(requireContext(), R.drawable.w))
            .apply(view -> configureNameField(view))
            .build());
        nameEdit = nameEditLayout.getEditText();

        valueEdit = (new ViewBuilder<>(new EditText(requireContext()), new LinearLayout.LayoutParams(-1, -2))
            .padding(FocusUtils.dpToPx(requireContext(), 8f))
            .verticalPadding(0)
            .background(ResUtils.getDrawable(requireContext(), R.drawable.w))
            .apply(view -> configureEditText(view))
            .build());

        root.addView(nameEditLayout);
        root.addView(valueEdit);
        return root;
    }

    @Override
    public void setupToolbar(ToolbarBuilder toolbar) {
        super.setupToolbar(toolbar);
        // The title resource depends on whether an existing id was passed.
        HintUtils.setTitleRes(toolbar, (settingId > 0) ? R.string.x : R.string.a7);
        toolbar.addItem(new ToolbarBuilder.Item(1, 1, null, getString(R.string.ai)), this::onSaveClick);
    }

    @Override
    public void onPause() {
        KeyboardUtils.hideKeyboard(valueEdit);
        super.onPause();
    }

    private void configureNameField(SettingNameField field) {
        EditText editText = field.getEditText();
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        editText.setTextColor(ColorUtils.resolveColor(requireContext(), R.attr.ab));
        editText.setHintTextColor(ColorUtils.resolveColor(requireContext(), R.attr.ac));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AnimationUtils.getTextSize(requireContext()));
        editText.setHint(R.string.j6);
    }

    private void configureEditText(EditText editText) {
        EditTextUtils.applyStyle(editText);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // Setting the line count, the maximum and the minimum all to 5 fixes the field at five
        // rows. With horizontal scrolling off the text wraps, and top gravity starts it on the
        // first row.
        editText.setLines(5);
        editText.setMaxLines(5);
        editText.setMinLines(5);
        editText.setTextColor(ColorUtils.resolveColor(requireContext(), R.attr.ab));
        editText.setHintTextColor(ColorUtils.resolveColor(requireContext(), R.attr.ac));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AnimationUtils.getTextSize(requireContext()));
        editText.setHint(R.string.b_);
        editText.setHorizontallyScrolling(false);
        editText.setGravity(Gravity.TOP);
        ScrollUtils.setScrollable(editText, false);
    }

    private SettingsItem loadSettings(Integer id) {
        return this.repository.getSettingsDao().find(id);
    }

    private void showSettings(SettingsItem settings) {
        this.currentSettings = settings;
        this.nameEdit.setText(settings.getName());
        this.valueEdit.setText(settings.getValue());
        // Built the same way as the key in saveSettings, so the two can be compared to detect
        // changes.
        this.originalKey = TextDecoder.combine(settings.getName(), settings.getValue());
    }

    /**
     * confirm is true only when called from the back callback; in that case any change raises the
     * discard dialog instead of saving directly. Every other caller passes false and goes straight
     * to validation.
     */
    public final void saveSettings(boolean confirm) {
        String name = StringUtils.normalize(this.nameEdit.getText().toString()).trim();
        String value = TextUtils2.clean(this.valueEdit.getText().toString());
        String key = TextDecoder.combine(name, value);
        // Nothing changed since loading: just close
        if (((this.originalKey == null) && key.isEmpty()) || key.equals(this.originalKey)) {
            closeDialog();
            return;
        }

        // The positive button saves through saveSettings(false), and the negative button closes
        // without saving.
        if (confirm) {
            DialogBuilder.create(requireContext())
                .setTitle(R.string.fi)
                .setMessage(R.string.m9)
                .setPositiveButton(R.string.ai, this::onDiscardConfirmed)
                .setNegativeButton(android.R.string.cancel, this::onDiscardCancelled)
                .show();
            return;
        }

        // The name is checked before the value, so when both are empty only the name toast
        // appears.
        if (name.isEmpty()) {
            UiUtils.showToastRes(requireContext(), R.string.vb);
            return;
        }

        if (value.isEmpty()) {
            UiUtils.showToastRes(requireContext(), R.string.xd);
            return;
        }

        // The fields are written to the item on the main thread before the IO work reads it in
        // persistSettings.
        this.currentSettings.setName(name);
        this.currentSettings.setValue(value);
        Single.fromCallable(this::persistSettings)
            .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
            .to(LifecycleTransformer.bind(getViewLifecycleOwner()))
            .subscribe(this::onPersistResult, timber.log.Timber::d);
    }

    /**
     * Runs on the IO scheduler. An id of zero or less means the entry is not yet stored: both
     * timestamps get the same current time, status is set to 1, and the id returned by insert is
     * stored back, so a later save on this screen updates instead of inserting again. Otherwise
     * the holder entry for the id is invalidated before the update, and only updatedAt changes.
     */
    private Boolean persistSettings() {
        if (this.currentSettings.getId() <= 0) {
            long createdAt = System.currentTimeMillis();
            this.currentSettings.setUpdatedAt(createdAt);
            this.currentSettings.setCreatedAt(createdAt);
            this.currentSettings.setStatus(1);
            timber.log.Timber.d("add settings data: %s", this.currentSettings.toJson().toString());
            int id = this.repository.getSettingsDao().insert(this.currentSettings);
            this.currentSettings.setId(id);
            return (id > 0);
        }

        EventBusHolder.getInstance().invalidate(this.currentSettings.getId());
        this.currentSettings.setUpdatedAt(System.currentTimeMillis());
        timber.log.Timber.d("update settings data: %s", this.currentSettings.toJson().toString());
        return this.repository.getSettingsDao().update(this.currentSettings.getId(), this.currentSettings);
    }

    /**
     * Publishes the item's id under RESULT_KEY to the parent fragment manager, then closes; for a
     * new entry this is the id assigned by insert.
     */
    private void onPersistResult(Boolean result) {
        timber.log.Timber.d("set result: %d", this.currentSettings.getId());
        Bundle bundle = new Bundle();
        bundle.putInt(RESULT_KEY_ID, this.currentSettings.getId());
        getParentFragmentManager().setFragmentResult(RESULT_KEY, bundle);
        closeDialog();
    }

    /**
     * Consumes both the down and up events of Enter, so the field does not handle the key itself,
     * but saves only on ACTION_UP, so one press triggers one save.
     */
    private boolean onEnterKey(View view, int key, KeyEvent event) {
        if (key == KeyEvent.KEYCODE_ENTER) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                saveSettings(false);
            }
            return true;
        }
        return false;
    }

    private void onDiscardConfirmed(View view, DialogBuilder.Result result) {
        saveSettings(false);
    }

    private void onDiscardCancelled(View view) {
        closeDialog();
    }

    private void onSaveClick(View view) {
        saveSettings(false);
    }

    /**
     * The callback is disabled first so that onBackPressed reaches the next handler instead of
     * re-entering saveSettings and looping.
     */
    public final void closeDialog() {
        this.backCallback.setEnabled(false);
        requireActivity().onBackPressed();
    }

    /**
     * Pairs with onCreate, which reads the id back under the same key; an id of 0 or a missing
     * bundle means a new entry.
     */
    public static Bundle createArguments(int id) {
        Bundle args = new Bundle();
        args.putInt(BUNDLE_KEY_ID, id);
        return args;
    }
}
