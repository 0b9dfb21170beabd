/*
 * Collects setup for one view in a chain of calls, each of which changes either the view or its
 * LayoutParams and returns this. Changes to the view (padding, background, id, visibility, image)
 * apply at once. Width, height, margins, weight, gravity and rules build up in params and reach
 * the view only when build() calls setLayoutParams. Methods that cast params to RelativeLayout or
 * LinearLayout params need a params object of that type in the constructor. Many methods are
 * aliases that delegate to one implementation, so changing the target method changes every alias.
 */
package lib.common.ui.builder;

import android.widget.TextView;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.function.Consumer;

/**
 * Sets up a view in a chain and hands it back from build(). Sizes given with a unit take
 * TypedValue units (1 = dp); bare sizes are pixels.
 */
public class ViewBuilder<V extends View> {
    /**
     * The very view that build() returns; every call changes it in place.
     */
    private final V view;
    /**
     * Always margin-capable after the constructor, so the margin casts below cannot fail; the
     * RelativeLayout and LinearLayout casts depend on what the caller passed.
     */
    private final ViewGroup.LayoutParams params;

    /**
     * RelativeLayout, LinearLayout and FrameLayout params already extend MarginLayoutParams and
     * are kept as they are, so the rule, weight and gravity methods still work. Only a bare
     * LayoutParams is wrapped, which copies its width and height.
     */
    public ViewBuilder(V view, ViewGroup.LayoutParams params) {
        this.view = view;
        // Plain params get margin fields, so that margins can be set on any view.
        this.params = params instanceof ViewGroup.MarginLayoutParams ? params : new ViewGroup.MarginLayoutParams(params);
    }

    /**
     * Converts with the view's own display metrics and rounds to the nearest pixel: unit 1 (dp)
     * with 16 at density 2.625 gives 42, and 1.5dp at density 1 rounds up to 2.
     */
    private int px(int unit, float size) {
        return Math.round(TypedValue.applyDimension(unit, size, view.getResources().getDisplayMetrics()));
    }

    public ViewBuilder<V> id(int id) {
        view.setId(id);
        return this;
    }

    /** Adds a RelativeLayout rule: bit 32 below the anchor, 64 above it, 128 and 16 (144) to the parent's bottom and end. */
    public ViewBuilder<V> alignTo(int rules, int anchorId) {
        // Bits are tested separately, so 96 adds both BELOW and ABOVE for the same anchor; bits
        // other than 16, 32, 64 and 128 are ignored. The cast needs RelativeLayout params.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) params;
        if ((rules & 32) != 0) {
            lp.addRule(RelativeLayout.BELOW, anchorId);
        }
        if ((rules & 64) != 0) {
            lp.addRule(RelativeLayout.ABOVE, anchorId);
        }
        if ((rules & 128) != 0) {
            lp.addRule(RelativeLayout.ALIGN_BOTTOM, anchorId);
        }
        if ((rules & 16) != 0) {
            lp.addRule(RelativeLayout.ALIGN_END, anchorId);
        }
        return this;
    }

    /**
     * Uses the same bit values as alignTo (128 bottom, 16 end) but aligns to the parent, so no
     * anchor is taken; other bits are ignored.
     */
    public ViewBuilder<V> alignParent(int rules) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) params;
        if ((rules & 128) != 0) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        if ((rules & 16) != 0) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_END);
        }
        return this;
    }

    public ViewBuilder<V> enabled(boolean enabled) {
        view.setEnabled(enabled);
        return this;
    }

    /**
     * Raw pixels, or -1 (MATCH_PARENT) or -2 (WRAP_CONTENT); it stays in params until build().
     */
    public ViewBuilder<V> width(int width) {
        params.width = width;
        return this;
    }

    public ViewBuilder<V> height(int height) {
        params.height = height;
        return this;
    }

    /**
     * For example heightIn(1, 48) at density 3 stores 144 pixels.
     */
    public ViewBuilder<V> heightIn(int unit, float height) {
        params.height = px(unit, height);
        return this;
    }

    /**
     * Overwrites all four margins, including any set earlier in the chain, so the last margin call
     * wins for each side.
     */
    public ViewBuilder<V> margin(int margin) {
        ((ViewGroup.MarginLayoutParams) params).setMargins(margin, margin, margin, margin);
        return this;
    }

    public ViewBuilder<V> marginIn(int unit, float margin) {
        return margin(px(unit, margin));
    }

    /**
     * Keeps the start and end padding the view has at call time and sets top and bottom to the
     * same converted value.
     */
    public ViewBuilder<V> paddingVertical(int unit, float padding) {
        int p = px(unit, padding);
        view.setPaddingRelative(view.getPaddingStart(), p, view.getPaddingEnd(), p);
        return this;
    }

    /**
     * Relative padding: start maps to left or right according to the view's layout direction.
     */
    public ViewBuilder<V> paddingStart(int unit, float padding) {
        view.setPaddingRelative(px(unit, padding), view.getPaddingTop(), view.getPaddingEnd(), view.getPaddingBottom());
        return this;
    }

    public ViewBuilder<V> paddingEnd(int unit, float padding) {
        view.setPaddingRelative(view.getPaddingStart(), view.getPaddingTop(), px(unit, padding), view.getPaddingBottom());
        return this;
    }

    public ViewBuilder<V> backgroundColor(int color) {
        view.setBackgroundColor(color);
        return this;
    }

    public ViewBuilder<V> background(Drawable drawable) {
        view.setBackground(drawable);
        return this;
    }

    public ViewBuilder<V> background(int drawableRes) {
        view.setBackgroundResource(drawableRes);
        return this;
    }

    /**
     * Resolves the string now, with the view's context, so a later locale change does not update
     * it.
     */
    public ViewBuilder<V> contentDescription(int stringRes) {
        view.setContentDescription(view.getContext().getString(stringRes));
        return this;
    }

    /**
     * Works only when V is an ImageView; any other view fails the cast.
     */
    public ViewBuilder<V> imageResource(int drawableRes) {
        ((ImageView) view).setImageResource(drawableRes);
        return this;
    }

    /**
     * Runs any setup on the view at this point in the chain. It comes before build(), so layout
     * params are not yet attached while it runs.
     */
    public ViewBuilder<V> apply(Consumer<V> action) {
        action.accept(view);
        return this;
    }

    /**
     * Layout settings take effect only here, so build() must come after every width, height,
     * margin, weight, gravity or rule call.
     */
    public V build() {
        view.setLayoutParams(params);
        return view;
    }

    public ViewBuilder<V> configure(Consumer<V> action) {
        return apply(action);
    }

    /**
     * Absolute left and right, unlike the relative paddingStart and paddingEnd forms; each side is
     * converted and rounded on its own.
     */
    public ViewBuilder<V> setPadding(int unit, float left, float top, float right, float bottom) {
        view.setPadding(px(unit, left), px(unit, top), px(unit, right), px(unit, bottom));
        return this;
    }

    /**
     * Sets the view's minimum height, whereas setMinHeight(int) sets the bottom margin.
     */
    public ViewBuilder<V> setMinHeight(int unit, float height) {
        view.setMinimumHeight(px(unit, height));
        return this;
    }

    /**
     * Same effect as the five-argument margin and margins.
     */
    public ViewBuilder<V> setMargins(int unit, float left, float top, float right, float bottom) {
        ((ViewGroup.MarginLayoutParams) params).setMargins(px(unit, left), px(unit, top), px(unit, right), px(unit, bottom));
        return this;
    }

    /** The text size of a TextView; other views have none and are left as they are. */
    public ViewBuilder<V> setTextSize(int unit, float size) {
        if (view instanceof android.widget.TextView) ((android.widget.TextView) view).setTextSize(unit, size);
        return this;
    }

    /**
     * Absolute left and right in pixels; the overload with a unit sets relative start and end
     * instead.
     */
    public ViewBuilder<V> horizontalPadding(int px) {
        view.setPadding(px, view.getPaddingTop(), px, view.getPaddingBottom());
        return this;
    }

    public ViewBuilder<V> verticalPadding(int px) {
        view.setPadding(view.getPaddingLeft(), px, view.getPaddingRight(), px);
        return this;
    }

    /**
     * Changes only the bottom margin; the other three stay as they are.
     */
    public ViewBuilder<V> bottomMargin(int px) {
        ((ViewGroup.MarginLayoutParams) params).bottomMargin = px;
        return this;
    }

    /**
     * For example width(1, 100) at density 2 stores 200 pixels.
     */
    public ViewBuilder<V> width(int unit, float width) {
        params.width = px(unit, width);
        return this;
    }

    public ViewBuilder<V> height(int unit, float height) {
        return heightIn(unit, height);
    }

    public ViewBuilder<V> padding(int unit, float padding) {
        int p = px(unit, padding);
        view.setPaddingRelative(p, p, p, p);
        return this;
    }

    public ViewBuilder<V> horizontalPadding(int unit, float padding) {
        // Two steps: start is written before paddingEnd reads the start back, so both sides end up
        // with the same value.
        return paddingStart(unit, padding).paddingEnd(unit, padding);
    }

    /** Text size in pixels. */
    public ViewBuilder<V> textSize(float px) {
        ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
        return this;
    }

    /**
     * Needs LinearLayout params; the int is widened to the float weight field.
     */
    public ViewBuilder<V> weight(int weight) {
        ((android.widget.LinearLayout.LayoutParams) params).weight = weight;
        return this;
    }

    /** Padding on all sides, in pixels. */
    public ViewBuilder<V> padding(int padding) {
        view.setPadding(padding, padding, padding, padding);
        return this;
    }

    /**
     * Absolute left, so in a right-to-left layout this is the end side.
     */
    public ViewBuilder<V> paddingLeft(int padding) {
        view.setPadding(padding, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
        return this;
    }

    public ViewBuilder<V> paddingRight(int padding) {
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), padding, view.getPaddingBottom());
        return this;
    }

    /** Sets up the view in a block (the form with a named type). */
    public interface Initializer<T> extends Consumer<T> {
        /**
         * Callers implement init and accept forwards to it, so an Initializer can be passed
         * straight to apply or configure.
         */
        void init(T view);

        @Override
        default void accept(T view) {
            init(view);
        }
    }

    /** RelativeLayout rules to the parent: bit 1 the end, bit 8 the start. */
    public ViewBuilder<V> parentRule(int rules) {
        // Uses its own bit layout, not alignParent's, so a value of 16 here adds nothing. The cast
        // needs RelativeLayout params.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) params;
        if ((rules & 1) != 0) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_END);
        }
        if ((rules & 8) != 0) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_START);
        }
        return this;
    }

    /** RelativeLayout rules to a sibling: bit 2 before it, 16 its bottom line, 32 below it. */
    public ViewBuilder<V> anchorRule(int rules, int anchorId) {
        // Here bit 16 adds ALIGN_BOTTOM, while alignTo maps 16 to ALIGN_END, so the bits only make
        // sense for the method they were written for.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) params;
        if ((rules & 2) != 0) {
            lp.addRule(RelativeLayout.START_OF, anchorId);
        }
        if ((rules & 16) != 0) {
            lp.addRule(RelativeLayout.ALIGN_BOTTOM, anchorId);
        }
        if ((rules & 32) != 0) {
            lp.addRule(RelativeLayout.BELOW, anchorId);
        }
        return this;
    }

    public ViewBuilder<V> margin(int unit, float margin) {
        return marginIn(unit, margin);
    }

    public ViewBuilder<V> marginPx(int margin) {
        return margin(margin);
    }

    public ViewBuilder<V> paddingPx(int padding) {
        return padding(padding);
    }

    /** Margins on each side, in the given TypedValue unit. */
    public ViewBuilder<V> margin(int unit, float left, float top, float right, float bottom) {
        ((ViewGroup.MarginLayoutParams) params).setMargins(px(unit, left), px(unit, top), px(unit, right), px(unit, bottom));
        return this;
    }

    public ViewBuilder<V> setTopMargin(int unit, float margin) {
        ((ViewGroup.MarginLayoutParams) params).topMargin = px(unit, margin);
        return this;
    }

    public ViewBuilder<V> setBottomMargin(int unit, float margin) {
        ((ViewGroup.MarginLayoutParams) params).bottomMargin = px(unit, margin);
        return this;
    }

    /** The layout gravity inside a LinearLayout or FrameLayout parent. */
    public ViewBuilder<V> setGravity(int gravity) {
        // Any other params type is left unchanged without an error; RelativeLayout params, for
        // example, ignore the call.
        if (params instanceof android.widget.LinearLayout.LayoutParams) {
            ((android.widget.LinearLayout.LayoutParams) params).gravity = gravity;
        } else if (params instanceof android.widget.FrameLayout.LayoutParams) {
            ((android.widget.FrameLayout.LayoutParams) params).gravity = gravity;
        }
        return this;
    }

    /**
     * Needs LinearLayout params.
     */
    public ViewBuilder<V> setWeight(float weight) {
        ((android.widget.LinearLayout.LayoutParams) params).weight = weight;
        return this;
    }

    public ViewBuilder<V> setPadding(int padding) {
        return padding(padding);
    }

    public ViewBuilder<V> setBackgroundResource(int drawableRes) {
        return background(drawableRes);
    }

    public ViewBuilder<V> setMargin(int margin) {
        return margin(margin);
    }

    /**
     * Absolute form: keeps left and right, whereas paddingVertical keeps start and end.
     */
    public ViewBuilder<V> setVerticalPadding(int padding) {
        view.setPadding(view.getPaddingLeft(), padding, view.getPaddingRight(), padding);
        return this;
    }

    public ViewBuilder<V> setBackground(Drawable drawable) {
        return background(drawable);
    }

    /**
     * Same effect as setMargins and the five-argument margin.
     */
    public ViewBuilder<V> margins(int unit, float left, float top, float right, float bottom) {
        ((ViewGroup.MarginLayoutParams) params).setMargins(px(unit, left), px(unit, top), px(unit, right), px(unit, bottom));
        return this;
    }

    /** Padding on each side, in the given TypedValue unit. */
    public ViewBuilder<V> padding(int unit, float left, float top, float right, float bottom) {
        view.setPadding(px(unit, left), px(unit, top), px(unit, right), px(unit, bottom));
        return this;
    }

    public ViewBuilder<V> weight(float weight) {
        return setWeight(weight);
    }

    /** Which scroll indicators (View.SCROLL_INDICATOR_*) of mask the view shows. */
    public ViewBuilder<V> setFlags(int indicators, int mask) {
        // Only bits inside mask change; indicators 0 with mask SCROLL_INDICATOR_TOP turns off just
        // the top indicator.
        view.setScrollIndicators(indicators, mask);
        return this;
    }

    public ViewBuilder<V> marginBottom(int margin) {
        ((ViewGroup.MarginLayoutParams) params).bottomMargin = margin;
        return this;
    }

    public ViewBuilder<V> paddingTop(int padding) {
        view.setPadding(view.getPaddingLeft(), padding, view.getPaddingRight(), view.getPaddingBottom());
        return this;
    }

    public ViewBuilder<V> paddingBottom(int padding) {
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), padding);
        return this;
    }

    public ViewBuilder<V> gravity(int gravity) {
        return setGravity(gravity);
    }
    /**
     * Cannot fail, because the constructor made params margin-capable.
     */
    private ViewGroup.MarginLayoutParams margins() {
        return (ViewGroup.MarginLayoutParams) params;
    }

    public ViewBuilder<V> setMarginBottom(int px) {
        margins().bottomMargin = px;
        return this;
    }

    public ViewBuilder<V> marginTop(int px) {
        margins().topMargin = px;
        return this;
    }

    /**
     * Relative margins resolve against the layout direction when the view is laid out.
     */
    public ViewBuilder<V> marginStart(int px) {
        margins().setMarginStart(px);
        return this;
    }

    public ViewBuilder<V> marginEnd(int px) {
        margins().setMarginEnd(px);
        return this;
    }

    public ViewBuilder<V> setPaddingLeft(int px) {
        view.setPadding(px, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
        return this;
    }

    public ViewBuilder<V> setPaddingTop(int px) {
        view.setPadding(view.getPaddingLeft(), px, view.getPaddingRight(), view.getPaddingBottom());
        return this;
    }

    public ViewBuilder<V> setPaddingRight(int px) {
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), px, view.getPaddingBottom());
        return this;
    }

    public ViewBuilder<V> setPaddingBottom(int px) {
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), px);
        return this;
    }

    /**
     * Pixel form of paddingStart; it keeps the view's current top, end and bottom padding.
     */
    public ViewBuilder<V> paddingStart(int px) {
        view.setPaddingRelative(px, view.getPaddingTop(), view.getPaddingEnd(), view.getPaddingBottom());
        return this;
    }

    /**
     * Sets relative start and end to the same pixel value.
     */
    public ViewBuilder<V> paddingHorizontal(int px) {
        view.setPaddingRelative(px, view.getPaddingTop(), px, view.getPaddingBottom());
        return this;
    }

    public ViewBuilder<V> paddingVertical(int px) {
        view.setPaddingRelative(view.getPaddingStart(), px, view.getPaddingEnd(), px);
        return this;
    }

    public ViewBuilder<V> setBackground(int drawableRes) {
        return background(drawableRes);
    }

    public ViewBuilder<V> backgroundRes(int drawableRes) {
        return background(drawableRes);
    }

    public ViewBuilder<V> backgroundResource(int drawableRes) {
        return background(drawableRes);
    }

    public ViewBuilder<V> visibility(int visibility) {
        view.setVisibility(visibility);
        return this;
    }

    /**
     * RelativeLayout rules to the anchor, as bits: 1 align start, 2 end of, 4 start of, 8 align end,
     * 16 align top, 32 below, 64 above, 128 align bottom.
     */
    public ViewBuilder<V> rule(int rules, int anchorId) {
        // Bit i picks verbs[i]. For example rules 34 (2 + 32) adds END_OF and BELOW for anchorId;
        // bits above 128 are ignored. The cast needs RelativeLayout params.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) params;
        // The order of this array defines what each bit means, so reordering it changes the
        // meaning of every caller's value.
        int[] verbs = {RelativeLayout.ALIGN_START, RelativeLayout.END_OF, RelativeLayout.START_OF, RelativeLayout.ALIGN_END,
                RelativeLayout.ALIGN_TOP, RelativeLayout.BELOW, RelativeLayout.ABOVE, RelativeLayout.ALIGN_BOTTOM};
        for (int i = 0; i < verbs.length; i++) {
            if ((rules & (1 << i)) != 0) {
                lp.addRule(verbs[i], anchorId);
            }
        }
        return this;
    }

    public ViewBuilder<V> padStart(int px) {
        return paddingStart(px);
    }

    public ViewBuilder<V> padTop(int px) {
        return setPaddingTop(px);
    }

    /**
     * Relative end in pixels; it keeps the current start, top and bottom.
     */
    public ViewBuilder<V> padEnd(int px) {
        view.setPaddingRelative(view.getPaddingStart(), view.getPaddingTop(), px, view.getPaddingBottom());
        return this;
    }

    public ViewBuilder<V> padBottom(int px) {
        return setPaddingBottom(px);
    }

    public ViewBuilder<V> setBackgroundRes(int drawableRes) {
        return background(drawableRes);
    }

    /** The space kept free below the view (above a bar at the bottom), in pixels. */
    public ViewBuilder<V> setMinHeight(int px) {
        // Only the bottom margin changes; the view's minimum height is left as it is.
        return setMarginBottom(px);
    }

    public ViewBuilder<V> setId(int id) {
        return id(id);
    }

    /**
     * The verb argument goes to rule as a bit set, so it takes rule's bit values, not
     * RelativeLayout verb constants.
     */
    public ViewBuilder<V> addRule(int verb, int anchorId) {
        return rule(verb, anchorId);
    }

    /**
     * The unit argument decides the conversion, whatever the name says.
     */
    public ViewBuilder<V> setMarginDp(int unit, float margin) {
        return margin(unit, margin);
    }

    public ViewBuilder<V> setPaddingDp(int unit, float left, float top, float right, float bottom) {
        return setPadding(unit, left, top, right, bottom);
    }

    /**
     * Converts with px, so unit 1 with 48 at density 2 gives a minimum width of 96 pixels.
     */
    public ViewBuilder<V> setMinWidthDp(int unit, float width) {
        view.setMinimumWidth(px(unit, width));
        return this;
    }

    public ViewBuilder<V> setMinHeightDp(int unit, float height) {
        return setMinHeight(unit, height);
    }

    /**
     * Works only when V is an ImageView.
     */
    public ViewBuilder<V> setImageDrawable(android.graphics.drawable.Drawable drawable) {
        ((android.widget.ImageView) view).setImageDrawable(drawable);
        return this;
    }

    public ViewBuilder<V> setVisibility(int visibility) {
        return visibility(visibility);
    }
}
