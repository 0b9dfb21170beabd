package lib.common.ui.helper;

import android.view.View;

/**
 * A click listener of a toolbar action.
 */
public interface ViewClickListener extends View.OnClickListener {
}
