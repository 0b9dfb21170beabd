/*
 * Builds the card view in code: a horizontal row with a 40 dp icon, a title and subtitle column
 * that takes the remaining width, and a text button coloured by AnimationUtils.getAccentColor.
 * Views are found again by static generated ids. Each bind sets the text, icon, title typeface and
 * button visibility, and replaces the three listeners so they point at the current item.
 */
package lib.kit.ui.item;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.browser.common.style.AnimationUtils;
import core.kit.ui.holder.ViewHolder;
import core.kit.ui.items.ItemViewBinder;
import lib.common.ui.util.FocusUtils;
import lib.ui.kit.item.OnItemClickListener;

/**
 * Binds a CardItem: a tap on the card, on its button and a long press each go to a listener.
 */
public class CardItemBinder extends ItemViewBinder<CardItem> {
    /**
     * Generated once when the class loads and shared by every card, so the binder finds each view
     * by id inside its own card.
     */
    public static final int ICON_ID = View.generateViewId();
    public static final int TITLE_ID = View.generateViewId();
    public static final int SUBTITLE_ID = View.generateViewId();
    public static final int BUTTON_ID = View.generateViewId();
    private OnItemClickListener<CardItem> buttonListener;
    private OnItemLongClickListener<CardItem> longClickListener;

    public void setOnButtonClickListener(OnItemClickListener<CardItem> listener) {
        buttonListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener<CardItem> listener) {
        longClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
        LinearLayout card = new LinearLayout(context);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, and the height of the content.
        card.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        card.setGravity(Gravity.CENTER_VERTICAL);
        // The same pad value is used around the card and beside the text column; halved with
        // integer division, it pads the button.
        int pad = FocusUtils.dpToPx(context, 16);
        card.setPadding(pad, pad, pad, pad);
        ImageView icon = new ImageView(context);
        icon.setId(ICON_ID);
        card.addView(icon, new LinearLayout.LayoutParams(FocusUtils.dpToPx(context, 40), FocusUtils.dpToPx(context, 40)));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(pad, 0, pad, 0);
        TextView title = new TextView(context);
        title.setId(TITLE_ID);
        title.setTextSize(17);
        TextView subtitle = new TextView(context);
        subtitle.setId(SUBTITLE_ID);
        subtitle.setTextSize(13);
        texts.addView(title);
        texts.addView(subtitle);
        // Width 0 with weight 1 makes the text column take all the width left after the icon and
        // the button.
        card.addView(texts, new LinearLayout.LayoutParams(0, -2, 1));
        TextView button = new TextView(context);
        button.setId(BUTTON_ID);
        button.setTextColor(AnimationUtils.getAccentColor(context));
        button.setPadding(pad / 2, pad / 2, pad / 2, pad / 2);
        card.addView(button);
        return new ViewHolder(card);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, CardItem item) {
        holder.setImage(ICON_ID, item.getIcon());
        // The typeface is set on every bind along with the title, because a recycled holder may
        // still carry the previous card's bold title.
        holder.setText(TITLE_ID, item.getTitle());
        ((TextView) holder.getView(TITLE_ID)).setTypeface(item.isEmphasised() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        holder.setText(SUBTITLE_ID, item.getSubtitle());
        holder.setText(BUTTON_ID, item.getButton());
        holder.setVisible(BUTTON_ID, item.isButtonShown());
        // Listeners are replaced on every bind so a recycled holder reports its current item. The
        // listener fields are read at click time, so a listener set after binding still receives
        // clicks.
        holder.b_4.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, holder.l(), item);
            }
        });
        holder.getView(BUTTON_ID).setOnClickListener(v -> {
            if (buttonListener != null) {
                buttonListener.onItemClick(v, holder.l(), item);
            }
        });
        // Returns false when no long-click listener is set, so the press is not consumed.
        holder.b_4.setOnLongClickListener(v -> longClickListener != null && longClickListener.onItemLongClick(v, holder.l(), item));
    }
}
