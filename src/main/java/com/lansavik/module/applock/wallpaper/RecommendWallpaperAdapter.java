/*
 * Shows recommended wallpapers as a load-more grid of cover images, two columns wide, with each
 * cell 16:9 tall against its width. The constructor derives the cell size once from the screen
 * width, createItemViewHolder applies that height to each inflated row, and bindItemViewHolder
 * loads the small cover through Picasso at the cell width. addItems appends a later page to the
 * held list and reports only the new range. Clicks on a cell go to the single listener set through
 * setListener, with the bound position and holder.
 */
package com.lansavik.module.applock.wallpaper;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.lansavik.baseui.util.ViewFinder;
import com.lansavik.general.helper.DisplayHelper;
import com.lansavik.module.applock.R;
import com.lansavik.module.applock.adapter.BaseLoadMoreAdapter;

import java.util.List;

public class RecommendWallpaperAdapter extends BaseLoadMoreAdapter<WallpaperInfo> {
    /**
     * The list passed to the constructor, which is also handed to the base class; addItems,
     * getItem and binding all read this reference.
     */
    List<WallpaperInfo> items2;
    protected Context context;
    private Picasso imageLoader;
    RecommendPicturesFragment fragment;

    private int itemWidth;
    private int itemHeight;

    private OnItemClickListener listener = null;

    public RecommendWallpaperAdapter(RecyclerView recyclerView, RecommendPicturesFragment fragment, List<WallpaperInfo> items) {
        super(recyclerView, items);
        this.fragment = fragment;
        context = fragment.getActivity();
        imageLoader = Picasso.with(context);
        items2 = items;

        int dimension = context.getResources().getDimensionPixelSize(R.dimen.wallpaper_grid_space);

        // Two columns share the width with three gaps (left, middle, right); e.g. a 1080 px screen
        // and 16 px spacing give (1080 - 48) / 2 = 516 px wide and 516 * 16 / 9 = 917 px tall,
        // with integer division dropping the remainder.
        itemWidth = (DisplayHelper.getScreenWidth() - dimension * 3) / 2;
        itemHeight = itemWidth * 16 / 9;
    }

    public void addItems(List<WallpaperInfo> items) {
        if (items2 != null) {
            // With 10 items held and 5 new ones, notifyItemRangeInserted(10, 5) updates only the
            // appended rows; the null branch adopts the new list and redraws everything.
            int previousDataSize = items2.size();
            items2.addAll(items);
            notifyItemRangeInserted(previousDataSize, items.size());
        } else {
            items2 = items;
            notifyDataSetChanged();
        }
    }

    public WallpaperInfo getItem(int position) {
        return items2.get(position);
    }

    public static class WallpaperViewHolder extends RecyclerView.ViewHolder {
        ImageView picture;
        View pictureLayout;
        View timeBackground;

        public WallpaperViewHolder(View itemView) {
            super(itemView);
            picture = (ImageView) ViewFinder.findView(itemView, R.id.iv_paper);
            pictureLayout = ViewFinder.findView(itemView, R.id.layout_paper);
            timeBackground = ViewFinder.findView(itemView, R.id.time_bg);
        }
    }


    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recommend_wallpaper, parent, false);
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        // Only the height is fixed here; the width is left to the inflated layout.
        layoutParams.height = itemHeight;
        return new WallpaperViewHolder(v);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final WallpaperViewHolder holder = (WallpaperViewHolder) viewHolder;

        final WallpaperInfo info = items2.get(position);
        // Binding resets the loaded flag and hides the time background, so a recycled holder does
        // not keep the previous item's state while the new cover loads.
        info.setHasSmallCover(false);
        holder.timeBackground.setVisibility(View.INVISIBLE);

        if (info != null && !TextUtils.isEmpty(info.getSmallCover())) {
            // A target height of 0 makes Picasso keep the image's aspect ratio while scaling to
            // the cell width; the default drawable covers both the wait and a failed load. With an
            // empty cover URL no request is made.
            imageLoader
                    .load(info.getSmallCover())
                    .resize(itemWidth, 0)
                    .error(R.drawable.wallpaper_default)
                    .placeholder(R.drawable.wallpaper_default)
                    .into(holder.picture, new Callback() {

                        /*加载成功后显示时间背景*/
                        @Override
                        public void onSuccess() {
                            // The time background is shown only once the cover has loaded; each
                            // bind hides it first, so a recycled view starts hidden.
                            holder.timeBackground.setVisibility(View.VISIBLE);
                            info.setHasSmallCover(true);
                        }

                        @Override
                        public void onError() {
                            // The flag stays false, so the item is recorded as having no loaded
                            // small cover.
                            info.setHasSmallCover(false);
                        }
                    });
        }


        holder.pictureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is the one captured at bind time, not read again when the click
                    // happens.
                    listener.onItemClick(position, holder);
                }
            }
        });
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
