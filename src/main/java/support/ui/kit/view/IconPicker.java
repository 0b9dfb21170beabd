/*
 * Keeps the styling set through the setters and applies it only when setItems builds the row, so
 * the setters must run before setItems. Each label becomes a TextView with its icon above it. A
 * tap only reports its position to the listener and does not move the highlight itself, so the
 * caller calls setItems again with the new selection.
 */
package support.ui.kit.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of choices, each an icon over its label; the chosen one is highlighted and a tap reports
 * its position.
 */
public class IconPicker extends LinearLayout {
    private int textColor;
    private int highlightColor;
    private int tint;
    private int drawableHeight;
    private int drawableWidth;
    private float textSize;
    private Drawable background;
    private HighlightListener listener;

    public interface HighlightListener {
        void onHighlightChanged(int position);
    }

    public IconPicker(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public void setItemTextColor(int color) {
        textColor = color;
    }

    public void setItemHighlightColor(int color) {
        highlightColor = color;
    }

    public void setItemDrawableTint(int color) {
        tint = color;
    }

    public void setItemDrawaleHeight(int height) {
        drawableHeight = height;
    }

    public void setItemDrawableWidth(int width) {
        drawableWidth = width;
    }

    public void setItemTextSize(float px) {
        textSize = px;
    }

    public void setItemBackground(Drawable drawable) {
        background = drawable;
    }

    public void setHighlightChangedListener(HighlightListener listener) {
        this.listener = listener;
    }

    public void setItems(int labelsRes, int[] icons, int selected) {
        // Clears the old children, so a second call replaces the row instead of adding to it.
        removeAllViews();
        String[] labels = getResources().getStringArray(labelsRes);
        for (int i = 0; i < labels.length; i++) {
            TextView item = new TextView(getContext());
            item.setText(labels[i]);
            item.setGravity(Gravity.CENTER);
            // Raw pixels, matching setItemTextSize.
            item.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, textSize);
            // Only the item at the selected index gets the highlight colour; an index outside the
            // labels, such as -1, highlights nothing.
            item.setTextColor(i == selected ? highlightColor : textColor);
            // Labels past the end of icons get no icon. mutate keeps the tint set below from
            // changing other users of the same drawable.
            Drawable icon = i < icons.length ? getContext().getDrawable(icons[i]).mutate() : null;
            if (icon != null) {
                // setCompoundDrawables uses the bounds as given, so they must be set here; without
                // them the icon has empty bounds.
                icon.setBounds(0, 0, drawableWidth, drawableHeight);
                icon.setTint(i == selected ? highlightColor : tint);
            }
            item.setCompoundDrawables(null, icon, null, null);
            // Each item gets its own drawable made from the shared state, so pressed or focused
            // states of one item do not show on the others.
            if (background != null && background.getConstantState() != null) {
                item.setBackground(background.getConstantState().newDrawable());
            }
            // An effectively final copy for the lambda, which cannot capture the changing loop
            // variable.
            int position = i;
            item.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onHighlightChanged(position);
                }
            });
            // Zero width with weight 1 gives every item an equal share of the row's width; -2 is
            // WRAP_CONTENT height.
            addView(item, new LayoutParams(0, -2, 1));
        }
    }
}
