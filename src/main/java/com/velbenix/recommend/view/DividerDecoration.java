package com.velbenix.recommend.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A line under each row of a list, or, with a span count above 1, gaps between the cells of a
 * grid: vertical space between rows and the divider size between columns.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private int size = 1;
    private int spanCount = 1;
    private int verticalSpacing;

    public void setSize(int size) {
        this.size = size;
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setSpanCountAndSpacing(int spanCount, int verticalSpacing) {
        this.spanCount = Math.max(1, spanCount);
        this.verticalSpacing = verticalSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (spanCount > 1) {
            int column = position % spanCount;
            outRect.left = column * size / spanCount;
            outRect.right = size - (column + 1) * size / spanCount;
            outRect.bottom = verticalSpacing;
        } else {
            outRect.bottom = size;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (spanCount > 1) {
            return;
        }
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            c.drawRect(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(),
                    child.getBottom() + size, paint);
        }
    }
}
