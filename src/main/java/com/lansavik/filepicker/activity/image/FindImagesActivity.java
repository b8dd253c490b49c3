/*
 * Scans storage in a background ComputeTask for files ending in ".mxloc" or ".lok" whose MIME
 * type, looked up from the lowercased name, is an image type. It skips paths already stored in
 * FileDatabaseHelper under type 1, then records new finds under that same type. The button drives
 * the flow: it starts the scan and shows the scanning state, and once the scan ends it shows the
 * count and finishes the activity. The worker posts progress text through the shared handler.
 * onDestroy clears that handler so no UI work is done after the activity is gone.
 */
package com.lansavik.filepicker.activity.image;

import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lansavik.filepicker.R;
import com.lansavik.filepicker.database.FileDatabaseHelper;
import com.lansavik.filepicker.fragment.PhotoSafeFragment;
import com.lansavik.filepicker.util.FileUtils;
import com.lansavik.filepicker.util.StorageUtils;
import com.lansavik.general.async.ComputeTask;
import com.lansavik.general.util.ExternalStorage;
import com.lansavik.general.util.Logger;
import com.lansavik.majorui.MajorActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import z.hol.time.Stopwatch;

/**
 * 寻找加密图片的Activity
 */
public class FindImagesActivity extends MajorActivity {
	
	private TextView scanningText;
	private TextView scanDoneText;
	private TextView tipsText;
	private Button actionButton;
	private List<String> excludedPaths;

	private List<File> foundFiles = new ArrayList<File>();
	private ScanImagesTask scanTask;
	private Stopwatch scanTimer = new Stopwatch();
	private ExternalStorage storageHelper;

	private Handler handler = new Handler();

	@Override
	protected boolean cancelLineRequest() {
		return true;
	}

	@Override
	protected void onInitView() {
		setContentView(R.layout.activity_find_image);
		// Paths already recorded under type 1 become the exclusion list, so files saved by an
		// earlier scan are not counted again.
		excludedPaths = FileDatabaseHelper.queryPaths(activity, 1);

		scanningText = (TextView) findViewById(R.id.scaning);
		scanDoneText	=	(TextView) findViewById(R.id.scaning_done);
		tipsText	=	(TextView) findViewById(R.id.tips);
		actionButton = (Button) findViewById(R.id.button);
		actionButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				scanTask = new ScanImagesTask();
				scanTask.execute();
				showScanningState();
			}
		});
		initViews();
		storageHelper = ExternalStorage.getInstance();
		storageHelper.init(activity);
		storageHelper.refreshPath();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The scan thread checks this field before posting progress and before showing results, so
		// clearing it here stops UI updates to a destroyed activity.
		handler = null;
		if (scanTask != null) {
			scanTask.cancel(true);
		}
	}

	private void initViews() {
		scanningText.setVisibility(View.INVISIBLE);
		scanDoneText.setVisibility(View.GONE);
		tipsText.setText(R.string.find_images_time_tip);
		actionButton.setText(R.string.find_images_button_begin);
	}

	private void showScanningState() {
		scanningText.setVisibility(View.VISIBLE);
		actionButton.setText(R.string.find_images_button_doing);
		actionButton.setEnabled(false);
	}

	private void showScanResult() {
		scanningText.setVisibility(View.GONE);
		scanDoneText.setVisibility(View.VISIBLE);
		actionButton.setEnabled(true);
		// The click listener is replaced, so after a scan the button closes the screen instead of
		// starting another scan.
		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if (foundFiles.size() == 0) {
			tipsText.setText(R.string.find_images_find_none);
			actionButton.setText(R.string.find_images_button_finish);
		} else {
			String str = getString(R.string.find_images_found, String.valueOf(foundFiles.size()));
			tipsText.setText(Html.fromHtml(str));
			actionButton.setText(R.string.find_images_button_watch);
			for (File file : foundFiles) {
				// Writing the finds under type 1 also adds them to the list isExcluded checks on
				// later scans.
				FileDatabaseHelper.addFile(activity, 1, file.getAbsolutePath());
			}
			PhotoSafeFragment.needsRefresh = true;
		}
	}

	private void scanDirectory(File dir, int depth) {
		// Depth limit: a root is depth 0, so directories down to depth 4 are listed. For example,
		// /root/a/b/c/d is listed, but its subdirectories are entered at depth 5 and return
		// without listing.
		if (depth < 5) {
			File[] children = dir.listFiles();
			scanTimer.mark();
			// Once the stopwatch started in compute reports more than 300 after mark(), every
			// visited directory posts its path to the scanning text on the main thread.
			if (scanTimer.getElapsed() > 300) {
				final String path = dir.getAbsolutePath();
				Handler h = handler;
				if (h != null) {
					h.post(new Runnable() {
						@Override
						public void run() {
							Logger.getInstance().debug("myth setText");
							scanningText.setText(
							String.format(getResources().getString(
								R.string.find_images_scanning), path));
						}
					});
				}
			}
			if (children != null) {
				for (File child : children) {
					// Dot-prefixed directories are not entered. Other entries count only if the
					// extension matches, the path is not excluded and the MIME type starts with
					// "image".
					if (child.isDirectory() && !child.getName().startsWith(".")) {
						scanDirectory(child, depth + 1);
						Logger.getInstance().debug("myth"+child.getAbsolutePath());
					} else if ((child.getName().endsWith(".mxloc") || child.getName().endsWith(".lok"))
							&& !isExcluded(child.getAbsolutePath())) {
						String mimeType = FileUtils.getMimeType(child.getName().toLowerCase());
						if (mimeType != null && mimeType.startsWith("image")) {
							foundFiles.add(child);
							Logger.getInstance().debug("myth file"+child.getAbsolutePath());
						}else{
							Logger.getInstance().debug("myth file not image"+child.getAbsolutePath());
						}
					}
				}
			}
		}
	}

	/**
	 * Exclusion is an exact, case-sensitive match on the absolute path, checked by a linear pass
	 * over the list.
	 */
	private boolean isExcluded(String location) {
		for (String path : excludedPaths) {
			if (path.equals(location)) {
				return true;
			}
		}
		return false;
	}

	private class ScanImagesTask extends ComputeTask {

		@Override
		protected Object compute() {
			String root;
			scanTimer.start();
			root = StorageUtils.getExternalStorageRoot();
			// The secondary storage path is scanned first, if there is one, and then the primary
			// root; both add to the same foundFiles list.
			if (storageHelper.hasStoragePath()) {
				Logger.getInstance().debug("myth extSDCard:"+storageHelper.getStoragePath().getAbsolutePath());
				scanDirectory(storageHelper.getStoragePath(), 0);
			}
			Logger.getInstance().debug("myth scan begin"+ root);
			scanDirectory(new File(root), 0);
			Logger.getInstance().debug("myth scan down");
			return null;
		}

		@Override
		protected void onResult(Object result, Exception e) {
			// When the handler is null the activity has been destroyed, so the result screen and
			// the database writes are skipped.
			if (handler != null) {
				showScanResult();
			}
			super.onResult(result, e);
		}
	}
}
