/*
 * Shows the app-lock selection screen. A background task builds one list and hands it to
 * AppSelectAdapter: an optional permission row, headed groups of advanced and switcher toggles,
 * then launcher apps, with locked apps first and the rest grouped under sorted first-letter
 * headers. A scroll listener keeps a pinned cover label in step with the first visible group. On
 * first lazy load, the fragment runs a chain of checks (numeric password, usage access,
 * accessibility). Once all pass, it asks ApiClient for an update; the reply leads to an upgrade
 * dialog backed by a bound UpgradeService or to a rate prompt driven by launch counts in
 * LockPreferences. Bus events reload the list on package install or removal and refresh rows when
 * an app's lock state changes.
 */
package com.lansavik.module.applock.setting;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.lansavik.general.GeneralPrefs;
import com.lansavik.baseui.view.StyledToast;
import com.lansavik.baseui.util.ProductCode;
import z.hol.util.net.NetworkUtil;
import com.lansavik.general.base.http.line.HttpResult;
import com.lansavik.general.helper.BusHelper;
import com.lansavik.general.util.Logger;
import com.lansavik.general.async.BackgroundTask;
import com.lansavik.general.async.TaskUtil;
import com.lansavik.majorui.MajorFragment;
import com.lansavik.module.applock.R;
import com.lansavik.module.applock.callbacks.Cancelable;
import com.lansavik.module.applock.callbacks.ResultCallback;
import com.lansavik.module.applock.model.SizeInfo;
import com.lansavik.module.applock.lockutil.FloatWindowHelper;
import com.lansavik.module.applock.lock.LockManager;
import com.lansavik.module.applock.service.UpgradeService;
import com.lansavik.module.applock.api.UpdateResult;
import com.lansavik.module.applock.api.ApiClient;
import com.lansavik.module.applock.text.TextWidthCache;
import com.lansavik.module.applock.lockutil.AccessibilityHelper;
import com.lansavik.module.applock.lockutil.AppLockHelper;
import com.lansavik.module.applock.lockutil.SystemHelper;
import com.lansavik.module.applock.lockutil.InstallLauncher;
import com.lansavik.module.applock.lockutil.AppChangeEvents;
import com.lansavik.module.applock.lockutil.AppLockManager;
import com.lansavik.module.applock.lockutil.AppOpsChecker;
import com.lansavik.module.applock.view.anim.OvershootItemAnimator;
import com.lansavik.module.lockcommon.dialog.LockDialog;
import com.lansavik.module.applock.data.AnalyticsEvents;
import com.lansavik.sta.analytics.ProxyHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;

import pinyin.lib.core.PinyinConverter;
import z.hol.loadingstate.view.SimpleViewWithLoadingState;
import com.lansavik.general.helper.NetworkUtils;

public class SelectAppFragment extends MajorFragment implements Cancelable {
    /**
     * Set in onActivityCreated only when the host activity implements ResultCallback; stays null
     * otherwise, and onStart checks for that.
     */
    private ResultCallback mResultCallback;
    private LockPreferences prefs;
    private AppLockHelper appLockHelper;
    /**
     * Only read for debug logging in onScrolled; nothing in this class writes it, so it stays 0.
     */
    private int lastScrollPosition;
    private TextView coverView;
    private AppSelectAdapter adapter;
    private int versionCode;
    /**
     * Parallel to advancedTitles/advancedDescs/advancedKeys by index; LoadTask loops over
     * advancedTitles.length, so these arrays must be at least that long.
     */
    private int[] advancedIcons = {R.drawable.lock__ic_install, R.drawable.lock__ic_call, R.drawable.lock__ic_setting};
    /**
     * Parallel to the switcher string arrays by index. Skipping an entry in LoadTask uses
     * continue, so index i still lines up across all four arrays.
     */
    private int[] switcherIcons = {
            R.drawable.lock__ic_wifi,
            R.drawable.lock__ic_bluetooth,
            R.drawable.lock__ic_data,
            R.drawable.lock__ic_sync
    };
    private String[] advancedTitles;
    private String[] advancedDescs;
    private String[] advancedKeys;
    private String[] switcherTitles;
    private String[] switcherDescs;
    private String[] switcherKeys;
    /**
     * Replaced by each reload; buildAppList and markLockedApps poll this field's isCancelled, so
     * it must point at the running task.
     */
    private BackgroundTask<Void, Void, List<AppEntry>> loadTask;
    private RecyclerView recyclerView;
    private SimpleViewWithLoadingState loadingView;
    /**
     * Smallest sort key among unlocked apps, set by groupApps on the background thread before
     * updateAppList passes it to the adapter as its target package.
     */
    private String firstCategory;
    private LockDialog accessDialog;
    private LockDialog upgradeDialog;
    private LockDialog passwordDialog;
    /**
     * Non-null only between onServiceConnected and onServiceDisconnected; the upgrade button skips
     * startUpgrade while it is null but still shows the downloading toast.
     */
    private UpgradeService.UpgradeBinder upgradeBinder;
    /**
     * Set true right after bindService in onLineResult so onDestroy knows to unbind.
     */
    private boolean upgradeBound;
    private LockDialog rateDialog;
    /**
     * Guards onLazyLoad so the version lookup and permission chain run once per fragment instance.
     */
    private boolean firstLaunch = true;
    private ServiceConnection upgradeConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            upgradeBinder = (UpgradeService.UpgradeBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            upgradeBinder = null;
        }
    };

    /**
     * Static and not assigned in this class; when non-null it is added before the fragment's own
     * listener, so RecyclerView calls it first on each scroll.
     */
    private static RecyclerView.OnScrollListener scrollListener;

    @Subscribe
    public void onPackageInstalled(AppChangeEvents.PackageInstalledEvent event) {
        // Installs start a full reload instead of patching the adapter, because grouping and
        // first-letter headers depend on the whole app set.
        loadTask = new LoadTask();
        loadTask.execute();

        // Only flagged install events forward the package name to LockManager as action 0;
        // removals below always forward as action 1.
        if (event.getFlag()) {
            LockManager.getInstance(getActivity()).dispatchAction(0, new String[]{event.getValue()});
        }
    }

    @Subscribe
    public void onPackageRemoved(AppChangeEvents.PackageRemovedEvent event) {
        loadTask = new LoadTask();
        loadTask.execute();

        LockManager.getInstance(getActivity()).dispatchAction(1, new String[]{event.getValue()});
    }

    @Subscribe
    public void onHotAppChecked(SizeInfo hotAppInfo) {
        // Walks every adapter row and updates each app row (isFromResolveInfo) whose package
        // matches. The event's size2 value is stored as the row's last-modified time.
        if (hotAppInfo != null && adapter != null) {
            for (int i = 0; i < adapter.getItemCount(); i++) {
                AppEntry itemInfo = adapter.getItem(i);
                if (itemInfo != null && itemInfo.isFromResolveInfo()) {
                    if (itemInfo.getPackageName().equals(hotAppInfo.getPackageName())) {
                        itemInfo.setLocked(hotAppInfo.isSelected());
                        itemInfo.setLastModified(hotAppInfo.getSize2());
                        // AppSelectAdapter.getItem takes adapter positions, so row i is notified.
                        adapter.notifyItemChanged(i);
                    }
                }
            }
        }
    }

    private void updateAppList(List<AppEntry> items) {
        // An empty list shows the empty state and leaves any existing adapter untouched. The first
        // non-empty list creates the adapter, and later lists go through updateData.
        if (items.isEmpty()) {
            loadingView.showEmpty();
        } else {
            if (adapter == null) {
                adapter = new AppSelectAdapter(getActivity(), items);
                // Must be set before any scroll happens: onScrolled compares header sort keys to
                // getTargetPackage and uses findTargetPosition for cover visibility.
                adapter.setTargetPackage(firstCategory);
                recyclerView.setAdapter(adapter);

                adapter.setSelectHandler(new SelectHandler() {
                    @Override
                    public boolean handleSelect(View v) {
                        // Returns true after showing the usage-access or accessibility dialog,
                        // with usage access checked first, and false when both permissions are in
                        // place.
                        boolean result = false;
                        if (SystemHelper.needsUsageAccess(getActivity())) {
                            showUsageAccessDialog();
                            result = true;
                        } else if (!AccessibilityHelper.isAccessibilityServiceEnabled(getActivity())) {
                            showAccessibilityDialog();
                            result = true;
                        }

                        return result;
                    }
                });
            } else {
                adapter.updateData(items);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_select_appx;
    }

    @Override
    protected void onLoadData() {
        // Views are looked up before setupRecyclerView, which needs recyclerView non-null for its
        // layout manager and listeners.
        loadingView = (SimpleViewWithLoadingState) findView(R.id.loading);
        recyclerView = (RecyclerView) findView(R.id.recyclerview);

        loadingView.setEmptyText(getString(R.string.loading_empty));
        loadingView.setErrorText(getString(R.string.loading_error));
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        // The cover is a TextView overlaying the top of the list. It is shown, moved and
        // relabelled in onScrolled to act as a sticky group header.
        coverView = (TextView) findView(R.id.cover);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // 添加自定义滑动监听
        if (scrollListener != null) {
            recyclerView.addOnScrollListener(scrollListener);
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Runs on every scroll tick and also after onResume nudges the list by one pixel,
                // so the cover state can be recomputed without user input.
                super.onScrolled(recyclerView, dx, dy);

                if (Logger.isDebug()) {
                    Logger.get().d("滑动：" + dy);
                }

                // dy > 0 means the content is moving up (user scrolling toward later rows); a
                // focused search EditText loses focus then.
                if (dy > 0) {
                    // 滑动的时候，如果edittext是编辑状态，就取消编辑状态
                    View v = getActivity().getCurrentFocus();
                    if (v != null && v instanceof EditText) {
                        v.clearFocus();
                    }
                }

                // findFirstVisibleItemPosition returns -1 (RecyclerView.NO_POSITION) while the
                // list has no laid-out rows. The view lookup can also yield null mid-layout, so
                // both cases exit early.
                int firstPos = layoutManager.findFirstVisibleItemPosition();
                if (-1 == firstPos) {
                    return;
                }

                View firstView = layoutManager.findViewByPosition(firstPos);
                if (firstView == null) {
                    return;
                }

                // Items without an AppEntry (null from getItem) always hide the cover.
                AppEntry firstItemInfo = adapter.getItem(firstPos);
                // Rows before the first AppEntry-backed row, such as a permission row, hide the
                // cover.
                if (null == firstItemInfo) {
                    coverView.setVisibility(View.GONE);
                    return;
                }

                if (Logger.isDebug()) {
                    Logger.get().d(
                            "首个元素位置：" + firstPos + ";上次的位置：" + lastScrollPosition + "\n" + firstItemInfo.toString());
                }

                //判断第一个元素是不是分组的标题
                //如果是分组标题，就把它放在顶部遮盖布局里面
                if (dy > 0 && coverView.getVisibility() != View.VISIBLE) {
                    // 向上滑动，维护显示和隐藏
                    if (firstItemInfo.isOtherEntry()) {
                        // Only shown while moving up and only if currently hidden: either a group
                        // header reached the top, or an app with a sort key sits past the
                        // adapter's target position. The app rows above the target position are
                        // not covered.
                        coverView.setVisibility(View.VISIBLE);
                    } else {
                        if (!TextUtils.isEmpty(firstItemInfo.getSortKey())) {
                            if (firstPos > adapter.findTargetPosition()) {
                                coverView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
                // Only hidden while moving down and only if currently visible: when the
                // first-category header itself reaches the top, when the top row has no sort key,
                // or when scrolling back above the target position.
                if (dy < 0 && coverView.getVisibility() != View.GONE) {
                    // 向下滑动，维护显示和隐藏
                    if (firstItemInfo.isOtherEntry()
                            && firstItemInfo.getSortKey().equals(adapter.getTargetPackage())) {
                        coverView.setVisibility(View.GONE);
                    } else {
                        if (TextUtils.isEmpty(firstItemInfo.getSortKey())) {
                            coverView.setVisibility(View.GONE);
                        } else if (firstPos < adapter.findTargetPosition()) {
                            coverView.setVisibility(View.GONE);
                        }
                    }
                }

                if (coverView.getVisibility() == View.VISIBLE) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) coverView
                            .getLayoutParams();
                    // topMargin defaults to 0, pinning the cover at the top; it only goes negative
                    // when the next row is a group header, so the incoming header appears to push
                    // the old label up.
                    int topMargin = 0;
                    if (firstItemInfo.isFromResolveInfo()) {
                        // 第一个可见条目为 有应用标题 的条目
                        // 查看第二个条目信息，如果为分组，则表示第一个条目即将顶出去
                        AppEntry secondInfo = adapter.getItem(firstPos + 1);
                        if (secondInfo != null && secondInfo.isOtherEntry()) {
                            int firstViewH = firstView.getHeight();
                            int top = firstView.getTop();
                            int coverViewH = coverView.getHeight();
                            // Example: first row top -30, height 60, cover height 48. The row's
                            // bottom is at 30, which is below 48, so topMargin = 60 - 30 - 48 =
                            // -18 and the cover slides up 18 pixels.
                            if (top + firstViewH < coverViewH) {
                                topMargin = firstViewH + top - coverViewH;
                            }
                        }
                    }
                    params.topMargin = topMargin;
                    coverView.setLayoutParams(params);
                    coverView.invalidate();
                }

                // Group headers and app rows both carry a sort key, so the label follows whichever
                // letter group is at the top; other row types leave the previous text.
                if (firstItemInfo.isOtherEntry() || firstItemInfo.isFromResolveInfo()) {
                    coverView.setText(firstItemInfo.getSortKey());
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Setup order matters here. prefs and the string arrays must exist before LoadTask runs,
        // since doInBackground2 reads the arrays and the rate prompt reads the prefs.
        if (getActivity() instanceof ResultCallback) {
            mResultCallback = (ResultCallback) getActivity();
        }

        prefs = LockPreferences.getInstance(getActivity());
        appLockHelper = new AppLockHelper(getActivity());

        // Counts fragment creations. The default is 0, so the first ever creation stores 1.
        // maybeShowRateDialog compares this count with the rate interval, and the rate dialog
        // buttons reset it to 1.
        int times = (Integer) prefs.getPreference("pref_launcher_times", 0, Integer.class);
        prefs.putPreference("pref_launcher_times", (times + 1));

        advancedTitles = getResources().getStringArray(R.array.lock_advanced_title_array);
        advancedDescs = getResources().getStringArray(R.array.lock_advanced_desc_array);
        advancedKeys = getResources().getStringArray(R.array.lock_advanced_key_array);
        switcherTitles = getResources().getStringArray(R.array.lock_switcher_title_array);
        switcherDescs = getResources().getStringArray(R.array.lock_switcher_desc_array);
        switcherKeys = getResources().getStringArray(R.array.lock_switcher_key_array);

        // 注册包安装/卸载订阅
        BusHelper.register(this);

        // The bus is registered just above, before this first load starts, so install or remove
        // events during the initial load each trigger another reload.
        loadTask = new LoadTask();
        loadTask.execute();
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();

        if (Logger.isDebug()) {
            Logger.get().e("st: applock");
        }
        // The page view is logged on every lazy load, while the block below runs once.
        ProxyHolder.getInstance(AnalyticsEvents.class).onPageView("applock");

        if (firstLaunch) {
            firstLaunch = false;
            // The version code is kept for requestUpgrade, which only runs later in the chain.
            versionCode = NetworkUtil.getVersionCode(getActivity());

            // The permission chain only starts when the activity's package name matches the
            // application context's package name.
            if (getActivity().getApplicationContext() != null &&
                    getActivity().getPackageName().equals(getActivity().getApplicationContext().getPackageName())) {
                checkPermissions();
            }
        }
    }

    private void checkPermissions() {
        // Checks stop at the first failure, in this order: weak numeric password, usage access,
        // accessibility. The update check, and thus the rate prompt, only happens when all three
        // pass.
        if (AppLockManager.getInstance().isNumPasswordIncomplete(getActivity())) {
            showPasswordTooSimpleDialog();
        } else if (SystemHelper.needsUsageAccess(getActivity())) {
            showUsageAccessDialog();
        } else if (!AccessibilityHelper.isAccessibilityServiceEnabled(getActivity())) {
            showAccessibilityDialog();
        } else {
            requestUpgrade();
        }
    }

    private void requestUpgrade() {
        final int network = NetworkUtils.getNetworkType(getActivity());
        // The reply is delivered to onLineResult through getLineHandler(). The device's app id and
        // versionCode, set in onLazyLoad, are sent along with the product code.
        ApiClient.getInstance(getActivity())
                .checkUpdate(ProductCode.productCode, versionCode, GeneralPrefs.getAppId(getActivity()), getLineHandler());
    }

    private void showUsageAccessDialog() {
        // accessDialog is shared with showAccessibilityDialog and built only while null. Whichever
        // method builds it first fixes its text until showPasswordTooSimpleDialog clears the
        // field.
        if (accessDialog == null) {
            LockDialog.Builder builder = new LockDialog.Builder(getActivity());
            builder.setIconRes(R.drawable.lock__ic_popup_access).setSubTitle(R.string.lock_permission_tip);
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
                    // The usage-access settings screen may not exist on some devices. The
                    // resulting exception from startActivity is only logged, so the tap just
                    // closes the dialog.
                    try {
                        Intent toSettings = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                        startActivity(toSettings);
                    } catch (Exception ignore) {
                        Logger.get().e(ignore.getMessage());
                    }
                }
            });
            accessDialog = builder.create();
            // Not cancelable by back or outside taps; the user has to pick one of the two buttons.
            accessDialog.setCancelable(false);
            accessDialog.setCanceledOnTouchOutside(false);
        }

        if (!accessDialog.isShowing()) {
            accessDialog.show();
        }
    }

    private void showAccessibilityDialog() {
        if (accessDialog == null) {
            LockDialog.Builder builder = new LockDialog.Builder(getActivity());
            builder.setIconRes(R.drawable.lock__ic_popup_access).setSubTitle(R.string.lock_accessibility_tip);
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
                    AccessibilityHelper.openAccessibilitySettings(getActivity());
                }
            });
            accessDialog = builder.create();
            accessDialog.setCancelable(false);
            accessDialog.setCanceledOnTouchOutside(false);
        }

        if (!accessDialog.isShowing()) {
            accessDialog.show();
        }
    }

    private void showUpgradeDialog(final UpdateResult updateResult) {
        // The dialog is built once, so its summary and the UpdateResult captured by the button
        // come from the first call; later calls reshow it with that same data.
        if (upgradeDialog == null) {
            LockDialog.Builder builder = new LockDialog.Builder(getActivity());
            builder
                    .setSummary(updateResult.getUpdateInfo())
                    .setTitle(R.string.lock_find_new_version);

            builder.setPositiveButton(R.string.dialog_btn_try_now, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    ProxyHolder.getInstance(AnalyticsEvents.class).onUpgradeChoice("upgrade");

                    // On regular channels the bound UpgradeService downloads the update; special
                    // channels are sent to the market page for this package instead.
                    if (!prefs.isSpecialChannel()) {
                        if (upgradeBinder != null) {
                            upgradeBinder.startUpgrade(updateResult);
                        }
                        StyledToast.createStyledToastFromResource(getActivity(), R.string.lock_downloading_background, 0).show();
                    } else {
                        InstallLauncher.openMarket(getActivity(), getActivity().getPackageName());
                    }
                }
            });
            builder.setNegativeButton(R.string.dialog_btn_next_time, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    // Declining records the "cancel_true" upgrade choice and nothing else; no
                    // preference is written, so the next update check can prompt again.
                    ProxyHolder.getInstance(AnalyticsEvents.class).onUpgradeChoice("cancel_true");
                }
            });
            upgradeDialog = builder.create();
        }

        if (!upgradeDialog.isShowing()) {
            upgradeDialog.show();
        }
    }

    private void showRateDialog() {
        if (rateDialog == null) {
            LockDialog.Builder builder = new LockDialog.Builder(getActivity());
            builder.setMessage(R.string.lock_rate_text);
            builder.setPositiveButton(R.string.lock_rate_accept, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    ProxyHolder.getInstance(AnalyticsEvents.class).track("rate", "accept");

                    // Accepting raises the interval to 10 and resets the launch count to 1. Since
                    // onActivityCreated adds 1 per creation, at least nine more creations are
                    // needed before the prompt can return.
                    prefs.putPreference("pref_rate_request_interval", 10);
                    prefs.putPreference("pref_rate_request_time", System.currentTimeMillis());
                    prefs.putPreference("pref_launcher_times", 1);

                    InstallLauncher.openMarket(getActivity(), getActivity().getPackageName());
                }
            });
            builder.setNegativeButton(R.string.lock_rate_reject, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    ProxyHolder.getInstance(AnalyticsEvents.class).track("rate", "reject");

                    // Rejecting sets the interval to 4. With the count reset to 1, three more
                    // creations make times reach 4, so the prompt can return after that, subject
                    // to the day check in maybeShowRateDialog.
                    prefs.putPreference("pref_rate_request_interval", 4);
                    prefs.putPreference("pref_rate_request_time", System.currentTimeMillis());
                    prefs.putPreference("pref_launcher_times", 1);
                }
            });

            rateDialog = builder.create();

            // Back-key cancel is treated exactly like the reject button: same event and same
            // preference writes.
            rateDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    ProxyHolder.getInstance(AnalyticsEvents.class).track("rate", "reject");

                    prefs.putPreference("pref_rate_request_interval", 4);
                    prefs.putPreference("pref_rate_request_time", System.currentTimeMillis());
                    prefs.putPreference("pref_launcher_times", 1);
                }
            });
        }

        if (!rateDialog.isShowing()) {
            rateDialog.show();
            // "show" is only tracked when the dialog actually opens, not when it was already
            // visible.
            ProxyHolder.getInstance(AnalyticsEvents.class).track("rate", "show");
        }
    }

    private void showPasswordTooSimpleDialog() {
        if (passwordDialog == null) {
            LockDialog.Builder builder = new LockDialog.Builder(getActivity());
            builder.setIconRes(R.drawable.lock__ic_popup_warning).setSubTitle(R.string.lock_pwd_too_simple);
            builder.setPositiveButton(R.string.lock_goto_reset, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Reset goes through launchUnlockThen with a null follow-up, so unlocking is
                    // required before the password can be changed.
                    AppLockManager.getInstance().launchUnlockThen(getActivity(), null);
                }
            });

            passwordDialog = builder.create();
            passwordDialog.setCancelable(true);
            passwordDialog.setCanceledOnTouchOutside(true);
        }

        // This dialog takes priority: any visible upgrade or access dialog is dismissed and its
        // field nulled, so those dialogs are rebuilt from scratch next time.
        if (upgradeDialog != null && upgradeDialog.isShowing()) {
            upgradeDialog.dismiss();
            upgradeDialog = null;
        }

        if (accessDialog != null && accessDialog.isShowing()) {
            accessDialog.dismiss();
            accessDialog = null;
        }
        // Shown without an isShowing check, unlike the other dialogs; this method runs from both
        // checkPermissions and onResume.
        passwordDialog.show();
    }

    @Override
    public void onStart() {
        super.onStart();

        if (mResultCallback != null) {
            // The host callback receives this fragment on each start, not only the first.
            mResultCallback.onResult(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecked on every resume, so returning from the reset flow with a password still too
        // simple reopens the warning.
        if (AppLockManager.getInstance().isNumPasswordIncomplete(getActivity())) {
            showPasswordTooSimpleDialog();
        }
        if (adapter != null) {
            // Re-sorts the existing adapter data on resume, without a reload, so lock changes made
            // elsewhere are reflected in ordering.
            adapter.sortAndGroup();
            // 滑动一下，触发onScrolled重新计算顶部遮盖布局
            recyclerView.scrollBy(0, 1);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        BusHelper.unregister(this);
        // Cancelling matters because buildAppList and markLockedApps poll isCancelled and stop
        // early.
        if (TaskUtil.isRunning(loadTask)) {
            TaskUtil.cancel(loadTask);
            loadTask = null;
        }
        // Unbinds whenever a bind was requested, whether or not a binder has arrived.
        if (upgradeBound) {
            getActivity().unbindService(upgradeConnection);
            upgradeBound = false;
        }
    }

    private ArrayList<AppEntry> buildAppList(List<ResolveInfo> resolveInfos) {
        ArrayList<AppEntry> appList = new ArrayList<AppEntry>();
        try {
            // Package names stored in AppLockDatabase mark which apps start locked, and each
            // stored long becomes that entry's last-modified time.
            ArrayMap<String, Long> installedList = AppLockDatabase.getPackageDates(getActivity());
            PinyinConverter convert = new PinyinConverter(getActivity());
            for (ResolveInfo resolveInfo : resolveInfos) {
                if (loadTask.isCancelled()) {
                    break;
                }

                String name = resolveInfo.loadLabel(getActivity().getPackageManager()).toString();
                AppEntry itemInfo = new AppEntry(resolveInfo, name);
                String pkgName = itemInfo.getPackageName();
                if (installedList.containsKey(pkgName)) {
                    itemInfo.setLocked(true);
                    itemInfo.setLastModified(installedList.get(pkgName));
                }
                // The recommend score is the cached text width for the package name times 100;
                // presumably AppEntry.SortComparator uses it alongside lock state.
                itemInfo.setRecommend(TextWidthCache.getInstance().getWidth(pkgName) * 100);

                // The label is converted to pinyin and uppercased, and only its first character is
                // used as the group key.
                String pinyin = convert.toPinyin(name, "").toUpperCase();
                // 只添加可被显示的包信息
                if (!TextUtils.isEmpty(pinyin)) {
                    // A key of A to Z is used as is; a first character such as a digit or symbol,
                    // or an empty pinyin string, puts the app under '#'.
                    String first = pinyin.substring(0, 1);
                    if (!TextUtils.isEmpty(first) && first.matches("[A-Z]")) {
                        itemInfo.setSortKey(first);
                    } else {
                        itemInfo.setSortKey("#");
                    }
                } else {
                    itemInfo.setSortKey("#");
                }
                appList.add(itemInfo);
            }

            // Any exception, including one from the converter or the database, lands in the catch,
            // and the partly built, unsorted list is returned instead of the grouped one.
            convert.release();
            Collections.sort(appList, new AppEntry.SortComparator());
            return groupApps(appList);
        } catch (Exception ignore) {
        }

        return appList;
    }

    private ArrayList<AppEntry> groupApps(ArrayList<AppEntry> apps) {
        ArrayList<AppEntry> result = new ArrayList<AppEntry>();
        HashMap<String, ArrayList<AppEntry>> categoryMap = new HashMap<String, ArrayList<AppEntry>>();

        for (AppEntry appInfo : apps) {
            // Locked apps keep their sorted order and go first with no header. Unlocked apps are
            // bucketed by sort key.
            if (!appInfo.isLocked()) {
                String category = appInfo.getSortKey();

                if (categoryMap.containsKey(category)) {
                    categoryMap.get(category).add(appInfo);
                } else {
                    ArrayList<AppEntry> group = new ArrayList<AppEntry>();
                    group.add(appInfo);
                    categoryMap.put(category, group);
                }
            } else {
                //hot
                result.add(appInfo);
            }
        }

        // Keys use String natural order, so '#' (0x23) sorts before 'A' and becomes firstCategory
        // whenever any app falls under '#'. Example: sorted [Camera C, Bank B locked, Chat C, 9app
        // #] gives [Bank, #header, 9app, C header, Camera, Chat].
        ArrayList<String> categories = new ArrayList<String>(categoryMap.keySet());
        if (!categories.isEmpty()) {
            Collections.sort(categories);
            firstCategory = categories.get(0);

            for (String category : categories) {
                // Each group gets a hidden type-4 AppEntry header carrying the key as its sort
                // key, which onScrolled relies on to drive the cover label.
                AppEntry categoryInfo = new AppEntry(category, 4);
                categoryInfo.setHidden(true);
                result.add(categoryInfo);
                result.addAll(categoryMap.get(category));
            }
        }

        return result;
    }

    private List<AppEntry> markLockedApps(List<AppEntry> items) {
        // When no lock is configured, the list is returned unmarked; otherwise the list is changed
        // in place and the same instance is returned.
        if (!AppLockManager.getInstance().isLockConfigured(getActivity())) {
            return items;
        }

        ArrayMap<String, Long> installedList = AppLockDatabase.getPackageDates(getActivity());
        for (AppEntry item : items) {
            if (loadTask.isCancelled()) {
                return items;
            }

            // Only group entries whose subtitle is a stored package key are marked locked. A
            // cancelled task returns with the entries checked so far marked.
            if (item.isGroupEntry() && installedList.containsKey(item.getSubtitle())) {
                item.setLocked(true);
            }
        }

        return items;
    }

    @Override
    public boolean isCanceled() {
        // Focus is cleared from a search field even when nothing else is cancelled.
        View v = getActivity().getCurrentFocus();
        if (v != null && v instanceof EditText) {
            v.clearFocus();
        }
        if (adapter != null) {
            // Returns true only when a search keyword was present and has now been cleared, hiding
            // the cover first; with no keyword it returns false.
            if (!TextUtils.isEmpty(adapter.getSearchKeyword())) {
                coverView.setVisibility(View.GONE);
                adapter.clearSearchText();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onLineResult(int requestCode,
                               int statusCode,
                               Header[] headers,
                               HttpResult result) {
        super.onLineResult(requestCode, statusCode, headers, result);
        // Only request code 1 is handled. A non-null value is cast to UpdateResult, UpgradeService
        // is bound and the upgrade dialog shown; a null result or value moves on to the rate
        // prompt.
        switch (requestCode) {
            case 1:
                if (result != null && result.getValue() != null) {
                    UpdateResult updateResult = (UpdateResult) result.getValue();
                    Intent intent = new Intent(getActivity(), UpgradeService.class);
                    getActivity().bindService(intent, upgradeConnection, Context.BIND_AUTO_CREATE);
                    upgradeBound = true;
                    showUpgradeDialog(updateResult);
                } else {
                    // 提醒用户给应用评分
                    maybeShowRateDialog();
                }
                break;
        }
    }

    private void maybeShowRateDialog() {
        if (hasMarketApp()) {

            // Defaults: count 1, interval 5, last request time 0. The prompt needs times >=
            // interval, and SystemHelper.isNotToday must hold for the last request time.
            int times = (Integer) prefs.getPreference("pref_launcher_times", 1, Integer.class);
            int interval = (Integer) prefs.getPreference("pref_rate_request_interval", 5, Integer.class);
            long lastTime = (Long) prefs.getPreference("pref_rate_request_time", 0L, Long.class);

            if (times >= interval && SystemHelper.isNotToday(lastTime)) {
                showRateDialog();
            }
        }
    }

    private boolean hasMarketApp() {
        // Starts true, so finding a matching installed package returns true straight away without
        // querying activities.
        boolean result = true;
        try {
            PackageManager pm = getActivity().getPackageManager();
            List<PackageInfo> packageInfos = pm
                    .getInstalledPackages(0);
            if (packageInfos != null) {
                for (int i = 0; i < packageInfos.size(); i++) {
                    String packName = packageInfos.get(i).packageName;
                    // Example: a package name containing "market" matches. One containing
                    // "restore" is skipped even though it contains "store", since "store" is a
                    // substring of "restore".
                    if (packName != null
                            && (packName.contains("store") || packName.contains("market"))
                            && !packName.contains("restore")) {
                        Logger.get().i(packName);
                        return result;
                    }
                }
            }
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_APP_MARKET);

            // Fallback: any activity declaring the CATEGORY_APP_MARKET launcher category counts.
            // Any exception along the way yields false.
            result = pm.queryIntentActivities(intent, 0).size() > 0;
        } catch (Exception e) {
            Logger.get().e(e.getMessage());
            result = false;
        }
        return result;
    }

    private boolean needsPermissionItem() {
        boolean hasAccessibility = AccessibilityHelper.isAccessibilityServiceEnabled(getActivity());
        boolean hasUsageAccess = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            hasUsageAccess = true;
        }

        // The permission row is also needed when AppOpsChecker reports the op as not allowed or
        // when FloatWindowHelper.isEnabled returns true.
        boolean needFloatWindow = !AppOpsChecker.isAppOpAllowed(getActivity());

        boolean needFloatWindowGuide = FloatWindowHelper.isEnabled(getActivity());

        return !hasAccessibility || !hasUsageAccess || needFloatWindow
                || needFloatWindowGuide;
    }

    /**
     * Implemented in updateAppList; the adapter gets it through setSelectHandler.
     */
    public interface SelectHandler {

        public boolean handleSelect(View view);
    }

    private class LoadTask extends BackgroundTask<Void, Void, List<AppEntry>> {
        @Override
        protected List<AppEntry> doInBackground2(Void... params) {
            List<AppEntry> items = new ArrayList<AppEntry>();
            // The permission row, AppEntry type 5, goes first. The overshoot animator is installed
            // only with this row, with a 300 ms removal animation on Jelly Bean and later.
            if (needsPermissionItem()) {
                items.add(new AppEntry(5));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    recyclerView.setItemAnimator(new OvershootItemAnimator(new OvershootInterpolator(1)));
                    recyclerView.getItemAnimator().setRemoveDuration(300);
                }
            }
            // Fixed sections come before apps: advanced header and items, switcher header and
            // items, then the common header. Section headers use the single-string AppEntry
            // constructor.
            items.add(new AppEntry(getString(R.string.lock_advanced)));
            for (int i = 0; i < advancedTitles.length; i++) {
                items.add(new AppEntry(advancedTitles[i], advancedDescs[i], advancedKeys[i],
                        advancedIcons[i]));
            }
            items.add(new AppEntry(getString(R.string.lock_switcher)));
            for (int i = 0; i < switcherTitles.length; i++) {
                // The entry keyed "lock_switcher.mobile" is dropped from the switcher section even
                // though it exists in the resource arrays.
                if (switcherKeys[i].equals("lock_switcher.mobile")) {
                    // 跳过移动数据开关
                    continue;
                }
                items.add(new AppEntry(switcherTitles[i], switcherDescs[i], switcherKeys[i],
                        switcherIcons[i]));
            }
            items.add(new AppEntry(getString(R.string.lock_common)));
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Only launcher activities are listed. This app's own package and com.android.settings
            // are then removed from the results.
            List<ResolveInfo> resolveInfos = getActivity().getPackageManager()
                    .queryIntentActivities(mainIntent, 0);

            Iterator<ResolveInfo> iter = resolveInfos.iterator();
            while (iter.hasNext()) {
                ResolveInfo ri = iter.next();
                // 去除自己相关信息
                String name = ri.activityInfo.packageName;
                if (name.equals(getActivity().getPackageName())) {
                    iter.remove();
                } else if (name.equals("com.android.settings")) {
                    iter.remove();
                }
            }

            // markLockedApps only touches group entries in the fixed sections. App entries get
            // their lock state from the database inside buildAppList and are appended after.
            List<AppEntry> result = markLockedApps(items);
            result.addAll(buildAppList(resolveInfos));

            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The loading state is shown on the main thread before work starts; onPostExecute
            // switches to content, then updateAppList may switch to empty.
            loadingView.showLoading();
        }

        @Override
        protected void onPostExecute(List<AppEntry> data) {
            super.onPostExecute(data);
            loadingView.showContent();
            updateAppList(data);
        }
    }
}
