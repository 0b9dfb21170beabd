/*
 * Binds SeekItem rows to SeekRowView and turns SeekBar progress back into values as min plus
 * progress times step. While dragging, onProgressChanged only updates the value text and the
 * description's text size. The value reaches progressListener when a touch ends or the bar loses
 * focus. The row forwards clicks to the inherited item click listener and is dimmed and disabled
 * for disabled items.
 */
package app.ui.picker.rows;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import core.kit.ui.helper.ClickListener;
import core.kit.ui.holder.ViewHolder;
import core.kit.ui.items.ItemViewBinder;
import lib.common.ui.util.FocusUtils;

import java.util.Locale;

public class SeekRowAdapter extends ItemViewBinder<SeekItem> {

	public interface SeekProgressListener {
		void onProgress(int value);
	}

	public SeekProgressListener progressListener;

	public void setProgressListener(SeekProgressListener listener) {
		this.progressListener = listener;
	}

	@Override
	public long getItemId(SeekItem item) {
		return item.getId();
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final SeekItem item) {

		holder.setText(SeekRowView.titleId, item.getTitle());

		final TextView valueView = (TextView) holder.getView(SeekRowView.valueId);
		final TextView descriptionView = (TextView) holder.getView(SeekRowView.descriptionId);
		descriptionView.setText(item.getLabel());

		final SeekBar seekBar = (SeekBar) holder.getView(SeekRowView.seekBarId);
		// Clears the listener left from an earlier binding, so setMax and the early setProgress
		// here don't run it against the old item.
		seekBar.setOnSeekBarChangeListener(null);
		seekBar.setMax(item.getSteps());
		// Move away from 0 first so the later setProgress(0) still fires onProgressChanged
		if (item.getProgress() == 0) {
			seekBar.setProgress(1);
		}
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Example: min 50, step 10 and progress 7 give value 120.
				int value = item.getMin() + progress * item.getStep();

				int textSize = value;
				// With textScale 100 and value 150, the description is drawn at 1.5 times the
				// pixel size of 14sp; with textScale 0 or less, the raw value is used as a pixel
				// size.
				if (item.getTextScale() > 0) {
					textSize = (int) (FocusUtils.spToPx(seekBar.getContext(), 14) * (double) value / (double) item.getTextScale());
				}

				descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				// Locale.ROOT formats the digits the same way whatever the device language.
				valueView.setText(String.format(Locale.ROOT, item.getFormat(), value));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Reports once per drag, on release, rather than at every progress step.
				if (progressListener != null) {
					int value = item.getMin() + seekBar.getProgress() * item.getStep();
					progressListener.onProgress(value);
				}
			}
		});
		seekBar.setOnFocusChangeListener(null);
		seekBar.setOnFocusChangeListener((v, hasFocus) -> onFocusChanged(item, v, hasFocus));
		// Runs after the new listener is attached, so the value text and description size are set
		// for this item at bind time.
		seekBar.setProgress(item.getProgress());

		holder.getView(SeekRowView.titleId).setAlpha(item.isDisabled() ? 0.5f : 1f);
		holder.getView(SeekRowView.valueId).setAlpha(item.isDisabled() ? 0.5f : 1f);
		holder.getView(SeekRowView.seekBarId).setAlpha(item.isDisabled() ? 0.5f : 1f);
		holder.getView(SeekRowView.descriptionId).setAlpha(item.isDisabled() ? 0.5f : 1f);
		holder.b_4.setEnabled(!item.isDisabled());
		holder.b_4.setOnClickListener(new ClickListener() {
			@Override
			public void onClicked(View v) {
				if (itemClickListener != null) {
					itemClickListener.onItemClick(v, holder.l(), item);
				}
			}
		});
	}

	@Override
	public ViewHolder onCreateViewHolder(Context context, ViewGroup parent) {

		RelativeLayout view = new SeekRowView(context);
		view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

		return new ViewHolder(view);
	}

	/**
	 * Sends the value when the bar loses focus, which covers changes made without touch; gaining
	 * focus reports nothing.
	 */
	private void onFocusChanged(SeekItem item, View v, boolean hasFocus) {
		if (hasFocus || progressListener == null) {
			return;
		}
		SeekBar seek_bar = (SeekBar) v;
		int progress = seek_bar.getProgress();
		int value = item.getMin() + progress * item.getStep();
		progressListener.onProgress(value);
	}
}
