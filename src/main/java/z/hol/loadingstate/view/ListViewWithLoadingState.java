/*
 * Supplies a ListView as the data view for the loading-state container: the overridden
 * createDataView hook inflates the ls__inc_listview layout and hands back its child with id
 * android.R.id.list.
 */
package z.hol.loadingstate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import z.hol.loadingstate.AdapterViewWithLoadingState;
import z.hol.loadingstate.R;

/**
 * A ListView with loading function.
 * @see AdapterViewWithLoadingState
 *
 */
public class ListViewWithLoadingState extends
		AdapterViewWithLoadingState {

	@Override
	protected View createDataView(LayoutInflater inflater,
			AttributeSet set) {
		return createListView(inflater, set);
	}

	public ListViewWithLoadingState(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public ListViewWithLoadingState(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListViewWithLoadingState(Context context) {
		super(context);
	}

	/**
	 * The layout is inflated with no parent, and the cast assumes the child with android.R.id.list
	 * is a ListView.
	 */
	protected ListView createListView(LayoutInflater inflater, AttributeSet set){
		View dataView = inflater.inflate(R.layout.ls__inc_listview, null);
		return (ListView) dataView.findViewById(android.R.id.list);
	}

}
