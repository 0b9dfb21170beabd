/*
 * Wraps another adapter and adds one footer row after its rows. The footer text follows viewType:
 * R.string.xp for 0, list_end for 2, load_more otherwise. Inner rows keep their own positions, so
 * the inner adapter's change events are forwarded at the same positions. The footer is always at
 * position inner.getItemCount().
 */
package d.g.g.h.l;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import via.mod.R;

/**
 * Shows an adapter's rows followed by a footer row: 0 loading, 1 more to load, 2 the end.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class WrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // A view type reserved for the footer; the inner adapter must not use this value.
    private static final int FOOTER = -0x7ff0;
    private final RecyclerView.Adapter inner;
    // Footer state: 0, 1 or 2, as the class comment gives; starts at 1.
    private int viewType = 1;

    public WrapperAdapter(RecyclerView.Adapter inner) {
        this.inner = inner;
        // Inner rows come first, so each inner change maps to the same positions here.
        inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // A full change also rebinds the footer.
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int start, int count) {
                notifyItemRangeChanged(start, count);
            }

            @Override
            public void onItemRangeChanged(int start, int count, Object payload) {
                notifyItemRangeChanged(start, count, payload);
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                notifyItemRangeInserted(start, count);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                notifyItemRangeRemoved(start, count);
            }

            @Override
            public void onItemRangeMoved(int from, int to, int count) {
                notifyItemMoved(from, to);
            }
        });
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
        // Only the footer row is rebound, at the position just after the inner rows.
        notifyItemChanged(inner.getItemCount());
    }

    @Override
    public int getItemCount() {
        // The count is always one above the inner count, so an empty inner adapter still shows the
        // footer.
        return inner.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions beyond the inner rows get the footer type.
        return position < inner.getItemCount() ? inner.getItemViewType(position) : FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        if (type != FOOTER) {
            return inner.onCreateViewHolder(parent, type);
        }
        TextView footer = new TextView(parent.getContext());
        footer.setGravity(Gravity.CENTER);
        // 16 dp computed from screen density directly.
        int pad = (int) (16 * parent.getResources().getDisplayMetrics().density);
        footer.setPadding(pad, pad, pad, pad);
        footer.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
        // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(footer) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Inner positions pass through unchanged.
        if (position < inner.getItemCount()) {
            inner.onBindViewHolder(holder, position);
        } else {
            ((TextView) holder.itemView).setText(viewType == 0 ? R.string.xp : viewType == 2 ? R.string.list_end : R.string.load_more);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Inner rows get the payloads; the footer ignores them and is fully rebound.
        if (position < inner.getItemCount()) {
            inner.onBindViewHolder(holder, position, payloads);
        } else {
            onBindViewHolder(holder, position);
        }
    }
}
