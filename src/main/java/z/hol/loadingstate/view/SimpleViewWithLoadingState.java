package z.hol.loadingstate.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import z.hol.loadingstate.BaseLoadingStateLayout;
import z.hol.loadingstate.R;

public class SimpleViewWithLoadingState  extends
		BaseLoadingStateLayout<View> {

	public SimpleViewWithLoadingState(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public SimpleViewWithLoadingState(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SimpleViewWithLoadingState(Context context) {
		super(context);
	}

	@Override
	protected View createDataView(LayoutInflater inflater, AttributeSet set) {
		View view = null;
		// An XML child wins over the DataView attribute; all children are removed so only the data
		// view is handed back.
		if(getChildCount() > 0){
			view = getChildAt(0);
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
				// Inflated with this as parent only to resolve layout params; it is not attached
				// here.
				view = inflater.inflate(dataViewId, this, false);
			}
		}
		
		// Null when there is no child and no DataView attribute.
		return view;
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
					
					// After a removal the next child shifts into index i, so the index and count
					// step back to visit it.
					removeView(child);
					i--;
					mChildCount--;
					
					// Any first non-state child becomes the data view, whatever its type.
					if(!setDataView){
						setDataView=true;
						setDataView(child);
						// setDataView adds the view back at index 0, which moves every child one
						// place on, so the index and count step forward again.
						i++;
						mChildCount++;
					}
					
				}
				
			}
		}

	}

}
