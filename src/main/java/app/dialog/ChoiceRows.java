/*
 * Builds the list rows shared by the dialog adapters: a plain TextView, or a CheckedTextView when
 * the row is checkable, with the same padding, height and text style.
 */
package app.dialog;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.CheckedTextView;
import android.widget.TextView;

import app.browser.common.style.AnimationUtils;

/**
 * The row view that the dialog list adapters share.
 */
final class ChoiceRows {

    static TextView newRow(Context context, boolean checkable) {
        TextView view = checkable ? new CheckedTextView(context) : new TextView(context);
        // The 20dp unit is converted to pixels and drives all sizes. For example, at a density of
        // 2 the padding is 40px horizontally and 20px vertically, and the minimum height is
        // 40*2+20 = 100px.
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics()));
        view.setPadding(padding, padding / 2, padding, padding / 2);
        view.setMinHeight(padding * 2 + padding / 2);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setTextSize(16);
        view.setTextColor(AnimationUtils.getTextColor(context));
        view.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
        // Checkable rows start with the empty box; SingleChoiceAdapter replaces the drawable on
        // each bind to match the checked state.
        if (checkable) {
            ((CheckedTextView) view).setCheckMarkDrawable(android.R.drawable.checkbox_off_background);
        }
        return view;
    }
}
