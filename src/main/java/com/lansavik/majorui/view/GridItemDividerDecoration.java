/*
 * Computes per-cell offsets for a grid of spanCount columns: no gap above the first row, spacing
 * above every later row, and horizontal insets that add up to the same amount in every column.
 */
package com.lansavik.majorui.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spaces grid cells so each of spanCount columns keeps equal width. Each cell's column is derived
 * from its position, so positions may be visited in any order.
 */
public class GridItemDividerDecoration  extends RecyclerView.ItemDecoration {
	private int spacing;
	private int spanCount;

	public GridItemDividerDecoration(int spacing, int spanCount) {
		this.spacing = spacing;
		this.spanCount = spanCount;
	}
	
	public int getSpacing() {
		return spacing;
	}
	
	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		int position = getItemPosition(view,parent);
		computeOffsets(outRect,view,parent,position);
    }
	
	protected void computeOffsets(Rect outRect, View view, RecyclerView parent,int position){
		// Worked example, width 1000, spacing 20, 4 columns: itemWidth = (1000 - 60) / 4 = 235 and
		// itemRight = 250 - 235 = 15, the inset each cell must give up from its 250 slot.
		int itemWidth = (int) ((parent.getWidth() - (float) spacing * (spanCount - 1)) / spanCount);
		int itemRight = ((parent.getWidth() / spanCount) - itemWidth);
		
		// TOP
		if (position < spanCount) {
			outRect.top = 0;
		} else {
			outRect.top = spacing;
		}
		
		// LEFT && RIGHT
		if (position % spanCount == 0 ) {
			outRect.left = 0;
			outRect.right = itemRight;
		}else if ((position + 1) % spanCount == 0 ) {
			outRect.right = 0;
			outRect.left = itemRight;
		}else if(position % spanCount == 1){
			outRect.left = spacing - itemRight;
			
			if ((position + 2) % spanCount == 0) {
				outRect.right = spacing - itemRight;
			}else{
				outRect.right = spacing / 2;
			}
		}else{
			if ((position + 2) % spanCount == 0) {
				outRect.left = spacing / 2;
				outRect.right = spacing - itemRight;
			}else{
				outRect.left = spacing / 2;
				outRect.right = spacing / 2;
			}
		}
		
		// Bottom
		outRect.bottom = 0;
	}
	
    public int getItemPosition(View view,RecyclerView parent){
    	return ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();
    }

}
