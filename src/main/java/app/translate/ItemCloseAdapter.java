/*
 * Binds a list of Tab models into ClosableItemView rows of a fixed height. Each row shows a title
 * resolved through fallbacks, bold styling and the active colour for the active tab, and the
 * favicon or a shared tinted icon. A tap on a row's close view is reported through RemoveListener.
 * A touch-down on its icon is reported through TouchListener. Both listeners are optional and are
 * checked for null when the event happens.
 */
package app.translate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import lib.common.base.model.Tab;
import lib.kit.ui.common.SafeClickListener;
import lib.common.ui.adapter.SimpleListAdapter;
import lib.common.ui.list.SimpleViewHolder;
import lib.common.ui.util.ResUtils;
import lib.common.ui.util.TintUtils;
import lib.common.ui.builder.ViewBuilder;

import app.url.util.LayoutUtils;
import app.graphics.DrawableUtils;
import app.browser.common.style.AnimationUtils;
import app.main.url.widget.ClosableItemView;

import java.util.List;

import via.mod.R;

public class ItemCloseAdapter extends SimpleListAdapter<Tab> {

    /**
     * Created on the first bind and then reused by every row. Its tint and size therefore come
     * from the first bound row's context.
     */
    public Drawable closeIcon = null;
    public RemoveListener removeListener = null;
    public TouchListener touchListener;

    public interface RemoveListener {
        void onRemoved(int i2);
    }

    public interface TouchListener {
        void onTouched(RecyclerView.ViewHolder viewHolder);
    }

    public ItemCloseAdapter(List<Tab> list) {
        super(list);
    }

    public static RemoveListener getRemoveListener(ItemCloseAdapter itemCloseAdapter) {
        return itemCloseAdapter.removeListener;
    }

    /**
     * Returns false so the touch still reaches the icon's normal handling after the listener is
     * told.
     */
    private boolean onTouchHolder(SimpleViewHolder holder, View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && this.touchListener != null) {
            this.touchListener.onTouched(holder);
        }
        return false;
    }

    @Override
    public View onCreateItemView(Context context, ViewGroup parent) {
        return new ViewBuilder<>(
            new ClosableItemView(context),
            new FrameLayout.LayoutParams(-1, ResUtils.getDimension(context, R.dimen.ba))
        ).build();
    }

    @Override
    public void onBindItem(SimpleViewHolder holder, Tab model, final int item) {
        ClosableItemView itemView;
        int activeColor;
        Context context = holder.itemView.getContext();
        itemView = (ClosableItemView) holder.itemView;
        // The icon is built only once, so later binds skip creating, tinting and sizing a new
        // drawable.
        if (this.closeIcon == null) {
            this.closeIcon = TintUtils.tint(DrawableUtils.createIcon(context, R.drawable.e0, R.string.v0), TintUtils.getAttrColor(context, R.attr.a8));
            int dimen = ResUtils.getDimension(context, R.dimen.g);
            this.closeIcon.setBounds(0, 0, dimen, dimen);
        }
        TextView textView = itemView.getTextView();
        // Falls back in three steps: the layout-derived display title, then the raw tab title,
        // then the wx string. A tab with neither url-derived nor stored title shows wx.
        String displayTitle = LayoutUtils.getDisplayTitle(model.getUrl(), model.getTitle());
        if (TextUtils.isEmpty(displayTitle)) {
            displayTitle = model.getTitle();
        }
        if (TextUtils.isEmpty(displayTitle)) {
            displayTitle = context.getString(R.string.wx);
        }
        textView.setText(displayTitle);
        if (model.isActive()) {
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            activeColor = AnimationUtils.getActiveColor(context);
        } else {
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            activeColor = AnimationUtils.getInactiveColor(context);
        }
        textView.setTextColor(activeColor);
        // Rows without a favicon show the shared closeIcon drawable instead.
        Bitmap icon = model.getFavicon();
        if (icon != null) {
            itemView.getIconView().setImageBitmap(icon);
        } else {
            itemView.getIconView().setImageDrawable(this.closeIcon);
        }
        // The close view's accessibility label includes the resolved title, so each row's close
        // button is described by its own tab.
        itemView.getCloseView().setContentDescription(context.getString(R.string.dm, displayTitle));
        // A new listener is set on every bind. It passes holder.l(), read when the click happens,
        // rather than the item index given to this bind.
        itemView.getCloseView().setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                if (ItemCloseAdapter.getRemoveListener(ItemCloseAdapter.this) != null) {
                    ItemCloseAdapter.getRemoveListener(ItemCloseAdapter.this).onRemoved(holder.l());
                }
            }
        });
        // Touching the icon reports the holder, e.g. to start a drag.
        itemView.getIconView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View view2, MotionEvent motionEvent) {
                return ItemCloseAdapter.this.onTouchHolder(holder, view2, motionEvent);
            }
        });
    }

    public void setRemoveListener(RemoveListener removeListener) {
        this.removeListener = removeListener;
    }

    public void setTouchListener(TouchListener touchListener) {
        this.touchListener = touchListener;
    }
}
