/*
 * Binds each ListItem's icon, title and summary into the R.layout.y row and forwards clicks to a
 * Listener according to the item's type. One row, chosen by selectedIndex, is drawn highlighted
 * with a tinted icon and bold text. The expanded position is the same value under another name.
 */
package app.ui.settings.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import lib.support.ui.adapter.ItemAdapter;
import lib.support.ui.adapter.ItemHolder;
import lib.shared.ui.adapter.ItemLayouts;

import app.browser.common.style.AnimationUtils;
import app.browser.ui.appearance.item.option.ActionItem;
import app.browser.ui.appearance.item.option.ListItem;
import app.browser.ui.appearance.item.option.SectionItem;
import app.browser.ui.appearance.item.option.SeekItem;

import java.util.List;

import via.mod.R;

public class OptionListAdapter extends ItemAdapter<ListItem>
{
    public interface Listener
    {
        void onSliderClick(SeekItem item, int index);

        void onActionClick(ActionItem item, int index);

        void onSectionClick(SectionItem item, int row);
    }


    /**
     * -1 means no row is highlighted; both the selection accessors and the expanded-position
     * accessors use this field.
     */
    public int selectedIndex = -1;


    /**
     * While this is null, clicks are ignored; it is set through setListener.
     */
    public Listener listener = null;


    @SuppressLint("WrongConstant")
    public OptionListAdapter(List<ListItem> items)
    {
        super(ItemLayouts.layout(R.layout.y), items);

        setOnItemClickListener(this::onItemClicked);
    }


    private void onItemClicked(View view, int position)
    {
        if (listener == null) return;

        ListItem item = getItem(position);

        // Items that are none of the three handled types are dropped without a callback.
        if (item instanceof SeekItem) listener.onSliderClick((SeekItem)item, position);
        else if (item instanceof ActionItem) listener.onActionClick((ActionItem)item, position);
        else if (item instanceof SectionItem) listener.onSectionClick((SectionItem)item, position);
    }


    @Override
    public void onBindViewHolder(ItemHolder rh, ListItem item, int rowNum)
    {
        boolean selected = (rowNum == selectedIndex);
        Context context = rh.itemView.getContext();

        ImageView icon = (ImageView) rh.findView(R.id.c4);
        // A null icon hides the view; the drawable is still set to null afterwards, which clears
        // an image left over from a recycled row.
        icon.setVisibility(item.getIcon() == null ? View.GONE : View.VISIBLE);

        icon.setImageDrawable(item.getIcon());
        icon.setColorFilter(selected ? AnimationUtils.getSelectedColor(context) : AnimationUtils.getNormalColor(context));

        // setImportantForAccessibility exists only from API 16, so older devices skip it; the call
        // keeps the icon out of accessibility services.
        if (Build.VERSION.SDK_INT >= 16)
            icon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

        TextView text = (TextView) rh.findView(R.id.fe);
        text.setText(item.getTitle());

        TextView subText = (TextView) rh.findView(R.id.fa);
        subText.setText(item.getSummary());
        // Only null hides the summary; an empty string leaves the view visible with no text.
        subText.setVisibility(item.getSummary() == null ? View.GONE : View.VISIBLE);

        text.setSelected(selected);
        // The selected state and the bold style are set or cleared on every bind, so recycled rows
        // do not keep an old highlight.
        text.setTypeface(Typeface.defaultFromStyle(selected ? Typeface.BOLD : Typeface.NORMAL));

        subText.setSelected(selected);
        subText.setTypeface(Typeface.defaultFromStyle(selected ? Typeface.BOLD : Typeface.NORMAL));
    }


    public int getSelectedIndex()
    {
        return selectedIndex;
    }


    public void setSelectedIndex(int selectedIndex)
    {
        int oldSel = this.selectedIndex;
        if (oldSel == selectedIndex) return;

        this.selectedIndex = selectedIndex;
        // Refreshes both the old and the new row so the highlight moves; repeated calls with the
        // same index do nothing.
        notifyItemChanged(oldSel);
        notifyItemChanged(selectedIndex);
    }


    public int getExpandedPosition()
    {
        return getSelectedIndex();
    }


    public void setExpandedPosition(int position)
    {
        setSelectedIndex(position);
    }


    public void setListener(Listener listener)
    {
        this.listener = listener;
    }
}
