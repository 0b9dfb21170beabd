/*
 * Binds TitledIcon entries as single-line text rows with a start icon. onCreateViewHolder builds a
 * tinted, ellipsized row, and onBindViewHolder sets the title, padding, background and icon. The
 * checkable flag picks the background drawable.
 */
package app.folderpicker;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import lib.common.ui.adapter.ItemViewHolder;
import core.kit.ui.holder.ViewHolder;
import lib.common.ui.util.ThemeUtils;
import lib.common.ui.util.FocusUtils;
import lib.common.ui.util.ResUtils;
import lib.common.ui.builder.ViewBuilder;
import lib.common.ui.widget.TintTextView;

import app.ui.picker.rows.ClickableRowAdapter;
import app.browser.common.style.AnimationUtils;

import via.mod.R;

public class TitledIconAdapter extends ClickableRowAdapter<TitledIcon> {

    /**
     * Fixed at construction and chooses the background drawable on each bind.
     */
    public final boolean checkable;

    public TitledIconAdapter(boolean checkable) {
        this.checkable = checkable;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(Context context, ViewGroup vg) {
        TextView view = (TextView) new ViewBuilder<>(new TintTextView(context), new FrameLayout.LayoutParams(-1, -2))
                .padding(FocusUtils.dp(context, 20))
                .paddingHorizontal(FocusUtils.dp(context, 16))
                .apply(paddingTextView -> {
                    paddingTextView.setDrawableSize(
                            ResUtils.getDimension(context, R.dimen.g),
                            ResUtils.getDimension(context, R.dimen.g));
                    paddingTextView.setCompoundDrawablePadding(FocusUtils.dp(context, 18));
                    paddingTextView.setDrawableTint(ThemeUtils.resolveColor(context, R.attr.ab));
                    paddingTextView.setTextColor(ThemeUtils.resolveColor(context, R.attr.ab));
                    paddingTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AnimationUtils.getTextSize(context));
                    paddingTextView.setMaxLines(1);
                    // Long titles are cut to one line with an ellipsis at the end.
                    paddingTextView.setEllipsize(TextUtils.TruncateAt.END);
                })
                .build();
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, TitledIcon titledIcon) {
        // Listeners are bound first so clicks reach the item being shown.
        super.bindListeners(holder, titledIcon);
        final Context context = holder.getContext();
        final TextView textView = (TintTextView) holder.view;

        textView.setText(titledIcon.getTitle());
        // This replaces the padding set at creation, giving 16dp start and end and 14dp top and
        // bottom.
        androidx.core.view.ViewCompat.setPaddingRelative(textView, FocusUtils.dp(context, 16), FocusUtils.dp(context, 14), FocusUtils.dp(context, 16), FocusUtils.dp(context, 14));
        FocusUtils.setBackground(textView, ResUtils.getDrawable(context, checkable ? R.drawable.o : R.drawable.p));
        // The icon is set on each bind because it differs from row to row.
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(textView, titledIcon.getIcon(), null, null, null);
    }
}
