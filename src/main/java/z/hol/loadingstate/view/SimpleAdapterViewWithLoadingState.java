/*
 * Lets the loading-state container wrap any AbsListView, given either as an XML child or through
 * the DataView attribute. createAbsListView takes the first existing child, removing all children,
 * or else inflates the DataView layout. When neither yields an AbsListView, it uses a plain
 * ListView in the layout editor and otherwise sets missingDataView. onFinishInflate moves the
 * first AbsListView child that is not a built-in state view into the data view slot and clears the
 * flag. It throws if the flag is still set outside edit mode.
 */
package z.hol.loadingstate.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import z.hol.loadingstate.AdapterViewWithLoadingState;
import z.hol.loadingstate.R;

public class SimpleAdapterViewWithLoadingState extends AdapterViewWithLoadingState{
	
	/**
	 * Set when no AbsListView was found for the data view; cleared once onFinishInflate adopts
	 * one.
	 */
	private boolean missingDataView = false;

	@Override
	protected View createDataView(LayoutInflater inflater,
			AttributeSet set) {
		return createAbsListView(inflater, set);
	}

	public SimpleAdapterViewWithLoadingState(Context context) {
		super(context);
		
	}

	public SimpleAdapterViewWithLoadingState(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SimpleAdapterViewWithLoadingState(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	

	
	protected AbsListView createAbsListView(LayoutInflater inflater, AttributeSet set){
		View dataView = null;
		// Only child 0 is kept as the candidate, but every child is removed.
		if(getChildCount() > 0){
			dataView = getChildAt(0);
		    removeAllViews();
		}else{
			TypedArray array = getResources().obtainAttributes(set, R.styleable.LoadingState);
			int dataViewId;
			try{
				dataViewId = array.getResourceId(R.styleable.LoadingState_DataView, 0);
			}finally {
				array.recycle();
			}
			if(dataViewId!=0){
				dataView = inflater.inflate(dataViewId, null);
			}
		}

		// In the layout editor, a plain ListView stands in so that a preview can still render.
		if(dataView == null || !(dataView instanceof AbsListView) ){
			if(isInEditMode())
			dataView = new ListView(getContext());
			else
			missingDataView=true;
		}
		
		return (AbsListView)dataView;
	}
	
	@Override
	protected void onFinishInflate() {
		
		super.onFinishInflate();
		
		
		int mChildCount = getChildCount();
		
		if(mChildCount > 0){
			boolean setDataView = false;
			for(int i=0; i<mChildCount; i++){
				View child = getChildAt(i);
				
				if(child !=null){
					int id = child.getId();
					// skip the built-in loading, empty and error state views
					if(id == ID_LOADING 
							|| id == ID_EMPTY 
							|| id == ID_ERROR 
							|| id == ID_DATA){
						continue;
					}
					
					// The child is removed and the loop index steps back, so the next child is
					// still visited after each removal.
					removeView(child);
					i--;
					mChildCount--;
					
					// Only the first AbsListView child becomes the data view; later children stay
					// removed.
					if(!setDataView && child instanceof AbsListView){
						setDataView((AbsListView)child);
						setDataView=true;
						missingDataView = false;
						// setDataView adds the view back at index 0, which moves every child one
						// place on, so the index and count step forward again.
						i++;
						mChildCount++;
					}
						
					
				}
				
			}
		}
		
		// Outside the layout editor, a data view that is still missing stops inflation with an
		// exception.
		if(missingDataView && !isInEditMode()){
			throw new IllegalArgumentException("Data view is " + getDataView());
		}

	}

}
