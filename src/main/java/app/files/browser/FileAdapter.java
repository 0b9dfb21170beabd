/*
 * Binds download tasks to rows built in code. Each row holds a selection checkbox, the title and
 * summary texts from RowBinder, and a pause/resume button. The adapter reads the caller's task
 * list directly. Row clicks, long clicks and button clicks are forwarded to listeners that are
 * looked up when the event fires. Selection is shown from a SelectionChecker while selection mode
 * is on.
 */
package app.files.browser;

import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import core.ui.rows.RowBinder;
import dev.kit.download.data.model.TaskRequest;
import dev.kit.download.data.model.TaskStatus;
import lib.common.ui.util.FocusUtils;
import via.mod.R;

/** The rows of the downloads screen: name, state or progress, and a pause/resume/open button. */
public class FileAdapter extends RecyclerView.Adapter<FileAdapter.Holder> {
    /**
     * The id of the row's button, so code outside the adapter can find it in a row view.
     */
    public static final int BUTTON_ID = android.R.id.button1;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(View view, int position);
    }

    public interface OnButtonClickListener {
        void onButtonClick(View view, TaskRequest item);
    }

    public interface SelectionChecker {
        boolean isSelected(int position, TaskRequest item);
    }

    /**
     * Relies on the child order that onCreateViewHolder builds: the checkbox at 0, the RowBinder
     * text block at 1 and the button at 2.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView summary;
        final TextView button;
        final CheckBox check;

        Holder(LinearLayout row) {
            super(row);
            LinearLayout texts = (LinearLayout) row.getChildAt(1);
            check = (CheckBox) row.getChildAt(0);
            title = texts.findViewById(RowBinder.TITLE_ID);
            summary = texts.findViewById(RowBinder.SUMMARY_ID);
            button = (TextView) row.getChildAt(2);
        }
    }

    /**
     * The caller's list is used as is, so changes to it must be followed by the matching notify
     * call.
     */
    private final List<TaskRequest> items;
    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;
    private OnButtonClickListener buttonListener;
    private SelectionChecker selectionChecker;
    /**
     * Changing this does not redraw by itself; the caller must notify the adapter so that buttons
     * and checkboxes update.
     */
    private boolean selectionMode;

    public FileAdapter(List<TaskRequest> items) {
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        longClickListener = listener;
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        buttonListener = listener;
    }

    public void setSelectionChecker(SelectionChecker checker) {
        selectionChecker = checker;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    public TaskRequest getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
        CheckBox check = new CheckBox(parent.getContext());
        // The checkbox is not clickable, so taps reach the row, and its checked state comes only
        // from the SelectionChecker on bind.
        check.setClickable(false);
        row.addView(check);
        // A width of 0 with weight 1 lets the text block take all space left between the checkbox
        // and the button.
        row.addView(RowBinder.createRow(parent.getContext()), new LinearLayout.LayoutParams(0, -2, 1));
        TextView button = new TextView(parent.getContext());
        button.setId(BUTTON_ID);
        int pad = FocusUtils.dpToPx(parent.getContext(), 16);
        button.setPadding(pad, pad, pad, pad);
        row.addView(button);
        Holder holder = new Holder(row);
        // The position is read at click time, and NO_POSITION (-1) is skipped, so a click on a row
        // being removed is not delivered.
        row.setOnClickListener(v -> {
            if (clickListener != null && holder.getBindingAdapterPosition() >= 0) {
                clickListener.onItemClick(v, holder.getBindingAdapterPosition());
            }
        });
        // With no listener, or no position, this returns false, so the long press is not consumed.
        row.setOnLongClickListener(v -> longClickListener != null && holder.getBindingAdapterPosition() >= 0
                && longClickListener.onItemLongClick(v, holder.getBindingAdapterPosition()));
        button.setOnClickListener(v -> {
            if (buttonListener != null && holder.getBindingAdapterPosition() >= 0) {
                // The button listener receives the task itself, looked up at click time, instead
                // of a position.
                buttonListener.onButtonClick(v, items.get(holder.getBindingAdapterPosition()));
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        TaskRequest item = items.get(position);
        holder.title.setText(item.getFileName());
        holder.summary.setText(describe(holder.itemView, item));
        int status = item.getStatus();
        // The button is hidden for finished tasks and in selection mode. Any status other than
        // running is labelled resume, failed included.
        holder.button.setVisibility(TaskStatus.isSuccessful(status) || selectionMode ? View.GONE : View.VISIBLE);
        holder.button.setText(TaskStatus.isRunning(status) ? R.string.dl_pause : R.string.dl_resume);
        holder.check.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        holder.check.setChecked(selectionChecker != null && selectionChecker.isSelected(position, item));
    }

    /** "Failed", "Paused · 1 KB / 2 KB", "50% · 1 KB / 2 KB", or the size when finished. */
    private static String describe(View view, TaskRequest item) {
        android.content.Context context = view.getContext();
        String loaded = Formatter.formatShortFileSize(context, item.getLoadedSize());
        String total = item.getTotalSize() > 0 ? Formatter.formatShortFileSize(context, item.getTotalSize()) : "?";
        switch (item.getStatus()) {
            case TaskStatus.SUCCESSFUL:
                return loaded;
            case TaskStatus.FAILED:
                return context.getString(R.string.dl_failed);
            case TaskStatus.PAUSED:
                return context.getString(R.string.dl_paused, loaded, total);
            default:
                // The multiplication happens first in long arithmetic, so 512 of 2048 bytes gives
                // 51200/2048 = 25. An unknown total shows 0%.
                long percent = item.getTotalSize() > 0 ? item.getLoadedSize() * 100 / item.getTotalSize() : 0;
                return context.getString(R.string.dl_progress, percent, loaded, total);
        }
    }
}
