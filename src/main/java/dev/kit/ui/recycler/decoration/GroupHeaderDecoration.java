/*
 * Converts each position's TimeGroup into the ItemInfo the sticky header base class asks for,
 * keeping the label and the first-in-group flag.
 */
package dev.kit.ui.recycler.decoration;

import android.content.Context;

import java.util.function.IntFunction;

import d.g.g.h.ItemInfo;
import d.g.g.h.j.StickyHeaderDecoration;
import dev.kit.ui.recycler.TimeGroup;

/** {@link StickyHeaderDecoration} for rows grouped by {@link TimeGroup}. */
public class GroupHeaderDecoration extends StickyHeaderDecoration {
    public GroupHeaderDecoration(Context context, IntFunction<TimeGroup> groups) {
        super(context, position -> {
            // groups must return a group for every position the decoration asks about; a null one
            // fails here.
            TimeGroup group = groups.apply(position);
            return new ItemInfo(group.isFirstInGroup(), group.label);
        });
    }

    public void setTextColor(int color) {
        setHeaderColor(color);
    }
}
