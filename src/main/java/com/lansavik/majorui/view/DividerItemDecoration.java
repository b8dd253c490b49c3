/*
 * Adds a gap before every list item after the first and paints a drawable into it, for
 * RecyclerViews run by a LinearLayoutManager. getItemOffsets reserves the gap on the top edge in
 * vertical lists or the left edge in horizontal ones, sized by the drawable's intrinsic height or
 * width. drawDividers then places the drawable in the space just before each visible child, and
 * optionally past the last one. useDefaultDraw picks whether onDraw or onDrawOver calls it, and a
 * null or fully transparent drawable paints nothing.
 */
package com.lansavik.majorui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * 列表子项分割符
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

	private Drawable divider;
	/** 是否在开头画分割线，默认为false */
	private boolean drawFirstDivider = false;
	/**
	 * When true, drawDividers also paints one divider past the last visible child; getItemOffsets
	 * reserves no room for it.
	 */
	private boolean drawLastDivider = false;
	/** 为 true 时在 onDrawOver 中绘制分割线，否则在 onDraw 中绘制 */
	private boolean useDefaultDraw = true;
	
	public DividerItemDecoration(Context context, AttributeSet attrs) {
        final TypedArray a;
        final int[] attrIds = new int[] {
                android.R.attr.listDivider
        };
        // With an attribute set the divider is resolved from that XML plus the theme; without one
        // only the theme's listDivider is read.
        if (attrs != null) {
            a = context.obtainStyledAttributes(attrs, attrIds);
        } else {
            a = context.obtainStyledAttributes(attrIds);
        }
        // Index 0 is the only requested attribute; the result is null when the theme has no list
        // divider, and the draw paths check for that before drawing.
        divider = a.getDrawable(0);
        a.recycle();
    }

    public DividerItemDecoration(Drawable divider) {
        this.divider = divider;
    }
    
    public DividerItemDecoration(Drawable divider, boolean drawFirstDivider,
			boolean drawLastDivider) {
		this(divider);
		this.drawFirstDivider = drawFirstDivider;
		this.drawLastDivider = drawLastDivider;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		super.getItemOffsets(outRect, view, parent, state);
		if (null == divider)return;
		final int position = parent.getChildAdapterPosition(view);
		// Position 0 and unbound views (NO_POSITION, -1) get no gap, so with a 2px divider items
		// 1, 2 and 3 each get outRect.top = 2 while item 0 stays flush.
		if(position < 1){
			return;
		}
		final int orientation = getOrientation2(parent);
		if (orientation == LinearLayoutManager.VERTICAL) {
			outRect.top = divider.getIntrinsicHeight();
        } else {
        	outRect.left = divider.getIntrinsicWidth();
        }
	}
	
	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		if (useDefaultDraw) {
			super.onDraw(c, parent, state);
		}else{
			if (null == divider) {
				super.onDraw(c, parent, state);
			}else if (divider.getOpacity() == PixelFormat.TRANSPARENT) {
				super.onDraw(c, parent, state);
			}else{
				drawDividers(c,parent,state);
			}
		}
	}
	
	@Override
	public void onDrawOver(Canvas c, RecyclerView parent,
			RecyclerView.State state) {
		if (!useDefaultDraw) {
			super.onDrawOver(c, parent, state);
		}else{
			if (null == divider) {
				super.onDrawOver(c, parent, state);
			}else if (divider.getOpacity() == PixelFormat.TRANSPARENT) {
				super.onDrawOver(c, parent, state);
			}else{
				drawDividers(c,parent,state);
			}
		}
	}

	protected void drawDividers(Canvas c, RecyclerView parent,
			RecyclerView.State state) {
		int left = 0;
		int top = 0;
		int right = 0;
		int bottom = 0;
		int dividerSize;
		final int orientation = getOrientation2(parent);
		final int childCount = parent.getChildCount();
		
		if (orientation == LinearLayoutManager.VERTICAL) {
			dividerSize = divider.getIntrinsicHeight();
			left = parent.getPaddingLeft();
			right = parent.getWidth() - parent.getPaddingRight();
        } else {
        	dividerSize = divider.getIntrinsicWidth();
        	top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
        }
		
		// Unless drawFirstDivider is set, children at adapter position 0 (or unbound) are skipped,
		// matching getItemOffsets, which leaves that gap empty.
		for(int i = 0;i < childCount; i++){
			final View child = parent.getChildAt(i);
			if (!drawFirstDivider && parent.getChildAdapterPosition(child) < 1) {
				continue;
			}
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == LinearLayoutManager.VERTICAL) {
	            // The divider fills the gap getItemOffsets reserved: a child at top 100 with
	            // topMargin 0 and a 2px divider gets vertical bounds 98 to 100, spanning the
	            // padded width.
	            bottom = child.getTop() - params.topMargin;
	            top = bottom - dividerSize;
	        } else {
	        	right = child.getLeft() - params.leftMargin;
	        	left = right - dividerSize;
	        }
            
            divider.setBounds(left, top, right, bottom);
			divider.draw(c);
		}
		
		// Only the last child in layout order is used, placed just past its bottom or right edge
		// plus margin, reusing the cross-axis bounds set above.
		if (drawLastDivider) {
			if (childCount > 0) {
				View child = parent.getChildAt(childCount - 1);
				RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
				if (orientation == LinearLayoutManager.VERTICAL) {
					top = child.getBottom() + params.bottomMargin;
		            bottom = top + dividerSize;
		        } else {
		        	left = child.getRight() + params.rightMargin;
		        	right = left + dividerSize;
		        }
	            
	            divider.setBounds(left, top, right, bottom);
				divider.draw(c);
			}
		}
	}
	
	private int getOrientation2(RecyclerView parent) {
        // Any other layout manager makes offsets and drawing throw, since the orientation is read
        // from it.
        if (!(parent.getLayoutManager() instanceof LinearLayoutManager)) {
            throw new IllegalStateException(
                    "DividerItemDecoration can only be used with a LinearLayoutManager.");
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        return layoutManager.getOrientation();
    }

}
