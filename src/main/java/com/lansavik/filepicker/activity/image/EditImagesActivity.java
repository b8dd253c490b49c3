/*
 * Shows the images of one album in a three-column grid and lets the user select some of them, then
 * unlock them or delete them. A tap opens ShowImageActivity. A long press or the select-all box
 * enters selection mode, and the action button opens DialogActivity, whose button code comes back
 * in onDialogBtnClicked. That code starts unlocking, starts an SD card tree pick handled by the
 * base class, or starts deleting. Each finished path goes to the handler, which builds a FileEvent
 * that onUnlocked uses to drop the name from the list.
 */
package com.lansavik.filepicker.activity.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.lansavik.baseui.util.DensityUtils;
import com.lansavik.filepicker.R;
import com.lansavik.filepicker.activity.BasePickerActivity;
import com.lansavik.filepicker.activity.DialogActivity;
import com.lansavik.filepicker.listener.ItemClickListener;
import com.lansavik.filepicker.model.FileEvent;
import com.lansavik.filepicker.util.FileUtils;
import com.lansavik.filepicker.util.SdCardPermission;
import com.lansavik.filepicker.util.StorageUtils;
import com.lansavik.general.async.ComputeTask;
import com.lansavik.general.async.TaskUtil;
import com.lansavik.general.helper.BusHelper;
import com.lansavik.general.util.Logger;
import com.lansavik.majorui.LoadingStateHandler;
import com.lansavik.majorui.LoadingStateViews;
import com.lansavik.module.lockcommon.util.AnimationUtils2;
import com.lansavik.module.lockcommon.crypto.CryptoFiles;
import com.lansavik.module.lockcommon.view.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import z.hol.loadingstate.view.SimpleViewWithLoadingState;

public class EditImagesActivity extends BasePickerActivity {

	private static final String TAG = EditImagesActivity.class.getSimpleName();

	private static final String EXTRA_ALBUM_PATH = TAG + "_ALBUM_PATH";
	private static final String EXTRA_MAX_COUNT = TAG + "_MAX_COUNT";
	private static final String EXTRA_IMAGE_NAMES = TAG + "_IMAGE_NAMES";

	public static void start(Activity activity, String albumPath, ArrayList<String> imageNames, int maxCount, int requestCode) {
		Intent intent = new Intent(activity, EditImagesActivity.class);
		intent.putExtra(EXTRA_MAX_COUNT, maxCount);
		intent.putExtra(EXTRA_ALBUM_PATH, albumPath);
		intent.putStringArrayListExtra(EXTRA_IMAGE_NAMES, imageNames);
		activity.startActivityForResult(intent, requestCode);
	}

	private LoadingDialog progressDialog;

	/**
	 * With OFF, taps open the viewer. With ON, taps toggle selection and the up button clears it.
	 */
	private final int SELECT_MODE_OFF = 0;
	private final int SELECT_MODE_ON = 1;
	private int selectMode = SELECT_MODE_OFF;

	private SimpleViewWithLoadingState loadingView;
	private ImageAdapter adapter;
	private String albumPath;
	private ArrayList<String> imageNames;
	/**
	 * Holds absolute paths built by toAbsolutePath, while imageNames holds bare names; the adapter
	 * checks this list to decide which cells show a tick.
	 */
	private ArrayList<String> selectedImages = new ArrayList<String>();
	private CheckBox selectAllBox;
	/**
	 * Mirrors the select-all box; it also becomes true when every item is selected one by one.
	 */
	private boolean allSelected;
	private Button actionButton;
	private Picasso imageManager;
	/**
	 * Only one task is kept: starting another replaces the reference, and onDestroy cancels the
	 * current one.
	 */
	private ComputeTask<Integer> asyncTask;

	@Override
	protected void onInitView() {
		setContentView(R.layout.activity_edit_images);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BusHelper.register(this);
		imageManager = Picasso.with(this);
		// Must run before the views are built, because the title and the adapter read albumPath
		// and imageNames. A missing name list or album path finishes the screen.
		if (!parseArguments(getIntent())) {
			finish();
			return;
		}
		progressDialog = new LoadingDialog(this);
		progressDialog.setCancelable(false);
		setTitle(FileUtils.getFileNameOrEmpty(albumPath));
		initActionButtons();
		initRecyclerView();
		initTopLayout();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BusHelper.unregister(this);
		if (TaskUtil.isActive(asyncTask)) {
			TaskUtil.cancelIfActive(asyncTask);
			asyncTask = null;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// In selection mode the up button only leaves that mode and clears the selection;
			// otherwise it closes the screen.
			if (selectMode != SELECT_MODE_OFF) {
				selectMode = SELECT_MODE_OFF;
				selectedImages.clear();
				adapter.notifyDataSetChanged();
				allSelected = false;
				refreshUi();
				return true;
			} else finish();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Called after every selection change so that the menu icon, title, button count and
	 * select-all box agree with selectedImages. The button stays disabled while nothing is
	 * selected.
	 */
	private void refreshUi() {
		supportInvalidateOptionsMenu();
		updateTitle();
		actionButton.setText(getString(R.string.remove_from_image_vault, selectedImages.size()));
		actionButton.setEnabled(!selectedImages.isEmpty());
		selectAllBox.setChecked(allSelected);
	}

	private void updateTitle() {
		if (selectMode == SELECT_MODE_OFF) setTitle(FileUtils.getFileNameOrEmpty(albumPath));
		else if (selectedImages != null && adapter != null) setTitle(selectedImages.size() + "/" + adapter.getItemCount());
	}

	private boolean parseArguments(Intent intent) {
		imageNames = intent.getStringArrayListExtra(EXTRA_IMAGE_NAMES);
		if (imageNames == null) return false;
		albumPath = intent.getStringExtra(EXTRA_ALBUM_PATH);
		return albumPath != null;
	}

	private void initTopLayout() {
		final View topLayout = findView(R.id.top_layout);
		ImageView hideImage = (ImageView) findView(R.id.hide_tip);
		hideImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Slides the tip bar up by its own height so it leaves the screen.
				AnimationUtils2.translateY(topLayout, 0, -topLayout.getHeight());
			}
		});
	}

	private void initActionButtons() {
		actionButton = (Button) findView(R.id.action_button);
		actionButton.setText(getString(R.string.remove_from_image_vault, 0));
		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmUnlock();
			}
		});

		selectAllBox = (CheckBox) findView(R.id.action_select_all);
		selectAllBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The box drives the whole selection. Checking it enters selection mode and adds
				// every image whose file exists; unchecking it leaves the mode and empties the
				// list.
				allSelected = selectAllBox.isChecked();
				selectMode = allSelected ? SELECT_MODE_ON : SELECT_MODE_OFF;
				selectedImages.clear();
				if (allSelected) for (String name : imageNames) {
					String path = toAbsolutePath(name);
					if (fileExists(path)) selectedImages.add(path);
				}
				adapter.notifyDataSetChanged();
				refreshUi();
			}
		});
	}

	private void initRecyclerView() {
		loadingView = (SimpleViewWithLoadingState) findView(R.id.loading);
		RecyclerView imageList = (RecyclerView) loadingView.getDataView();

		LoadingStateViews.setupLoadingView(this, loadingView);
		LoadingStateHandler handler = new LoadingStateHandler(this, loadingView.getEmptyView());
		handler.setEmptyActionEnabled(true);
		loadingView.setOnStateChangedListener(handler);
		imageList.setLayoutManager(new GridLayoutManager(this, 3));
		imageList.setItemAnimator(new DefaultItemAnimator());

		// The adapter keeps the same list object as imageNames, so removing a name in onUnlocked
		// also removes its cell.
		adapter = new ImageAdapter(this, imageNames);
		imageList.setAdapter(adapter);

		adapter.setItemListener(new ItemClickListener() {
			@Override
			public void onItemClick(int position, RecyclerView.ViewHolder holder) {
				// Positions are captured at bind time, so the size check ignores a click that
				// refers to a cell past the end of a shrunken list.
				if (holder == null || position >= adapter.imagePaths.size()) return;
				if (selectMode == SELECT_MODE_OFF) showImage(position);
				else toggleItemSelection(position, holder);
			}

			@Override
			public void onItemLongClick(int position, RecyclerView.ViewHolder holder) {
				// A long press only starts selection mode; while already selecting it is ignored.
				if (selectMode != SELECT_MODE_OFF || position >= adapter.imagePaths.size()) return;
				selectMode = SELECT_MODE_ON;
				toggleItemSelection(position, holder);
			}
		});
	}

	private void showImage(int startIndex) {
		ShowImageActivity.start(this, albumPath, adapter.imagePaths, startIndex, false);
	}

	/**
	 * The holder's tick visibility decides the toggle, and selectedImages follows it; missing
	 * files can't be selected. Removing the last selection leaves selection mode, and reaching the
	 * item count sets allSelected. Example: with 4 items and 3 selected, selecting the fourth
	 * checks the select-all box.
	 */
	private void toggleItemSelection(int position, RecyclerView.ViewHolder holder) {
		String currentImgPath = toAbsolutePath(adapter.imagePaths.get(position));
		ImageAdapter.ImageViewHolder ivh = (ImageAdapter.ImageViewHolder) holder;
		if (!fileExists(currentImgPath)) return;
		if (ivh.toggleSelected()) {
			selectedImages.add(currentImgPath);
			if (selectedImages.size() == adapter.getItemCount()) allSelected = true;
		} else {
			selectedImages.remove(currentImgPath);
			allSelected = false;
			if (selectedImages.isEmpty()) selectMode = SELECT_MODE_OFF;
		}
		refreshUi();
	}

	private void confirmUnlock() {
		if (selectedImages == null || selectedImages.size() <= 0) {
			showToast(R.string.lock_image_not_choose);
			return;
		}
		// Only two button texts are passed, so the dialog has no tip and answers with BTN_INT_OPT
		// or BTN_CANCEL_OPT.
		DialogActivity.showDialog(this, getString(R.string.tip), getString(R.string.unlock_image_tip), getString(R.string.global_cancel), getString(R.string.move_out));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		ActionBar actionBar = getSupportActionBar();
		if (selectMode == SELECT_MODE_OFF) {
			if (actionBar != null) actionBar.setHomeAsUpIndicator(R.drawable.icon_back);
		} else if (actionBar != null) actionBar.setHomeAsUpIndicator(R.drawable.ic_actionbar_close);
		return true;
	}

	@Subscribe
	public void onDialogBtnClicked(BusHelper.IntWrapper value) {
		if (isFinishing()) return;
		// Codes other than the three handled below, BTN_CANCEL_OPT included, are ignored.
		int wrapped = value.getValue();
		if (wrapped == DialogActivity.BTN_INT_OPT) {
			// The result of hasPermission chooses between showing the SdCardPermission request and
			// unlocking at once.
			if (SdCardPermission.getInstance().hasPermission(EditImagesActivity.this, selectedImages)) {
				SdCardPermission.getInstance().requestPermission(EditImagesActivity.this);
			} else {
				startUnlocking();
			}

		} else if (wrapped == DialogActivity.BTN_RIGHT_SDCARD_OPT) {
			if (isFinishing()) {
				return;
			}
			// 8712 is the request code handled by the base class
			startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 8712);
		} else if (wrapped == DialogActivity.BTN_RIGHT_DELETE_OPT) startDeleting();

	}

	@Override
	public void onDirectoryPicked() {
		// Runs once a non-primary volume root has been stored, so unlocking resumes with the
		// current selection.
		startUnlocking();
	}

	private void startUnlocking() {
		// Nothing is touched and the selection is kept when external storage is not mounted.
		if (!StorageUtils.isExternalStorageMounted()) {
			showToast(R.string.sd_not_mounted);
			return;
		}
		asyncTask = new ComputeTask<Integer>() {

			List<String> paths;

			@Override
			protected void onResult(Integer result, Exception exception) {
				onComplete(result, exception);
			}

			@Override
			protected Integer compute() {
				return unlockFiles();
			}

			@Override
			protected void onStart() {
				super.onStart();
				progressDialog.setTitle(R.string.unlocking);
				progressDialog.show();
				// paths is a copy taken here, and the shared selection is emptied so the grid
				// shows no ticks afterwards.
				paths = (List<String>) selectedImages.clone();
				selectedImages.clear();
			}

			protected Integer unlockFiles() {
				int countFailure = 0;
				for (String path : paths) {
					boolean ret = false;
					// Files under the app's external cache are moved to the part of the path after
					// "lock_images": ".../lock_images/DCIM/a.jpg" goes to "/DCIM/a.jpg". Other
					// files go through FileUtils.unlockFile.
					if (path.contains(StorageUtils.getExternalCachePath(EditImagesActivity.this))) {
						String targetPath = StorageUtils.getExternalStorageRoot() + path.substring(path.indexOf("lock_images") + "lock_images".length());
						ret = FileUtils.moveFile(EditImagesActivity.this, path, targetPath, false);
					} else {
						ret = FileUtils.unlockFile(EditImagesActivity.this, path);
					}
					if (ret) {
						// Each success is passed to the handler as a message carrying the path;
						// failures are only counted.
						Message msg = new Message();
						msg.what = 1;
						msg.obj = path;
						EditImagesActivity.this.handler.sendMessage(msg);
					} else {
						countFailure++;
					}
				}
				// The result is the number of failures, so zero means every file succeeded.
				return countFailure;
			}

			protected void onComplete(Integer result, Exception exception) {
				super.onResult(result, exception);
				progressDialog.dismiss();
				// Example: 2 failures out of 5 files show unlock_image_fail with 2; no failures
				// show unlock_all_success.
				if (result > 0) {
					EditImagesActivity.this.showToast(EditImagesActivity.this.getString(R.string.unlock_image_fail, result));
				} else {
					EditImagesActivity.this.showToast(R.string.unlock_all_success);
				}
				paths.clear();
				selectMode = SELECT_MODE_OFF;
				allSelected = false;
				refreshUi();
			}
		};
		asyncTask.execute();
	}

	private void startDeleting() {

		asyncTask = new ComputeTask<Integer>() {

			List<String> paths;

			@Override
			protected void onResult(Integer result, Exception exception) {
				onComplete(result, exception);
			}

			@Override
			protected Integer compute() {
				return deleteFiles();
			}

			@Override
			protected void onStart() {
				super.onStart();
				progressDialog.setTitle(R.string.deleting);
				progressDialog.show();
				paths = (List<String>) selectedImages.clone();
				selectedImages.clear();
			}

			protected Integer deleteFiles() {
				int countFailure = 0;
				for (String path : paths) {
					// Works like unlocking: failures are counted, and each deleted path is sent to
					// the handler.
					if (!FileUtils.deleteFile(EditImagesActivity.this, path)) {
						countFailure++;
					} else {
						Message msg = new Message();
						msg.what = 1;
						msg.obj = path;
						EditImagesActivity.this.handler.sendMessage(msg);
					}
				}
				return countFailure;
			}

			protected void onComplete(Integer result, Exception exception) {
				super.onResult(result, exception);
				progressDialog.dismiss();
				if (result > 0) {
					EditImagesActivity.this.showToast(EditImagesActivity.this.getString(R.string.delete_image_fail, result));
				} else {
					// paths still holds the copy here, so its size chooses the plural message when
					// more than one file was deleted; it is cleared just after.
					if (paths.size() > 1) EditImagesActivity.this.showToast(R.string.delete_image_all_success);
					else EditImagesActivity.this.showToast(R.string.delete_image_success);
				}
				paths.clear();
				selectMode = SELECT_MODE_OFF;
				allSelected = false;
				refreshUi();
			}
		};
		asyncTask.execute();
	}

	@Subscribe
	public void onUnlocked(FileEvent event) {
		if (!TextUtils.isEmpty(event.value)) {
			// The event carries a full path, but only the part after the last "/" is matched
			// against imageNames: "/a/b/c.jpg" becomes "c.jpg". Names not in this album are
			// ignored.
			String name = event.value.substring(event.value.lastIndexOf("/") + 1);
			int pos = imageNames.indexOf(name);
			if (pos == -1) return;
			imageNames.remove(pos);
			adapter.notifyDataSetChanged();
			// Once the album is empty, the progress dialog is closed and the screen finishes.
			if (imageNames.size() == 0) {
				progressDialog.dismiss();
				finish();
			}
		}
	}

	// Drops the cached thumbnail of a moved or deleted file and announces it on the bus
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// msg.what is not checked, so every message sent here must carry a path string. The
			// handler uses the looper of the thread that builds the activity.
			String path = (String) msg.obj;
			imageManager.invalidate(new File(path));
			BusHelper.getBus().post(new FileEvent(path));
			return true;
		}
	});

	private String toAbsolutePath(String fileName) {
		// Example: album "/x/album" and name "a.jpg" give "/x/album/a.jpg".
		return albumPath + File.separator + fileName;
	}

	private boolean fileExists(String path) {
		// Missing files are logged and then treated as unselectable by the callers.
		if (!(new File(path).exists())) {
			Logger.getInstance().debug("mythfile not found: \" + path");
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Binds each name to a grid cell. A thumbnail is requested only when the file exists, and the
	 * tick shows when the cell's absolute path is in selectedImages.
	 */
	class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {

		private LayoutInflater inflater;
		private ArrayList<String> imagePaths;
		private ItemClickListener itemListener;

		public ImageAdapter(Context context, ArrayList<String> imageNames) {
			inflater = LayoutInflater.from(context);
			imagePaths = imageNames;
		}

		public void setItemListener(ItemClickListener listener) {
			itemListener = listener;
		}

		@Override
		public ImageAdapter.ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = inflater.inflate(R.layout.item_image_in_album, parent, false);
			return new ImageViewHolder(v);
		}

		@Override
		public void onBindViewHolder(final ImageAdapter.ImageViewHolder holder, final int position) {
			String path = toAbsolutePath(imagePaths.get(position));
			File file = new File(path);
			int maxWidth = DensityUtils.dpToPx(EditImagesActivity.this, 112);
			if (file.exists()) {
				// ".mxloc" files give the chain CryptoFiles.toUri(file) instead of the file
				// itself; the size, placeholder and error arguments are the same for both.
				if (path.endsWith(".mxloc")) {
					Picasso.with(EditImagesActivity.this).load(CryptoFiles.toUri(file)).resize(maxWidth, maxWidth).placeholder(R.drawable.pic_load)
							.error(R.drawable.pic_fail).centerCrop().into(holder.thumbImage);
				} else {
					Picasso.with(EditImagesActivity.this).load(file).resize(maxWidth, maxWidth).placeholder(R.drawable.pic_load)
							.error(R.drawable.pic_fail).centerCrop().into(holder.thumbImage);
				}
			} else {
				Picasso.with(EditImagesActivity.this).cancelRequest(holder.thumbImage);
				holder.thumbImage.setImageResource(R.drawable.pic_fail);
			}
			if (selectedImages.contains(path)) holder.tickImage.setVisibility(View.VISIBLE);
			else holder.tickImage.setVisibility(View.GONE);

			// Listeners are set again on every bind so that the captured position matches the
			// current binding.
			if (itemListener != null) {
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						itemListener.onItemClick(position, holder);
					}
				});
				holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						itemListener.onItemLongClick(position, holder);
						return true;
					}
				});
			}
		}

		@Override
		public int getItemCount() {
			return imagePaths.size();
		}

		class ImageViewHolder extends RecyclerView.ViewHolder {

			public ImageViewHolder(View itemView) {
				super(itemView);
				thumbImage = (ImageView) itemView.findViewById(R.id.siv_image);
				tickImage = (ImageView) itemView.findViewById(R.id.iv_tick);
			}

			public ImageView thumbImage;
			public ImageView tickImage;

			/**
			 * Returns the new state: true when the tick has just been made visible.
			 */
			public boolean toggleSelected() {
				boolean selected = false;
				if (tickImage.getVisibility() == View.VISIBLE) tickImage.setVisibility(View.GONE);
				else {
					tickImage.setVisibility(View.VISIBLE);
					selected = true;
				}
				return selected;
			}
		}
	}
}
