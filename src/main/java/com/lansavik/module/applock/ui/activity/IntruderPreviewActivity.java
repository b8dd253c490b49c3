/*
 * Shows one intruder record's image full screen, with a delete action. start passes the record as
 * a serializable extra and waits for a result, and initViews reads it back. loadImage first
 * decodes only the image bounds, decrypting .mxloc files through CryptoFiles, to choose which
 * screen dimension to request. Deleting runs asynchronously; on success it returns result code 1
 * with the original intent before finishing.
 */
package com.lansavik.module.applock.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.d.b.ImageLoaderProvider;
import com.squareup.picasso.Picasso;
import com.lansavik.general.helper.DisplayHelper;
import com.lansavik.majorui.MajorActivity;
import com.lansavik.module.applock.R;
import com.lansavik.module.applock.intruder.IntruderRecord;
import com.lansavik.module.lockcommon.crypto.CryptoFiles;
import com.lansavik.module.lockcommon.dialog.LockDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

import uk.co.senab.photoview.PhotoView;

public class IntruderPreviewActivity extends MajorActivity {

	/**
	 * Request code 0; the caller gets result code 1 only after a successful delete.
	 */
	public static void start(Activity activity, IntruderRecord record) {
		Intent intent = new Intent(activity, IntruderPreviewActivity.class);
		intent.putExtra("intruder", record);
		activity.startActivityForResult(intent, 0);
	}

	private IntruderRecord intruder;
	private Picasso imageLoader;
	private int screenWidth;
	private int screenHeight;

	protected boolean isTranslucent() {
		return true;
	}

	@Override
	protected void onInitView() {
		Intent intent = getIntent();
		// A missing intent closes the screen, while a missing record leaves it open with no
		// content set.
		if (intent == null) {
			finish();
			return;
		}

		intruder = (IntruderRecord) intent.getSerializableExtra("intruder");
		if (intruder != null) {
			setContentView(R.layout.item_show_image);
			setTitle(R.string.spy_preview_title);

			screenWidth = DisplayHelper.getScreenWidth();
			screenHeight = DisplayHelper.getScreenHeight();

			imageLoader = ImageLoaderProvider.get(this);
			PhotoView photoView = (PhotoView) findViewById(R.id.pv_image);
			final View progressBar = findViewById(R.id.progress_img);
			loadImage(photoView, intruder, progressBar);
		}
	}

	/**
	 * Returns early, without showing the progress bar, when the view, record or path is missing or
	 * the file does not exist. Both listener methods hide the progress bar, so either callback
	 * ends the loading indicator.
	 */
	private void loadImage(ImageView imageView, IntruderRecord mImageItem, final View progressBar) {
		if (imageView == null || mImageItem == null) return;

		String path = mImageItem.getPath();
		if (TextUtils.isEmpty(path)) return;

		File img = new File(path);
		if (!img.exists()) return;

		Callback listener = new Callback() {

			@Override
			public void onSuccess() {
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onError() {
				progressBar.setVisibility(View.GONE);
			}
		};

		progressBar.setVisibility(View.VISIBLE);

		// Files ending in .mxloc are treated as encrypted and go through CryptoFiles for both the
		// bounds pass and the final load.
		boolean isEncrypted = path.endsWith(".mxloc");

		// decode bounds
		int reqWidth = 0;
		int reqHeight = 0;

		BitmapFactory.Options options = new BitmapFactory.Options();
		// Reads only the dimensions into options, so no pixel data is decoded in this pass.
		options.inJustDecodeBounds = true;

		InputStream is = null;
		try {
			is = new FileInputStream(img);
			if (isEncrypted) {
				is = CryptoFiles.wrapStream(is, img.length());
			}
			BitmapFactory.decodeStream(is, null, options);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Portrait images are bounded by the screen height, and landscape or square ones by its
		// width, with the other request dimension left at 0. For example, a 3000x4000 photo on a
		// 1080x1920 screen gives reqWidth 0 and reqHeight 1920.
		if (options.outHeight > options.outWidth) {
			reqHeight = screenHeight;
		} else {
			reqWidth = screenWidth;
		}

		// Both branches pass the same size and the same two drawables; encrypted files supply a
		// CryptoFiles URI, plain files the File itself.
		if (isEncrypted) {
			ImageLoaderProvider.get(this)
					.load(CryptoFiles.toUri(img))
					.resize(reqWidth, reqHeight)
					.placeholder(R.drawable.pic_default)
					.error(R.drawable.pic_fail)
					.into(imageView, listener);
		} else {
			imageLoader.load(img)
					.resize(reqWidth, reqHeight)
					.placeholder(R.drawable.pic_default)
					.error(R.drawable.pic_fail)
					.into(imageView, listener);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_spy_single, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Deleting requires confirmation first, and the menu event still goes to super either way.
		if (item.getItemId() == R.id.action_delete_all) {
			showDeleteDialog(R.string.spy_record_dialog_delete, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					deleteIntruder();
				}
			});
		}
		return super.onOptionsItemSelected(item);
	}

	private void showDeleteDialog(int textId, DialogInterface.OnClickListener listener) {
		View root = LayoutInflater.from(this).inflate(R.layout.activity_dialog, null, false);
		LockDialog.Builder builder = new LockDialog.Builder(this);
		builder.setCustomView(root);
		builder.setTitle(R.string.spy_record_dialog_title);
		builder.setMessage(textId);
		builder.setNegativeButton(R.string.global_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(R.string.delete, listener);
		LockDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Success or false goes to handleResult; an error shows the failure toast and finishes without
	 * setting a result.
	 */
	private void deleteIntruder() {
		IntruderRecord.deleteAsync(this, intruder)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<Boolean>() {

					@Override
					public void onNext(Boolean success) {
						handleResult(success);
					}

					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
						showToast(R.string.delete_failed);
						finish();
					}
				});
	}

	private void handleResult(Boolean success) {
		if (success) {
			showToast(R.string.delete_success);
			// Returns the original intent, which still carries the record extra, so the caller can
			// tell which record was deleted.
			setResult(1, getIntent());
		} else {
			showToast(R.string.delete_failed);
		}
		finish();
	}
}
