/*
 * Supplies a fixed palette of color swatches for a picker and tracks one selected swatch. The
 * constructor fills 24 options: a transparent entry, a default entry and 22 named colors. Binding
 * turns each option into a round drawable: an outlined ring for transparent, a solid disc for the
 * other colors, or an accented check mark for the default. It then lays a filled circle behind the
 * row that matches selectedIndex. Selection changes go through setSelectedIndex, which refreshes
 * both the old row and the new one.
 */
package app.ui.settings.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import lib.support.ui.adapter.ItemAdapter;
import lib.support.ui.adapter.ItemHolder;
import lib.shared.ui.adapter.ItemLayouts;
import lib.common.ui.util.FocusUtils;
import lib.common.ui.util.ResUtils;
import lib.common.ui.util.ThemeUtils;

import app.browser.ui.appearance.item.color.ColorItem;
import app.browser.ui.appearance.item.color.ColorOption;
import app.browser.ui.appearance.item.color.DefaultColorItem;

import java.util.ArrayList;
import java.util.List;

import via.mod.R;

public class ColorPickerAdapter extends ItemAdapter<ColorOption>
{
    /**
     * Position of the selected swatch; -1 means none is selected, and no row gets the highlight
     * background.
     */
    public int selectedIndex = -1;


    public ColorPickerAdapter(Context context)
    {
        // The adapter starts with an empty list, and setItems fills it once the palette is built.
        super(ItemLayouts.defaultLayout(), new ArrayList<>());

        List<ColorOption> items =new ArrayList<>();

        //the first item uses a transparent color
        items.add(new ColorItem(Color.TRANSPARENT, context.getString(R.string.eq)));

        // The second slot holds the default option, which is drawn as a check mark rather than as
        // a color swatch.
        items.add(new DefaultColorItem());

        items.add(new ColorItem(0xFF2B78C9, "Classic blue"));
        items.add(new ColorItem(0xFF353E4D, "Indigo"));
        items.add(new ColorItem(0xFF8A6553, "Leather"));
        items.add(new ColorItem(0xFFC07B40, "Walnut"));
        items.add(new ColorItem(0xFFE2B482, "Birch"));
        items.add(new ColorItem(0xFF4C4C4C, "Limestone"));

        items.add(new ColorItem(0xFFC54748, "Red"));
        items.add(new ColorItem(0xFFF8A246, "Orange"));
        items.add(new ColorItem(0xFFFEC849, "Yellow"));
        items.add(new ColorItem(0xFFB4BE74, "Green"));
        items.add(new ColorItem(0xFF6AC4C4, "Cyan"));
        items.add(new ColorItem(0xFF616FBA, "Blue"));
        items.add(new ColorItem(0xFF9B66AA, "Purple"));
        items.add(new ColorItem(0xFFCB9E67, "Brown"));

        items.add(new ColorItem(0xFF9B9FAB, "Light grey"));
        items.add(new ColorItem(0xFF694D35, "Maroon"));
        items.add(new ColorItem(0xFF983933, "Light Pink"));
        items.add(new ColorItem(0xFFD98E88, "Carnation"));
        items.add(new ColorItem(0xFFDFA14F, "Hay"));
        items.add(new ColorItem(0xFF5B5A3B, "Tawny"));
        items.add(new ColorItem(0xFFBBA188, "Light brown"));
        items.add(new ColorItem(0xFF5C5066, "Deep purple"));

        setItems(items);
    }


    @Override
    public void onBindViewHolder(ItemHolder holder, ColorOption item, int rowNum)
    {
        Context context = holder.itemView.getContext();
        Drawable icon;
        String desc;

        // Each cell is forced to 48dp wide and as tall as its parent on every bind.
        holder.itemView.setLayoutParams(
                new ViewGroup.LayoutParams(FocusUtils.dpToPx(context, 48), ViewGroup.LayoutParams.MATCH_PARENT));

        ImageView image = (ImageView) holder.findView(ItemLayouts.iconId);

        if (item instanceof ColorItem)
        {
            ColorItem cItem = (ColorItem) item;
            int color = cItem.getColor();

            //if the color is 0 && transparent, we show this option as a simple circle with an outline
            if (color == Color.TRANSPARENT)
                icon = createCircleDrawable(context, Color.TRANSPARENT, ThemeUtils.resolveAttr(context, R.attr.a8), 1);
            else
                icon = createSolidDrawable(context, color);

            image.setImageDrawable(icon);
            desc = cItem.getName();
            image.setContentDescription(desc);
        }
        else if (item instanceof DefaultColorItem)
        {
            icon = createCheckDrawable(context);
            image.setImageDrawable(icon);
            desc = context.getString(R.string.oe);
            image.setContentDescription(desc);
        }

        //the selected item gets a filled circle as background
        icon = (selectedIndex == rowNum) ?
                createCircleDrawable(context, ResUtils.getColor(context, R.color.a8), 0, 0) :
                ResUtils.getDrawable(context, R.drawable.q);

        // The background is replaced on every bind, so a row that lost the selection falls back to
        // R.drawable.q.
        FocusUtils.setBackground(image, icon);
    }


    public final Drawable createSolidDrawable(Context context, int color)
    {
        // Passing a transparent border means no stroke is added, which leaves a plain filled disc.
        return createCircleDrawable(context, color, Color.TRANSPARENT, 0);
    }


    public final Drawable createCircleDrawable(Context context, int color, int borderColor, int borderThicknessDp)
    {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);

        // A 32dp corner radius gives a fully round shape for bounds up to 64dp on a side.
        drawable.setCornerRadius(FocusUtils.dpToPx(context, 32));

        // A border color of exactly Color.TRANSPARENT (0) disables the stroke, and the thickness
        // is then ignored; the selected background relies on this by passing 0.
        if (borderColor != Color.TRANSPARENT)
            drawable.setStroke(FocusUtils.dpToPx(context, borderThicknessDp), borderColor);

        return drawable;
    }


    public final Drawable createCheckDrawable(Context context)
    {
        int colorAccent = ThemeUtils.resolveAttr(context, R.attr.a8);

        Drawable background = createCircleDrawable(context, Color.TRANSPARENT, colorAccent, 2);

        Drawable checkMark = ResUtils.getDrawable(context, R.drawable.cc);
        // The tint is applied only when the drawable resolved; SRC_IN recolors every opaque pixel
        // of the mark to the accent color.
        if (checkMark != null)
            checkMark.setColorFilter(colorAccent, PorterDuff.Mode.SRC_IN);

        LayerDrawable result = new LayerDrawable(new Drawable[]{background, checkMark});

        int padding = FocusUtils.dpToPx(context, 16);
        // Layer 1 is the check mark, inset 16dp on each side so that it sits inside the 2dp accent
        // ring of layer 0.
        result.setLayerInset(1, padding, padding, padding, padding);

        return result;
    }


    public ColorOption getSelectedItem()
    {
        // Out-of-range indices give null, including -1 and anything at or past getCount().
        return selectedIndex < 0 || selectedIndex >= getCount() ? null : getItem(selectedIndex);
    }


    public int getSelectedIndex()
    {
        return selectedIndex;
    }


    public void setSelectedItem(ColorOption item)
    {
        // Null clears the selection. An item that matches nothing by equals leaves the current
        // selection unchanged, and with duplicates the first match wins.
        if (item == null)
            setSelectedIndex(-1);
        else
        {
            //find the index of this item
            for (int i = 0, count = getCount(); i < count; ++i)
            {
                if (item.equals(getItem(i)))
                {
                    setSelectedIndex(i);
                    break;
                }
            }
        }
    }


    public void setSelectedIndex(int selectedIndex)
    {
        final int oldSel = this.selectedIndex;
        if (oldSel == selectedIndex) return;

        this.selectedIndex = selectedIndex;
        // Both rows are redrawn so the old one drops its highlight and the new one gains it; equal
        // indices return early above and cause no rebind.
        notifyItemChanged(oldSel);
        notifyItemChanged(selectedIndex);
    }
}
