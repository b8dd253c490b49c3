/*
 * Backs a single-choice list: each row shows an item's text beside a checkbox, and only the row at
 * selectedPosition is ticked. The selection changes through setSelectedPosition, or through taps
 * once this adapter is set as the list's item-click listener. Both paths refresh the rows with
 * notifyDataSetChanged.
 */
package com.lansavik.module.applock.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lansavik.module.applock.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义列表小弹出框
 *
 */
public class CheckableListAdapter<T> extends BaseAdapter implements AdapterView.OnItemClickListener {

	private List<T> items = new ArrayList<T>();
	private LayoutInflater inflater;
	private Context context;
	private int checkDrawableRes = R.drawable.selector_check_preference;
	/**
	 * Starts at 0, so the first row shows as checked until another row is chosen.
	 */
	private int selectedPosition = 0;

	public CheckableListAdapter(Context context, List<T> list) {
		init(context, checkDrawableRes);
		if (list != null) {
			// Keeps the caller's list itself, so later changes to it appear after
			// notifyDataSetChanged. A null list leaves the empty default in place.
			items = list;
		}
	}

	private void init(Context context, int checkDrawable) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		checkDrawableRes = checkDrawable;
	}

	public void setSelectedPosition(int position) {
		// Out-of-range positions are ignored and the current choice stays.
		if (position >= 0 && position < items.size()) {
			selectedPosition = position;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Reuses recycled rows through the ViewHolder tag, so findViewById runs only when a row is
		// first inflated.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_dialog_item, null);
			holder = new ViewHolder();
			holder.label = (TextView) convertView.findViewById(R.id.text);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.checkBox.setChecked(selectedPosition == position);
		T item = getItem(position);
		// CharSequence items are set as they are, keeping any styling spans; other items show
		// their toString().
		if (item instanceof CharSequence) {
			holder.label.setText((CharSequence) item);
		} else {
			holder.label.setText(item.toString());
		}
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Skips the refresh when the tapped row is already selected.
		if (position != selectedPosition) {
			selectedPosition = position;
			notifyDataSetChanged();
		}
	}

	public static class ViewHolder {
		public TextView label;
		public CheckBox checkBox;

	}
}
