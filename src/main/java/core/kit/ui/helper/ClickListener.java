package core.kit.ui.helper;

import android.view.View;

/** A click listener under the row binders' own method name. */
public interface ClickListener extends View.OnClickListener {
    void onClicked(View v);

    @Override
    default void onClick(View v) {
        onClicked(v);
    }
}
