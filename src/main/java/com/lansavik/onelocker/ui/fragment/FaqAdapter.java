package com.lansavik.onelocker.ui.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lansavik.baseui.adapter.BaseListAdapter;
import com.lansavik.onelocker.R;

import java.util.List;

/** The FAQ rows: the question, and its answer shown once the row is tapped (the help row layout). */
class FaqAdapter extends BaseListAdapter<FaqItem> {

    FaqAdapter(Fragment fragment, Context context, List<FaqItem> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(R.layout.item_help, parent, false);
        FaqItem item = items.get(position);
        ((TextView) view.findViewById(R.id.question_tv)).setText(item.question);
        ((TextView) view.findViewById(R.id.answer_tv)).setText(item.answer);
        final View answer = view.findViewById(R.id.hide_layout);
        answer.setVisibility(View.GONE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer.setVisibility(answer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        return view;
    }
}
