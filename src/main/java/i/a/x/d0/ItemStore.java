/*
 * Computes a header flag and a date title for each row of a list, so a list view can draw a day
 * header above the first row of each day. update rebuilds the flags from the items' times, getInfo
 * reads them by position, and remove keeps them in step when a row is deleted. The stored
 * SpacingDecoration is only held and handed back. Rows of one day must be adjacent, as when the
 * items are sorted by time, or that day gets more than one header.
 */
package i.a.x.d0;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.function.ToLongFunction;

import d.g.g.h.ItemInfo;

/**
 * Groups the rows of a list by day: the first row of each day carries the day's header.
 */
public class ItemStore {
    /**
     * One entry per row, in the same order as the items last passed to update.
     */
    private final List<ItemInfo> infos = new ArrayList<>();
    private SpacingDecoration spacing;

    public void addDecoration(SpacingDecoration decoration) {
        spacing = decoration;
    }

    public SpacingDecoration getSpacing() {
        return spacing;
    }

    /** Rebuilds the groups from the items, each dated by the function (milliseconds). */
    public <T> void update(List<T> items, ToLongFunction<T> timeMillis) {
        infos.clear();
        String last = null;
        // Titles use the device locale's medium date style, so two times share a group exactly
        // when they format to the same text.
        DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);
        Calendar day = Calendar.getInstance();
        for (T item : items) {
            day.setTimeInMillis(timeMillis.applyAsLong(item));
            String title = format.format(new Date(day.getTimeInMillis()));
            // A row is a header when its title differs from the previous row's; the first row
            // always is, because last starts as null.
            infos.add(new ItemInfo(!title.equals(last), title));
            last = title;
        }
    }

    public ItemInfo getInfo(int position) {
        // A position out of range gives a plain row with no title instead of an exception.
        return position >= 0 && position < infos.size() ? infos.get(position) : new ItemInfo(false, null);
    }

    /** Takes the row out; the next row starts the group when the removed one did. */
    public void remove(int position) {
        if (position < 0 || position >= infos.size()) {
            return;
        }
        ItemInfo removed = infos.remove(position);
        // Example: rows [A, header of day X; B, day X]. Removing 0 moves B to 0, and B is made the
        // header. A next row of another day already carries its own header.
        if (removed.isHeader() && position < infos.size() && removed.getTitle().equals(infos.get(position).getTitle())) {
            infos.set(position, new ItemInfo(true, removed.getTitle()));
        }
    }
}
