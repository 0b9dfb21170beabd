/*
 * Builds and shows app dialogs whose title, message, list, custom view, optional checkbox row and
 * up to three buttons are filled into one inflated layout. Setter calls only record choices in a
 * Params object, and nothing is built until show() or showAt() runs createDialog. createDialog
 * turns Params into views and wires the clicks. buildResult reads the chosen list indices, the
 * checkbox state and the text fields into a Result that is handed to the result listeners. show()
 * centres the dialog, while showAt() places a smaller, undimmed dialog next to a screen point or
 * view, with corrections for the status bar and system bar insets.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Insets;
import android.os.Build;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.MetricAffectingSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import androidx.core.widget.TextViewCompat;

import lib.common.ui.util.FocusUtils;
import lib.common.ui.util.ResUtils;
import lib.common.ui.builder.ViewBuilder;

import app.browser.common.style.AnimationUtils;
import app.browser.common.style.EditTextUtils;

import app.url.util.CompatUtils;
import app.url.util.DeviceUtils;
import app.url.util.ScrollUtils;
import app.url.util.WindowUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import via.mod.R;

/**
 * Fluent builder for a single dialog. Setters return this so calls can be chained, and the Dialog
 * is created lazily on the first show()/showAt() call. After that, further setter calls do not
 * change the dialog already built.
 */
public class DialogBuilder {
    /**
     * Snapshot of the user's input, built when a result listener fires. Fields with no source in
     * the dialog stay at their defaults.
     */
    public static class Result {
        /**
         * Only set when the adapter is a MultiChoiceAdapter; otherwise null.
         */
        public int[] selectedIndices;
        public boolean checked;
        /**
         * Only set when addEditText has marked the params wide and the custom view is a ViewGroup;
         * holds the fields' texts in the order they were added.
         */
        public String[] edits;

        public static Result create() {
            return new Result();
        }

        @Override
        public String toString() {
            return "Result{selected=" + Arrays.toString(selectedIndices) + ", checked=" + checked + ", edit=" + Arrays.toString(edits) + '}';
        }
    }

    public static DialogBuilder create(Context ctx) {
        return new DialogBuilder(ctx);
    }

    public interface EditTextInitializer {
        void onInitialize(View view);
    }

    /**
     * Receives the clicked view together with a Result built at click time, so the texts and
     * selections are current when it runs.
     */
    public interface ResultClickListener {
        void onResultClick(View view, Result result);
    }

    /**
     * Plain holder for every choice made through the setters; createDialog, show, showAt and
     * buildResult read it later. The checkbox listener also writes back into checked.
     */
    public static class Params {

        public Context context;
        /**
         * Width in pixels; any value above 0 overrides the width that show/showAt would compute.
         */
        public int fixedWidth;
        public String title;
        public CharSequence message;
        public String checkText;
        public String positiveText;
        public String negativeText;
        public String neutralText;
        /**
         * Content placed in the frame below the list. addEditText and setProgress both replace or
         * reuse this view.
         */
        public View customView;
        public ListAdapter adapter;
        /**
         * Set by addEditText. It widens the size cap in show/showAt, and buildResult reads text
         * fields only when it is true.
         */
        public boolean wide;
        public View.OnClickListener negativeListener;
        public ResultClickListener positiveListener;
        public View.OnClickListener neutralListener;
        public AdapterView.OnItemClickListener itemClickListener;
        public AdapterView.OnItemLongClickListener itemLongClickListener;
        public DialogInterface.OnCancelListener cancelListener;
        public DialogInterface.OnDismissListener dismissListener;
        /**
         * Boxed on purpose: null means the checkbox is hidden and only the label row shows, while
         * TRUE/FALSE show the box with that initial state.
         */
        public Boolean checked;
        /**
         * When true, the positive click is refused until the checkbox is ticked.
         */
        public boolean requireCheck;
        public boolean cancelable;
        public boolean canceledOnTouchOutside;
        public int softInputMode;

        public Params() {
            fixedWidth = 0;
            requireCheck = false;
            cancelable = true;
            canceledOnTouchOutside = true;
            // -1 means: pick the mode from the way the dialog is shown
            softInputMode = -1;
        }
    }

    /**
     * Taken from the activity's content view in the constructor, so sizes are relative to the app
     * area rather than the physical screen when that view is found.
     */
    public final int screenHeight;
    public final int screenWidth;
    /**
     * Screen y of the content view's top. showAt uses it to convert screen coordinates into
     * window-relative offsets.
     */
    public final int statusBarOffset;
    public Params params;
    public Dialog dialog;
    public View contentView;

    /**
     * The context is cast to Activity both here and in createDialog, so a non-Activity context
     * throws ClassCastException. If the content view is missing, the FocusUtils screen metrics are
     * used instead.
     */
    public DialogBuilder(Context context) {
        this.params = new Params();
        this.params.context = context;
        int statusOff;
        View rootView = ((Activity) context).findViewById(android.R.id.content);
        if (rootView != null) {
            screenHeight = rootView.getHeight();
            screenWidth = rootView.getWidth();
            int[] location = new int[2];
            rootView.getLocationOnScreen(location);
            statusOff = location[1];
        } else {
            screenHeight = FocusUtils.getScreenHeight(context);
            screenWidth = FocusUtils.getScreenWidth(context);
            statusOff = FocusUtils.getStatusBarHeight(context);
        }
        this.statusBarOffset = statusOff;
    }

    /**
     * Static accessors used from the anonymous listeners inside createDialog.
     */
    public static Result resultOf(DialogBuilder b) {
        return b.buildResult();
    }

    public static View contentViewOf(DialogBuilder b) {
        return b.contentView;
    }

    /**
     * A softInputMode left at -1 means the mode is chosen by whether the dialog is anchored
     * (showAt) or centred (show); any other value is passed through unchanged.
     */
    public final void applySoftInputMode(Window window, boolean isLocated) {
        if (params.softInputMode == -1) {
            WindowUtils.setSoftInputMode(window, isLocated ? 2 : 1);
        } else {
            WindowUtils.setSoftInputMode(window, params.softInputMode);
        }
    }

    /**
     * Each section of the inflated layout starts hidden and is made visible only when its Params
     * value is set, so an unset field leaves no empty space. width and height are the limits used
     * to measure the message and cap the list. The caller sizes the window itself.
     */
    public final Dialog createDialog(int width, int height, final boolean isLocated) {
        int action;
        AdapterView.OnItemClickListener listener;
        Dialog dlg = new Dialog(params.context, R.style.o);
        contentView = LayoutInflater.from(params.context).inflate(R.layout.t, (ViewGroup) ((Activity) params.context).findViewById(android.R.id.content), false);
        // Nonzero only for an anchored dialog with a non-empty list; in that case the title and
        // message switch to the smaller dimension resources.
        if (isLocated && params.adapter != null && params.adapter.getCount() > 0) {
            action = 1;
        } else {
            action = 0;
        }
        TextView text;
        if (params.title != null) {
            text = contentView.findViewById(R.id.fe);
            text.setVisibility(View.VISIBLE);
            text.setText(params.title);
            if (action != 0) {
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResUtils.getDimension(params.context, R.dimen.a8));
            }
        }
        if (params.message != null) {
            TextView labelView = contentView.findViewById(R.id.f3);
            labelView.setVisibility(View.VISIBLE);
            labelView.setText(params.message);
            if (action != 0) {
                labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResUtils.getDimension(params.context, R.dimen.a9));
            }
            // The message is measured at the dialog width. When a list is also present it may take
            // at most half the height. Example: height 1000 with items gives a cap of 500, so a
            // 700px message fixes its scroll container at 500, while a 300px message is left
            // alone.
            int labelH = FocusUtils.measureHeight(labelView, width);
            int maxLabelH = height;
            if (params.adapter != null && params.adapter.getCount() != 0) {
                maxLabelH = height >> 1;
            }
            // A cap of zero or less disables capping. A short message with no list and no custom
            // view gets a 76dp minimum height so the dialog does not collapse.
            if (maxLabelH <= 0 || labelH <= maxLabelH) {
                if (params.adapter == null && params.customView == null) {
                    labelView.setMinHeight(FocusUtils.dp2px(params.context, 76.0f));
                }
            } else {
                contentView.findViewById(R.id.df).getLayoutParams().height = maxLabelH;
            }
            // Only SpannableString messages get link handling, so clickable spans in plain
            // CharSequence messages do not react to taps.
            if (params.message instanceof SpannableString) {
                labelView.setMovementMethod(LinkMovementMethod.getInstance());
            }
            if (params.adapter instanceof ListItemAdapter) {
                ((ListItemAdapter) params.adapter).setHasMessage(true);
            }
        }
        if (params.adapter != null && params.adapter.getCount() > 0) {
            ListView listView = contentView.findViewById(R.id.cs);
            listView.setVisibility(View.VISIBLE);
            listView.setSelector(R.drawable.p);
            // MultiChoiceAdapter binds the list itself. A single preselected row is scrolled to
            // the top in a posted runnable so that the scroll runs after the list has been laid
            // out.
            if (params.adapter instanceof MultiChoiceAdapter) {
                MultiChoiceAdapter adapter = (MultiChoiceAdapter) params.adapter;
                int[] selectedList = adapter.getSelected();
                if (selectedList.length == 1) {
                    int selected = selectedList[0];
                    listView.post(new Runnable() {
                        public void run() {
                            listView.smoothScrollToPositionFromTop(selected, 0);
                        }
                    });
                }
                // In multi-choice mode taps only toggle rows and never close the dialog. In
                // single-choice mode a tap forwards to the caller and then dismisses.
                if (adapter.isMultiChoice()) {
                    listener = null;
                } else {
                    listener = new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (params.itemClickListener != null) {
                                params.itemClickListener.onItemClick(parent, view, position, id);
                            }
                            dismiss();
                        }
                    };
                }
                adapter.bind(listView, listener, params.itemLongClickListener);
            } else {
                listView.setAdapter(params.adapter);
                if (params.adapter instanceof SingleChoiceAdapter) {
                    int[] selectedList = ((SingleChoiceAdapter) params.adapter).getSelected();
                    if (selectedList.length == 1) {
                        int selected = selectedList[0];
                        listView.post(new Runnable() {
                            public void run() {
                                listView.smoothScrollToPositionFromTop(selected, 0);
                            }
                        });
                    }
                }
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (params.itemClickListener != null) {
                            params.itemClickListener.onItemClick(parent, view, position, id);
                        }
                        dismiss();
                    }
                });
                listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                        return params.itemLongClickListener != null
                                && params.itemLongClickListener.onItemLongClick(parent, view, position, id);
                    }
                });
            }
            // The list height is estimated from the first row alone, measured unconstrained if it
            // has not been measured yet. Example: 48px rows × 30 items = 1440 > height 1000, so
            // the list is fixed at 1000 and scrolls; a shorter total keeps wrap height.
            View item = params.adapter.getView(0, null, listView);
            int count = params.adapter.getCount();
            int itemH = item.getMeasuredHeight();
            if (itemH == 0) {
                item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                itemH = item.getMeasuredHeight();
            }
            if (itemH * count > height) {
                listView.getLayoutParams().height = height;
            }
        }
        if (params.customView != null) {
            FrameLayout frame = contentView.findViewById(R.id.bb);
            frame.setVisibility(View.VISIBLE);
            frame.addView(params.customView);
        }
        // The label always shows when checkText is set, but the box and the clickable row appear
        // only when params.checked is non-null.
        if (params.checkText != null) {
            TextView checkLabel = contentView.findViewById(R.id.ey);
            checkLabel.setVisibility(View.VISIBLE);
            checkLabel.setText(params.checkText);
            if (params.checked != null) {
                final CheckBox checkBox = contentView.findViewById(R.id.ai);
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setChecked(params.checked == Boolean.TRUE);
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Writing back into params is what lets buildResult see the current state;
                        // the view itself is never queried.
                        params.checked = isChecked;
                    }
                });
                View checkRow = contentView.findViewById(R.id.cp);
                checkRow.setClickable(true);
                checkRow.setFocusable(true);
                // Tapping anywhere on the row toggles the box, and the change listener above then
                // records the new state.
                checkRow.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        checkBox.setChecked(!checkBox.isChecked());
                    }
                });
            }
        }
        if (params.positiveText != null) {
            TextView posBtn = contentView.findViewById(R.id.ej);
            posBtn.setVisibility(View.VISIBLE);
            posBtn.setText(params.positiveText);
            posBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The result is built before the check test so that the same snapshot is both
                    // validated and delivered to the listener.
                    Result result = resultOf(DialogBuilder.this);
                    // When a required checkbox is not ticked, the box and label are highlighted
                    // and the method returns without dismissing, so the dialog stays open.
                    if (params.requireCheck && !result.checked) {
                        View target = contentViewOf(DialogBuilder.this).findViewById(R.id.ai);
                        View label = contentViewOf(DialogBuilder.this).findViewById(R.id.ey);
                        FocusUtils.highlight(target);
                        FocusUtils.highlight(label);
                        return;
                    }
                    if (params.positiveListener != null) {
                        params.positiveListener.onResultClick(v, result);
                    }
                    dismiss();
                }
            });
        }
        if (params.negativeText != null) {
            TextView negBtn = contentView.findViewById(R.id.eh);
            negBtn.setVisibility(View.VISIBLE);
            negBtn.setText(params.negativeText);
            negBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (params.negativeListener != null) {
                        params.negativeListener.onClick(v);
                    }
                    dismiss();
                }
            });
        }
        if (params.neutralText != null) {
            TextView neuBtn = contentView.findViewById(R.id.ei);
            neuBtn.setVisibility(View.VISIBLE);
            neuBtn.setText(params.neutralText);
            neuBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (params.neutralListener != null) {
                        params.neutralListener.onClick(v);
                    }
                    dismiss();
                }
            });
        }
        dlg.setContentView(contentView);
        return dlg;
    }

    /**
     * The resource is resolved into the second hint. defaultValue becomes the new field's view id,
     * which findEditText and configureEditText look up later.
     */
    public DialogBuilder addEditText(int defaultValue, String hint, int hintResource, int lines) {
        return addEditText(defaultValue, hint, params.context.getString(hintResource), lines);
    }

    /**
     * Each call appends one field. hint becomes the field's initial text and hint2 its
     * placeholder, as styleEditText shows. A custom view that is not a ViewGroup is replaced by a
     * new vertical LinearLayout, so it is dropped.
     */
    public DialogBuilder addEditText(int defaultValue, String hint, String hint2, int lines) {
        ViewGroup group;
        params.wide = true;
        View view = params.customView;
        if (view instanceof ViewGroup) {
            group = (ViewGroup) view;
        } else {
            LinearLayout layout = new LinearLayout(params.context);
            layout.setOrientation(LinearLayout.VERTICAL);
            params.customView = layout;
            group = layout;
        }
        // A single-line field uses wrap width so it can grow sideways inside its scroll frame.
        // Multi-line fields fill the width and carry their own padding.
        EditText editText = new ViewBuilder<EditText>(new EditText(params.context), new FrameLayout.LayoutParams(-1, -2))
                .id(defaultValue)
                .width(lines == 1 ? -2 : -1)
                .background(R.drawable.w)
                .paddingVertical(1, lines == 1 ? 0 : 8)
                .paddingStart(1, lines == 1 ? 0 : 12)
                .paddingEnd(1, lines == 1 ? 0 : 12)
                .apply(editText2 -> styleEditText(hint, hint2, lines, editText2))
                .build();
        if (lines == 1) {
            // A single line scrolls sideways inside its own frame
            HorizontalScrollView scrollView = new ViewBuilder<HorizontalScrollView>(new HorizontalScrollView(params.context), new FrameLayout.LayoutParams(-1, -2))
                    .background(R.drawable.w)
                    .paddingStart(1, 16)
                    .paddingEnd(1, 12)
                    .paddingVertical(1, 8)
                    .apply(scroll -> {
                        scroll.setFillViewport(true);
                        scroll.setHorizontalScrollBarEnabled(false);
                        scroll.setVerticalScrollBarEnabled(false);
                        ScrollUtils.disableOverScroll(scroll);
                    })
                    .build();
            // The scroll frame already draws the field background, so the inner field's own
            // background is cleared.
            editText.setBackgroundColor(0);
            scrollView.addView(editText);
            // The field is added inside the scroll frame; buildResult unwraps that one level to
            // reach it.
            group.addView(scrollView);
        } else {
            group.addView(editText);
        }
        return this;
    }

    /**
     * Fixes the line count in both directions so the field never resizes. Multi-line fields get
     * sentence caps and no IME action. Single-line fields get a Next action so the keyboard can
     * move between stacked fields.
     */
    private void styleEditText(String hint, String hint2, int lines, EditText editText) {
        editText.setText(hint);
        editText.setHint(hint2);
        editText.setMaxLines(lines);
        editText.setMinLines(lines);
        editText.setLines(lines);
        editText.setEllipsize(TextUtils.TruncateAt.END);
        if (lines > 1) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            editText.setImeOptions(EditorInfo.IME_ACTION_NONE);
        } else {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        }
        editText.setTextColor(AnimationUtils.getTextColor(params.context));
        editText.setHintTextColor(AnimationUtils.getHintColor(params.context));
        EditTextUtils.setCursorColor(editText, AnimationUtils.getAccentColor(params.context));
        editText.setGravity(Gravity.TOP);
        // Fields of up to three lines select all their text on focus, so prefilled text can be
        // overwritten in one step.
        editText.setSelectAllOnFocus(lines <= 3);
        EditTextUtils.applyStyle(editText);
    }

    public DialogBuilder addEditText(String hint, int hintResource, int lines) {
        return addEditText(-1, hint, params.context.getString(hintResource), lines);
    }

    public DialogBuilder addEditText(String hint, String hint2, int lines) {
        return addEditText(-1, hint, hint2, lines);
    }

    /**
     * Silently does nothing when no field has that id or the initializer is null, so it must
     * follow the matching addEditText call.
     */
    public DialogBuilder configureEditText(int id, EditTextInitializer initializer) {
        EditText editText = findEditText(id);
        if (editText != null && initializer != null) {
            initializer.onInitialize(editText);
        }
        return this;
    }

    /**
     * Called from the result click listeners. It reads only the list adapter, the direct children
     * of the custom view and params.checked.
     */
    public final Result buildResult() {
        Result result = Result.create();
        if (params.adapter instanceof MultiChoiceAdapter) {
            result.selectedIndices = ((MultiChoiceAdapter) params.adapter).getSelected();
        }
        if (params.wide && (params.customView instanceof ViewGroup)) {
            ViewGroup group = (ViewGroup) params.customView;
            int count = group.getChildCount();
            String[] edits = new String[count];
            int idx = 0;
            // Only direct children are scanned, and a child ViewGroup is replaced by its first
            // child; this finds fields wrapped in a scroll frame but no deeper ones.
            for (int a = 0; a < count; a++) {
                View child = group.getChildAt(a);
                if (child instanceof ViewGroup && ((ViewGroup) child).getChildCount() > 0) {
                    child = ((ViewGroup) child).getChildAt(0);
                }
                if (child instanceof EditText) {
                    Editable text = ((EditText) child).getText();
                    // Spans that change text metrics are removed from the live Editable itself, so
                    // the field on screen also loses that styling.
                    CharacterStyle[] styles = text.getSpans(0, text.length(), MetricAffectingSpan.class);
                    for (CharacterStyle style : styles) {
                        text.removeSpan(style);
                    }
                    edits[idx++] = text.toString();
                }
            }
            // The array was sized for all children and is trimmed to the fields actually found.
            // Example: 3 children of which 2 are fields gives a 2-element array.
            result.edits = Arrays.copyOf(edits, idx);
        }
        // A hidden checkbox (checked null) reads as false.
        result.checked = params.checked == Boolean.TRUE;
        return result;
    }

    public EditText findEditText(int id) {
        return params.customView == null ? null : params.customView.findViewById(id);
    }

    public DialogBuilder setSoftInputMode(int mode) {
        params.softInputMode = mode;
        return this;
    }

    public DialogBuilder setItems(String[] items, AdapterView.OnItemClickListener listener) {
        return setItemsWithLongClick(items, listener, null);
    }

    /**
     * Each ListItem's index is its position in the given array.
     */
    public DialogBuilder setItemsWithLongClick(String[] items, AdapterView.OnItemClickListener clickListener, AdapterView.OnItemLongClickListener longClickListener) {
        List<ListItem> list = new ArrayList<>();
        for (int a = 0, len = items.length; a < len; a++) {
            list.add(new ListItem(a, items[a]));
        }
        return setItems(list, clickListener, longClickListener);
    }

    public DialogBuilder setItems(List<ListItem> items, AdapterView.OnItemClickListener clickListener) {
        return setItems(items, clickListener, null);
    }

    public DialogBuilder setItems(List<ListItem> items, AdapterView.OnItemClickListener clickListener, AdapterView.OnItemLongClickListener longClickListener) {
        this.params.adapter = new ListItemAdapter(params.context, items);
        params.itemClickListener = clickListener;
        params.itemLongClickListener = longClickListener;
        return this;
    }

    /**
     * Returns false, changing nothing, when the list was not set through setItems.
     */
    public boolean updateItems(List<ListItem> items) {
        if (params.adapter instanceof ListItemAdapter) {
            ((ListItemAdapter) params.adapter).setItems(items);
            return true;
        }
        return false;
    }

    public DialogBuilder setMessage(int messageResource) {
        params.message = params.context.getString(messageResource);
        return this;
    }

    public DialogBuilder setMessage(CharSequence text) {
        params.message = text;
        return this;
    }

    /**
     * Only the check-row label is set; the box stays hidden unless checked has also been set.
     */
    public DialogBuilder setMessage2(int messageResource) {
        params.checkText = params.context.getString(messageResource);
        return this;
    }

    public DialogBuilder setMultiChoiceItems(int itemsResource, int[] selected) {
        return setMultiChoiceItems(params.context.getResources().getStringArray(itemsResource), selected);
    }

    /**
     * The true flag selects multi-choice mode, in which taps do not dismiss and all selections
     * arrive in Result.selectedIndices.
     */
    public DialogBuilder setMultiChoiceItems(String[] items, int[] selected) {
        params.adapter = new MultiChoiceAdapter(Arrays.asList(items), selected, true);
        return this;
    }

    public DialogBuilder setRequireCheck(boolean require) {
        params.requireCheck = require;
        return this;
    }

    public DialogBuilder setPositiveButton(int textResource, View.OnClickListener listener) {
        return setPositiveButton(params.context.getString(textResource), listener);
    }

    public DialogBuilder setPositiveButton(String text, View.OnClickListener listener) {
        params.negativeText = text;
        params.negativeListener = listener;
        return this;
    }

    public DialogBuilder setPositiveButton(int textResource, ResultClickListener listener) {
        return setPositiveButton(params.context.getString(textResource), listener);
    }

    public DialogBuilder setPositiveButton(String text, final ResultClickListener listener) {
        return setPositiveButton(text, listener != null ? new View.OnClickListener() {
            public void onClick(View v) {
                listener.onResultClick(v, resultOf(DialogBuilder.this));
            }
        } : null);
    }

    /** Matches a bare null best, so setPositiveButton(res, null) picks one overload: no listener. */
    public interface NoListener extends View.OnClickListener, ResultClickListener {
    }

    public DialogBuilder setPositiveButton(int textResource, NoListener none) {
        return setPositiveButton(textResource, (View.OnClickListener) none);
    }

    public DialogBuilder setNegativeButton(int textResource, View.OnClickListener listener) {
        return setNegativeButton(params.context.getString(textResource), listener);
    }

    public DialogBuilder setNegativeButton(String text, View.OnClickListener listener) {
        params.neutralText = text;
        params.neutralListener = listener;
        return this;
    }

    public DialogBuilder setOnCancelListener(DialogInterface.OnCancelListener listener) {
        params.cancelListener = listener;
        return this;
    }

    public DialogBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
        params.dismissListener = listener;
        return this;
    }

    public DialogBuilder setNeutralButton(int textResource, ResultClickListener listener) {
        return setNeutralButton(params.context.getString(textResource), listener);
    }

    public DialogBuilder setNeutralButton(String text, ResultClickListener listener) {
        params.positiveText = text;
        params.positiveListener = listener;
        return this;
    }

    public DialogBuilder setProgress(int messageResource) {
        return setProgress(params.context.getString(messageResource));
    }

    /**
     * A null or empty message does nothing. Otherwise a row holding a spinner and a label replaces
     * any custom view, including fields added by addEditText.
     */
    public DialogBuilder setProgress(String message) {
        if (message != null && !message.isEmpty()) {
            LinearLayout layout = new LinearLayout(params.context);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            ProgressBar progress = new ProgressBar(params.context);
            progress.setIndeterminate(false);
            progress.setIndeterminateDrawable(ResUtils.getDrawable(params.context, R.drawable.y));
            TextView label = new TextView(params.context);
            int spacing = FocusUtils.dp2px(params.context, 4.0f);
            int padding = FocusUtils.dp2px(params.context, 16.0f);
            FocusUtils.setPadding(layout, padding, spacing, padding, spacing);
            FocusUtils.setPadding(progress, 0, 0, 0, 0);
            FocusUtils.setPadding(label, padding, 0, 0, 0);
            TextViewCompat.setTextAppearance(label, R.style.a_);
            layout.addView(progress);
            layout.addView(label);
            ((LinearLayout.LayoutParams) label.getLayoutParams()).gravity = 16;
            label.setLayoutParams(label.getLayoutParams());
            label.setText(message);
            params.customView = layout;
        }
        return this;
    }

    public DialogBuilder setCancelable2(boolean cancelable) {
        params.cancelable = cancelable;
        return this;
    }

    public DialogBuilder setCancelable(boolean cancelable) {
        return setCancelable2(cancelable);
    }

    public DialogBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        params.canceledOnTouchOutside = canceledOnTouchOutside;
        return this;
    }

    public DialogBuilder setCheckBox(int labelResource, boolean checked) {
        params.checkText = params.context.getString(labelResource);
        params.checked = checked;
        return this;
    }

    public DialogBuilder setCheckBox(String label, boolean checked) {
        params.checkText = label;
        params.checked = checked;
        return this;
    }

    public DialogBuilder setCustomView(View view) {
        params.customView = view;
        return this;
    }

    public DialogBuilder setSingleChoiceItems(int itemsResource, int selected, AdapterView.OnItemClickListener clickListener) {
        return setSingleChoiceItems(params.context.getResources().getStringArray(itemsResource), selected, clickListener);
    }

    /**
     * Uses MultiChoiceAdapter with one preselected index in single mode, so a tap forwards to
     * clickListener and dismisses.
     */
    public DialogBuilder setSingleChoiceItems(String[] items, int selected, AdapterView.OnItemClickListener clickListener) {
        params.adapter = new MultiChoiceAdapter(Arrays.asList(items), new int[]{selected}, false);
        params.itemClickListener = clickListener;
        return this;
    }

    /**
     * Goes through the generic adapter branch of createDialog, which also scrolls to a single
     * preselected row.
     */
    public DialogBuilder setSingleChoiceItemsIndexed(String[] items, int selected, AdapterView.OnItemClickListener clickListener) {
        params.adapter = new SingleChoiceAdapter(Arrays.asList(items), new int[]{selected}, false);
        params.itemClickListener = clickListener;
        return this;
    }

    public DialogBuilder setTitle(int titleResource) {
        params.title = params.context.getString(titleResource);
        return this;
    }

    public DialogBuilder setTitle(String title) {
        params.title = title;
        return this;
    }

    public DialogBuilder setFixedWidth(int width) {
        params.fixedWidth = width;
        return this;
    }

    /**
     * The dialog is built only on the first call; later calls simply show the same instance again.
     */
    public void show() {
        if (dialog == null && params != null) {
            boolean isWideScreen = FocusUtils.getScreenInches(params.context) >= 6.6d;
            int width;
            int sizeOffset = params.wide ? 8 : 6;
            // The default width is the shorter content side minus 72dp. On large screens (6.6
            // inches or more) or in landscape it is capped: without fields it is limited to 300dp
            // once it exceeds 360dp, and with fields (wide) to 420dp once it exceeds 480dp.
            width = params.fixedWidth > 0 ? params.fixedWidth : ((Math.min(screenWidth, screenHeight) - FocusUtils.dp2px(params.context, 72.0f)));
            if (params.fixedWidth <= 0 && (isWideScreen || screenWidth > screenHeight) && width > FocusUtils.dp2px(params.context, sizeOffset * 60)) {
                width = FocusUtils.dp2px(params.context, (sizeOffset - 1) * 60);
            }
            // The maximum height is 4/7 of the content height, divided first. Example: 2000 / 7 =
            // 285, × 4 = 1140.
            int height = (screenHeight / 7) * 4;
            dialog = createDialog(width, height, false);
            dialog.setCancelable(params.cancelable);
            // Touching outside can cancel only when the dialog is cancelable at all.
            dialog.setCanceledOnTouchOutside(params.cancelable && params.canceledOnTouchOutside);
            dialog.setOnDismissListener(params.dismissListener);
            dialog.setOnCancelListener(params.cancelListener);
            if (dialog.getWindow() != null) {
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                lp.width = width;
                lp.gravity = 17;
                dialog.getWindow().setAttributes(lp);
                if (DeviceUtils.isFullScreen(params.context)) {
                    CompatUtils.setFullScreen(dialog.getWindow(), true);
                }
                applySoftInputMode(dialog.getWindow(), false);
            }
        }
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * Places a compact dialog with its corner at screen point (x, y). It is always cancelable and
     * undimmed, whatever the Params say.
     */
    public void showAt(int x, int y) {
        if (dialog == null && params != null) {
            int sizeOffset = params.wide ? 5 : 4;
            // The width is the smaller of 240dp and 4/7 (5/7 with fields) of the shorter side.
            // Example: shorter side 1080 gives 1080 / 7 = 154, × 4 = 616, so the final width is
            // whichever of 616 and 240dp is smaller.
            int width = params.fixedWidth > 0 ? params.fixedWidth
                    : (Math.min(FocusUtils.dp2px(params.context, 240.0f), (Math.min(screenHeight, screenWidth)
                    / 7) * sizeOffset));
            dialog = createDialog(width, (screenHeight * 3) / 5, true);
            Window window = dialog.getWindow();
            if (window != null) {
                View decor = window.getDecorView();
                // The decor view is measured at most at this width before the window attributes
                // are set.
                decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                WindowManager.LayoutParams lp = window.getAttributes();
                // A point in the right half makes the dialog open leftwards, so its right edge
                // sits at x. Example: screen 1080, width 600, x 900 gives x = 300.
                if (x > (screenWidth >> 1)) {
                    x -= width;
                }
                // Keeps a 12dp margin when the dialog would touch within 10px of either side edge.
                if (x <= 10) {
                    x = FocusUtils.dp2px(params.context, 12.0f);
                } else if (x + width >= screenWidth - 10) {
                    x = screenWidth - width - FocusUtils.dp2px(params.context, 12.0f);
                }
                int gravity = Gravity.TOP;
                // A point in the lower half anchors from the bottom, so y becomes the distance
                // from the bottom edge and the dialog grows upward.
                if (y > (screenHeight >> 1)) {
                    y = screenHeight - y;
                    gravity = Gravity.BOTTOM;
                }
                // Screen y includes the area above the content view, so it is shifted by that
                // offset to become window-relative. The offset is added when measuring from the
                // bottom.
                if (statusBarOffset > 0) {
                    if (gravity == Gravity.BOTTOM) {
                        y += statusBarOffset;
                    } else {
                        y -= statusBarOffset;
                    }
                }
                // Window coordinates exclude the system bars, so take their insets off
                if (CompatUtils.edgeToEdge && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    WindowManager manager = params.context.getSystemService(WindowManager.class);
                    if (manager != null) {
                        WindowInsets metrics = manager.getCurrentWindowMetrics().getWindowInsets();
                        boolean top = metrics.isVisible(WindowInsets.Type.statusBars());
                        Insets insets = metrics.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
                        // With the status bar visible, the inset on the anchored side is removed.
                        // When it is hidden, only the top inset is removed on the newest platform
                        // levels, and only the bottom inset on older ones.
                        if (top) {
                            if (gravity == Gravity.BOTTOM) {
                                y -= insets.bottom;
                            } else {
                                y -= insets.top;
                            }
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                            if (gravity != Gravity.BOTTOM) {
                                y -= insets.top;
                            }
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && gravity == Gravity.BOTTOM) {
                            y -= insets.bottom;
                        }
                    }
                }
                lp.gravity = gravity | Gravity.LEFT;
                lp.x = x;
                lp.y = y;
                lp.width = width;
                // The anchored dialog leaves the content behind it undimmed.
                lp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                window.setAttributes(lp);
            }
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setOnDismissListener(params.dismissListener);
            dialog.setOnCancelListener(params.cancelListener);
            if (DeviceUtils.isFullScreen(params.context)) {
                CompatUtils.setFullScreen(dialog.getWindow(), true);
            }
            applySoftInputMode(dialog.getWindow(), true);
        }
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * Adds the offsets to the anchor's screen position. A null anchor falls back to the centred
     * show().
     */
    public void showAt(View anchor, int xOffset, int yOffset) {
        if (anchor == null) {
            show();
        } else {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            location[0] += xOffset;
            location[1] += yOffset;
            showAt(location[0], location[1]);
        }
    }

    public void showAt(View anchor) {
        if (anchor == null) {
            show();
        } else {
            // By default the dialog appears at the anchor's right edge, at half its height.
            showAt(anchor, anchor.getWidth(), anchor.getHeight() / 2);
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Does nothing before the first show, since the dialog does not exist yet.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Row model for ListItemAdapter; index keeps the item's position in the source array.
     */
    public static class ListItem {
        public int index;
        public String text;

        public ListItem(int index, String text) {
            this.index = index;
            this.text = text;
        }

        public int getIndex() {
            return this.index;
        }

        /**
         * Returns the same value as getText.
         */
        public String getText2() {
            return getText();
        }

        public String getText() {
            return this.text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }
}
