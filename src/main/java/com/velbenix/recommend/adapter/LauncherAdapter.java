/*
 * Shows each RecommendItem as a single image in a RecyclerView and reports taps through one
 * OnItemClickListener attached to every icon. bindHolder loads the item's image URL, or the
 * default photo when the URL is empty or the item has no AppInfo, and tags the icon with its
 * position for the listener. The list is kept by reference, so addItems appends to the caller's
 * list and notifies only the inserted range.
 */
package com.velbenix.recommend.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lornerex.data.model.AppInfo;
import com.squareup.picasso.Picasso;
import com.lansavik.baseui.adapter.OnItemClickListener;
import com.lansavik.baseui.util.ViewFinder;
import com.velbenix.recommend.R;
import com.velbenix.recommend.model.RecommendItem;

import java.util.List;

public class LauncherAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference, not copied; it may be null, in which case the adapter reports zero items.
     */
    private List<RecommendItem> items;
    protected Context context;
    private OnItemClickListener itemClickListener = null;
    private Picasso imageLoader;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((LauncherViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public LauncherAdapter(Context cxt, List<RecommendItem> items) {
        this.context = cxt;
        this.items = items;
        imageLoader = Picasso.with(cxt);
    }

    /**
     * Example: with 5 items, adding 3 notifies an insertion at 5 with count 3. With no list yet,
     * the given list is adopted and everything is redrawn.
     */
    public void addItems(List<RecommendItem> items) {
        if (this.items != null) {
            int start = this.items.size();
            this.items.addAll(items);
            notifyItemRangeInserted(start, items.size());
        } else {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    /**
     * Must be set before holders are created, because createHolder attaches the listener only once
     * per holder.
     */
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public LauncherViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rec_item_launcher, parent, false);
        LauncherViewHolder holder = new LauncherViewHolder(view);
        holder.icon.setOnClickListener(itemClickListener);
        return holder;
    }

    public void bindHolder(LauncherViewHolder holder, int position) {
        RecommendItem item = getItem(position);
        // Items without an AppInfo show the default image and carry no position, so a tap on
        // them is ignored.
        if (item != null && item.getItem() != null) {
            AppInfo info = item.getItem();
            // Refreshed on every bind, since recycled holders move between positions.
            OnItemClickListener.tagPosition(holder.icon, position);
            if (!TextUtils.isEmpty(info.getImageUrl())) {
                imageLoader.load(info.getImageUrl()).placeholder(R.drawable.pic_default_photo).into(holder.icon);
            } else {
                imageLoader.load(R.drawable.pic_default_photo).into(holder.icon);
            }
        } else {
            holder.icon.setTag(com.lansavik.module.base.R.id.item_position, null);
            imageLoader.load(R.drawable.pic_default_photo).into(holder.icon);
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * The position must be below getItemCount; there is no bounds or null check.
     */
    public RecommendItem getItem(int position) {
        return items.get(position);
    }

    public static class LauncherViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;

        public LauncherViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) ViewFinder.findView(itemView, R.id.icon);
        }
    }

}
