/*
 * Lays out visible children in a fixed number of equal-width columns, filled row by row. onMeasure
 * forces each child to the column width and records the tallest child plus vertical margins as the
 * shared cellHeight. It then sizes the layout to enough rows of that height. layoutChildren reads
 * cellHeight and places each visible child in the next cell, so measurement must run before
 * layout. columnCount must be positive, because both passes divide by it.
 */
package com.lansavik.baseui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.lansavik.module.base.R;

/**
 * Grid边拉伸GridLayout
 */
public class GridFlowLayout extends FrameLayout {

    /**
     * Attribute indexes into the GridLayout styleable, read in the constructor; unset attributes
     * default to 4 rows, 4 columns and no default margins.
     */
    private static final int ROW_COUNT_ATTR = R.styleable.GridLayout_rowCount;
    private static final int COLUMN_COUNT_ATTR = R.styleable.GridLayout_columnCount;
    private static final int USE_DEFAULT_MARGINS_ATTR = R.styleable.GridLayout_useDefaultMargins;

    private int rowCount;
    private int columnCount;
    private boolean useDefaultMargins;
    private int cellHeight;

    public GridFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GridLayout);
        try {
            setRowCount(a.getInt(ROW_COUNT_ATTR, 4));
            setColumnCount(a.getInt(COLUMN_COUNT_ATTR, 4));
            setUseDefaultMargins(a.getBoolean(USE_DEFAULT_MARGINS_ATTR, false));
        } finally {
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = 0, maxHeight = 0;

        final int count = getChildCount();
        int visibleCount = 0;

        // Each child is measured exactly to the spec width split over the columns, e.g. 1080 px
        // over 4 columns gives 270 px, while its height is measured against the parent's height
        // spec.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(MeasureSpec
                .getSize(widthMeasureSpec) / columnCount, MeasureSpec.EXACTLY);

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);

            if (child.getVisibility() == GONE) {
                continue;
            }
            visibleCount++;

            measureChildWithMargins(child, childWidthSpec, 0, heightMeasureSpec, 0);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int childMeasuredWidth = child.getMeasuredWidth();

            maxWidth = Math.max(maxWidth, childMeasuredWidth + lp.leftMargin + lp.rightMargin);
            // Only the tallest visible child sets cellHeight, so every row takes that height.
            cellHeight = maxHeight = Math.max(maxHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
        }

        // The width spec's size is the measured width.
        int w = MeasureSpec.getSize(widthMeasureSpec);
        // Rows are rounded up over the visible child count, e.g. 9 visible children in 4
        // columns give 3 rows of cellHeight.
        int h = maxHeight * (int) Math.ceil(visibleCount * 1.0f / columnCount)
                + getPaddingTop() + getPaddingBottom();
        // resolveSize lets an EXACTLY spec replace the computed height and an AT_MOST spec cap it.
        int resolvedHeight = resolveSize(h, heightMeasureSpec);

        setMeasuredDimension(w, resolvedHeight);

    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public void setUseDefaultMargins(boolean useDefaultMargins) {
        this.useDefaultMargins = useDefaultMargins;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutChildren();
    }

    void layoutChildren() {
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int getW = getMeasuredWidth() - paddingLeft - paddingRight;
        // Cells are placed from the left and top padding, and the cell width excludes the
        // padding.
        int offsetW = getW / columnCount;

        final int N = getChildCount();
        int column = 0;
        int row = 0;
        // only visible children take grid cells
        int index = 0;

        for (int i = 0; i < N; i++) {
            View c = getChildAt(i);
            int visibility;
            if ((visibility = c.getVisibility()) != GONE) {
                LayoutParams layoutParams = (LayoutParams) c.getLayoutParams();

                int gravity = layoutParams.gravity;

                if( gravity == -1) {

                }

                // Row-major placement: with 4 columns, the fifth visible child (index 4) lands in
                // column 0 of row 1.
                column = index % columnCount;
                row = index / columnCount;

                int x = paddingLeft + column * offsetW ;
                int y = getPaddingTop() + row * cellHeight ;
                // The child gets the whole cell box; e.g. a measured width of 1080 px with 20 px
                // padding on each side gives cells 260 px wide starting at x = 20.
                c.layout(x, y, x + offsetW, y + cellHeight);
                index++;
            }
        }

    }
}
