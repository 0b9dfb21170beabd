/*
 * Lets the user enter text, choose source and target languages, and translate it, with the result
 * shown below the input. translate runs Translator.translate on an RxJava IO thread and delivers
 * the Result to showResult on the main thread; each new request disposes the previous one, so only
 * the latest is kept. updateMode switches the screen between mode 1, editing, and mode 2, reading
 * the result, driven by input focus, result clicks and finished translations. saveState writes the
 * query and both language codes to BundleCache when H1 runs, and restoreState reads them back
 * while the view is created.
 */
package app.translate;

import android.annotation.SuppressLint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.graphics.DrawableUtils;
import app.core.service.translation.Language;
import app.core.service.translation.LocaleSource;
import app.core.service.translation.Translation;
import app.core.service.translation.Translator;
import app.url.util.KeyboardUtils;
import app.url.util.LocaleUtils;
import app.browser.common.style.AnimationUtils;
import lib.kit.ui.cache.BundleCache;
import lib.kit.ui.common.SafeClickListener;
import app.dialog.DialogBuilder;
import lib.kit.ui.progress.ProgressController;
import lib.base.view.result.Result;
import lib.common.ui.util.FocusUtils;
import lib.view.widget.util.DrawableBuilder;
import lib.kit.ui.util.UiUtils;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;

import timber.log.Timber;

import java.util.List;
import java.util.Locale;
import java.util.Random;

import via.mod.R;

public class TranslateFragment extends GravityFragment {

    /**
     * The pending translation request; it is disposed before each new request and in H1.
     */
    public Disposable disposable;
    public Translator translator;

    public TextView sourceLanguageView;
    public TextView targetLanguageView;
    public TextView resultText;

    public ImageView clearButton;
    public ImageView copyButton;
    public ImageView sendButton;

    public ProgressController progress;
    public Language sourceLanguage;
    public Language targetLanguage;
    public EditText inputText;
    /**
     * The last successful translation, or null after an empty query or a failed one; updateMode,
     * swapLanguages and the focus handling branch on it.
     */
    public Translation translation = null;
    public final Random random = new Random();
    /**
     * Starts at 0, which matches neither mode, so the first updateMode(1) in onViewCreated always
     * applies its layout.
     */
    public int mode;

    private void onSendClick(View view) {
        translate();
    }

    /**
     * Runs on the IO scheduler and wraps the Translator's value in a Result for showResult.
     */
    private Result translateText(String queryText) {
        Translation value = translator.translate(queryText, sourceLanguage.getCode(),
                targetLanguage.getCode());
        return Result.of(value);
    }

    /**
     * Runs on the main thread and completes the progress bar in either case. Success keeps the
     * translation and enters reading mode; failure clears it and returns to editing.
     */
    private void showResult(Result result) {

        progress.setProgress(100);

        if (result.isSuccess()) {

            translation = (Translation) result.getValue();
            resultText.setText(translation.getText());
            KeyboardUtils.hideKeyboard(inputText);
            updateMode(2);
        } else {

            translation = null;
            updateMode(1);
        }
    }

    /**
     * Gaining focus always enters mode 1. Losing focus enters mode 2 only when there is a
     * translation to show; otherwise the mode stays as it is.
     */
    private void onInputFocusChanged(View v, boolean focused) {

        if (!focused && translation == null)
            return;

        int mode = focused ? 1 : 2;
        updateMode(mode);
    }

    /**
     * When the source is "auto", the language detected by the last translation is used instead, if
     * there is one. The swap happens only when that language is not "auto" and differs from the
     * target, and the texts swap too, so the old result becomes the new input. Example: source
     * auto, detected "de" and target "en" give source en and target de; source auto with no
     * translation changes nothing.
     */
    private void swapLanguages(View view) {

        Language sl = sourceLanguage;

        if ("auto".equals(sl.getCode())) {

            if (translation != null)
                sl = translator.findSourceLanguage(translation.getSourceCode());
        }

        if (!"auto".equals(sl.getCode()) && !sl.getCode().equals(targetLanguage.getCode())) {

            sourceLanguage = targetLanguage;
            targetLanguage = sl;

            sourceLanguageView.setText(sourceLanguage.getName());
            targetLanguageView.setText(targetLanguage.getName());

            String oldText = inputText.getText().toString();
            inputText.setText(resultText.getText().toString());
            resultText.setText(oldText);
        }
    }

    private void onResultClick(View view) {
        updateMode(2);
    }

    private void onCopyClick(View view) {

        // Copies only when there is result text.
        if (resultText.length() > 0)
            UiUtils.copyText(requireContext(), resultText.getText().toString(), R.string.w5);
    }

    private void onSourceClick(View view) {
        pickSourceLanguage();
    }

    private void onTargetClick(View view) {
        pickTargetLanguage();
    }

    /**
     * Restores nothing unless the cache entry has both a SOURCE and a TARGET code. The query is
     * restored only together with them, and a missing QUERY clears the input.
     */
    public final void restoreState() {

        Bundle state = BundleCache.getInstance().get("TRANSLATE_CACHE");

        if (state == null)
            return;

        String s = state.getString("SOURCE", "");

        if (s.isEmpty())
            return;

        String t = state.getString("TARGET", "");

        if (t.isEmpty())
            return;

        sourceLanguage = translator.findSourceLanguage(s);
        sourceLanguageView.setText(sourceLanguage.getName());

        targetLanguage = translator.findTargetLanguage(t);
        targetLanguageView.setText(targetLanguage.getName());

        String q = state.getString("QUERY", "");
        inputText.setText(q);
    }

    /**
     * Saves the state before the pending request is disposed and before the superclass code runs.
     */
    @Override
    public void H1() {

        saveState();

        if (disposable != null)
            disposable.dispose();

        super.H1();
    }

    /**
     * Uses the same cache key that restoreState reads; the entry expires after 180, in whatever
     * unit BundleCache uses.
     */
    public final void saveState() {

        BundleCache.edit()
                .key("TRANSLATE_CACHE")
                .expire(180)
                .putString("QUERY", inputText.getText().toString())
                .putString("SOURCE", sourceLanguage.getCode())
                .putString("TARGET", targetLanguage.getCode())
                .commit();
    }

    /**
     * Names are listed in the order of languages, so a clicked position indexes the same list. The
     * entry whose code equals selCode is preselected; if none matches, the first entry is.
     */
    public final void showLanguagePicker(String title, List<Language> languages, String selCode,
                                    AdapterView.OnItemClickListener lsn) {

        String[] items = new String[languages.size()];
        int i = 0, selected = 0;

        for (Language lng : languages) {

            if (selCode.equals(lng.getCode()))
                selected = i;

            items[i++] = lng.getName();
        }

        DialogBuilder.create(requireContext())
                .setTitle(title)
                .setSingleChoiceItems(items, selected, lsn)
                .show();
    }

    public final void pickSourceLanguage() {

        List<Language> languages = translator.getSourceLanguages();

        showLanguagePicker(getString(R.string.vz), languages, sourceLanguage.getCode(),
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> av, View v, int pos, long id) {

                        Language lng = languages.get(pos);

                        // Picking the current source language does nothing. Otherwise the field
                        // and its label are updated through the static accessors, which reach the
                        // fragment from the anonymous listener.
                        if (lng.getCode().equals(getSourceLanguage(TranslateFragment.this).getCode()))
                            return;

                        setSourceLanguage(TranslateFragment.this, lng);
                        getSourceLanguageView(TranslateFragment.this).setText(getSourceLanguage(TranslateFragment.this).getName());
                    }
                });
    }

    public final void pickTargetLanguage() {

        List<Language> languages = translator.getTargetLanguages();

        showLanguagePicker(getString(R.string.w0), languages, targetLanguage.getCode(),
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> av, View v, int pos, long id) {

                        Language lng = languages.get(pos);

                        // Same as the source picker: picking the current target does nothing;
                        // otherwise the field and its label are updated.
                        if (lng.getCode().equals(getTargetLanguage(TranslateFragment.this).getCode()))
                            return;

                        setTargetLanguage(TranslateFragment.this, lng);
                        getTargetLanguageView(TranslateFragment.this).setText(getTargetLanguage(TranslateFragment.this).getName());
                    }
                });
    }

    @SuppressLint("AutoDispose")
    public final void translate() {

        // Disposing first keeps a slower earlier request from overwriting a newer result.
        if (disposable != null)
            disposable.dispose();

        String queryText = inputText.getText().toString().trim();

        // Whitespace-only input counts as empty: no request is made, progress completes, the
        // translation is cleared and the screen returns to editing.
        if (queryText.isEmpty()) {

            progress.setProgress(100);
            translation = null;
            updateMode(1);
            return;
        }

        // Shows a partial progress between 10 and 44 percent while the request runs, since
        // nextInt(35) gives 0 to 34; showResult then sets it to 100.
        progress.animateTo(random.nextInt(35) + 10, true);

        // Errors thrown by the request are only logged; showResult is not called for them.
        disposable = Single.fromCallable(() -> translateText(queryText))
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        this::showResult,
                        Timber::e
                );
    }

    @Override
    public void onViewCreated(View view, Bundle state) {
        // Order matters: default languages are set first, then views and listeners, then
        // restoreState may replace the languages and query, then mode 1 is entered, and finally a
        // non-empty "text" argument replaces the query and starts a translation.
        super.onViewCreated(view, state);

        Locale lc = LocaleUtils.getLocale(requireContext());

        translator = new Translator(new LocaleSource(lc));
        // The source defaults to "auto" with a local display name; the target follows the device
        // locale, converted to the translator's code.
        sourceLanguage = translator.findSourceLanguage("auto");
        sourceLanguage.setName(getString(R.string.ff));

        String languageCode = LocaleUtils.getLanguageCode(lc);
        languageCode = LocaleUtils.toTranslatorCode(languageCode);

        // special case: zh-Hant
        if ("zh".equals(languageCode)) {

            // Only region TW switches to zh_HANT; other zh regions keep "zh".
            String region = lc.getCountry();

            if (region.equals("TW"))
                languageCode = "zh_HANT";
        }

        targetLanguage = translator.findTargetLanguage(languageCode);

        Timber.d("source: %s, target: %s", sourceLanguage, targetLanguage);

        inputText = view.findViewById(R.id.at);
        resultText = view.findViewById(R.id.fh);
        clearButton = view.findViewById(R.id.cb);
        copyButton = view.findViewById(R.id.by);
        sendButton = view.findViewById(R.id.cl);

        Drawable drawable = DrawableUtils.createIcon(requireContext(), R.drawable.du,
                 R.string.uz);

        if (drawable != null) {
            // mutate gives this button its own drawable state, so the color filter does not tint
            // other uses of the same icon.
            drawable = drawable.mutate();
            drawable.setColorFilter(AnimationUtils.getIconTint(requireContext()),
                    PorterDuff.Mode.SRC_IN);
            sendButton.setImageDrawable(drawable);
        }

        drawable = new DrawableBuilder()
                .color(AnimationUtils.getFillColor(requireContext()))
                .strokeColor(AnimationUtils.getStrokeColor(requireContext()))
                .strokeWidth(1)
                .build();
        FocusUtils.setBackground(sendButton, drawable);

        sourceLanguageView = view.findViewById(R.id.f9);
        targetLanguageView = view.findViewById(R.id.fd);

        ProgressBar progressBar = view.findViewById(R.id.cy);
        progressBar.setProgressDrawable(AnimationUtils.getProgressDrawable(requireContext()));
        progress = new ProgressController(progressBar);

        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                Timber.d("query text: %s", s);

                // The clear button's icon and description follow whether the input is empty,
                // matching its two click actions below.
                if (s.length() > 0) {

                    Drawable drawable = DrawableUtils.createIcon(requireContext(), R.drawable.b8,
                             R.string.t0);
                    clearButton.setImageDrawable(drawable);
                    clearButton.setContentDescription(getString(R.string.f3));
                } else {

                    Drawable drawable = DrawableUtils.createIcon(requireContext(), R.drawable.bj,
                             R.string.t3);
                    clearButton.setImageDrawable(drawable);
                    clearButton.setContentDescription(getString(R.string.hb));
                }
            }
        });

        inputText.setOnFocusChangeListener(this::onInputFocusChanged);

        // clears the input, or goes back when it is already empty
        clearButton.setOnClickListener(new SafeClickListener() {

            @Override
            public void onSafeClick(View view) {

                // Clearing the text also returns the screen to editing mode.
                if (getInputText(TranslateFragment.this).length() > 0) {
                    getInputText(TranslateFragment.this).setText("");
                    setMode(TranslateFragment.this, 1);
                } else
                    TranslateFragment.this.requireActivity().onBackPressed();
            }
        });

        view.findViewById(R.id.cj)
                .setOnClickListener(this::swapLanguages);

        resultText.setOnClickListener(this::onResultClick);
        copyButton.setOnClickListener(this::onCopyClick);

        sourceLanguageView.setText(sourceLanguage.getName());
        sourceLanguageView.setOnClickListener(this::onSourceClick);

        targetLanguageView.setText(targetLanguage.getName());
        targetLanguageView.setOnClickListener(this::onTargetClick);

        sendButton.setOnClickListener(this::onSendClick);

        restoreState();

        updateMode(1);

        String queryText = getArguments() == null ? null : getArguments().getString("text");

        if (queryText != null && !queryText.isEmpty()) {
            inputText.setText(queryText);
            translate();
        }
    }

    @Override
    public View createContent(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.s, parent, false);
    }

    /**
     * Calling again with the current mode does nothing. Mode 1 without a translation gives the
     * input 7 lines and hides the result and copy button; with one, the input gets 5 lines and a
     * one-line result stays visible. Mode 2 shrinks the input to one line, gives the result 5
     * lines and focus, and hides the keyboard. Any other value only updates mode.
     */
    public final void updateMode(int newMode) {

        if (mode == newMode)
            return;

        Timber.d("enter mode: %d", newMode);

        mode = newMode;

        if (newMode == 1) {

            if (translation == null) {

                inputText.setLines(7);

                resultText.setVisibility(View.GONE);
                copyButton.setVisibility(View.GONE);

            } else {

                inputText.setLines(5);

                resultText.setScrollX(0);
                resultText.setLines(1);

                resultText.setVisibility(View.VISIBLE);
                copyButton.setVisibility(View.VISIBLE);
            }
        } else if (newMode == 2) {

            inputText.setLines(1);
            inputText.setScrollX(0);

            resultText.setLines(5);
            resultText.setScrollX(0);
            resultText.setVisibility(View.VISIBLE);

            copyButton.setVisibility(View.VISIBLE);

            resultText.requestFocus();

            KeyboardUtils.hideKeyboard(inputText);
        }
    }

    /**
     * These static accessors let the anonymous listeners read and change fields through a fragment
     * reference.
     */
    public static ImageView getClearButton(TranslateFragment f) {
        return f.clearButton;
    }

    public static EditText getInputText(TranslateFragment f) {
        return f.inputText;
    }

    public static void setMode(TranslateFragment f, int mode) {
        f.updateMode(mode);
    }

    public static Language getSourceLanguage(TranslateFragment f) {
        return f.sourceLanguage;
    }

    public static Language setSourceLanguage(TranslateFragment f, Language language) {
        f.sourceLanguage = language;
        return language;
    }

    public static TextView getSourceLanguageView(TranslateFragment f) {
        return f.sourceLanguageView;
    }

    public static Language getTargetLanguage(TranslateFragment f) {
        return f.targetLanguage;
    }

    public static Language setTargetLanguage(TranslateFragment f, Language language) {
        f.targetLanguage = language;
        return language;
    }

    public static TextView getTargetLanguageView(TranslateFragment f) {
        return f.targetLanguageView;
    }

}
