/*
 * Gives every child an equal share of the list's inner width or height by rewriting its layout
 * params each time RecyclerView checks them. setItemsPerPage changes the share and asks for a new
 * layout pass so existing children are resized.
 */
package mark.via.common.widget;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A LinearLayoutManager that fits a fixed number of items in the list's width (or height): each
 * item takes an equal share.
 */
public class LinearLayoutPagerManager extends LinearLayoutManager {
    private int itemsPerPage;

    public LinearLayoutPagerManager(Context context, int orientation, int itemsPerPage, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        this.itemsPerPage = itemsPerPage;
    }

    /** Sets how many items share the page and lays them out again. */
    public void setItemsPerPage(int itemsPerPage) {
        this.itemsPerPage = itemsPerPage;
        requestLayout();
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams params) {
        if (getOrientation() == HORIZONTAL) {
            // Example: width 1080 with 30 px padding on each side and 3 items per page gives (1080
            // - 60) / 3 = 340 px; integer division drops any remainder, and itemsPerPage must not
            // be zero.
            params.width = (getWidth() - getPaddingLeft() - getPaddingRight()) / itemsPerPage;
        } else {
            params.height = (getHeight() - getPaddingTop() - getPaddingBottom()) / itemsPerPage;
        }
        // Always true, so RecyclerView keeps the params just adjusted instead of generating new
        // ones.
        return true;
    }
}
