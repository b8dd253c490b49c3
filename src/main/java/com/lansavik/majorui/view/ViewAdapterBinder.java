/*
 * Fills a plain ViewGroup with one child per BaseAdapter item and rebuilds it whenever the adapter
 * reports a change, reusing views by position across rebuilds.
 */
package com.lansavik.majorui.view;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public final class ViewAdapterBinder {

	private ViewGroup container;
	private BaseAdapter adapter;
	private RebuildListener listener;
	/**
	 * Holds the view first created for each position; index i stays tied to position i because new
	 * views are appended in position order.
	 */
	private ArrayList<View> recycledViews;
	private AdapterDataObserver observer;
	
	public ViewAdapterBinder(ViewGroup containerView,RebuildListener listener,int expectMaxViewCount) {
		container = containerView;
		this.listener = listener;
		recycledViews = new ArrayList<View>(Math.max(expectMaxViewCount, 5));
		observer = new AdapterDataObserver();
	}

	/**
	 * Switching adapters does not rebuild; the container changes on the next rebuildViews call or
	 * adapter notification.
	 */
	public void setAdapter(BaseAdapter viewAdapter) {
		if(null != adapter){
			adapter.unregisterDataSetObserver(observer);
		}
		adapter = viewAdapter;
		if(null != adapter){
			adapter.registerDataSetObserver(observer);
		}
	}

	public void rebuildViews() {
		if (null != adapter) {
			if(container.getChildCount() > 0){
				container.removeAllViews();
			}
			
			int count = adapter.getCount();
			for (int i = 0; i < count; i++) {
				View oldView = getRecycledView(i);
				View child = adapter.getView(i, oldView, container);
				container.addView(child);
				if (null == oldView) {
					recycledViews.add(child);
				}
			}
		}
		// The listener runs even when no adapter is set.
		if (null != listener) {
			listener.onRebuilt();
		}
	}
	
	private View getRecycledView(int position){
		if (position >= 0 && position < recycledViews.size()) {
			return recycledViews.get(position);
		}
		return null;
	}

	private class AdapterDataObserver extends DataSetObserver {

		@Override
		public void onChanged() {
			rebuildViews();
		}

		@Override
		public void onInvalidated() {
			rebuildViews();
		}

	}

	public static interface RebuildListener {
		
		public void onRebuilt();
	}

}
