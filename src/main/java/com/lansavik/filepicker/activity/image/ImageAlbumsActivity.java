/*
 * Lists the device's JPEG and PNG images from MediaStore, grouped into albums by parent directory,
 * and shows them in a two-column grid. loadImages fills albumMap on a worker thread, mapping a
 * directory path to file names newest first. It then sends message 1 to the main-thread handler,
 * which calls showAlbums to show either the empty view or an AlbumAdapter. Tapping an album opens
 * SelectImagesActivity with request code 2, and a RESULT_OK from it is passed back as this
 * activity's result. Delete events remove the name from its album and rebuild the adapter's list
 * from albumMap.
 */
package com.lansavik.filepicker.activity.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornerex.data.model.AlbumInfo;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.lansavik.baseui.util.DensityUtils;
import com.lansavik.filepicker.R;
import com.lansavik.filepicker.activity.BasePickerActivity;
import com.lansavik.filepicker.listener.ItemClickListener;
import com.lansavik.filepicker.model.FileEvent;
import com.lansavik.filepicker.util.DocumentFileUtils;
import com.lansavik.filepicker.util.FileUtils;
import com.lansavik.general.helper.BusHelper;
import com.lansavik.majorui.LoadingStateHandler;
import com.lansavik.majorui.LoadingStateViews;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import z.hol.loadingstate.view.SimpleViewWithLoadingState;

/**
 * 图片相册列表的Activity
 */
public class ImageAlbumsActivity extends BasePickerActivity {

	private HashMap<String, ArrayList<String>> albumMap = new HashMap<>();
	private SimpleViewWithLoadingState loadingView;
	private RecyclerView recyclerView;
	private View emptyView;
	private AlbumAdapter adapter;
	/**
	 * This handler is created while the activity is constructed on the main thread, so showAlbums
	 * runs there even though the worker thread sends the message.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					showAlbums();
					break;
			}
		}
	};


	public static void start2(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, ImageAlbumsActivity.class);
		activity.startActivity(intent);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BusHelper.register(this);
		initViews();
		loadImages();
	}

	private void initViews() {
		emptyView	=	findView(R.id.empty_layout);
		loadingView = (SimpleViewWithLoadingState) findView(R.id.loading);
		recyclerView = (RecyclerView) loadingView.getDataView();
		LoadingStateViews.setupLoadingView(this, loadingView);
		LoadingStateViews.setupEmptyListView(this, loadingView);
		LoadingStateHandler loadingHandler = new LoadingStateHandler(this, loadingView.getEmptyView());
		loadingHandler.setEmptyActionEnabled(true);
		loadingView.setOnStateChangedListener(loadingHandler);
		GridLayoutManager layoutManager=new GridLayoutManager(this,2);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
	}


	private void loadImages() {
		loadingView.startLoading();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Cursor cursor = null;
				try {
					Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
					// Rows come back sorted by date_modified descending, so each album's list
					// starts with its newest image, and AlbumAdapter uses that image as the
					// thumbnail.
					cursor = getContentResolver().query(uri, null,
							"mime_type=? or mime_type=? or mime_type=?",
							new String[] { "image/jpeg", "image/png", "image/jpg" }, "date_modified desc");
					// Returning here still runs the finally block, so message 1 is sent, loading
					// stops and the empty view is shown.
					if (null == cursor) {
						return;
					}else{
						while (cursor.moveToNext()) {
							String imageName;
							try {
								imageName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
							} catch (Exception e) {
								e.printStackTrace();
								continue;
							}
							if (null != imageName) {
								File file = new File(imageName);
								// File.length() is 0 for a file that no longer exists, so stale
								// MediaStore rows and empty files are both dropped.
								if (file.length() <= 0) {
									continue;
								}
								// 屏蔽系统目录下不可写的文件
								if (!DocumentFileUtils.canWriteFile(file)) {
									if (imageName.startsWith("/system")) {
										continue;
									}
								}
								File pf = file.getParentFile();
								// An image with no parent directory is grouped under the
								// empty-string key.
								String pfName = "";
								if (pf != null) {
									pfName = pf.getAbsolutePath();
								}
								String keyName = file.getName();

								if (albumMap.containsKey(pfName)) {
									ArrayList<String> imgList = albumMap.get(pfName);
									imgList.add(keyName);
								} else {
									ArrayList<String> imgList = new ArrayList<>();
									imgList.add(keyName);
									albumMap.put(pfName, imgList);
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally {
					if (cursor != null) {
						try{
							cursor.close();
						}catch (Exception e){}
					}
					// This message is sent from finally, so the UI always leaves the loading
					// state, even after an exception or a null cursor.
					handler.sendEmptyMessage(1);
				}

			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BusHelper.unregister(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onInitView() {
		setContentView(R.layout.activity_image_albums);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 2 matches the launch in showAlbums, so a confirmed selection is forwarded
		// unchanged and this screen closes.
		if (resultCode == RESULT_OK && requestCode == 2) {
			setResult(RESULT_OK, data);
			finish();
		}
	}

	private void showAlbums() {
		loadingView.stopLoading();
		if(albumMap.isEmpty()){//没有相册
			recyclerView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}else {
			adapter = new AlbumAdapter(this);
			recyclerView.setAdapter(adapter);
			adapter.setListener(new ItemClickListener() {
				@Override
				public void onItemClick(int position, RecyclerView.ViewHolder holder) {
					// summary holds the album's directory path, which is also its key in albumMap.
					String summary = adapter.albums.get(position).summary;
					ArrayList<String> files = albumMap.get(summary);
					SelectImagesActivity.launch(ImageAlbumsActivity.this, summary, files, 2);
				}

				@Override
				public void onItemLongClick(int position, RecyclerView.ViewHolder holder) {

				}
			});
		}
	}


	/**
	 * Receives FileEvent objects while the activity is registered with BusHelper in onCreate;
	 * events with an empty value are ignored.
	 */
	@Subscribe
	public void onDelete(FileEvent event) {
		if (!TextUtils.isEmpty(event.value)) {
			removeImage(event.value);
		}
	}

	private synchronized void removeImage(String path) {
		// The path is split at its last "/". For example, "/sdcard/DCIM/a.jpg" gives the album
		// "/sdcard/DCIM" and the name "a.jpg", which matches the getParentFile().getAbsolutePath()
		// keys built in loadImages.
		String albumPath = path.substring(0, path.lastIndexOf("/"));
		String imageName = path.substring(path.lastIndexOf("/") + 1);
		// List.remove drops only the first matching name, and the list is rebuilt only if
		// something was removed.
		ArrayList<String> images = albumMap.get(albumPath);
		if (images == null) {
			return;
		}
		boolean removed = images.remove(imageName);
		if (images.isEmpty()) {
			albumMap.remove(albumPath);
		}
		if (removed && adapter != null) {
			adapter.buildAlbumList(albumMap);
			adapter.notifyDataSetChanged();
		}
		if(albumMap.isEmpty()){//没有相册
			recyclerView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	class AlbumAdapter extends RecyclerView.Adapter{
		protected LayoutInflater inflater;
		private List<AlbumInfo> albums;
		private Picasso imageLoader;
		private ItemClickListener listener;
		/**
		 * Thumbnail size is 100 by 90 dp, converted to pixels for this activity's display density.
		 */
		private int thumbWidth = DensityUtils.dp2px(ImageAlbumsActivity.this, 100.0F);
		private int thumbHeight = DensityUtils.dp2px(ImageAlbumsActivity.this, 90.0F);

		public AlbumAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			albums = buildAlbumList(albumMap);
			imageLoader = Picasso.with(ImageAlbumsActivity.this);
		}

		/**
		 * The album list is rebuilt in HashMap key order, so albums are not sorted. Directories
		 * whose lists are now empty are left out, so an album whose images were all deleted
		 * disappears. label is the first (newest) name; iconUrl holds FileUtils.getFileName(key)
		 * and is shown as the album name.
		 */
		public List<AlbumInfo> buildAlbumList(HashMap<String, ArrayList<String>> map) {
			albums = new ArrayList<>();
			for (String key : map.keySet()) {
				int count = map.get(key).size();
				if (count != 0) {
					AlbumInfo info = new AlbumInfo();
					info.count = count;
					info.label = map.get(key).get(0);
					info.iconUrl = FileUtils.getFileName(key);
					info.summary = key;
					albums.add(info);
				}
			}
			return albums;
		}

		public void setListener(ItemClickListener listener) {
			this.listener = listener;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindAlbumHolder((AlbumViewHolder) holder, position);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createAlbumHolder(parent, viewType);
		}

		public AlbumViewHolder createAlbumHolder(ViewGroup parent, int viewType) {
			return new AlbumViewHolder(inflater.inflate(R.layout.item_image_album, parent, false));
		}

		public void bindAlbumHolder(final AlbumViewHolder holder, final int position) {
			AlbumInfo info = albums.get(position);
			holder.nameText.setText(info.iconUrl);
			holder.countText.setText(String.valueOf(info.count));
			// The thumbnail path is rebuilt from the directory and the first file name, and the
			// image is requested only if that file still exists.
			String fileName = info.summary + File.separator + info.label;
			File imgFile = new File(fileName);
			if (imgFile.exists()) {
				imageLoader.load(imgFile).resize(thumbWidth, thumbHeight).placeholder(R.drawable.pic_load).error(R.drawable.pic_fail).centerCrop()
						.onlyScaleDown().into(holder.thumbView);
			} else {
				imageLoader.cancelRequest(holder.thumbView);
				holder.thumbView.setImageResource(R.drawable.pic_fail);
			}
			if (listener != null) {
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The position is captured when the view is bound; the click handler uses
						// it to find the album in the albums list.
						listener.onItemClick(position, holder);
					}
				});
				holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View view) {
						listener.onItemLongClick(position, holder);
						// Returning false leaves the long press unconsumed, so Android can still
						// deliver the normal click when the finger is released.
						return false;
					}
				});
			}
		}


		@Override
		public int getItemCount() {
			return albums.size();
		}

		class AlbumViewHolder extends RecyclerView.ViewHolder{
			public ImageView thumbView;
			public TextView nameText;
			public TextView countText;

			public AlbumViewHolder(View itemView) {
				super(itemView);
				thumbView = (ImageView)itemView.findViewById(R.id.first_image_in_album);
				nameText = (TextView)itemView.findViewById(R.id.tv_name);
				countText = (TextView)itemView.findViewById(R.id.tv_count);
			}
		}

	}
}
