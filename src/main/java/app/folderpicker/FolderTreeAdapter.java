/*
 * Binds folder entries of a bookmark tree as text rows with a folder icon, indented by depth.
 * onCreateViewHolder builds a themed row once, and onBindViewHolder sets the label, depth padding
 * and a background that marks the selected folder. The checkable flag chooses between the rounded
 * and flat styles.
 */
package app.folderpicker;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import lib.common.ui.adapter.ItemViewHolder;
import core.kit.ui.holder.ViewHolder;
import lib.common.ui.util.ThemeUtils;
import lib.common.ui.util.ShapeBuilder;
import lib.common.ui.util.FocusUtils;
import lib.common.ui.builder.ViewBuilder;
import lib.common.ui.widget.TintTextView;

import lib.common.ui.util.ResUtils;
import lib.ui.util.StringUtils;

import app.ui.picker.rows.ClickableRowAdapter;
import app.graphics.DrawableUtils;
import app.browser.common.style.AnimationUtils;
import app.url.util.ScrollUtils;

import via.mod.R;

public class FolderTreeAdapter extends ClickableRowAdapter<BookmarkListItem> {
	
	public boolean checkable;
	/**
	 * Used in dp for the top and bottom padding on bind.
	 */
	public int indent = 14;
	
	
	public void setIndent(int dp) {
		this.indent = dp;
	}
	
	public void setCheckable(boolean checkable) {
		this.checkable = checkable;
	}
	
	@Override
	public ItemViewHolder onCreateViewHolder(Context context, ViewGroup vg) {
		// The folder icon is set once at creation, so every row shows the same icon.
		TextView view = (TextView) new ViewBuilder<>(new TintTextView(context), new FrameLayout.LayoutParams(-1, -2))
				.padding(FocusUtils.dp(context, 20))
				.paddingHorizontal(FocusUtils.dp(context, 16))
				.background(ResUtils.getDrawable(context, R.drawable.p))
				.apply(paddingTextView -> {
                    paddingTextView.setDrawableSize(
                            ResUtils.getDimension(context, R.dimen.g),
                            ResUtils.getDimension(context, R.dimen.g));
                    paddingTextView.setCompoundDrawablePadding(FocusUtils.dp(context, 16));
                    paddingTextView.setDrawableTint(ThemeUtils.resolveColor(context, R.attr.ab));
                    paddingTextView.setTextColor(ThemeUtils.resolveColor(context, R.attr.ab));
                    paddingTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AnimationUtils.getTextSize(paddingTextView.getContext()));
                    TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(paddingTextView,
                            DrawableUtils.getIcon(context, R.drawable.c1, R.string.t9),
                            null, null, null);
                    ScrollUtils.styleRowText(paddingTextView);
                    ScrollUtils.styleText(paddingTextView);
                })
				.build();
		return new ItemViewHolder(view);
	}
	
	@Override
	public void onBindViewHolder(ViewHolder holder, BookmarkListItem item) {
		super.bindListeners(holder, item);
		final Context context = holder.getContext();
		// A folder with an empty id is labeled with a string resource instead of its title.
		final TextView textView = (TintTextView) holder.view;
		
		// Set the label
		String titleText = StringUtils.isEmpty(item.getFolder().getId())
				? context.getString(R.string.pn)
				: item.getFolder().getTitle();
		// The start padding is 16dp times min(10, depth + 1): depth 0 gives 16dp, depth 2 gives
		// 48dp, and depth 9 or deeper stays at 160dp.
		textView.setText(titleText);
		
		// Set the padding, indented by depth
		androidx.core.view.ViewCompat.setPaddingRelative(textView,
				FocusUtils.dp(context, 16) * Math.min(10, item.getDepth() + 1),
				FocusUtils.dp(context, indent),
				FocusUtils.dp(context, 16),
				FocusUtils.dp(context, indent));
		
		// Set the background, if selected
		Drawable background;
		// Checkable selected rows get a rounded shape, other selected rows a flat color.
		if (item.isSelected()) {
			background = checkable
					? new ShapeBuilder()
					.color(ResUtils.getColor(context, R.color.l))
					.cornerRadius(ResUtils.getDimension(context, R.dimen.ae))
					.build()
					: new ColorDrawable(
					ResUtils.getColor(context, R.color.l));
		} else {
			// Unselected rows still get a drawable matching the style, replacing any highlight
			// left on a recycled view.
			background = ResUtils.getDrawable(context, checkable ? R.drawable.o : R.drawable.p);
		}
		FocusUtils.setBackground(textView, background);
	}
}
