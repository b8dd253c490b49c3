/*
 * Hosts a PagerAdapter inside a FrameLayout and shows one page at a time. setAdapter,
 * setCurrentItem and data-change notifications all end in switchPage, which destroys the
 * previously shown page and instantiates the new one between startUpdate and finishUpdate. The
 * items list records, per position, the object the adapter returned so destroyItems can hand it
 * back. Pages are torn down on detach and rebuilt on attach.
 */
package com.lansavik.majorui.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * Shows one adapter page at a time, keeping a record per position; the list starts with 8
 * positions and grows when a later page is shown.
 */
public class FramePagerLayout extends FrameLayout {

	private final ArrayList<ItemInfo> items = new ArrayList<ItemInfo>(8);
	private PagerAdapter adapter;
	private PagerDataObserver observer;
	/**
	 * Kept within 0..count-1 whenever an adapter with items is set; while there is no adapter it
	 * holds whatever value was passed in.
	 */
	private int currentItem;
	
	public FramePagerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initItems();
	}

	public FramePagerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initItems();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (adapter != null) {
			destroyItems();
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (adapter != null) {
			populate();
		}
	}
	
	private void initItems(){
		observer = new PagerDataObserver();
		// Pre-filled with 8 nulls so items.set and items.get by position work; switchPage grows the
		// list for later positions.
		for (int i = 0; i < 8; i++) {
			items.add(null);
		}
	}
	
	private void clearItems(){
		for (int i = 0; i < items.size(); i++) {
			items.set(i,null);
		}
	}

	public PagerAdapter getAdapter() {
		return adapter;
	}
	
	public void setAdapter(PagerAdapter newAdapter) {
		if (adapter != newAdapter) {
			if (adapter != null) {
				adapter.unregisterDataSetObserver(observer);
				// The old adapter's pages are destroyed before the swap, since destroyItem has to
				// go to the adapter that created them.
				destroyItems();
			}
			adapter = newAdapter;
			if (adapter != null) {
				adapter.registerDataSetObserver(observer);
			}
			populate();
		}
	}
	
	private void destroyItems(){
		adapter.startUpdate(this);
		// Each recorded page is returned to the adapter, then every slot is nulled so a later
		// switchPage finds no old page to destroy a second time.
		for (int i = items.size() - 1; i >= 0; i--) { 
			ItemInfo ii = items.get(i);
			if (ii != null && ii.object != null) {
				adapter.destroyItem(this, ii.position, ii.object);
			}
		}
		clearItems();
		adapter.finishUpdate(this);
	}
	
	private void populate(){
		if (null != adapter) {
			int count = adapter.getCount();
			if (count > 0) {
				int oldcurrentItem = currentItem;
				// Clamps an index that is stale after the count shrank: with 3 pages and
				// currentItem 5, page 2 is shown.
				if (currentItem >= count) {
					currentItem = count - 1;
				}else if (currentItem <= 0) {
					currentItem = 0;
				}
				switchPage(oldcurrentItem, currentItem);
			}
		}
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int item) {
		if (currentItem != item) {
			int oldcurrentItem = currentItem;
			currentItem = item;
			if(null != adapter){
				int count = adapter.getCount();
				if (count > 0) {
					// Same clamp as populate: with 4 pages setCurrentItem(-2) shows page 0; if the
					// clamp lands back on the old index, that page is destroyed and instantiated
					// again.
					if (currentItem >= count) {
						currentItem = count - 1;
					}else if (currentItem <= 0) {
						currentItem = 0;
					}
					switchPage(oldcurrentItem, currentItem);
				}
			}
		}
	}
	
	private void switchPage(int oldPosition,int newPosition){
		ItemInfo oldItem = (oldPosition >= 0 && oldPosition < items.size()) ? items.get(oldPosition) : null;
		adapter.startUpdate(this);
		// The previous page is handed back to the adapter before the new one is instantiated.
		if (null != oldItem && null != oldItem.object) {
			adapter.destroyItem(this, oldPosition, oldItem.object);
			oldItem.object = null;
		}
		// Grows the list with null slots so set(newPosition) is valid; position 10 with 8 slots
		// adds 3.
		while (items.size() <= newPosition) {
			items.add(null);
		}
		ItemInfo curItem = items.get(newPosition);
		if (null == curItem) {
			curItem = new ItemInfo();
			items.set(newPosition, curItem);
		}
		curItem.position = newPosition;
		curItem.object = adapter.instantiateItem(this,newPosition);
		adapter.setPrimaryItem(this, currentItem, curItem.object);
		adapter.finishUpdate(this);
	}
	
	private void refreshPages(){
		// While detached, the pages are already destroyed and onAttachedToWindow repopulates, so
		// changes are ignored until then.
		if(ViewCompat.isAttachedToWindow(this)){
			destroyItems();
			populate();
		}
	}
	
	private class PagerDataObserver extends DataSetObserver{

		@Override
		public void onChanged() {
			refreshPages();
		}

		@Override
		public void onInvalidated() {
			refreshPages();
		}
		
	}
    
    static class ItemInfo {
        Object object;
        int position;
    }
    
}
