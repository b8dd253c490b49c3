/*
 * Shows NamedItem keywords in a RecyclerView, with one inflated row per item showing its keyword
 * text. Each holder listens for clicks on its whole row and posts a HotkeyClickEvent carrying that
 * row's keyword to the shared bus, so a bus subscriber reacts to the tap rather than the adapter.
 * Both binding and clicking read the items list kept by BaseRecyclerAdapter.
 */
package com.velbenix.recommend.reapp;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lansavik.baseui.adapter.BaseRecyclerAdapter;
import com.lansavik.baseui.adapter.BaseViewHolder;
import com.lansavik.baseui.util.ViewFinder;
import com.lansavik.general.helper.BusHelper;
import com.velbenix.recommend.R;
import com.lornerex.data.model.NamedItem;

import java.util.List;

public class HotKeyAdapter extends BaseRecyclerAdapter<NamedItem, HotKeyAdapter.HotKeyHolder> {

    @Override
    public void onBindViewHolder(HotKeyHolder holder, int position) {
        bindHotKey(holder, position);
    }

    @Override
    public HotKeyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public HotKeyAdapter(Context context, List<NamedItem> keyList) {
        super(context, keyList);
    }

    public HotKeyHolder createHolder(ViewGroup parent, int viewType) {
        View convertView = inflater.inflate(R.layout.ra__item_hot_key, parent, false);
        return new HotKeyHolder(convertView);
    }

    public void bindHotKey(HotKeyHolder holder, int position) {
        NamedItem hotKey = items.get(position);
        holder.keyText.setText(hotKey.getKeyword());
    }

    class HotKeyHolder extends BaseViewHolder implements View.OnClickListener {

        TextView keyText;

        public HotKeyHolder(View itemView) {
            super(itemView);
            keyText = ViewFinder.findView(itemView, R.id.text);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // getAdapterPosition gives NO_POSITION while a row has no valid place in the adapter;
            // such clicks are dropped instead of indexing the list with -1.
            if (position != RecyclerView.NO_POSITION) {
                NamedItem hotKey = items.get(position);
                BusHelper.getBus().post(new HotkeyClickEvent(hotKey.getKeyword()));
            }
        }
    }
}
