package lib.ui.common;

import android.view.View;

/**
 * A click listener of a toolbar item.
 */
public interface ClickAction extends View.OnClickListener {
}
