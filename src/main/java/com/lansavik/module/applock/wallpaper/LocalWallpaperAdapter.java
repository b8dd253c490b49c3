/*
 * Binds local wallpapers into a two-column grid of 9:16 tiles, with position 0 reserved for an add
 * button. The constructor sizes tiles from the screen width. refresh reads the activity's editing
 * flag into chooseMode, inserts the add placeholder if it is missing and redraws. createItemHolder
 * routes taps and long presses to the listeners by adapter position, and bindItem loads thumbnails
 * with Picasso and toggles the selection, current-wallpaper and time overlays.
 */
package com.lansavik.module.applock.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.lansavik.baseui.util.ViewFinder;
import com.lansavik.module.applock.R;

import java.io.File;
import java.util.List;

/**
 * 本地壁纸
 */
public class LocalWallpaperAdapter extends RecyclerView.Adapter<LocalWallpaperAdapter.ItemViewHolder> {
    private LocalPicturesFragment fragment;
    public List<WallpaperInfo> wallpapers;
    private OnItemClickListener clickListener = null;
    private OnItemLongClickListener longClickListener;
    private Picasso imageLoader;
    protected Context context;
    private boolean chooseMode;
    private int itemWidth;
    private int itemHeight;


    public LocalWallpaperAdapter(LocalPicturesFragment fragment, List<WallpaperInfo> wallpapers) {
        this.fragment = fragment;
        this.context = fragment.getActivity();
        this.wallpapers = wallpapers;
        this.imageLoader = Picasso.with(context);
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int spacing = context.getResources().getDimensionPixelSize(R.dimen.wallpaper_grid_space);
        // Two columns share three gaps: on a 1080-pixel screen with 24-pixel spacing, (1080 - 72)
        // / 2 = 504 pixels per tile.
        this.itemWidth = (dm.widthPixels - spacing * 3) / 2;
        // Portrait 9:16 height: 504 * 16 / 9 = 896 pixels, with integer division truncating.
        this.itemHeight = (itemWidth * 16) / 9;
    }


    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setLongClickListener(OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    void refresh() {
        // The fragment's activity must be a WallpaperActivity; its editing flag turns on choose
        // mode for the next bind.
        this.chooseMode = ((WallpaperActivity) fragment.getActivity()).editing;
        if (wallpapers != null) {
            // The placeholder is recognised by id 0, the default of new WallpaperInfo(). It is
            // inserted only when the list is empty or starts with a non-zero id, so repeated
            // refresh calls never stack placeholders.
            if (wallpapers.isEmpty() || wallpapers.get(0).getWallpaperId() != 0) {
                wallpapers.add(0, new WallpaperInfo()); // 第一个增加一个添加按钮
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        return createItemHolder(parent, i);

    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, final int i) {
        bindItem(holder, i);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        View selectedIcon;
        View itemLayout;
        View chooseIcon;
        View timeBackground;

        public ItemViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) ViewFinder.findView(itemView, R.id.iv_paper);
            selectedIcon = ViewFinder.findView(itemView, R.id.iv_selected);
            itemLayout = ViewFinder.findView(itemView, R.id.layout_paper);
            chooseIcon = ViewFinder.findView(itemView, R.id.iv_choose);
            timeBackground = ViewFinder.findView(itemView, R.id.time_bg);
        }
    }

    public ItemViewHolder createItemHolder(ViewGroup parent, int position) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_local_wallpaper, parent, false);
        // Every tile gets the computed 9:16 height, overriding the layout's own height.
        v.getLayoutParams().height = itemHeight;
        final ItemViewHolder holder = new ItemViewHolder(v);
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time because holders are reused, and the bounds
                // check drops clicks on an unbound holder, whose position is -1.
                int i = holder.getAdapterPosition();
                if (clickListener != null && wallpapers != null && i >= 0
                        && i < wallpapers.size()) {
                    clickListener.onItemClick(i, holder);
                }
            }
        });
        holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                int i = holder.getAdapterPosition();
                if (longClickListener != null && wallpapers != null && i >= 0
                        && i < wallpapers.size()) {
                    longClickListener.onItemLongClick(i, holder);
                }
                // Returning true consumes the long press even without a listener, so no normal
                // click follows it.
                return true;
            }
        });
        return holder;

    }

    public void bindItem(final ItemViewHolder holder, final int position) {
        WallpaperInfo item = getItem(position);

        // Re-enabled on every bind because a reused holder may have been disabled by an earlier
        // choose-mode bind.
        holder.itemLayout.setEnabled(true);

        //  选择模式
        if (chooseMode) {
            String currentWallpaperPath = WallpaperUtils.getWallpaperPath(context);
            String itemWallpaperPath = item != null ? item.getPath() : null;
            // In choose mode, the add tile and the current wallpaper cannot be picked: their
            // marker is hidden and the tile is disabled.
            if ((itemWallpaperPath != null && itemWallpaperPath.equals(currentWallpaperPath))
                    || position == 0) {
                holder.selectedIcon.setVisibility(View.GONE);
                holder.itemLayout.setEnabled(false);
            } else {
                holder.selectedIcon.setVisibility(View.VISIBLE);
            }
        } else {
            holder.selectedIcon.setVisibility(View.GONE);
        }

        // 添加按钮
        if (position == 0) {
            // A height of 0 lets Picasso keep the aspect ratio while matching the tile width.
            imageLoader.load(R.drawable.add_wallpaper).resize(itemWidth, 0).into(holder.image);
        }

        // The time overlay appears only after Picasso reports a successful load.
        holder.timeBackground.setVisibility(View.GONE);
        holder.chooseIcon.setVisibility(View.GONE);
        // The placeholder has no path, so it keeps the add drawable.
        if (item != null && !TextUtils.isEmpty(item.getPath())) {
            imageLoader.load(new File(item.getPath())).resize(itemWidth, 0).into(holder.image, new Callback() {
                @Override
                public void onSuccess() {
                    holder.timeBackground.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError() {
                }
            });
            // 是否是当前使用的壁纸
            if (item.getPath().equals(WallpaperUtils.getWallpaperPath(context))) {
                holder.chooseIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return wallpapers != null ? wallpapers.size() : 0;
    }

    public WallpaperInfo getItem(int position) {
        return wallpapers.get(position);
    }


    public boolean isCurrentWallpaper(WallpaperInfo wallpaper) {
        if (wallpaper != null) {
            String path = wallpaper.getPath();
            // True for the id-0 placeholder or for a path equal to the current wallpaper path;
            // false for null.
            return wallpaper.getWallpaperId() == 0 || (path != null && path.equals(WallpaperUtils.getWallpaperPath(context)));
        }
        return false;
    }

}
