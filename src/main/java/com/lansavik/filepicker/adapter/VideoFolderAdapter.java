/*
 * Lists video albums with a name, an item count and a cover thumbnail. Covers load through one
 * Picasso instance, built once per process with a VideoThumbnailHandler and shared by every
 * adapter. The request string is the handler's scheme, a colon and summary/label. Row clicks and
 * long clicks go to the optional listener with the bound position and holder.
 */
package com.lansavik.filepicker.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lornerex.data.model.AlbumInfo;
import com.lansavik.baseui.util.DensityUtils;
import com.lansavik.filepicker.R;
import com.lansavik.filepicker.listener.ItemClickListener;
import com.lansavik.filepicker.util.VideoThumbnailHandler;

import java.util.List;

public class VideoFolderAdapter extends RecyclerView.Adapter<VideoFolderAdapter.VideoFolderViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference, so callers must notify the adapter after changing it.
     */
    public List<AlbumInfo> videos;
    private VideoThumbnailHandler thumbnailHandler;
    private Picasso imageLoader;
    private ItemClickListener listener;
    private static VideoThumbnailHandler sharedHandler;
    /**
     * Set by the first constructor call and reused afterwards; sharedHandler is the handler
     * registered on it.
     */
    private static Picasso sharedLoader;

    public VideoFolderAdapter(Context context, List<AlbumInfo> videos){
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.videos = videos;
        // One loader shared by all instances, built with the handler, so the "scheme:id" requests
        // below can be resolved.
        if (sharedLoader == null) {
            sharedHandler = new VideoThumbnailHandler();
            // Built on the application context, which outlives any single activity that holds the
            // adapter.
            sharedLoader = new Picasso.Builder(context.getApplicationContext()).addRequestHandler(sharedHandler).build();
        }
        thumbnailHandler = sharedHandler;
        imageLoader = sharedLoader;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public VideoFolderViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup,i);
    }

    @Override
    public void onBindViewHolder(VideoFolderViewHolder viewHolder, int i) {
        bindHolder(viewHolder,i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public VideoFolderViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_video_safe,parent,false);
        return new VideoFolderViewHolder(view);
    }

    public void bindHolder(final VideoFolderViewHolder holder, final int position) {
        final AlbumInfo videoInfo = videos.get(position);
        holder.nameView.setText(videoInfo.iconUrl);
        holder.countView.setText(String.valueOf(videoInfo.count));

        // The target size is 100 by 90 dp, converted to pixels.
        int width = DensityUtils.dip2px(context,100);
        int height = DensityUtils.dip2px(context,90);
        // the scheme prefix routes the request to the video thumbnail handler
        imageLoader.load(thumbnailHandler.scheme + ":" + videoInfo.summary + "/" + videoInfo.label).resize(width,height).placeholder(R.drawable.pic_load).error(R.drawable.pic_default).centerCrop().into(holder.coverView);

        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the one captured at bind time.
                    VideoFolderAdapter.this.listener.onItemClick(position,holder);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    VideoFolderAdapter.this.listener.onItemLongClick(position,holder);
                    // Returning false leaves the long press unconsumed, so a click can still
                    // follow.
                    return false;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The list must not be null.
        return videos.size();
    }

    /**
     * Caches the cover, name and count views that are found once per inflated row.
     */
    class VideoFolderViewHolder extends RecyclerView.ViewHolder {

        ImageView coverView;
        TextView nameView;
        TextView countView;

        public VideoFolderViewHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.iv_video_cover);
            nameView = (TextView) itemView.findViewById(R.id.tv_video_folder_name);
            countView = (TextView) itemView.findViewById(R.id.tv_video_folder_count);
        }
    }
}
