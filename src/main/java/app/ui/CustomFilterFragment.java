/*
 * Lets the user edit the custom filter file as plain text and save it back. The file path comes
 * from the injected AdblockManager. loadFileContent reads the file on an io thread, and
 * showContent fills the editor and records a hash of the loaded text, which isUnchanged compares
 * against to detect edits. Saving goes through validateAndSave: it writes the file, collects the
 * lines FilterEngine cannot parse, asks the manager to reload custom filters, and shows any errors
 * before running the follow-up action. Back presses and the help link pass through confirmDiscard,
 * which prompts only when the text differs from what was loaded.
 */
package app.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import androidx.activity.OnBackPressedCallback;
import androidx.core.util.Pair;

import io.reactivex.rxjava3.core.Single;

import lib.base.adblock.AdblockManager;
import lib.base.adblock.filter.FilterEngine;
import lib.base.common.widget.VerticalScrollView;
import lib.common.ui.builder.ViewBuilder;
import java.util.Optional;
import app.dialog.DialogBuilder;
import lib.ui.kit.bar.TitleBar;
import lib.common.ui.util.FocusUtils;
import lib.common.ui.util.ThemeUtils;

import app.browser.common.base.BaseFragment;
import app.browser.common.rx.LifecycleTransformer;
import app.main.common.util.AsyncRunner;
import app.browser.common.util.FileUtils;
import app.url.util.HintUtils;
import app.url.util.KeyboardUtils;
import app.url.util.LayoutUtils;
import app.url.util.ScrollUtils;
import app.url.util.TextDecoder;
import app.browser.common.style.AnimationUtils;
import app.browser.common.style.EditTextUtils;
import app.core.SettingsProvider;

import via.mod.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CustomFilterFragment extends BaseFragment {
    /**
     * Created in createContentView and null until the view exists, which is why onPause checks it.
     */
    public EditText filterEditor;
    /**
     * Read from presenter in onViewCreated; both loading and saving build a File from this path.
     */
    public String filePath;
    /**
     * Holds the TextDecoder.hash of the text last loaded, not the text itself, so isUnchanged
     * compares hashes.
     */
    public String originalText = "";

    /**
     * Injected in onAttach and must be set before onViewCreated, which reads the filter path from
     * it.
     */
    public AdblockManager presenter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Injection runs here so presenter is ready by the time onViewCreated asks it for the
        // path.
        SettingsProvider.from(context).injectCustomFilterFragment(this);
    }

    /**
     * Enabled from construction, so each back press while this view is alive comes here first;
     * closeScreen disables it to let the press through.
     */
    public final OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            // leaveFromCallback runs at once when the text is unchanged, or after the user picks
            // save or discard in the prompt.
            runWithConfirm(CustomFilterFragment.this, () -> leaveFromCallback(CustomFilterFragment.this));
        }
    };

    public static void runWithConfirm(CustomFilterFragment fragment, Runnable runnable) {
        fragment.confirmDiscard(runnable);
    }

    public static void leaveFromCallback(CustomFilterFragment fragment) {
        fragment.closeScreen();
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        filePath = presenter.getCustomFilterPath();
        // The callback is registered against getViewLifecycleOwner(), which scopes it to the view lifecycle, and is
        // added before loading starts.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), backCallback);
        // Loading starts only after filePath is set two lines above, since loadFile builds its
        // File from it.
        loadFileContent();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup root) {
        // setFillViewport stretches the editor to at least the visible height of the ScrollView,
        // which itself fills its parent (-1 is MATCH_PARENT).
        ScrollView scrollView = new ViewBuilder<>(new VerticalScrollView(requireContext()), new FrameLayout.LayoutParams(-1, -1))
                .apply(view -> {
                    view.setFillViewport(true);
                    ScrollUtils.setupOverScroll(view);
                    ScrollUtils.setupScrollbars(view);
                })
                .build();
        // Width matches the parent and height wraps the content (-2), so the editor grows with the
        // text and the ScrollView does the scrolling; background colour 0 makes it transparent.
        filterEditor = new ViewBuilder<>(new EditText(requireContext()), new FrameLayout.LayoutParams(-1, -2))
                .paddingStart(1, 16).paddingEnd(1, 16)
                .paddingVertical(1, 12)
                .backgroundColor(0)
                .apply(this::styleEditor)
                .build();
        scrollView.addView(filterEditor);
        return scrollView;
    }

    @Override
    public void setupToolbar(TitleBar toolbar) {
        super.setupToolbar(toolbar);
        HintUtils.setTitle(toolbar, R.string.custom_filters_title);
        // Two text actions are added: help opens showInfoDialog and save runs saveAndExit.
        toolbar.addAction(
                new TitleBar.Action(FocusUtils.empty(), 0, null, getString(R.string.help)), this::onInfoClick
        );
        toolbar.addAction(
                new TitleBar.Action(FocusUtils.empty(), 0, null, getString(R.string.save)), this::onSaveClick
        );
    }

    private void onSaveClick(View view) {
        saveAndExit();
    }

    public final void saveAndExit() {
        // When the hash still matches the loaded one, the file is not rewritten and the screen
        // just closes. Otherwise the screen closes only after a successful write and after any
        // parse-error dialog is confirmed.
        if (isUnchanged()) {
            closeScreen();
            return;
        }
        CustomFilterFragment fragment = this;
        validateAndSave(() -> fragment.closeScreen());
    }

    public final void loadFileContent() {
        // loadFile runs on an io thread and showContent on the main thread; the chain is bound to
        // the view lifecycle owner, and read errors are only logged.
        Single.fromCallable(this::loadFile)
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(LifecycleTransformer.bind(getViewLifecycleOwner()))
                .subscribe(this::showContent, timber.log.Timber::e);
    }

    public final void validateAndSave(Runnable onFinished) {
        // validateFilters and the onParseResult side effect both run on the io scheduler; only
        // showErrorsThen runs on the main thread, and onFinished is reached from there only when
        // the write succeeded.
        Single.fromCallable(this::validateFilters)
                .doOnSuccess(this::onParseResult)
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(LifecycleTransformer.bind(getViewLifecycleOwner()))
                .subscribe(data -> showErrorsThen(onFinished, data), timber.log.Timber::e);
    }

    public final void confirmDiscard(Runnable listener) {
        // A null listener does nothing at all, not even the prompt.
        if (listener == null) return;
        if (isUnchanged()) {
            listener.run();
        } else {
            // The positive button saves first and then runs the listener once saving finishes. The
            // discard button runs the listener without saving; the negative one keeps the edits.
            DialogBuilder.create(requireContext())
                    .setTitle(R.string.unsaved_changes_title)
                    .setMessage(R.string.unsaved_changes_message)
                    .setPositiveButton(R.string.save, (view, data) -> onConfirmSave(listener, view, data))
                    .setNeutralButton(R.string.discard, (view, data) -> listener.run())
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
    }

    public final void closeScreen() {
        // With backCallback disabled first, the dispatcher skips it and performs the default back
        // action; left enabled, the press would come back into handleOnBackPressed and prompt
        // again.
        backCallback.setEnabled(false);
        requireActivity().onBackPressed();
    }

    public final boolean isUnchanged() {
        // Hashes the whole current text on each call and compares it with the hash recorded by
        // showContent.
        return TextDecoder.hash(filterEditor.getText().toString()).equals(originalText);
    }

    /**
     * Writes the editor text to filePath first and only then checks it, so the file is saved even
     * when some lines fail to parse. Returns (false, null) on a failed write, else (true, list),
     * where the list is either empty or a header followed by each bad line.
     */
    private Pair<Boolean, List<CharSequence>> validateFilters() {
        String input = filterEditor.getText().toString();
        File file = new File(filePath);
        boolean success = FileUtils.writeText(file, input);
        if (!success) {
            return new Pair<>(false, null);
        }
        // collect the non-comment lines that fail to parse
        List<CharSequence> rules = new ArrayList<>();
        // Example: "a\n!x\n\nbad" splits into a, !x, an empty line and bad; the comment and empty
        // lines are skipped, and if FilterEngine.parse returns null only for bad, the result is
        // [header, bad].
        String[] lines = input == null || input.isEmpty() ? new String[0] : input.split("\n");
        for (String raw : lines) {
            if (raw == null || raw.isEmpty() || raw.charAt(0) == '!') continue;
            Object rule = FilterEngine.parse(raw);
            if (rule != null) continue;
            rules.add(raw);
        }
        if (!rules.isEmpty()) {
            // The header goes to index 0 so the joined dialog message starts with it.
            rules.add(0, requireContext().getString(R.string.filter_errors_header));
        }
        return new Pair<>(true, rules);
    }

    private void onParseResult(Pair<Boolean, List<CharSequence>> data) {
        // The parse result is not inspected: the custom filter reload is handed to AsyncRunner
        // after every completed save attempt, whatever the write returned.
        AsyncRunner.run(this::notifyPresenter);
    }

    private Optional<String> loadFile() {
        File file = new File(filePath);
        // RxJava's Single cannot emit null, so a null from readText becomes an empty Optional
        // instead of an error in the chain.
        return Optional.ofNullable(FileUtils.readText(file));
    }

    private void showContent(Optional<String> data) {
        if (data.isPresent()) {
            String content = data.get();
            // The hash of the loaded text becomes the baseline for isUnchanged before the same
            // text is put into the editor.
            originalText = TextDecoder.hash(content);
            filterEditor.setText(content);
        } else {
            originalText = "";
        }
    }

    private void showErrorsThen(Runnable onFinished, Pair<Boolean, List<CharSequence>> data) {
        List<CharSequence> errors = data.second;
        // A failed write keeps the screen open so the edits stay. An empty error list finishes
        // straight away without any dialog.
        if (!Boolean.TRUE.equals(data.first)) {
            return;
        }
        if (errors == null || errors.isEmpty()) {
            if (onFinished != null) {
                onFinished.run();
            }
            return;
        }
        // With cancelling turned off, onFinished is reached through the OK button.
        DialogBuilder.create(requireContext())
                .setTitle(R.string.filter_errors_title)
                .setMessage(TextUtils.join("\n", data.second))
                .setCancelable2(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton(android.R.string.ok, (v, r) -> {
                    if (onFinished != null) {
                        onFinished.run();
                    }
                })
                .show();
    }

    public final void showInfoDialog() {
        DialogBuilder.create(requireContext())
                .setTitle(R.string.help)
                .setMessage(R.string.filter_help_message)
                .setPositiveButton(android.R.string.ok, (View.OnClickListener) null)
                .setNeutralButton(R.string.learn_more, (v, r) -> onOpenHelp(v))
                .show();
    }

    private void onOpenHelp(View view) {
        // Leaving for the help page goes through the same prompt as a back press, so edits can be
        // saved or discarded before the page opens.
        confirmDiscard(this::openHelpPage);
    }

    private void openHelpPage() {
        String url = "https://help.eyeo.com/en/adblockplus/how-to-write-filters";
        LayoutUtils.openUrl(requireContext(), url);
    }

    private void styleEditor(EditText editText) {
        EditTextUtils.applyStyle(editText);
        // Multi-line input with the keyboard's suggestions turned off.
        editText.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        editText.setTextColor(ThemeUtils.resolveColor(requireContext(), R.attr.editor_text_color));
        editText.setHintTextColor(ThemeUtils.resolveColor(requireContext(), R.attr.editor_hint_color));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AnimationUtils.getTextSize(requireContext()));
        // Top gravity keeps the text at the top when fillViewport makes the editor taller than its
        // content; a monospace face keeps rule columns aligned.
        editText.setGravity(Gravity.TOP);
        editText.setTypeface(Typeface.MONOSPACE);
        editText.setHint(R.string.custom_filters_hint);
        ScrollUtils.setNestedScrollingEnabled(editText, false);
    }

    private void onInfoClick(View view) {
        showInfoDialog();
    }

    private void onConfirmSave(Runnable listener, View v, DialogBuilder.Result result) {
        // The dialog arguments are unused; the listener runs only after a successful write and any
        // error dialog, and not at all when the write fails.
        validateAndSave(listener);
    }

    private void notifyPresenter() {
        presenter.reloadCustomFilters();
    }

    @Override
    public void onPause() {
        // filterEditor is null when the view was never created.
        if (filterEditor != null) {
            KeyboardUtils.hide(filterEditor);
        }
        super.onPause();
    }
}
