package com.lansavik.module.applock.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * 文字项目的 Adapter
 */
public abstract class TextItemAdapter<T> extends BaseItemAdapter<T> {

    public TextItemAdapter(Context context, List<T> items) {
        super(context, items);
    }

    @Override
    public View createHeaderView(int position, ViewGroup parent, int rowPosition) {
        TextView textView = createView(position, parent, rowPosition);
        bindView(textView,rowPosition);
        return textView;
    }

    /**
     * 创建文字布局
     * @param position cell 的位置
     * @param parent 父布局
     * @param count 总数量
     * @return 文字视图
     */
    protected TextView createView(int position, ViewGroup parent, int count) {
        return createTextView(inflater);
    }

    /**
     * 绑定数据
     * @param view TextView
     * @param position 数据所处的位置
     */
    public abstract void bindView(TextView view, int position);

}
