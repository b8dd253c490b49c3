/*
 * Base for table cell adapters backed by a list. It gives the row count from the list, rows by
 * index and always a header row, plus a helper that inflates the shared text-cell layout.
 */
package com.lansavik.module.applock.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lansavik.module.applock.R;
import com.lansavik.module.applock.view.AdaptedTableLayout;

import java.util.List;

/**
 * The base adapter for simple item
 */
public abstract class BaseItemAdapter<T> extends AdaptedTableLayout.CellAdapter {

    protected List<T> items;

    protected Context context;

    protected LayoutInflater inflater;

    public BaseItemAdapter(Context context, List<T> items) {
        this.items = items;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getRowCount() {
        // A null list reads as zero rows, but getRowItem does no such check.
        return null != items ? items.size() : 0;
    }

    @Override
    public T getRowItem(int position) {
        return items.get(position);
    }


    @Override
    public boolean hasHeaderRow() {
        return true;
    }


    /**
     * Inflates with no parent and returns the child with id text rather than the layout root.
     */
    public static TextView createTextView(LayoutInflater inflater){
        View itemView = inflater.inflate(R.layout.inc_textview,null);
        return (TextView) itemView.findViewById(R.id.text);
    }

}
