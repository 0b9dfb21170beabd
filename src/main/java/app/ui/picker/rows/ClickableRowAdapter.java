/*
 * Base binder for rows whose whole view reports clicks and long clicks, together with the item, to
 * optional listeners. Subclasses call bindListeners from onBindViewHolder.
 */
package app.ui.picker.rows;

import android.view.View;

import lib.kit.ui.item.ItemBinder;
import core.kit.ui.helper.ClickListener;
import core.kit.ui.holder.ViewHolder;

public abstract class ClickableRowAdapter<T> extends ItemBinder<T, ViewHolder> {

	public OnRowClickListener<T> clickListener;
	public OnRowLongClickListener<T> longClickListener;

	public ClickableRowAdapter() {
		this(null);
	}

	public ClickableRowAdapter(OnRowClickListener<T> clickListener) {
		this.clickListener = clickListener;
	}

	/**
	 * The anonymous listeners read the fields when an event fires, so a listener set after binding
	 * still takes effect; the position passed comes from holder.l() at that moment.
	 */
	public void bindListeners(final ViewHolder holder, final T item) {
		holder.b_4.setOnClickListener(new ClickListener() {
			@Override
			public void onClicked(View v) {
				if (clickListener != null) {
					clickListener.onItemClick(v, holder.l(), item);
				}
			}
		});
		holder.b_4.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// With no long-click listener it returns false, leaving the event unconsumed.
				return longClickListener != null && longClickListener.onItemLongClick(v, holder.l(), item);
			}
		});
	}

	public void setClickListener(OnRowClickListener<T> clickListener) {
		this.clickListener = clickListener;
	}

	public void setLongClickListener(OnRowLongClickListener<T> longClickListener) {
		this.longClickListener = longClickListener;
	}
}
