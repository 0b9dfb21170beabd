package dev.kit.ui.recycler.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.function.IntFunction;

import dev.kit.ui.recycler.TimeGroup;
import lib.common.ui.util.FocusUtils;

/** Draws each group's label above its first row. */
public class GroupHeaderDecoration extends RecyclerView.ItemDecoration {
    private final IntFunction<TimeGroup> groups;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int height;
    private final int padding;

    public GroupHeaderDecoration(Context context, IntFunction<TimeGroup> groups) {
        this.groups = groups;
        height = FocusUtils.dpToPx(context, 32);
        padding = FocusUtils.dpToPx(context, 16);
        paint.setTextSize(FocusUtils.dpToPx(context, 13));
    }

    public void setTextColor(int color) {
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.top = position != RecyclerView.NO_POSITION && groups.apply(position).isFirstInGroup() ? height : 0;
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION && groups.apply(position).isFirstInGroup()) {
                canvas.drawText(groups.apply(position).label, padding, child.getTop() - height / 3f, paint);
            }
        }
    }
}
