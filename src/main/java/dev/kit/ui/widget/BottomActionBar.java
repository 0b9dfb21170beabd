package dev.kit.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import lib.common.ui.util.FocusUtils;

/** A bar of text buttons at the bottom of a list screen; end actions sit on the right. */
public class BottomActionBar extends LinearLayout {
    public interface OnActionClickListener {
        void onActionClick(View view, Action action);
    }

    public static class Action {
        private final int id;
        private String title;
        private boolean disabled;
        private boolean highlighted;
        private boolean hidden;
        private boolean warning;

        public Action(int id, String title) {
            this.id = id;
            this.title = title;
        }

        public int getId() {
            return id;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setDisabled(boolean disabled) {
            this.disabled = disabled;
        }

        public void setHighlighted(boolean highlighted) {
            this.highlighted = highlighted;
        }

        public void setHidden(boolean hidden) {
            this.hidden = hidden;
        }

        public void setWarning(boolean warning) {
            this.warning = warning;
        }
    }

    private final LinearLayout start;
    private OnActionClickListener listener;

    public BottomActionBar(Context context) {
        super(context);
        start = new LinearLayout(context);
        addView(start, new LayoutParams(0, -2, 1));
    }

    public void setOnActionClickListener(OnActionClickListener listener) {
        this.listener = listener;
    }

    public void addAction(Action action) {
        start.addView(createButton(action));
    }

    public void addEndAction(Action action) {
        addView(createButton(action));
    }

    private TextView createButton(Action action) {
        TextView button = new TextView(getContext());
        button.setId(action.id);
        int pad = FocusUtils.dpToPx(getContext(), 12);
        button.setPadding(pad, pad, pad, pad);
        button.setTag(action);
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onActionClick(v, action);
            }
        });
        bind(button, action);
        return button;
    }

    private void bind(TextView button, Action action) {
        button.setText(action.title);
        button.setEnabled(!action.disabled);
        button.setVisibility(action.hidden ? GONE : VISIBLE);
        button.setAlpha(action.disabled ? 0.5f : 1f);
        button.setTextColor(action.warning && action.highlighted ? Color.RED : button.getCurrentHintTextColor() | 0xFF000000);
    }

    public void refreshActions(Action... actions) {
        for (Action action : actions) {
            refreshAction(action);
        }
    }

    public void refreshAction(Action action) {
        TextView button = findViewById(action.id);
        if (button != null) {
            bind(button, action);
        }
    }
}
