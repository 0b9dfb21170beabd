package lib.base.ui.toolbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.browser.common.style.AnimationUtils;
import lib.common.ui.util.FocusUtils;

/**
 * A screen's top bar: the title, then one button per action (its icon, or its title as text).
 */
public class TitleBar extends LinearLayout {
    public final TextView titleView;

    public static class Action {
        public final Drawable icon;
        public final int id;
        public final String description;
        public final String title;

        public Action(Drawable icon, int id, String description, String title) {
            this.icon = icon;
            this.id = id;
            this.description = description;
            this.title = title;
        }

        public static Action of(Drawable icon, String title) {
            return new Action(icon, 0, null, title);
        }
    }

    public TitleBar(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(FocusUtils.dpToPx(context, 56));
        int padding = FocusUtils.dpToPx(context, 16);
        setPadding(padding, 0, padding / 2, 0);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        titleView.setTextColor(AnimationUtils.getTextColor(context));
        titleView.setSingleLine(true);
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setTitle(int titleRes) {
        titleView.setText(titleRes);
    }

    public View addAction(Action action, View.OnClickListener listener) {
        View view;
        if (action.icon != null) {
            ImageView image = new ImageView(getContext());
            image.setImageDrawable(action.icon);
            view = image;
        } else {
            TextView text = new TextView(getContext());
            text.setText(action.title);
            text.setTextColor(AnimationUtils.getAccentColor(getContext()));
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            view = text;
        }
        int padding = FocusUtils.dpToPx(getContext(), 10);
        view.setPadding(padding, padding, padding, padding);
        view.setContentDescription(action.description != null ? action.description : action.title);
        if (action.id != 0) {
            view.setId(action.id);
        }
        view.setOnClickListener(listener);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return view;
    }
}
