/*
 * Binds an IconRow into a centered vertical column, built in code, of icon, bold title and
 * subtitle. The view ids are generated once per class and shared by onCreateViewHolder, which
 * assigns them, and onBindViewHolder, which looks views up by them. Clicks and long clicks on the
 * icon go to the two listeners here with only the view, no position or item. A tap on the subtitle
 * opens the row's link when it has one.
 */
package app.ui.picker.rows;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import lib.kit.ui.item.ItemBinder;
import lib.common.ui.builder.ViewBuilder;
import core.kit.ui.helper.ClickListener;
import core.kit.ui.holder.ViewHolder;
import lib.common.ui.util.FocusUtils;
import lib.kit.ui.util.UiUtils;

import app.browser.common.style.AnimationUtils;
import app.browser.common.style.EditTextUtils;

public class IconRowAdapter extends ItemBinder<IconRow, ViewHolder> {

	/**
	 * Created at class load and shared by every holder this binder builds.
	 */
	public static final int titleId = FocusUtils.newViewId();
	public static final int subtitleId = FocusUtils.newViewId();
	public static final int iconId = FocusUtils.newViewId();

	/**
	 * Receives only the tapped icon view, so the callback alone can't tell rows apart.
	 */
	public interface RowClickListener {
		void onItemClick(View v);
	}

	public interface RowLongClickListener {
		boolean onItemLongClick(View v);
	}

	public RowClickListener clickListener;
	public RowLongClickListener longClickListener;

	public void setClickListener(RowClickListener onItemClickListener) {
		this.clickListener = onItemClickListener;
	}

	public void setLongClickListener(RowLongClickListener onItemLongClickListener) {
		this.longClickListener = onItemLongClickListener;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, IconRow row) {
		holder.setText(titleId, row.getTitle());
		holder.setText(subtitleId, row.getSubtitle());
		// A new listener is set on every bind so that it captures the current row, not the one the
		// holder showed before.
		holder.getView(subtitleId).setOnClickListener(new ClickListener() {
			@Override
			public void onClicked(View v) {
				if (row.getLink() != null) {
					UiUtils.openLink(v.getContext(), row.getLink());
				}
			}
		});
		holder.setImage(iconId, row.getImage());
		holder.setTint(iconId, row.getTint());
		holder.getView(iconId).setOnClickListener(new ClickListener() {
			@Override
			public void onClicked(View v) {
				if (clickListener != null) {
					clickListener.onItemClick(v);
				}
			}
		});
		holder.getView(iconId).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returns false without a listener, so the long press is left unconsumed.
				return longClickListener != null && longClickListener.onItemLongClick(v);
			}
		});
	}

	@Override
	public ViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
		// 24dp padding on every side, with children centered horizontally in a vertical column.
		LinearLayout layout = new ViewBuilder<>(
				new LinearLayout(context), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
				.paddingPx(FocusUtils.dpToPx(context, 24f))
				.apply(l -> {
					l.setOrientation(LinearLayout.VERTICAL);
					l.setGravity(Gravity.CENTER_HORIZONTAL);
				}).build();

		// A fixed 60dp square, whatever the image size.
		ImageView icon = new ViewBuilder<>(
				new ImageView(context), new LinearLayout.LayoutParams(FocusUtils.dpToPx(context, 60f), FocusUtils.dpToPx(context, 60f))
		).id(iconId).build();

		// The 12dp margin spaces the title from the icon.
		TextView titleView = new ViewBuilder<>(
				new TextView(context), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
				.id(titleId).marginPx(FocusUtils.dpToPx(context, 12f))
				.apply(tv -> {
					EditTextUtils.applyDefaults(tv);
					EditTextUtils.setTextSizePx(tv, AnimationUtils.secondaryTextSize(context));
					tv.setTypeface(Typeface.DEFAULT_BOLD);
				}).build();

		TextView subtitleView = new ViewBuilder<>(
				new TextView(context), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
				.id(subtitleId).marginPx(FocusUtils.dpToPx(context, 2f))
				.apply(tv -> {

					EditTextUtils.setTextSizePx(tv, AnimationUtils.primaryTextSize(context));
					tv.setTextColor(AnimationUtils.secondaryTextColor(context));
					// The condensed family is requested only above API 16; older devices keep the
					// default typeface.
					if (Build.VERSION.SDK_INT > 16) {
						tv.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
					}
				}).build();

		// The order of addView is the top-to-bottom order on screen.
		layout.addView(icon);
		layout.addView(titleView);
		layout.addView(subtitleView);

		return new ViewHolder(layout);
	}
}
