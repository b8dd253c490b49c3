/*
 * Builds a two-column grid of folders that contain videos, one cell per folder with a thumbnail,
 * folder name and video count. After the layout is set up, a cursor loader reads the video rows.
 * onLoadFinished groups them by parent folder into videosByFolder, and buildAlbums turns each
 * group into a BitmapItem in the albums list, which the inner adapter reads directly. Tapping a
 * cell opens SelectVideoActivity with that folder's list, and delete events from the bus take a
 * path out of its group and rebuild albums. Each album's link is a key of videosByFolder, so the
 * two must stay in step.
 */
package com.lansavik.filepicker.activity.video;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornerex.data.model.BitmapItem;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.lansavik.majorui.view.GridItemDividerDecoration;
import com.lansavik.baseui.util.DensityUtils;
import com.lansavik.filepicker.R;
import com.lansavik.filepicker.VideoCursorLoader;
import com.lansavik.filepicker.activity.BasePickerActivity;
import com.lansavik.filepicker.listener.ItemClickListener;
import com.lansavik.filepicker.model.FileEvent;
import com.lansavik.filepicker.model.VideoInfo;
import com.lansavik.filepicker.util.FileUtils;
import com.lansavik.filepicker.util.VideoThumbnailHandler;
import com.lansavik.general.helper.BusHelper;
import com.lansavik.general.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 视频文件夹列表
 *
 */
public class VideoAlbumsActivity extends BasePickerActivity implements LoaderManager.LoaderCallbacks {
    private View progressLayout;
    private View emptyLayout;

    private RecyclerView recyclerView;

    private Picasso imageLoader;

    private VideoAlbumAdapter adapter;

    /**
     * Keyed by absolute parent folder path, each list holds that folder's videos in cursor order.
     * buildAlbums may prune videos whose thumbnail cannot be made, and removeVideo drops deleted
     * ones.
     */
    private HashMap<String, ArrayList<VideoInfo>> videosByFolder = new HashMap<>();
    /**
     * Built from videosByFolder. The adapter, the click handler and removeVideo all index into
     * this field, so the grid changes by replacing the list and then notifying the adapter.
     */
    private List<BitmapItem> albums;

    private int thumbWidth;
    private int thumbHeight;

    @Override
    protected void onInitView() {
        setContentView(R.layout.activity_video_albums);
        setTitle(R.string.video_albums);

        // Target size of the scaled album thumbnails, converted from dp once here and reused by
        // every buildAlbums call.
        thumbWidth = DensityUtils.dpToPx(this, 100.0F);
        thumbHeight = DensityUtils.dpToPx(this, 90.0F);

        progressLayout = findView(R.id.progress_layout);
        emptyLayout = findView(R.id.empty_layout);
        recyclerView = (RecyclerView) findView(R.id.recycle_view);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        int spacing = DensityUtils.dpToPx(this, 2.0F);
        recyclerView.addItemDecoration(new GridItemDividerDecoration(spacing, 2));

        // Starting the loader from a posted Runnable defers it until after onInitView has returned
        // and the view runs its posted work. Results arrive in onLoadFinished.
        emptyLayout.post(new Runnable() {
            @Override
            public void run() {
                getSupportLoaderManager().initLoader(0, null, VideoAlbumsActivity.this);
            }
        });

        VideoThumbnailHandler videoThumbnailHandler = new VideoThumbnailHandler();
        imageLoader = new Picasso.Builder(getApplicationContext()).addRequestHandler(videoThumbnailHandler).build();
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        return new VideoCursorLoader(getApplicationContext());
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Any exception while reading rows or making thumbnails falls through to the catch, which
        // shows the empty layout instead of the grid.
        try {
            progressLayout.setVisibility(View.GONE);

            // A null cursor means nothing was loaded. The progress layout is already hidden, so
            // only the empty layout is left showing.
            if (data == null) {
                recyclerView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                return;
            }

            Cursor cursor = (Cursor) data;
            while (cursor.moveToNext()) {

                VideoInfo videoInfo = new VideoInfo();
                // VideoInfo is filled before the checks below, so a row that is skipped simply
                // discards it.
                videoInfo.path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                videoInfo.mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE));
                videoInfo.title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.TITLE));
                videoInfo.id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));

                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                File file = new File(path);
                if (file == null) {
                    continue;
                }

                File parentFile = file.getParentFile();
                if (parentFile == null) {
                    continue;
                }
                String folderPath = parentFile.getAbsolutePath();
                // File.length returns 0 for a missing file, so rows whose file is missing or empty
                // never reach any folder group.
                if (file.length() <= 0) {
                    continue;
                }
                // Example: /sdcard/DCIM/a.mp4 and /sdcard/DCIM/b.mp4 share the key /sdcard/DCIM
                // and end up in one list of two.
                if (videosByFolder.containsKey(folderPath)) {
                    ArrayList<VideoInfo> temp = videosByFolder.get(folderPath);
                    temp.add(videoInfo);
                    continue;
                }
                ArrayList<VideoInfo> videoInfos = new ArrayList<>();
                videoInfos.add(videoInfo);
                videosByFolder.put(folderPath, videoInfos);
            }
            // Rewinding to before the first row leaves the loader's cursor where a later reader
            // can start again with moveToNext.
            cursor.moveToPosition(-1);

            // Two cases lead to the same empty screen: there are no usable rows at all, or every
            // folder failed to yield a thumbnail in buildAlbums.
            if (videosByFolder.size() > 0) {

                adapter = new VideoAlbumAdapter(this);
                albums = buildAlbums(videosByFolder);
                if (albums.size() == 0) {
                    recyclerView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    adapter.setListener(new ItemClickListener() {
                        @Override
                        public void onItemClick(int position, RecyclerView.ViewHolder vh) {
                            // The position is the one captured when the row was bound. It still
                            // matches the current albums list because removeVideo rebinds all rows
                            // through notifyDataSetChanged.
                            BitmapItem bitmapItem = albums.get(position);
                            // bitmapItem.link is the folder key, so this is that folder's list as
                            // buildAlbums left it. It is sent as a parcelable list along with the
                            // folder path.
                            ArrayList<VideoInfo> temp = videosByFolder.get(bitmapItem.link);
                            Intent intent = new Intent(VideoAlbumsActivity.this, SelectVideoActivity.class);
                            intent.putExtra("_ALBUM_PATH", bitmapItem.link);
                            intent.putParcelableArrayListExtra("videoInfos", temp);
                            startActivity(intent);
                        }

                        @Override
                        public void onItemLongClick(int position, RecyclerView.ViewHolder vh) {

                        }
                    });

                    recyclerView.setAdapter(adapter);
                }
            } else {
                recyclerView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            Logger.getInstance().error(e.getMessage());
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * Makes one BitmapItem for each folder whose list is non-empty and for which some video yields
     * a thumbnail. Other folders keep their key in the map but get no cell. The order follows
     * HashMap key iteration, not scan order, and each call decodes video frames again for every
     * folder.
     */
    private List<BitmapItem> buildAlbums(HashMap<String, ArrayList<VideoInfo>> videosByFolder) {
        List<BitmapItem> albums = new ArrayList<>();
        for (String path : videosByFolder.keySet()) {
            if (videosByFolder.get(path).size() == 0) {
                continue;
            }

            BitmapItem album = new BitmapItem();
            // findThumbnail may remove leading videos from this list, so the count read next is
            // taken after pruning. For example, a folder of 3 whose first video fails shows 2.
            album.icon = findThumbnail(videosByFolder.get(path), thumbWidth, thumbHeight);
            album.position = videosByFolder.get(path).size();
            if (album.icon != null) {
                // summary holds the display name, and link holds the map key that the click
                // handler and removeVideo rely on.
                album.summary = FileUtils.getFileName(path);
                album.link = path;
                albums.add(album);
            }
        }
        return albums;
    }

    /**
     * Tries videos in list order and returns the first thumbnail made. Each video that yields none
     * is removed from the caller's list through the iterator. If every video fails, it returns
     * null and leaves the list empty.
     */
    private Bitmap findThumbnail(ArrayList<VideoInfo> infos, int width, int height) {
        Iterator<VideoInfo> iterator = infos.iterator();
        Bitmap bitmap = null;
        while (iterator.hasNext()) {
            bitmap = createThumbnail(iterator.next().path, width, height, MediaStore.Images.Thumbnails.MINI_KIND);
            if (bitmap != null) {
                return bitmap;
            } else {
                iterator.remove();
            }
        }
        return bitmap;
    }

    /**
     * Takes a MINI_KIND frame from the video file, then scales and crops it to width by height.
     * OPTIONS_RECYCLE_INPUT recycles the full frame, so only the scaled copy stays in memory.
     */
    private Bitmap createThumbnail(String videoFilePath, int width, int height, int kind) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoFilePath, kind);
        return ThumbnailUtils.extractThumbnail(bitmap, width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here pairs with unregistration in onDestroy, so delete events reach
        // onDelete only while the activity exists.
        BusHelper.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BusHelper.unregister(this);
        if (imageLoader != null) {
            imageLoader.shutdown();
        }
    }

    // 文件删除后从列表中移除
    @Subscribe
    public void onDelete(FileEvent event) {
        // Events with a null or empty value carry no path and are ignored.
        if (!TextUtils.isEmpty(event.value)) {
            removeVideo(event.value);
        }
    }

    /**
     * The method is synchronized on the activity, so two delete events are handled one at a time.
     */
    private synchronized void removeVideo(String filePath) {
        // The map key is the text before the last slash; for example, /sdcard/DCIM/a.mp4 gives
        // /sdcard/DCIM. It matches only when the event path is written like the absolute path used
        // as the key. A path with no slash makes substring throw.
        String folderPath = filePath.substring(0, filePath.lastIndexOf("/"));

        ArrayList<VideoInfo> folderVideos = videosByFolder.get(folderPath);
        // There is nothing to update when the folder was never grouped, or when the first load has
        // not yet built an adapter.
        if (folderVideos == null || adapter == null) {
            return;
        }
        Iterator<VideoInfo> iterator = folderVideos.iterator();
        while (iterator.hasNext()) {
            // Only the first entry with an equal path is removed.
            if (filePath.equals(iterator.next().path)) {
                iterator.remove();
                break;
            }
        }

        // Rebuilding makes every folder's thumbnail again and drops any folder whose list is now
        // empty. The adapter then reads the new albums list.
        albums = buildAlbums(videosByFolder);
        adapter.notifyDataSetChanged();
        if (albums.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the enclosing activity's albums field directly instead of holding data of its own, so
     * it shows whichever list was last assigned.
     */
    class VideoAlbumAdapter extends RecyclerView.Adapter<VideoAlbumAdapter.AlbumViewHolder> {
        private ItemClickListener listener;
        private LayoutInflater inflater;
        private Context context;

        public VideoAlbumAdapter(Context context) {
            this.context = context;
            this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void setListener(ItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AlbumViewHolder(inflater.inflate(R.layout.item_video_album, parent, false));
        }

        @Override
        public void onBindViewHolder(final AlbumViewHolder holder, final int position) {
            // The count text is the folder's video count, which buildAlbums stored in position.
            BitmapItem bitmapItem = albums.get(position);
            holder.nameView.setText(bitmapItem.summary);
            holder.countView.setText(String.valueOf(bitmapItem.position));
            if (bitmapItem.icon != null) {
                holder.thumb.setImageBitmap(bitmapItem.icon);
            } else {
                holder.thumb.setImageResource(R.drawable.pic_default);
            }

            if (listener != null) {
                // Listeners are attached only when a listener was set. Each click reports the
                // position captured at bind time together with the holder.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(position, holder);
                    }
                });

                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        listener.onItemLongClick(position, holder);
                        // Returning false leaves the long press unconsumed.
                        return false;
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // albums is already assigned whenever this adapter is attached, because onLoadFinished
            // sets it before calling setAdapter.
            return albums.size();
        }

        class AlbumViewHolder extends RecyclerView.ViewHolder {
            ImageView thumb;
            TextView nameView;
            TextView countView;

            public AlbumViewHolder(View itemView) {
                super(itemView);
                thumb = (ImageView) itemView.findViewById(R.id.iv_thumb);
                nameView = (TextView) itemView.findViewById(R.id.tv_name);
                countView = (TextView) itemView.findViewById(R.id.tv_count);
            }
        }
    }
}
