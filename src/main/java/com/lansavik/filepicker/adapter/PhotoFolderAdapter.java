/*
 * Lists photo albums as rows with a name, an item count and a cover image loaded through Picasso.
 * The cover path joins summary and label; a path ending in .mxloc is loaded from the URI that
 * CryptoFiles.toUri gives, and any other path is loaded straight from the file. Clicks and long
 * clicks on a row go to the optional listener with the bound position and holder.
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
import com.lansavik.module.lockcommon.crypto.CryptoFiles;

import java.io.File;
import java.util.List;

public class PhotoFolderAdapter extends RecyclerView.Adapter<PhotoFolderAdapter.PhotoFolderViewHolder>{

    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference; after setFolders or any change to the list, callers must notify the
     * adapter themselves, and the list must not be null.
     */
    public List<AlbumInfo> folders;
    private Picasso imageLoader;
    private ItemClickListener listener;

    public PhotoFolderAdapter(Context context, List<AlbumInfo> albumInfos){
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.folders = albumInfos;
        // Picasso.with returns the process-wide default instance.
        imageLoader = Picasso.with(context);
    }

    public void setFolders(List<AlbumInfo> albumInfos) {
        this.folders = albumInfos;
    }

    /**
     * The listener is read only at bind time, so rows already bound keep their old listeners until
     * they are rebound.
     */
    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public PhotoFolderViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup,i);
    }

    @Override
    public void onBindViewHolder(PhotoFolderViewHolder holder, int position) {
        bindHolder(holder,position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when the list is reordered.
        return position;
    }

    public PhotoFolderViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_photo_safe,parent,false);
        return new PhotoFolderViewHolder(view);
    }

    public void bindHolder(final PhotoFolderViewHolder holder, final int position) {
        final AlbumInfo albumInfo = folders.get(position);
        // The iconUrl text is what is shown as the name.
        holder.nameView.setText(albumInfo.iconUrl);
        holder.countView.setText(String.valueOf(albumInfo.count));
        // For example, summary /sdcard/Pics and label a.jpg give /sdcard/Pics/a.jpg.
        String path = albumInfo.summary + File.separator + albumInfo.label;
        File file = new File(path);
        // 100 by 90 dp converted to pixels; resize followed by centerCrop fills the cover without
        // stretching.
        int width = DensityUtils.dip2px(context,100);
        int height = DensityUtils.dip2px(context,90);
        // A missing cover file cancels any pending load and shows the default image.
        if (file.exists()) {
            if (path.endsWith(".mxloc")) {
                imageLoader.load(CryptoFiles.toUri(file))
                        .resize(width, height)
                        .placeholder(R.drawable.pic_load).error(R.drawable.pic_default)
                        .centerCrop()
                        .into(holder.coverView);
            }else {
                imageLoader.load(file)
                        .resize(width, height)
                        .placeholder(R.drawable.pic_load).error(R.drawable.pic_default)
                        .centerCrop()
                        .into(holder.coverView);
            }
        } else {
            imageLoader.cancelRequest(holder.coverView);
            holder.coverView.setImageResource(R.drawable.pic_default);
        }

        // position is captured at bind time, so a click reports the position from the last bind.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PhotoFolderAdapter.this.listener.onItemClick(position, holder);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    PhotoFolderAdapter.this.listener.onItemLongClick(position, holder);
                    // Returning false leaves the long press unconsumed, so the click listener can
                    // still fire on release.
                    return false;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    /**
     * Caches the three views that are looked up once per inflated row.
     */
    class PhotoFolderViewHolder extends RecyclerView.ViewHolder {

        ImageView coverView;
        TextView nameView;
        TextView countView;

        public PhotoFolderViewHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.iv_photo_cover);
            nameView = (TextView) itemView.findViewById(R.id.tv_photo_folder_name);
            countView = (TextView) itemView.findViewById(R.id.tv_photo_folder_count);
        }
    }
}
