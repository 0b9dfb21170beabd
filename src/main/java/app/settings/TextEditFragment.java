package app.settings;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.activity.OnBackPressedCallback;

import app.core.ui.base.BaseFragment2;
import app.browser.common.style.AnimationUtils;
import app.browser.common.style.EditTextUtils;
import app.url.util.HintUtils;
import app.url.util.KeyboardUtils;
import app.url.util.ScrollUtils;
import app.url.util.TextDecoder;

import lib.common.ui.builder.ViewBuilder;
import app.dialog.DialogBuilder;
import lib.widget.kit.toolbar.ActionToolbar;
import lib.common.ui.util.FocusUtils;
import lib.common.ui.util.ThemeUtils;
import lib.widget.view.scroll.ScrollContainerView;

import via.mod.R;

public class TextEditFragment extends BaseFragment2 {

    public final OnBackPressedCallback backCallback;

    public String originalText;

    public ActionToolbar toolbar;

    public EditText editText;

    /**
     * Our default edit text fragment.
     */
    public TextEditFragment() {
        // create back callback
        backCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Back navigation saves with closeScreen true, so changed text prompts a dialog
                // instead of being returned silently.
                handleBackPressed(TextEditFragment.this, true);
            }
        };
    }

    /**
     * Save the text of the given fragment.
     */
    public static void handleBackPressed(@NonNull final TextEditFragment caller, boolean closeScreen) {
        caller.saveText(closeScreen);
    }

    /**
     * Create arguments for this sheet.
     * @param title The title. (Optional)
     * @param text The current text. (Optional)
     * @param hint The hint. (Optional)
     * @param code True if the text is code.
     * @return A new instance of bundle.
     */
    @NonNull
    public static Bundle newArguments(@Nullable String title, @Nullable String text, @Nullable String hint, boolean code) {
        // our container bundle
        final Bundle bundle = new Bundle();
        // Empty or null values are left out of the bundle, so readers get null for them.
        if (!TextUtils.isEmpty(title)) {
            bundle.putString("title", title);
        }
        if (!TextUtils.isEmpty(text)) {
            bundle.putString("text", text);
        }
        if (!TextUtils.isEmpty(hint)) {
            bundle.putString("placeholder", hint);
        }
        if (code) {
            bundle.putBoolean("code", true);
        }
        // return the bundle
        return bundle;
    }

    /**
     * This is invoked when the user confirms saving the changes.
     * @param view The positive button (not used).
     */
    private void onSaveConfirmed(@NonNull View view, DialogBuilder.Result result) {
        // Called from the dialog with false, so changed text is sent back without asking again.
        saveText(false);
    }

    /**
     * This is invoked when the user cancels the action.
     * @param view The negative button (not used).
     */
    private void onCancelClicked(@NonNull View view) {
        closeScreen();
    }

    /**
     * This is invoked when the user clicks the apply button.
     * @param view The OK button view.
     */
    private void onSaveClicked(@NonNull View view) {
        saveText(false);
    }

    @Override
    public void onPause() {
        // The keyboard is hidden while the edit text still exists, before the superclass tears the
        // view down.
        if (editText != null) {
            KeyboardUtils.hide(editText);
        }
        super.onPause();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // add back callback
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), backCallback);
        // set the values from the input
        final Bundle parent = getArguments();
        final boolean infer;
        String input = "";
        // toolbar and editText are already set here, since content and toolbar are created before
        // this callback.
        if (parent != null) {
            final String title = parent.getString("title");
            toolbar.setTitle(title);
            // the text from the arguments
            input = parent.getString("text", "");
            final String hint = parent.getString("placeholder");
            // update the view
            editText.setText(input);
            editText.setHint(hint);
            // get the input decoded
            originalText = TextDecoder.decode(input);
            // update the flags
            infer = parent.getBoolean("code", false);
        } else {
            // set empty text
            originalText = "";
            // load defaults
            infer = false;
        }
        // configure the code mode
        ScrollUtils.setCodeMode(editText, infer);
        // configure the edit text
        if (infer) {
            // Code mode adds no-suggestions to the multi-line type set in createContentView,
            // keeping the existing flags.
            int inputType = editText.getInputType();
            editText.setInputType(inputType | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            editText.setTypeface(Typeface.MONOSPACE);
        }
    }

    @NonNull
    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        final Context context = requireContext();
        // create the edit text control
        editText = new ViewBuilder<>(new EditText(context), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
                .padding(0)
                .horizontalPadding(FocusUtils.dpToPx(context, 16.0f))
                .verticalPadding(FocusUtils.dpToPx(context, 16.0f))
                .apply(edit -> {
                    // apply the edit text style
                    EditTextUtils.configure(edit);
                    // Disable the autofill
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // Autofill exists only from API 26, hence the version check.
                        edit.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
                    }
                    // enable this special input type
                    final int inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
                    edit.setInputType(inputType);
                    edit.setTextColor(ThemeUtils.getColor(context, R.attr.ab));
                    edit.setHintTextColor(ThemeUtils.getColor(context, R.attr.ac));
                    edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, AnimationUtils.getTextSize(context));
                    edit.setGravity(Gravity.TOP);
                })
                .build();
        // create the parent container
        final ScrollView parent = new ViewBuilder<>(new ScrollContainerView(context), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
                .apply(component -> {
                    // fill the viewport
                    component.setFillViewport(true);
                    // configure the scroll view
                    ScrollUtils.applyScrollStyle(component);
                    ScrollUtils.applyScrollPadding(component);
                })
                .build();
        // add input controls
        parent.addView(editText);
        // and we are done
        return parent;
    }

    @Override
    public void setupToolbar(@NonNull ActionToolbar toolbar) {
        super.setupToolbar(toolbar);
        // apply appearance changes
        HintUtils.applyTitleText(toolbar, Y0(R.string.wx));
        // add ok button
        final ActionToolbar.Action action = new ActionToolbar.Action(1, 1, null, Y0(R.string.ai));
        toolbar.addAction(action, this::onSaveClicked);
        // store the toolbar
        this.toolbar = toolbar;
    }

    /**
     * This is invoked when the user wants to close the window.
     */
    public final void closeScreen() {
        // The back callback is disabled first so popping the stack does not trigger saving again.
        backCallback.setEnabled(false);
        getParentFragmentManager().popBackStack();
    }

    /**
     * Send the current text back as result and close the screen.
     * @param asDialog True to ask before saving changed text.
     */
    public final void saveText(boolean asDialog) {
        // test if the values has changed
        final String current = editText.getText().toString();
        final String decoded = TextDecoder.decode(current);
        // Unchanged text, when not asked as a dialog, is still returned so the caller gets a
        // result; on back press it just closes.
        if (decoded.equals(originalText)) {
            // the content has not changed
            if (!asDialog) {
                // send result back and close
                final Bundle bundle = new Bundle();
                bundle.putString("text", current);
                getParentFragmentManager().setFragmentResult("edit_text_result", bundle);
            }
            // simply close the screen
            closeScreen();
        } else if (asDialog) {
            // show a dialog
            DialogBuilder.create(requireContext())
                    .setTitle(R.string.fi)
                    .setMessage(R.string.m9)
                    .setNeutralButton(R.string.ai, this::onSaveConfirmed)
                    .setPositiveButton(android.R.string.cancel, this::onCancelClicked)
                    .show();
        } else {
            // send result back and close
            final Bundle bundle = new Bundle();
            bundle.putString("text", current);
            getParentFragmentManager().setFragmentResult("edit_text_result", bundle);
            // simply close the screen
            closeScreen();
        }
    }
}
