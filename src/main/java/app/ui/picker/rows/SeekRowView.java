/*
 * Builds in code the row layout used by SeekRowAdapter: a one-line title, a value label, a SeekBar
 * and a description box, placed with RelativeLayout rules relative to one another. Each child gets
 * one of the static ids, which the adapter uses to find it again. Every constructor ends in
 * setupViews, so the children exist as soon as the view is created.
 */
package app.ui.picker.rows;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import lib.common.ui.builder.ViewBuilder;
import lib.common.ui.util.FocusUtils;
import lib.common.ui.util.ResUtils;
import lib.view.widget.util.DrawableBuilder;
import lib.common.ui.util.ThemeUtils;

import app.browser.common.style.AnimationUtils;
import app.url.util.ScrollUtils;

import via.mod.R;

public class SeekRowView extends RelativeLayout {

	/**
	 * Generated once at class load and shared by all instances, so holders built from any
	 * SeekRowView resolve the same ids.
	 */
	public static final int titleId = FocusUtils.newViewId();
	public static final int seekBarId = FocusUtils.newViewId();
	public static final int valueId = FocusUtils.newViewId();
	public static final int descriptionId = FocusUtils.newViewId();

	public SeekRowView(Context context) {
		this(context, null);
	}

	public SeekRowView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SeekRowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupViews();
	}

	public final void setupViews() {
		final Context context = getContext();

		int padding_size = FocusUtils.dpToPx(context, 20);
		int padding_horizontal = FocusUtils.dpToPx(context, 16);

		// 16dp horizontal and 20dp vertical padding, with the background drawable taken from
		// resources.
		setPadding(padding_horizontal, padding_size, padding_horizontal, padding_size);
		FocusUtils.setBackground(this, ResUtils.getDrawable(context, R.drawable.p));

		// Holds the title to one line that ends in an ellipsis.
		TextView titleView = (TextView) new ViewBuilder(
				new TextView(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
				.id(titleId)
				.apply(new ViewBuilder.Initializer<TextView>() {
					@Override
					public void init(TextView tv) {
						tv.setTextColor(ThemeUtils.resolveColor(context, R.attr.ab));
						tv.setMaxLines(1);
						tv.setLines(1);
						tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AnimationUtils.primaryTextSize(context));
						tv.setEllipsize(TextUtils.TruncateAt.END);
						ScrollUtils.styleText(tv);
					}
				}).build();
		// Anchored to the title through builder rules; the 32dp minimum width with centered text
		// keeps short values from changing the label's width.
		TextView valueView = (TextView) new ViewBuilder(
				new TextView(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
				.id(valueId).parentRule(1)
				.anchorRule(32, titleId).margin(1, 2)
				.apply(new ViewBuilder.Initializer<TextView>() {
					@Override
					public void init(TextView tv) {
						tv.setMinWidth(FocusUtils.dpToPx(context, 32f));
						tv.setTextColor(ThemeUtils.resolveColor(context, R.attr.ac));
						tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AnimationUtils.primaryTextSize(context));
						tv.setEllipsize(TextUtils.TruncateAt.END);
						tv.setGravity(Gravity.CENTER);
					}
				}).build();
		// The theme wrapper applies a style to the SeekBar, and ScrollUtils.styleSeekBar adjusts
		// it further. The margin is half the thumb size less 3dp: with a 24px thumb at 1x density
		// that is 12 - 3 = 9px.
		SeekBar seekBar = new ViewBuilder<>(
				new SeekBar(new ContextThemeWrapper(context, R.style.t)),
				new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
				.id(seekBarId).parentRule(8)
				.anchorRule(2, valueId).anchorRule(16, valueId)
				.marginPx(-FocusUtils.dpToPx(context, 3f) + (AnimationUtils.thumbSize(context) / 2))
				.apply(ScrollUtils::styleSeekBar)
				.build();
		// Rounded background with its radius from a dimension resource, up to three lines and at
		// least 36dp tall; SeekRowAdapter resizes this text while the bar moves.
		TextView description = (TextView) new ViewBuilder(
				new TextView(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
				.id(descriptionId)
				.anchorRule(32, valueId).margin(1, 12)
				.padding(1, 16)
				.background(new DrawableBuilder().color(0x30808080).radius(ResUtils.getDimension(context, R.dimen.af)).build())
				.apply(new ViewBuilder.Initializer<TextView>() {
					@Override
					public void init(TextView tv) {
						tv.setMinHeight(FocusUtils.dpToPx(context, 36f));
						tv.setTextColor(AnimationUtils.secondaryTextColor(context));
						tv.setMaxLines(3);
						tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AnimationUtils.secondaryTextSize(context));
						tv.setEllipsize(TextUtils.TruncateAt.END);
						ScrollUtils.styleText(tv);
					}
				}
		).build();
		addView(titleView);
		addView(valueView);
		addView(seekBar);
		addView(description);
		// Descendants are offered focus first, so the SeekBar can take focus and its focus
		// listener in SeekRowAdapter can report values.
		setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
	}
}
