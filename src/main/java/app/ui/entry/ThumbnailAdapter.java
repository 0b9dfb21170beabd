/*
 * Fills list cells with bookmarks, each showing either a cached icon or a text tile at a fixed
 * thumbnail size. The constructor derives thumbnail size, corner radius and display flags once
 * from BookmarkStyle and the screen density; initView sizes each new cell and bindItem fills it
 * for one item. Clicks on a cell go to the listener set through setListener, together with the
 * holder's current position.
 */
package app.ui.entry;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.homepage.HomepageFiles;
import app.url.util.IconUtils;
import app.ui.data.model.Bookmark;
import app.ui.settings.style.BookmarkStyle;

import lib.base.view.adapter.BaseListAdapter;
import lib.support.ui.adapter.ItemHolder;
import app.url.util.LayoutUtils;
import lib.common.ui.util.FocusUtils;
import lib.ui.util.StringUtils;
import lib.common.ui.util.ThemeUtils;

import java.util.List;

import via.mod.R;

public class ThumbnailAdapter extends BaseListAdapter<Bookmark> {
    public final String cacheDir;
    /**
     * Optional; clicks are dropped while it is null.
     */
    public OnItemClickListener listener;
    public final int thumbHeight;
    public final int thumbWidth;
    public final int cornerRadius;
    public final boolean hasTitle;
    public final boolean noImage;

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    @SuppressLint({"WrongConstant"})
    public ThumbnailAdapter(List<Bookmark> data, String cacheDir, BookmarkStyle settings, Resources res) {
        super(LayoutUtils.resolveLayout(R.layout.a0), data);
        this.cacheDir = cacheDir;
        int heightDp = settings.getHeightDp();
        int widthDp = settings.getWidthDp();
        // A missing dimension copies the other, so width 60 and height 0 give a 60 x 60 dp
        // thumbnail.
        if (heightDp == 0) {
            heightDp = widthDp;
        }
        if (widthDp == 0) {
            widthDp = heightDp;
        }
        // neither size is set: use the default thumbnail size
        if (heightDp == 0) {
            heightDp = 54;
            widthDp = 54;
        }
        float density = res.getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 54 dp at density 2.75 is 148.5
        // + 0.5, which gives 149 px.
        this.thumbWidth = (int) ((widthDp * density) + 0.5f);
        this.thumbHeight = (int) ((heightDp * density) + 0.5f);
        // The radius is the percent of half the shorter side: 100 percent on 149 x 149 px gives
        // 149 / 2 = 74 px after truncation.
        this.cornerRadius = (int) (settings.getCornerPercent() / 100.0f * Math.min(this.thumbHeight, this.thumbWidth) / 2.0f);
        this.hasTitle = settings.hasTitle();
        this.noImage = settings.isNoImage();
    }

    private void notifyItemClick(ItemHolder holder, View itemView) {
        OnItemClickListener onItemClickListener = this.listener;
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(itemView, holder.getAdapterPosition());
        }
    }

    @Override // lib.base.view.adapter.BaseListAdapter
    public void initView(View view) {
        super.initView(view);
        TextView bookmarkTitle = (TextView) view.findViewById(R.id.et);
        if (this.hasTitle) {
            // The theme text color is applied only when titles are shown.
            bookmarkTitle.setTextColor(ThemeUtils.resolveColor(view.getContext(), R.attr.ab));
        }
        ViewGroup.LayoutParams bookmarkTitleParams = bookmarkTitle.getLayoutParams();
        // The title view takes the full thumbnail size; the subtitle only takes its width, keeping
        // the layout's height.
        bookmarkTitleParams.height = this.thumbHeight;
        bookmarkTitleParams.width = this.thumbWidth;
        bookmarkTitle.setLayoutParams(bookmarkTitleParams);
        TextView bookmarkSubTitle = (TextView) view.findViewById(R.id.eu);
        ViewGroup.LayoutParams bookmarkSubTitleParams = bookmarkSubTitle.getLayoutParams();
        bookmarkSubTitleParams.width = this.thumbWidth;
        bookmarkSubTitle.setLayoutParams(bookmarkSubTitleParams);
    }

    @Override // lib.base.view.adapter.BaseListAdapter
    public void bindItem(final ItemHolder holder, Bookmark item, int position) {
        Drawable drawable;
        holder.setText(R.id.eu, item.getTitle());
        if (this.noImage) {
            drawable = null;
        } else {
            // With images off, the cache lookup is skipped, so every cell gets the text tile.
            drawable = IconUtils.loadCachedImage(this.cacheDir, item.getUrl(), this.thumbWidth, this.thumbHeight, this.cornerRadius);
        }
        if (drawable == null) {
            if (item.getTitle().length() > 0) {
                holder.setText(R.id.et, StringUtils.sanitize(item.getTitle()));
            }
            if (!this.hasTitle) {
                // Without titles, the tile gets a colored placeholder whose color comes from the
                // item's url host; with titles, the background is removed.
                FocusUtils.setBackground(holder.getView(R.id.et), IconUtils.createColorPlaceholder(this.cornerRadius, HomepageFiles.colorFromHostArgb(item.getUrl())));
            } else {
                FocusUtils.setBackground(holder.getView(R.id.et), null);
            }
        } else {
            // The title text is cleared so the icon background shows alone.
            holder.setText(R.id.et, "");
            FocusUtils.setBackground(holder.getView(R.id.et), drawable);
        }
        // The listener is attached again on each bind, and the position is read at click time
        // through getAdapterPosition rather than taken from this bind.
        holder.getView(R.id.bz).setOnClickListener(view -> notifyItemClick(holder, view));
    }

    public int getThumbWidth() {
        return this.thumbWidth;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
