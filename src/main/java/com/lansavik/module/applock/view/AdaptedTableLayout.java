/*
 * TableLayout that builds its rows from a CellAdapter and reports taps on single cells, optionally
 * with a header row as child 0. setAdapter resets the press state, removes all children and
 * repopulates, one TableRow per adapter row with one cell view per column. On touch down, hit
 * tests find the row and cell under the finger and fill the shared rects used to draw a
 * translucent highlight. On touch up inside the same row, the click is reported with the row index
 * corrected for the header. dispatchDraw paints the highlight under the children and divider lines
 * over them, all with one Paint.
 */
package com.lansavik.module.applock.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;

public class AdaptedTableLayout extends TableLayout {

    // marks a touch that hit no row or cell
    private static final int INVALID_POSITION = -1024;

    /**
     * Current data source; every row and cell view comes from it, and the table is rebuilt only
     * when setAdapter receives a different instance.
     */
    private CellAdapter adapter;
    /**
     * Registered with whichever adapter is current and unregistered when that adapter is replaced.
     */
    private DataChangeObserver dataObserver;
    /**
     * Shared by highlight and dividers; it holds the highlight colour except while the grid is
     * drawn.
     */
    private Paint paint;
    /**
     * Hit rect of the row found on touch down, reused on touch up to require the release inside
     * that same row.
     */
    private Rect hitRect;
    /**
     * Hit rect of the pressed cell in the row's coordinates, filled by findCellAt and read by
     * updateHighlightRect.
     */
    private Rect rowHitRect;
    /**
     * Pressed cell in this layout's coordinates; also the region invalidated when the press starts
     * or ends.
     */
    private Rect highlightRect;
    private CellClickListener cellClickListener;
    /**
     * Row view under the last touch down, set as a side effect of findChildAt; null when no row
     * was hit.
     */
    private View pressedView;
    private boolean hasHeaderRow;
    private boolean pressed;
    private int pointerId;
    private int rowCount;
    private int columnCount;
    /**
     * A child index, so it counts the header row when there is one.
     */
    private int pressedRow;
    private int pressedColumn;
    private int highlightColor;
    private int interlaceColor;
    private int dividerColor;
    private boolean drawInterlace;
    private boolean drawRowDividers;
    private boolean drawColumnDividers;
    private Rect scratchRect;

    public AdaptedTableLayout(Context context) {
        super(context);

        // Both constructors set the same defaults before init, which reads highlightColor, so
        // these assignments must come first.
        rowCount = 0;
        columnCount = 0;
        hasHeaderRow = false;
        pressed = false;
        highlightColor = 0x33222222;
        interlaceColor = 0x22222222;
        drawInterlace = false;
        drawRowDividers = true;
        drawColumnDividers = true;
        dividerColor = 0xffe5e5e5;
        scratchRect = new Rect();

        init(context);
    }

    public AdaptedTableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        rowCount = 0;
        columnCount = 0;
        hasHeaderRow = false;
        pressed = false;
        highlightColor = 0x33222222;
        interlaceColor = 0x22222222;
        drawInterlace = false;
        drawRowDividers = true;
        drawColumnDividers = true;
        dividerColor = 0xffe5e5e5;
        scratchRect = new Rect();

        init(context);
    }

    private void init(Context context) {

        dataObserver = new DataChangeObserver();

        // Columns share the spare width, so the cells of every row line up across the full table
        // width.
        setStretchAllColumns(true);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The paint starts in the highlight colour; dispatchDraw swaps in the divider colour only
        // while drawing the grid.
        paint.setColor(highlightColor);
    }

    public void setOnCellClickListener(CellClickListener listener) {
        cellClickListener = listener;
    }

    public void setAdapter(CellAdapter newAdapter) {
        // Passing the current adapter again does nothing, so this method never rebuilds with the
        // same adapter.
        if (adapter != newAdapter) {
            if (adapter != null) {
                adapter.unregisterObserver(dataObserver);
            }

            adapter = newAdapter;
            if (adapter != null) {
                adapter.registerObserver(dataObserver);
            }

            // A null adapter leaves the table empty and without a header.
            hasHeaderRow = adapter != null ? adapter.hasHeaderRow() : false;

            reset();
        }
    }

    private void reset() {
        // Clears any pending press so a touch up after the rebuild cannot report a click on a
        // removed view.
        pressedColumn = pressedRow = INVALID_POSITION;
        pressedView = null;
        removeAllViews();

        populate();
    }

    public CellAdapter getAdapter() {
        return adapter;
    }

    private void populate() {
        if (adapter != null) {
            // Read before the header is built, since both header and data rows loop over
            // columnCount.
            columnCount = adapter.getColumnCount();

            // add header row (if any)
            if (adapter.hasHeaderRow()) {
                TableRow header = createHeaderRow(-1);
                if (header != null) {
                    // -1 is the header's row index, passed to the adapter and to the padding
                    // helper.
                    applyRowPadding(header, -1);
                    addView(header);
                }
            }

            // iterate data items from adapter
            rowCount = adapter.getRowCount();
            for (int row = 0; row < rowCount; row++) {
                Object item = adapter.getRowItem(row);
                TableRow tableRow = createRow(item, row);
                applyRowBackground(tableRow, row);
                applyRowPadding(tableRow, row);
                addView(tableRow);
            }
        }
    }

    /**
     * Builds a row only for index -1; any other index returns null, and populate then adds no
     * header.
     */
    private TableRow createHeaderRow(int row) {
        TableRow header = null;

        if (row == -1) {
            // initialize header row
            header = new TableRow(getContext());

            // iterate columns from adapter
            for (int col = 0; col < columnCount; col++) {
                View headerView = adapter.createHeaderView(row, header, col);
                // Pins each view to its column index so columns line up across rows.
                TableRow.LayoutParams params = new TableRow.LayoutParams(col);
                header.addView(headerView, params);
            }
        }

        return header;
    }

    private TableRow createRow(Object rowItem, int row) {
        TableRow tableRow = new TableRow(getContext());

        for (int col = 0; col < columnCount; col++) {
            // The adapter receives the row's item and both indexes and returns one view per
            // column.
            View v = adapter.getCellView(rowItem, tableRow, row, col);
            TableRow.LayoutParams params = new TableRow.LayoutParams(col);
            tableRow.addView(v, params);
        }

        return tableRow;
    }

    private void applyRowBackground(TableRow row, int rowIndex) {
        // Only odd data rows (1, 3, 5, ...) are tinted, and only when interlacing was enabled
        // before the rows were built; the header row is never tinted.
        if (drawInterlace && ((rowIndex & 1) != 0)) {
            row.setBackgroundColor(interlaceColor);
        }
    }

    /**
     * Takes effect on the next populate, not on rows already shown.
     */
    public void setDrawInterlace(boolean interlace) {
        drawInterlace = interlace;
    }

    private void applyRowPadding(TableRow row, int rowIndex) {
        // Fixed pixel padding, not density-scaled, applied the same way to header and data rows.
        row.setPadding(2, 5, 2, 5);
    }

    public TableRow getHeaderRowView() {
        // Relies on populate adding the header first, at child 0.
        return hasHeaderRow ? (TableRow) getChildAt(0) : null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled table does not consume touches, so they go to its parent.
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                pointerId = event.getPointerId(0);

                int x = (int) event.getX();
                int y = (int) event.getY();

                // Sets pressedView and fills hitRect as a side effect; returns INVALID_POSITION
                // when no visible row is hit.
                pressedRow = findChildAt(x, y);
                if (pressedView != null) {
                    // The cell test fills rowHitRect, which updateHighlightRect then reads, so the
                    // two calls must stay in this order.
                    pressedColumn = findCellAt((TableRow) pressedView, x, y);
                    updateHighlightRect();

                    pressed = true;
                    invalidate(highlightRect);
                } else {
                    pressedColumn = INVALID_POSITION;
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                int x = (int) event.getX();
                int y = (int) event.getY();
                // A click needs a row and cell from touch down and a release still inside that
                // row's rect, not necessarily the same cell.
                if (pressedRow != INVALID_POSITION
                        && pressedColumn != INVALID_POSITION
                        && hitRect.contains(x, y)) {

                    if (cellClickListener != null) {
                        // Converts a child index to a data index: with a header, child 3 becomes
                        // data row 2, and child 0 becomes -1, which is reported as a header click.
                        int row = hasHeaderRow ? pressedRow - 1 : pressedRow;
                        if (row != -1) {
                            cellClickListener.onCellClick(this, row, pressedColumn);
                        } else {
                            cellClickListener.onHeaderClick(this, row, pressedColumn);
                        }
                    }
                }
                // falls through: an up ends the press the way a cancel does
            }

            case MotionEvent.ACTION_CANCEL: {
                pressed = false;
                // Repaints only the last highlight area when one exists, otherwise the whole view.
                if (highlightRect != null) {
                    invalidate(highlightRect);
                } else {
                    invalidate();
                }
                break;
            }
        }

        // Consumes every event while enabled, so the whole gesture, up included, reaches this
        // view.
        return true;
    }

    //--------------------------------------------------------------------------
    // touch up - determine by hit tests
    //--------------------------------------------------------------------------

    /**
     * Returns the index of the specified child that contains the x, y
     * coordinates. It is assumed that the x, y coordinates are relative to this
     * view group. Does not take any View transform matrices into account.
     */
    private int findChildAt(int x, int y) {
        Rect hit = hitRect;
        if (hit == null) {
            hit = new Rect();
            hitRect = hit;
        }

        // Scans from the last child so a later child wins where hit rects overlap; rows that are
        // not VISIBLE are skipped.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View v = getChildAt(i);
            if (v.getVisibility() == View.VISIBLE) {
                v.getHitRect(hit);
                if (hit.contains(x, y)) {
                    pressedView = v;
                    return i;
                }
            }
        }

        pressedView = null;
        return INVALID_POSITION;
    }

    /**
     * Returns the index of the specified child that contains the x, y
     * coordinates. It is assumed that the x, y coordinates are relative to this
     * view group. Does not take any View transform matrices into account.
     */
    private int findCellAt(TableRow row, int x, int y) {
        Rect hit = rowHitRect;
        if (hit == null) {
            hit = new Rect();
            rowHitRect = hit;
        }

        // Cell rects are relative to the row, so the touch point is shifted by the row's origin
        // first; a touch at y = 130 in a row whose top is 100 is tested at y = 30.
        int xOffset = x - row.getLeft();
        int yOffset = y - row.getTop();
        for (int i = row.getChildCount() - 1; i >= 0; i--) {
            View v = row.getChildAt(i);
            if (v.getVisibility() == View.VISIBLE) {
                v.getHitRect(hit);
                if (hit.contains(xOffset, yOffset)) {
                    return i;
                }
            }
        }

        return INVALID_POSITION;
    }

    //--------------------------------------------------------------------------
    // highlight rect update
    //--------------------------------------------------------------------------

    private void updateHighlightRect() {
        Rect rect = highlightRect;
        if (rect == null) {
            rect = new Rect();
            highlightRect = rect;
        }

        if (pressedColumn != INVALID_POSITION) {
            // Shifts the cell rect back by the row's left and spans the row's full height, so the
            // highlight also covers the row padding.
            rect.set(rowHitRect.left + pressedView.getLeft(), pressedView.getTop(),
                    rowHitRect.right + pressedView.getLeft(), pressedView.getBottom());
        } else {
            rect.setEmpty();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // draw highlight (if pressed)
        if (highlightRect != null && pressed) {
            canvas.drawRect(highlightRect, paint);
        }

        super.dispatchDraw(canvas);

        // draw grid
        if (drawRowDividers || drawColumnDividers) {
            int width = getWidth();

            Paint paint = this.paint;
            // Saved and restored below so the highlight keeps its colour on the next draw.
            int color = paint.getColor();
            paint.setColor(dividerColor);

            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                // check for row draw
                View child = getChildAt(i);
                int top = child.getTop();
                // No line above the first child, so the table's top edge has no divider.
                if (drawRowDividers && (i != 0)) { // skip first row
                    canvas.drawLine(0, top, width, top, paint);
                }

                // check for column draw
                if (drawColumnDividers) {
                    // Every child is taken to be a ViewGroup; any other child would fail this
                    // cast.
                    ViewGroup row = (ViewGroup) child;
                    int columnCount = row.getChildCount();
                    int rowLeft = row.getLeft();
                    for (int j = 0; j < columnCount; j++) {
                        if (j != 0) { // skip 1st column
                            child = row.getChildAt(j);
                            int left = child.getLeft() + rowLeft;
                            // Vertical line at each cell's left edge from the row's top to its
                            // bottom; the first column's left edge is skipped.
                            canvas.drawLine(left, top, left, row.getBottom(), paint);
                        }
                    }
                }
            }

            paint.setColor(color);
        }
    }

    //--------------------------------------------------------------------------
    //   Data set (or adapter) listener
    //--------------------------------------------------------------------------

    private class DataChangeObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            // Both callbacks only delegate to DataSetObserver, so adapter notifications leave the
            // current rows as they are.
            super.onChanged();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
        }
    }

    //--------------------------------------------------------------------------
    //   Cell click listener
    //--------------------------------------------------------------------------
    public interface CellClickListener {

        /**
         * Receives row -1 when the tapped row is the header.
         */
        void onHeaderClick(AdaptedTableLayout tableLayout, int row, int col);

        /**
         * row counts data rows only, starting at 0 below any header.
         */
        void onCellClick(AdaptedTableLayout tableLayout, int row, int col);
    }

    //--------------------------------------------------------------------------
    //   CellAdapter
    //--------------------------------------------------------------------------
    public static abstract class CellAdapter {

        public abstract View getCellView(Object o, ViewGroup parent, int row, int col);

        public abstract Object getRowItem(int position);

        public abstract int getRowCount();

        public abstract int getColumnCount();

        /**
         * No header by default; the default createHeaderView returns null, so an adapter that
         * returns true here also overrides that method.
         */
        public boolean hasHeaderRow() {
            return false;
        }

        public View createHeaderView(int row, ViewGroup vg, int col) {
            return null;
        }

        /**
         * The default keeps no reference, so the table's observer gets calls only if a subclass
         * stores and notifies it.
         */
        public void registerObserver(DataSetObserver dataSetObserver) {
        }

        public void unregisterObserver(DataSetObserver dataSetObserver) {
        }
    }
}
