/*
 * Builds the find-in-page bar as one horizontal row: a weighted search field, a match-count label,
 * and previous, next and close icon buttons. Every constructor funnels into buildViews, which
 * creates the children and adds them in that left-to-right order. The children get ids from the
 * static constants, so FindFragment can look them up with findViewById and attach its own
 * listeners. The view itself attaches no click or text behaviour.
 */
package app.translate;

import android.content.Context;
import android.os.Build;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import lib.common.ui.builder.ViewBuilder;
import lib.common.ui.util.FocusUtils;
import lib.common.ui.util.ResUtils;
import lib.common.ui.util.ThemeUtils;

import app.graphics.DrawableUtils;
import app.browser.common.style.AnimationUtils;
import app.browser.view.widget.SearchField;

import via.mod.R;

public class FindBarView extends LinearLayout {
    /**
     * Generated once when the class loads, so every FindBarView instance reuses the same five ids.
     * FindFragment's lookups search only its own view tree, so the shared ids do not collide.
     */
    public static final int INPUT_ID = FocusUtils.generateViewId(),
            COUNT_ID = FocusUtils.generateViewId(),
            NEXT_ID = FocusUtils.generateViewId(),
            PREV_ID = FocusUtils.generateViewId(),
            CLOSE_ID = FocusUtils.generateViewId();

    public FindBarView(Context context) {
        this(context, null);
    }

    public FindBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FindBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        buildViews();
    }

    public final void buildViews() {
        final Context context = getContext();
        // Horizontal inset of 16 passed through dpToPx below. Vertical padding is zero, so the row
        // height comes from the layout params the parent assigns.
        final float padding = 16f;

        // margin
        final int margin = FocusUtils.dpToPx(context, padding);
        setPadding(margin, 0, margin, 0);
        // Centres the fixed-size buttons and the count label vertically within the row.
        setGravity(Gravity.CENTER_VERTICAL);

        // One shared square edge size for all three icon buttons.
        final int widgetEdge = ResUtils.getDimension(context, R.dimen.e);

        // create search input.
        final SearchField searchInput = new ViewBuilder<>(new SearchField(context),
                new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT))
                .weight(1).background(ResUtils.getDrawable(context, R.drawable.w))
                .paddingRight(FocusUtils.dpToPx(context, 8f)).paddingLeft(FocusUtils.dpToPx(context, 4f))
                .apply(f -> {
                    // The field was given width 0 and weight 1 above, so it takes whatever width
                    // the fixed-size siblings leave. The styling here targets the inner EditText,
                    // not the SearchField wrapper.
                    final EditText input = f.getEditText();
                    input.setHint(R.string.z);

                    // cannot be auto filled.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // This method only exists from API 26 (O), hence the version guard.
                        input.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
                    }

                    // Plain text class with no extra flags.
                    input.setInputType(InputType.TYPE_CLASS_TEXT);
                    // Selecting all on focus lets the first keystroke replace a restored query
                    // instead of appending to it.
                    input.setSelectAllOnFocus(true);
                    input.setTextColor(ThemeUtils.resolveColor(context, R.attr.ab));
                    input.setHintTextColor(ThemeUtils.resolveColor(context, R.attr.ac));
                    input.setTextSize(TypedValue.COMPLEX_UNIT_PX, AnimationUtils.getInputTextSize(context));
                })
                .build();
        // The id goes on the inner EditText rather than the SearchField, so FindFragment's
        // findViewById(INPUT_ID) returns an EditText it can read and watch.
        searchInput.getEditText().setId(INPUT_ID);

        // create views.
        final TextView matchCount = new ViewBuilder<>(new TextView(context),
                new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .id(COUNT_ID).padding(FocusUtils.dpToPx(context, 4f)).apply(v -> {
                    // The label spans the full row height, and centre-vertical gravity keeps its
                    // text level with the input. It starts empty; FindFragment.updateCount fills
                    // it in or hides it.
                    v.setTextSize(TypedValue.COMPLEX_UNIT_PX, AnimationUtils.getSmallTextSize(context));
                    v.setTextColor(ThemeUtils.resolveColor(context, R.attr.ac));
                    v.setGravity(Gravity.CENTER_VERTICAL);
                }).build();

        // This inner padding shrinks each icon inside its square, so the drawable is smaller than
        // the touch area.
        final int padDrawable = ResUtils.getDimension(context, R.dimen.c);
        final ImageView prevBtn = new ViewBuilder<>(new ImageView(context),
                new LayoutParams(widgetEdge, widgetEdge)).id(PREV_ID).background(ResUtils.getDrawable(context, R.drawable.o))
                .padding(padDrawable).apply(v -> {
                    // Set explicitly so the ImageView reacts to taps and can take keyboard or
                    // D-pad focus.
                    v.setClickable(true);
                    v.setFocusable(true);

                    // The buttons show only an icon, so the content description gives screen
                    // readers a label.
                    v.setContentDescription(context.getString(R.string.i9));
                    v.setImageDrawable(DrawableUtils.createIcon(context, R.drawable.ac, R.string.un));
                    v.setColorFilter(ThemeUtils.resolveColor(context, R.attr.a8));
                }).build();
        final ImageView nextBtn = new ViewBuilder<>(new ImageView(context),
                new LayoutParams(widgetEdge, widgetEdge)).id(NEXT_ID).background(ResUtils.getDrawable(context, R.drawable.o))
                .padding(padDrawable).apply(v -> {
                    v.setClickable(true);
                    v.setFocusable(true);

                    v.setContentDescription(context.getString(R.string.i8));
                    v.setImageDrawable(DrawableUtils.createIcon(context, R.drawable.ab, R.string.uh));
                    v.setColorFilter(ThemeUtils.resolveColor(context, R.attr.a8));
                }).build();
        final ImageView closeBtn = new ViewBuilder<>(new ImageView(context),
                new LayoutParams(widgetEdge, widgetEdge)).id(CLOSE_ID).background(ResUtils.getDrawable(context, R.drawable.o))
                .padding(padDrawable).apply(v -> {
                    v.setClickable(true);
                    v.setFocusable(true);

                    // The close button reuses the platform cancel string as its accessibility
                    // label.
                    v.setContentDescription(context.getString(android.R.string.cancel));
                    v.setImageDrawable(DrawableUtils.createIcon(context, R.drawable.b8, R.string.t0));
                    v.setColorFilter(ThemeUtils.resolveColor(context, R.attr.a8));
                }).build();

        // The order of addView calls sets the visual left-to-right order in this horizontal
        // layout.
        addView(searchInput);
        addView(matchCount);
        addView(prevBtn);
        addView(nextBtn);
        addView(closeBtn);
    }
}
