package lib.kit.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.browser.common.style.AnimationUtils;

/**
 * The bottom action bar of a list screen: the primary action at the start, the others at the end.
 */
public class ActionBarView extends LinearLayout {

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

        public String getTitle() {
            return title;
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

    private final List<Action> actions = new ArrayList<>();
    private final LinearLayout endGroup;
    private OnActionClickListener listener;

    public ActionBarView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(AnimationUtils.getBackgroundColor(context));
        View spacer = new View(context);
        addView(spacer, new LayoutParams(0, 1, 1f));
        endGroup = new LinearLayout(context);
        addView(endGroup, new LayoutParams(-2, -2));
    }

    public void setOnActionClickListener(OnActionClickListener listener) {
        this.listener = listener;
    }

    private TextView createView(Action action) {
        TextView view = new TextView(getContext());
        view.setId(action.getId());
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setOnClickListener(v -> {
            if (listener != null && !action.disabled) {
                listener.onActionClick(v, action);
            }
        });
        actions.add(action);
        return view;
    }

    public void addAction(Action action) {
        endGroup.addView(createView(action));
        updateAction(action);
    }

    public void setPrimaryAction(Action action) {
        addView(createView(action), 0);
        updateAction(action);
    }

    public void updateActions(Action... list) {
        for (Action action : list) {
            updateAction(action);
        }
    }

    /** Shows the action's title and state. */
    public void updateAction(Action action) {
        TextView view = findViewById(action.getId());
        if (view == null) {
            return;
        }
        view.setText(action.title);
        view.setVisibility(action.hidden ? GONE : VISIBLE);
        view.setEnabled(!action.disabled);
        int color = action.warning && action.highlighted ? 0xFFD93025
                : action.highlighted ? AnimationUtils.getAccentColor(getContext()) : AnimationUtils.getTextColor(getContext());
        view.setTextColor(action.disabled ? AnimationUtils.getHintColor(getContext()) : color);
    }

    public View findActionView(int id) {
        return findViewById(id);
    }

    public void addEndAction(Action action) {
        addAction(action);
    }
}
