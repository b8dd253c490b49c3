package com.lansavik.module.applock.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lansavik.module.applock.R;

import java.util.List;

/** Keys of {@link LockNumView}: digits append, the "confirm_button" cell deletes, "" is a blank. */
class NumberAdapter extends ArrayAdapter<String> implements View.OnClickListener {
    private final LockNumView numView;
    private final int itemLayout;

    NumberAdapter(LockNumView numView, Context context, int itemLayout, List<String> numbers) {
        super(context, itemLayout, numbers);
        this.numView = numView;
        this.itemLayout = itemLayout;
    }

    @Override
    public void onClick(View v) {
        String num = (String) v.getTag();
        if ("confirm_button".equals(num)) {
            numView.deleteDigit();
        } else {
            numView.appendDigit(num);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(itemLayout, parent, false);
        String num = getItem(position);
        TextView button = (TextView) view.findViewById(R.id.lock_button);
        View img = view.findViewById(R.id.lock_img);
        view.setTag(num);
        view.setOnClickListener(this);
        view.setVisibility(View.VISIBLE);
        if ("confirm_button".equals(num)) {
            img.setBackgroundResource(numView.blueStyle ? R.drawable.ic_number_back : R.drawable.ic_number_back_blue);
            img.setVisibility(View.VISIBLE);
            button.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(num)) {
            button.setText(num);
            button.setVisibility(View.VISIBLE);
            img.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.INVISIBLE);
        }
        return view;
    }
}
