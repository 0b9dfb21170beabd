package app.url.util;

import android.widget.ImageView;
import android.view.View;

/**
 * Scrolling styles of the app's lists and scroll views.
 */
public class ScrollUtils {

    public static void disableOverScroll(View view) {
        view.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    /** Page views keep their scroll bars inside the page while they are set up. */
    public static void prepare(View view) {
        view.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    }

    public static void finish(View view) {
        view.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
    }

    public static void setImageTint(ImageView view, int color) {
        view.setImageTintList(android.content.res.ColorStateList.valueOf(color));
    }

    public static void setVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Lists show the overscroll glow only when they can scroll. */
    public static void applyEdgeEffect(View view) {
        view.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
    }

    public static void applyScrollBar(View view) {
        view.setVerticalScrollBarEnabled(true);
        view.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    }

    public static void setupOverScroll(View view) {
        view.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
    }

    public static void setupScrollbars(View view) {
        view.setVerticalScrollBarEnabled(true);
        view.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    }

    public static void applyStyle(android.widget.SeekBar seekBar) {
        applySeekBarStyle(seekBar);
    }

    public static void applySeekBarStyle(android.widget.SeekBar seekBar) {
        int accent = app.browser.common.style.AnimationUtils.getAccentColor(seekBar.getContext());
        seekBar.setProgressTintList(android.content.res.ColorStateList.valueOf(accent));
        seekBar.setThumbTintList(android.content.res.ColorStateList.valueOf(accent));
    }

    public static void setupScrollbars(androidx.recyclerview.widget.RecyclerView list) {
        list.setVerticalScrollBarEnabled(true);
        list.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    }

    public static void setupOverScroll(androidx.recyclerview.widget.RecyclerView list) {
        disableOverScroll(list);
    }

    /** Text without the font's extra top and bottom padding. */
    public static void styleText(android.widget.TextView text) {
        text.setIncludeFontPadding(false);
    }

    /** Whether the text field scrolls its own text (else the page around it scrolls). */
    public static void setScrollable(android.widget.EditText editText, boolean scrollable) {
        editText.setVerticalScrollBarEnabled(scrollable);
    }

    /** A list's scrolling style: overscroll glow only when it can scroll. */
    public static void attach(View view) {
        applyEdgeEffect(view);
    }

    public static void setNestedScrollingEnabled(View view, boolean enabled) {
        view.setNestedScrollingEnabled(enabled);
    }

    /** Code mode: no line wrapping, so long lines scroll sideways. */
    public static void setCodeMode(android.widget.EditText editText, boolean code) {
        editText.setHorizontallyScrolling(code);
    }

    public static void applyScrollStyle(android.widget.ScrollView view) {
        view.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
    }

    public static void applyScrollPadding(android.widget.ScrollView view) {
        view.setClipToPadding(false);
    }

    public static void styleSeekBar(android.widget.SeekBar seekBar) {
        applySeekBarStyle(seekBar);
    }

    public static void applyOverScroll(View view) {
        disableOverScroll(view);
    }

    /** An icon button: its image centred, its own size kept. */
    public static void applyIconStyle(ImageView view) {
        view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    public static void configureScroll(android.widget.SeekBar seekBar) {
        applySeekBarStyle(seekBar);
    }

    public static void setup(androidx.recyclerview.widget.RecyclerView list) {
        applyEdgeEffect(list);
    }

    public static void applyScrollBarStyle(android.widget.ScrollView view) {
        applyScrollBar(view);
    }

    public static void applyEdgeEffectStyle(android.widget.ScrollView view) {
        applyEdgeEffect(view);
    }

    /** Whether a long press on the text starts a selection at once (else only a tap does). */
    public static void applyTouchStyle(android.widget.TextView view, boolean selectOnTouch) {
        view.setLongClickable(!selectOnTouch);
    }

    public static void setupFastScroll(androidx.recyclerview.widget.RecyclerView view) {
        view.setScrollbarFadingEnabled(true);
    }

    public static void styleSecondaryText(android.widget.TextView view) {
        view.setTextColor(app.browser.common.style.AnimationUtils.getHintColor(view.getContext()));
    }

    /** The "nothing here" line shown in place of an empty list. */
    public static void setupScrollbar(View view) {
        view.setVerticalScrollBarEnabled(true);
        view.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    }

    /** A centred progress spinner over a list. */
    public static View createLoadingView(android.content.Context context) {
        android.widget.ProgressBar bar = new android.widget.ProgressBar(context);
        bar.setLayoutParams(new android.widget.FrameLayout.LayoutParams(-2, -2, android.view.Gravity.CENTER));
        return bar;
    }

    /** Editors scroll their text sideways on one line. */
    public static void setupEditText(android.widget.EditText editText) {
        editText.setSingleLine(true);
        editText.setHorizontallyScrolling(true);
    }

    public static void setupScrolling(android.widget.EditText editText) {
        setupEditText(editText);
    }

    public static void styleInput(android.widget.EditText editText) {
        setupEditText(editText);
    }

    public static void prepareIcon(android.widget.ImageView view) {
        view.setScaleType(android.widget.ImageView.ScaleType.CENTER_INSIDE);
    }

    public static void styleIcon(android.widget.ImageView view) {
        prepareIcon(view);
    }

    public static void styleRowText(android.widget.TextView view) {
        view.setSingleLine(true);
        view.setEllipsize(android.text.TextUtils.TruncateAt.END);
    }

    /** A centred line of text shown when a list is empty. */
    public static android.widget.TextView createEmptyView(android.content.Context context) {
        android.widget.TextView view = new android.widget.TextView(context);
        view.setGravity(android.view.Gravity.CENTER);
        view.setText(via.mod.R.string.empty_list);
        view.setLayoutParams(new android.widget.FrameLayout.LayoutParams(-1, -1));
        return view;
    }

    public static void setupEmpty(android.widget.TextView view) {
        view.setTextColor(app.browser.common.style.AnimationUtils.getHintColor(view.getContext()));
    }

    public static void styleTextView(android.widget.TextView view) {
        styleRowText(view);
    }

    public static void setupRecycler(View view) {
        setupScrollbar(view);
    }

    public static void finishSetup(View view) {
        setupOverScroll(view);
    }

    public static void setupSearchField(android.widget.EditText editText) {
        setupEditText(editText);
    }

    public static void setupSubText(android.widget.TextView view) {
        styleText(view);
    }

    public static void setupText(android.widget.TextView view) {
        styleText(view);
    }

    public static void setupEmptyText(android.widget.TextView view) {
        setupEmpty(view);
    }
}
