package com.velbenix.recommend.reapp;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansavik.baseui.adapter.BaseRecyclerAdapter;
import com.lansavik.baseui.adapter.BaseViewHolder;
import com.squareup.picasso.Picasso;
import com.velbenix.recommend.R;

import java.util.List;

/**
 * Grid of icon-and-title cells; each cell binds its own title and icon, a tap reports the position.
 */
public class GenericAdapter<C extends GenericAdapter.BaseCell> extends BaseRecyclerAdapter<C, BaseViewHolder> {

    private final Picasso imageLoader;
    private OnItemClickListener listener;

    public GenericAdapter(Context context, List<C> items) {
        super(context, items);
        imageLoader = Picasso.with(context);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** null outside the list. */
    @Override
    public C getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        final BaseViewHolder holder = new BaseViewHolder(inflater.inflate(R.layout.ra__item_cell, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
        return holder;
    }

    @Override
    public void bindHolder(BaseViewHolder holder, int position) {
        C cell = items.get(position);
        cell.bindTitle((TextView) holder.itemView.findViewById(R.id.title));
        cell.bindIcon(imageLoader, (ImageView) holder.itemView.findViewById(R.id.icon));
    }

    public abstract static class BaseCell {
        public abstract void bindTitle(TextView v);

        public abstract void bindIcon(Picasso il, ImageView v);
    }
}
