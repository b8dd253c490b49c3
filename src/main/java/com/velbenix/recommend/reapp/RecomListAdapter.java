package com.velbenix.recommend.reapp;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lansavik.baseui.adapter.BaseViewHolder;
import com.lansavik.baseui.app.WebActivity;
import com.lornerex.data.model.AppInfo;
import com.velbenix.recommend.adapter.AppListAdapter;
import com.velbenix.recommend.model.WrappedAppItem;

import java.util.List;

/**
 * App rows with a download button (AppListAdapter, download source = from); a WrappedAppItem
 * shows its banner image, and a tap opens the banner's link.
 */
public class RecomListAdapter extends AppListAdapter {

    public RecomListAdapter(Context context, List<AppInfo> items, int from) {
        super(context, (List) items, 0);
        setSource(from);
    }

    public void addItem(int position, AppInfo item) {
        items.add(position, item);
        notifyItemInserted(position);
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position) instanceof WrappedAppItem ? -3 : super.getItemViewType(position);
    }

    @Override
    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        if (viewType != -3) {
            return super.createHolder(parent, viewType);
        }
        ImageView banner = new ImageView(context);
        banner.setAdjustViewBounds(true);
        banner.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        final BaseViewHolder holder = new BaseViewHolder(banner);
        banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                String href = ((WrappedAppItem) getItem(position)).item.getHttpHref();
                if (href != null) {
                    WebActivity.openInBrowser(context, href);
                }
            }
        });
        return holder;
    }

    @Override
    public void bindHolder(BaseViewHolder holder, int position) {
        if (getItemViewType(position) == -3) {
            imageLoader.load(((WrappedAppItem) getItem(position)).item.imageUrl).into((ImageView) holder.itemView);
        } else {
            super.bindHolder(holder, position);
        }
    }
}
