/*
 * Shows a ranked list of promoted apps, lets the user lock or unlock the installed ones and
 * install the others. The list comes from a twelve-hour file cache. When the cache yields nothing,
 * it comes from a network request instead, and a successful response with id 3 goes to
 * onAppsLoaded. There each entry is marked installed or not against the device's launcher
 * activities, and it is pre-selected if the lock database holds it. Item taps toggle locks through
 * updateLockState once needsPermission allows it. Install taps go to the market or to the bound
 * download service. The annotated handlers keep item states in sync with downloads and package
 * changes.
 */
package com.lansavik.module.applock.ui.activity;

import android.content.ComponentName;
import com.d.b.ImageLoaderProvider;
import com.squareup.picasso.Picasso;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.otto.Subscribe;
import com.lansavik.baseui.app.BaseActivity;
import com.lansavik.baseui.framework.module.ModuleInjector;
import com.lansavik.general.base.http.line.HttpResult;
import com.lansavik.general.config.FileCache;
import com.lansavik.general.helper.BusHelper;
import com.lansavik.general.helper.DisplayHelper;
import com.lansavik.general.helper.NetworkUtils;
import com.lansavik.majorui.LoadingStateHandler;
import com.lansavik.majorui.LoadingStateViews;
import com.lansavik.module.applock.data.AnalyticsEvents;
import com.lansavik.module.applock.R;
import com.lansavik.module.applock.adapter.HotAppAdapter;
import com.lansavik.module.applock.api.ApiClient;
import com.lansavik.module.applock.lock.LockManager;
import com.lansavik.module.applock.lockutil.AccessibilityHelper;
import com.lansavik.module.applock.lockutil.AppChangeEvents;
import com.lansavik.module.applock.lockutil.AppLockManager;
import com.lansavik.module.applock.lockutil.InstallLauncher;
import com.lansavik.module.applock.lockutil.SystemHelper;
import com.lansavik.module.applock.model.SizeInfo;
import com.lansavik.module.applock.service.DownloadService;
import com.lansavik.module.applock.setting.AppLockDatabase;
import com.lansavik.module.applock.setting.LockPreferences;
import com.lansavik.module.applock.setting.ToastUtils;
import com.lansavik.module.lockcommon.dialog.LockDialog;
import com.lansavik.modules.card.AdBanner;
import com.lansavik.modules.card.AdProvider;
import com.lansavik.sta.analytics.ProxyHolder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import z.hol.loadingstate.view.SimpleViewWithLoadingState;
import z.hol.json.JsonUtils;

public class HotAppActivity extends LockBaseActivity {

	/**
	 * Fetched in onCreate and read by the install click handler for the channel check and the
	 * install preference.
	 */
	private LockPreferences settings;

	private SimpleViewWithLoadingState loadingView;
	private HotAppAdapter adapter;
	private RecyclerView recyclerView;
	/**
	 * Set when the service connects and cleared when it disconnects, so it is null until binding
	 * completes.
	 */
	private DownloadService.DownloadBinder downloadService;
	/**
	 * Stays null when no ad provider module or card is available.
	 */
	private AdBanner adView;

	@Override
	protected void onInitView() {
		setContentView(R.layout.layout_hot_app);
		setTitle(R.string.top_hot_title);

		loadingView = (SimpleViewWithLoadingState) findView(R.id.loading);
		recyclerView = (RecyclerView) loadingView.getDataView();
		LoadingStateViews.setupLoadingView(this, loadingView);
		LoadingStateViews.setupNetworkErrorView(this, loadingView);
		LoadingStateViews.setupEmptyListView(this, loadingView);

		View errorView = LayoutInflater.from(this).inflate(R.layout.layout_hot_empty_view, null, false);
		LoadingStateHandler stateHandler = new LoadingStateHandler(this, errorView);
		loadingView.setOnStateChangedListener(stateHandler);
		loadingView.setErrorView(errorView);

		findView(R.id.root_tip).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadingView.showLoading();
				loadHotApps();
			}
		});

		setupAppList();

		ImageLoaderProvider.get(this)
				.load(R.drawable.lock__bg_ranking_top)
				.resize(DisplayHelper.getScreenWidth(), 0)
				.into((ImageView) findViewById(R.id.top_background));

		loadAd();
	}

	/**
	 * Picks a Chinese or English list name by locale; the name also keys the cache file, e.g.
	 * ".pro.list.onelocker_top_en" for a non-Chinese locale.
	 */
	private void loadHotApps() {
		String name;
		if (SystemHelper.isChineseLocale(this)) {
			name = "onelocker_top";
		} else {
			name = "onelocker_top_en";
		}

		// 12 * 60 * 60 * 1000 = 43,200,000 ms, a twelve-hour window for reusing cached content.
		FileCache cache = new FileCache(this, ".pro.list." + name, 12 * 60 * 60 * 1000L);
		String content = cache.readIfFresh();
		// Empty cache content triggers a network fetch; otherwise the cached JSON is parsed and
		// takes the same onAppsLoaded path as a network result.
		if (TextUtils.isEmpty(content)) {
			ApiClient.getInstance(this)
					.getPromoList(name, getLineHandler());
		} else {
			onAppsLoaded(JsonUtils.listFromJson(content, SizeInfo.class));
		}
	}

	private void setupAppList() {
		LinearLayoutManager manager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(manager);

		adapter = new HotAppAdapter(this);
		recyclerView.setAdapter(adapter);
		adapter.setItemClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Relies on the row's tag holding the item position as an Integer; any other tag
				// type would fail the cast.
				int position = (int) v.getTag();
				SizeInfo sizeInfo = adapter.getItem(position);
				// Unlocking an already selected item is always allowed. Locking requires
				// needsPermission to return false, and that call may itself show a permission
				// dialog, in which case the tap changes nothing.
				if (sizeInfo != null && (sizeInfo.isSelected() || !needsPermission())) {
					sizeInfo.setSelected(!sizeInfo.isSelected());
					// Stamps the item with the tap time just before updateLockState stores the
					// lock.
					sizeInfo.setSize2(System.currentTimeMillis());
					updateLockState(sizeInfo, sizeInfo.isSelected());
					adapter.notifyItemChanged(position);
					BusHelper.getBus().post(sizeInfo);
				}
			}
		});
		adapter.setInstallClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int position = (int) v.getTag();
				SizeInfo sizeInfo = adapter.getItem(position);
				if (sizeInfo != null) {
					ProxyHolder.getInstance(AnalyticsEvents.class).recordInstallClick(sizeInfo.getPackageName());
					// Special-channel builds always go straight to the market and skip the
					// preference and download path.
					if (settings.isSpecialChannel()) {
						InstallLauncher.openMarket(HotAppActivity.this, sizeInfo.getPackageName());
						return;
					}

					// Defaults to true, so without an explicit preference installs also go through
					// the market.
					boolean isDownload = (Boolean) settings.getPreference("pref_install_from_market", true, Boolean.class);
					if (isDownload) {
						InstallLauncher.openMarketNewTask(HotAppActivity.this, sizeInfo.getPackageName());
					} else {
						// 2: enough free storage for the download
						if (BaseActivity.checkStorageSpace(sizeInfo.parseSizeBytes()) != 2) {
							ToastUtils.show(HotAppActivity.this, getString(R.string.top_hot_sdcard_error));
							return;
						}
						if (!NetworkUtils.isNetworkAvailable(HotAppActivity.this)) {
							ToastUtils.show(HotAppActivity.this, getString(R.string.top_hot_network_disconnect));
							return;
						}

						// A negative result means the download did not start, and the row keeps
						// its previous state.
						if (downloadService == null) {
							return;
						}
						int result = downloadService.startDownload(sizeInfo);
						if (result >= 0) {
							// 1: downloading
							sizeInfo.setState(1);
							adapter.notifyItemChanged(position);
						}
					}
				}
			}
		});
	}

	/**
	 * A null list shows the error view. Otherwise each entry's state is rebuilt from the device: a
	 * package with a launcher activity that is also in the lock database becomes state 2 and
	 * selected, while a package with no launcher activity becomes state 0 even if it is installed.
	 */
	public void onAppsLoaded(List<SizeInfo> list) {
		if (list == null) {
			loadingView.hideLoading();
			loadingView.showError();
			return;
		}

		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Only packages that expose a launcher activity count as installed.
		List<ResolveInfo> packages = getPackageManager().queryIntentActivities(mainIntent, 0);
		List<String> installedApps = new ArrayList<>(packages.size());
		for (ResolveInfo info : packages) {
			installedApps.add(info.activityInfo.packageName);
		}

		ArrayMap<String, Long> lockedApps = AppLockDatabase.getPackageDates(this);
		for (SizeInfo sizeInfo : list) {
			String pkg = sizeInfo.getPackageName();
			if (installedApps.contains(pkg)) {
				// 2: installed
				sizeInfo.setState(2);
				// Entries that are not in the database keep whatever selected flag they arrived
				// with.
				if (lockedApps.containsKey(pkg)) {
					sizeInfo.setSelected(true);
				}
			} else {
				// 0: not installed
				sizeInfo.setState(0);
			}
		}

		loadingView.hideLoading();
		showApps(list);
	}

	/**
	 * Returns true when locking must wait for a permission, and shows a dialog as a side effect.
	 * With empty usage stats it asks for usage access only if that settings screen resolves, and
	 * otherwise falls through to false. With usage stats present it checks needsUsageAccess, then
	 * whether AppLockManager reports the lock as configured.
	 */
	private boolean needsPermission() {
		if (SystemHelper.isUsageStatsEmpty(this)) {
			Intent intent = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
			if (SystemHelper.isIntentResolvable(this, intent)) {
				showUsageAccessDialog();
				return true;
			}
		} else {
			if (SystemHelper.needsUsageAccess(this)) {
				showAccessibilityDialog();
				return true;
			} else {
				AppLockManager manager = AppLockManager.getInstance();
				return !manager.ensureLockConfigured(this);
			}
		}

		return false;
	}

	/**
	 * Shows a toast naming the app by its alias, or by its name when the alias is empty. It then
	 * adds or removes the package in AppLockDatabase, records the new state for analytics and
	 * dispatches the matching action for that single package to LockManager.
	 */
	private void updateLockState(SizeInfo sizeInfo, boolean bLock) {
		int textId;
		if (bLock) {
			textId = R.string.lock_status_locked;
		} else {
			textId = R.string.lock_status_unlocked;
		}

		String pkg = sizeInfo.getPackageName();
		String text = getString(textId, sizeInfo.getDisplayName());
		ToastUtils.show(HotAppActivity.this, text);

		// Only the lock branch stores this time with the package.
		long time = sizeInfo.getSize2();
		if (bLock) {
			AppLockDatabase.addAppWithDate(this, pkg, time);
			ProxyHolder.getInstance(AnalyticsEvents.class)
					.recordState(pkg, "locked");
		} else {
			AppLockDatabase.removeApp(this, pkg);
			ProxyHolder.getInstance(AnalyticsEvents.class)
					.recordState(pkg, "unlocked");
		}

		// 0: lock, 1: unlock
		int actionId = bLock ? 0 : 1;
		LockManager.getInstance(activity)
				.dispatchAction(actionId, new String[]{pkg});
	}

	/**
	 * An empty list shows the error view, which is the custom empty layout set in initViews.
	 */
	private void showApps(List<SizeInfo> list) {
		if (list.isEmpty()) {
			loadingView.showError();
		} else {
			adapter.setItems(list);
		}
	}

	/**
	 * The dialog can't be cancelled, so the user must choose later or open; open launches the
	 * usage access settings screen.
	 */
	private void showUsageAccessDialog() {
		LockDialog.Builder builder = new LockDialog.Builder(this);
		builder.setIconRes(R.drawable.lock__ic_popup_access)
				.setSubTitle(R.string.lock_permission_tip);
		builder.setNegativeButton(R.string.lock_goto_later, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(R.string.lock_goto_open, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
				startActivity(intent);
			}
		});
		LockDialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Built like the usage access dialog and equally non-cancelable, but its open button leads to
	 * the accessibility settings.
	 */
	private void showAccessibilityDialog() {
		LockDialog.Builder builder = new LockDialog.Builder(this);
		builder.setIconRes(R.drawable.lock__ic_popup_access)
				.setSubTitle(R.string.lock_accessibility_tip);
		builder.setNegativeButton(R.string.lock_goto_later, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(R.string.lock_goto_open, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				AccessibilityHelper.openAccessibilitySettings(HotAppActivity.this);
			}
		});
		LockDialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * On connect, marks rows whose package is already downloading as state 1, so downloads started
	 * earlier show correctly; only items already in the adapter are covered.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
			downloadService = (DownloadService.DownloadBinder) iBinder;
			ArrayList<String> downloadingNames = downloadService.getDownloadingNames();
			for (int i = 0; i < adapter.getItemCount(); i++) {
				SizeInfo sizeInfo = adapter.getItem(i);
				if (downloadingNames.contains(sizeInfo.getPackageName())) {
					sizeInfo.setState(1);
					adapter.notifyItemChanged(i);
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			downloadService = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Paired with the unregister in onDestroy.
		BusHelper.register(this);
		bindService(new Intent(this, DownloadService.class), serviceConnection, BIND_AUTO_CREATE);
		settings = LockPreferences.getInstance(this);

		// loadingView is assigned only in initViews, so initViews must have run before this line.
		loadingView.showLoading();
		loadHotApps();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		BusHelper.unregister(this);
		unbindService(serviceConnection);
		releaseAd();
	}

	@Override
	public void onSuccess(int id, int reqCode, Header[] headers, HttpResult result) {
		super.onSuccess(id, reqCode, headers, result);
		// Only request id 3 is handled; a null result leaves the loading view as it is.
		switch (id) {
			case 3:
				if (result != null) {
					onAppsLoaded((List<SizeInfo>) result.getValue());
				}
				break;
		}
	}

	@Override
	public void onFailure(int id, int reqCode, Header[] headers, HttpResult result, Throwable throwable) {
		super.onFailure(id, reqCode, headers, result, throwable);
		// Any failed request, whatever its id, replaces the loading state with the error view.
		loadingView.hideLoading();
		loadingView.showError();
	}

	@Subscribe
	public void onDownloadEvent(SizeInfo sizeInfo) {
		for (int i = 0; i < adapter.getItemCount(); i++) {
			SizeInfo info = adapter.getItem(i);
			if (info.getPackageName().equals(sizeInfo.getPackageName())) {
				info.setState(sizeInfo.getState());
				adapter.notifyItemChanged(i);
				break;
			}
		}
	}

	@Subscribe
	public void onPackageInstalled(AppChangeEvents.PackageInstalledEvent event) {
		String pkg = event.getValue();
		boolean isLocked = event.getFlag();
		for (int i = 0; i < adapter.getItemCount(); i++) {
			SizeInfo info = adapter.getItem(i);
			if (info.getPackageName().equals(pkg)) {
				info.setState(2);
				info.setSelected(isLocked);
				adapter.notifyItemChanged(i);
				break;
			}
		}
	}

	@Subscribe
	public void onPackageRemoved(AppChangeEvents.PackageRemovedEvent event) {
		String pkg = event.getValue();
		for (int i = 0; i < adapter.getItemCount(); i++) {
			SizeInfo info = adapter.getItem(i);
			if (info.getPackageName().equals(pkg)) {
				info.setState(0);
				info.setSelected(false);
				adapter.notifyItemChanged(i);
				break;
			}
		}
	}

	/**
	 * Does nothing when the cads module is absent or returns no card.
	 */
	private void loadAd() {
		ViewGroup adContainer = (ViewGroup) findView(R.id.ad_container);
		AdProvider provider = (AdProvider) ModuleInjector.getModule("cads", AdProvider.class);
		if (provider != null) {
			adView = provider.createCard(this, "YOUR_AD_SLOT_ID", -1, 1);
			if (adView != null) {
				adView.bindView(adContainer);
			}
		}
	}

	private void releaseAd() {
		if (adView != null) {
			adView.refresh();
		}
	}
}
