/*
 * Lays every adapter item out in one row by measuring the grid exactly as wide as item count times
 * column width, once setColumnWidth has set a nonzero width.
 */
package z.hol.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView which only support one row as its base layout.
 *
 */
public class OneRowGridView extends GridView {

    public OneRowGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public OneRowGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int columnWidth;

    @Override
    public void setColumnWidth(int columnWidth) {
        super.setColumnWidth(columnWidth);
        // A new layout is requested only when the width actually changes.
        if (this.columnWidth != columnWidth) {
            this.columnWidth = columnWidth;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, 5 items at 120 px give an exact width of 600; with no adapter the width is
        // 0, and with columnWidth 0 the parent's spec is used.
        int width = columnWidth != 0 ? MeasureSpec.makeMeasureSpec(
                (getAdapter() == null) ? 0 : getAdapter().getCount()
                        * columnWidth, MeasureSpec.EXACTLY) : widthMeasureSpec;
        super.onMeasure(width, heightMeasureSpec);
    }
}
