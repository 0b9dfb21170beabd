/*
 * A read-only view of a tab for lists (title, active flag and favicon) on top of ResultItem.
 */
package lib.common.base.model;

import android.graphics.Bitmap;

import lib.kit.data.results.ResultItem;

/**
 * An open tab as a list shows it.
 */
public interface Tab extends ResultItem {

    String getTitle();

    boolean isActive();

    Bitmap getFavicon();
}
