/*
 * Lists captured intruder photos grouped by day, and lets the user delete them, open a preview,
 * turn intruder capture on or off, and take a test photo. Records arrive through
 * IntruderRecord.loadAllAsync. The raw count updates the count banner and empty state on the main
 * thread. Grouping into day headers and photo rows runs on the computation scheduler, and the rows
 * then go into SpyRecordAdapter. Deletions, a capture event from the Otto bus, a successful test
 * photo and a returned activity result each lead back to loadRecords, or to adapter changes
 * followed by updateRecordState, which also refreshes the options menu through recordState.
 */
package com.lansavik.module.applock.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.lansavik.baseui.util.DensityUtils;
import com.lansavik.baseui.util.ViewFinder;
import com.lansavik.general.helper.BusHelper;
import com.lansavik.general.util.Logger;
import com.lansavik.module.applock.R;
import com.lansavik.module.applock.adapter.SpyRecordAdapter;
import com.lansavik.module.applock.model.LockItem;
import com.lansavik.module.applock.intruder.CameraHelper2;
import com.lansavik.module.applock.intruder.IntruderRecord;
import com.lansavik.module.applock.lockutil.AppChangeEvents;
import com.lansavik.module.applock.lockutil.InstallLauncher;
import com.lansavik.module.applock.lockutil.SystemHelper;
import com.lansavik.module.applock.setting.LockPreferences;
import com.lansavik.module.applock.ui.ProUpgradeLauncher;
import com.lansavik.module.applock.data.AnalyticsEvents;
import com.lansavik.module.account.AppFlagsPrefs;
import com.lansavik.module.account.PlayAdvPrefs;
import com.lansavik.module.lockcommon.util.AnimationUtils2;
import com.lansavik.module.lockcommon.dialog.LockDialog;
import com.lansavik.sta.analytics.ProxyHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import z.hol.loadingstate.view.SimpleViewWithLoadingState;

/**
 * 入侵者记录
 */
public class IntruderRecordActivity extends LockBaseActivity implements CameraHelper2.PhotoCallback {

    private SpyRecordAdapter adapter;
    private RecyclerView recordList;
    private SimpleViewWithLoadingState loadingView;
    private Button upgradeButton;

    /**
     * The latest capture dialog; both photo callbacks dismiss it through this field, so it is
     * assigned before any picture can be taken.
     */
    private Dialog intruderDialog;
    /**
     * Created on the first confirmed test photo and reused by every later capture dialog of this
     * activity.
     */
    private CameraHelper2 capturer;
    private LockPreferences settings;
    /**
     * Set on the first confirm tap and reset only when a new dialog is built; it blocks a second
     * picture and stops cancel from closing the dialog mid-capture.
     */
    private boolean isPhotographing;

    private TextView countText;
    private View rateLayout;
    /**
     * Only STATE_EMPTY hides the delete-all menu item; it starts as loaded, so the item is visible
     * before the first load finishes.
     */
    private int recordState = STATE_LOADED;
    /**
     * The load in flight; loadRecords cancels it before starting another, and onDestroy cancels it
     * so no callback reaches the destroyed views.
     */
    private Subscription loadSubscription;
    private View bottomPanel;

    private final static int STATE_EMPTY = 0;
    private final static int STATE_LOADED = 1;

    /**
     * The order matters: the bottom panel must be found before the subscription check, and
     * setupEmptyView must assign loadingView before setupRecyclerView takes its data view.
     */
    @Override
    protected void onInitView() {
        super.onInitView();
        setContentView(R.layout.layout_spy_record);
        setTitle(R.string.spy_record_title);
        settings = LockPreferences.getInstance(this);

        upgradeButton = (Button) ViewFinder.findView(this, R.id.upgrade);
        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProUpgradeLauncher.launch(activity);
            }
        });

        ViewFinder.findView(this, R.id.take_a_try).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCaptureDialog();
            }
        });

        bottomPanel = ViewFinder.findView(this, R.id.bottom_panel);
        countText = (TextView) findView(R.id.tv_count);
        removeBottomPanelIfPro();
        setupEmptyView();
        setupRecyclerView();
    }

    /**
     * Removing the panel is permanent for this activity instance; the parent null check makes
     * later calls from onResume do nothing once it is gone.
     */
    private void removeBottomPanelIfPro() {
        if (PlayAdvPrefs.getInstance().isSubscribed()) {
            ViewGroup parentView = (ViewGroup) bottomPanel.getParent();
            if (parentView != null) {
                parentView.removeView(bottomPanel);
            }
        }
    }

    /**
     * The empty view comes from a shared layout, so its icon and text are replaced here and its
     * extra tip button is hidden.
     */
    private void setupEmptyView() {
        loadingView = (SimpleViewWithLoadingState) findView(R.id.loading);

        final View emptyView = LayoutInflater.from(this).inflate(R.layout.layout_hot_empty_view, null, false);
        ImageView icon = (ImageView) emptyView.findViewById(R.id.empty_icon);
        icon.setImageResource(R.drawable.ic_spy_empty);

        TextView textView = (TextView) emptyView.findViewById(R.id.empty_tip);
        textView.setText(R.string.spy_record_empty_tip);

        Button tipButton = (Button) emptyView.findViewById(R.id.root_tip);
        tipButton.setVisibility(View.GONE);

        loadingView.setEmptyView(emptyView);
        loadingView.startLoading();
        loadingView.stopLoading();
    }

    private void setupRecyclerView() {
        // The RecyclerView is the loading view's data view rather than a view from the activity
        // layout.
        recordList = (RecyclerView) loadingView.getDataView();
        recordList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SpyRecordAdapter(this);
        recordList.setAdapter(adapter);
        adapter.setListener(new SpyRecordAdapter.SpyRecordListener() {
            // The delete icon asks to delete; a tap on the photo opens the preview.
            @Override
            public void onPhotoDelete(final int position) {
                // A null from getPhoto means there is no record at that position, so no
                // confirmation is shown.
                IntruderRecord item = adapter.getPhoto(position);
                if (item != null) {
                    showDeleteConfirm(R.string.spy_record_dialog_delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Uses the position captured when the icon was tapped; deleteRecord
                            // reads the row from the adapter again at that position.
                            deleteRecord(position);
                        }
                    });
                }
            }

            @Override
            public void onPhotoClick(int position) {
                IntruderRecord record = adapter.getPhoto(position);
                if (null != record) {
                    IntruderPreviewActivity.start(IntruderRecordActivity.this, record);
                }
            }
        });
    }

    /**
     * The bus is registered before the first load, so a capture event arriving meanwhile also
     * triggers a reload; loadRecords depends on the settings and adapter created in onInitView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BusHelper.register(this);
        loadRecords();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the capture_new_intruder flag each time the list comes to the front, and checks
        // the subscription again because it may have changed while the activity was in the
        // background.
        settings.putPreference("capture_new_intruder", false);
        removeBottomPanelIfPro();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BusHelper.unregister(this);
        if (loadSubscription != null && !loadSubscription.isUnsubscribed()) {
            loadSubscription.unsubscribe();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Every branch returns true, including the one that passes an unknown item to super.
        int itemId = item.getItemId();
        if (itemId == R.id.action_delete_all) {
            showDeleteConfirm(R.string.spy_record_dialog_delete_all, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    deleteAllRecords();
                }
            });
        } else if (itemId == R.id.action_toggle) {
            // Turning capture off needs nothing more. Turning it on is refused for
            // non-subscribers, who are sent to the upgrade flow with the setting left off. A
            // subscriber who has not yet tested the feature gets the capture dialog at once.
            boolean isIntruder = (boolean) settings.readPreference("lock_setting.intruder", false);
            if (isIntruder) {
                settings.putPreference("lock_setting.intruder", !isIntruder);
                ProxyHolder.getInstance(AnalyticsEvents.class).intruderSwitch("off");
            } else {
                if (!PlayAdvPrefs.getInstance().isSubscribed()) {
                    // 升级
                    ProUpgradeLauncher.launch(this);
                } else {
                    settings.putPreference("lock_setting.intruder", !isIntruder);
                    ProxyHolder.getInstance(AnalyticsEvents.class).intruderSwitch("on");
                    boolean isTested = AppFlagsPrefs.getInstance().isIntruderTested();
                    if (!isTested) {
                        showCaptureDialog();
                    }
                }
            }
            // Rebuilds the menu so onCreateOptionsMenu labels the toggle Close or Open from the
            // stored setting.
            invalidateOptionsMenu();
        } else if (itemId == R.id.action_setting) {
            Intent intent = new Intent(this, IntruderSettingActivity.class);
            startActivity(intent);
        } else {
            super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Both delete paths share this dialog; the caller's listener must dismiss it itself, as the
     * cancel button does.
     */
    private void showDeleteConfirm(int msgResId, DialogInterface.OnClickListener confirmListener) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.activity_dialog, null, false);

        LockDialog.Builder builder = new LockDialog.Builder(this);
        builder.setCustomView(contentView);
        builder.setTitle(R.string.spy_record_dialog_title);
        builder.setMessage(msgResId);
        builder.setNegativeButton(R.string.global_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.delete, confirmListener);
        LockDialog dialog = builder.create();
        dialog.show();
    }

    private void deleteAllRecords() {
        // Only items whose isActive returns true are deleted, each through the IntruderRecord it
        // holds.
        ArrayList<IntruderRecord> records = new ArrayList<>(16);
        for (int i = 0; i < adapter.getItemCount(); i ++) {
            LockItem item = adapter.getRecord(i);
            if (item.isActive()) {
                records.add(item.getInfo());
            }
        }
        final Context ctx = this.getApplicationContext();
        // The deletions run one after another; the list is cleared and success is shown only when
        // every delete succeeded, otherwise the records are loaded again from disk.
        Observable.from(records).concatMap(new Func1<IntruderRecord, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call(IntruderRecord intruderRecord) {
                return IntruderRecord.deleteAsync(ctx, intruderRecord);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Boolean>() {
            // Stays false when nothing was collected, so deleting an empty list still clears the
            // adapter and reports success.
            private boolean failed;

            @Override
            public void onCompleted() {
                if (failed) {
                    showToast(R.string.delete_failed);
                    loadRecords();
                } else {
                    adapter.clear();
                    updateRecordState(STATE_EMPTY);
                    showToast(R.string.delete_success);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                showToast(R.string.delete_failed);
                loadRecords();
            }

            @Override
            public void onNext(Boolean result) {
                if (result == null || !result) {
                    failed = true;
                }
            }
        });
    }

    /**
     * The argument is a record count, not one of the STATE constants. Any positive number is shown
     * in the banner and marks the list loaded, and zero or less empties it. For example,
     * updateRecordState(3) shows the count 3 and keeps delete-all in the menu, while
     * updateRecordState(0) hides the count and its divider line and shows the empty view.
     */
    private void updateRecordState(int state) {
        if (state > 0) {
            countText.setVisibility(View.VISIBLE);
            findView(R.id.line).setVisibility(View.VISIBLE);
            setCountBanner(state);
            recordState = STATE_LOADED;
            supportInvalidateOptionsMenu();
            loadingView.hideEmpty();
        } else {
            countText.setVisibility(View.GONE);
            findView(R.id.line).setVisibility(View.GONE);
            recordState = STATE_EMPTY;
            supportInvalidateOptionsMenu();
            loadingView.showEmpty();
        }
    }

    private void setCountBanner(int intruderCount) {
        // The count is wrapped in a font tag and substituted into the string resource, and
        // Html.fromHtml renders that tag as colored text.
        String count = "<font color='#ff3300'>" + intruderCount + "</font>";
        final String countBanner = getString(R.string.spy_record_banner_count, count);
        countText.setText(Html.fromHtml(countBanner));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Runs again after every invalidate, so the menu reflects recordState and the intruder
        // setting at that moment.
        getMenuInflater().inflate(R.menu.menu_spy, menu);
        if (recordState == STATE_EMPTY) {
            menu.findItem(R.id.action_delete_all).setVisible(false);
        }
        MenuItem menuItem = menu.findItem(R.id.action_toggle);
        boolean isChecked = (boolean) settings.readPreference("lock_setting.intruder", false);
        if (isChecked) {
            menuItem.setTitle(R.string.close);
        } else {
            menuItem.setTitle(R.string.open);
        }
        return super.onCreateOptionsMenu(menu);
    }

    private void deleteRecord(final int position) {
        // The row is removed only after the delete reports true, and the count is then recomputed
        // from the adapter's photos rather than decremented, so reaching zero switches to the
        // empty view.
        LockItem item = adapter.getRecord(position);
        if (item != null && item.getInfo() != null) {
            IntruderRecord.deleteAsync(this, item.getInfo())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        showToast(R.string.delete_failed);
                    }

                    @Override
                    public void onNext(Boolean result) {
                        if (result) {
                            showToast(R.string.delete_success);
                            adapter.removeAt(position);
                            updateRecordState(adapter.countPhotos());
                        } else {
                            showToast(R.string.delete_failed);
                        }
                    }
                });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with request code 0 and result code 1 carries an IntruderRecord under the
        // intruder extra; its path goes to removeByPackage to drop the matching row, and the count
        // is refreshed.
        if (requestCode == 0
            && resultCode == 1
            && data != null) {
            IntruderRecord record = (IntruderRecord) data.getSerializableExtra("intruder");
            String path = record.getPath();
            adapter.removeByPackage(path);
            updateRecordState(adapter.countPhotos());
        }
    }

    /**
     * Otto delivers this only while the activity is registered, between onCreate and onDestroy;
     * the list is rebuilt by a full load, not patched.
     */
    @Subscribe
    public void onIntruderCaptured(AppChangeEvents.IntruderCapturedEvent event) {
        loadRecords();
    }

    private void loadRecords() {
        // An earlier load is cancelled first, so an older result cannot overwrite a newer one.
        if (loadSubscription != null && !loadSubscription.isUnsubscribed()) {
            loadSubscription.unsubscribe();
            loadSubscription = null;
        }
        loadSubscription = IntruderRecord.loadAllAsync(this)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext(new Action1<ArrayList<IntruderRecord>>() {
                @Override
                public void call(ArrayList<IntruderRecord> records) {
                    if (records == null || records.isEmpty()) {
                        updateRecordState(0);
                    } else {
                        if (settings.isSpecialChannel()) {
                            showRateBanner();
                        }
                        updateRecordState(records.size());
                    }
                }
            })
            .observeOn(Schedulers.computation())
            .map(new Func1<ArrayList<IntruderRecord>, ArrayList<LockItem>>() {
                @Override
                public ArrayList<LockItem> call(ArrayList<IntruderRecord> records) {
                    return groupByDate(records);
                }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<ArrayList<LockItem>>() {
                @Override
                public void onNext(ArrayList<LockItem> spyRecords) {
                    onRecordsLoaded(spyRecords);
                }

                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable throwable) {

                }
            });
    }

    private void onRecordsLoaded(ArrayList<LockItem> records) {
        adapter.setRecords(records);
    }

    private void showRateBanner() {
        // The banner appears only when SystemHelper.isNotToday accepts the stored time, which is 0
        // until the banner is hidden or rating is tapped; both actions store the current time. The
        // method runs on every non-empty load in the special channel and binds the listeners again
        // each time.
        long time = (long) settings.getPreference("intruder_rate_time", 0L, Long.class);
        boolean isNotToday = SystemHelper.isNotToday(time);
        if (isNotToday) {
            rateLayout = findView(R.id.rate_layout);
            rateLayout.setVisibility(View.VISIBLE);

            final int padding = DensityUtils.dpToPx(this, 8.0F);
            ImageView hideIcon = (ImageView) findView(R.id.hide_tip);
            hideIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Slides the banner up by its own height plus 8 dp of padding.
                    AnimationUtils2.translateY(rateLayout, 0, -rateLayout.getHeight() - padding);
                    settings.putPreference("intruder_rate_time", System.currentTimeMillis());
                }
            });
            View rateButton = findView(R.id.rate);
            rateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProxyHolder.getInstance(AnalyticsEvents.class).intruderRateClick();
                    InstallLauncher.openMarket(IntruderRecordActivity.this, getPackageName());
                    settings.putPreference("intruder_rate_time", System.currentTimeMillis());
                }
            });
        }
    }

    /**
     * 按时间分组
     */
    private ArrayList<LockItem> groupByDate(ArrayList<IntruderRecord> records) {
        // Records are bucketed by their yyyy/MM/dd string. That format puts the year first and
        // pads each field, so sorting the keys as strings orders them by date, and reversing puts
        // the newest day first. Each day yields a header LockItem of type 0 holding the group
        // size, followed by one type 1 item per record in input order. For example, two records
        // from one day and one from an earlier day give header(2), record, record, header(1),
        // record. An empty input returns an empty list.
        ArrayList<LockItem> listData = new ArrayList<>();
        HashMap<String, ArrayList<IntruderRecord>> map = new HashMap<>();
        for (int i = 0; i < records.size(); i++) {
            IntruderRecord record = records.get(i);
            String key = record.formatDate("yyyy/MM/dd");
            if (map.containsKey(key)) {
                map.get(key).add(record);
            } else {
                ArrayList<IntruderRecord> list = new ArrayList<>();
                list.add(record);
                map.put(key, list);
            }
        }
        ArrayList<String> datesList = new ArrayList<>(map.keySet());
        if (!datesList.isEmpty()) {
            Collections.sort(datesList);
            Collections.reverse(datesList); // 降序排列
            for(String key: datesList) {
                ArrayList<IntruderRecord> tempList = map.get(key);
                listData.add(new LockItem(key, 0, tempList.size(), null));
                for(IntruderRecord sr: tempList) {
                    listData.add(new LockItem(key, 1, 0, sr));
                }
            }
        }
        return listData;
    }

    @Override
    public void onPhotoFail(int i) {
        if (intruderDialog != null) {
            intruderDialog.dismiss();
        }
    }

    @Override
    public void onPhotoSuccess(String s) {
        // Reloads first so the new photo appears in the list, then closes the dialog.
        loadRecords();
        if (intruderDialog != null) {
            intruderDialog.dismiss();
        }
    }

    private void showCaptureDialog() {
        // Each call builds a new dialog, replaces intruderDialog with it and resets the capture
        // guard.
        isPhotographing = false;
        final String selfPackage = getPackageName();
        final ViewGroup contentView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.dialog_intruder, null, false);
        final Dialog dialog = new Dialog(this, R.style.GlobalFullDialog);

        dialog.setContentView(contentView);
        dialog.setCancelable(true);
        this.intruderDialog = dialog;

        Window dlgwindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dlgwindow.getAttributes();

        // The dialog fills the screen width minus 20 dp on each side and is as tall as its
        // content; the attributes are set before show.
        int padding = DensityUtils.dpToPx(this, 20.0F);
        dlgwindow.getDecorView().setPadding(padding, 0, padding, 0);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dlgwindow.setAttributes(lp);

        dialog.show();
        final Button cancelButton = (Button) contentView.findViewById(R.id.dialog_cancel);
        final Button confirmButton = (Button) contentView.findViewById(R.id.dialog_ok);
        final IntruderRecordActivity activity = this;
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProxyHolder.getInstance(AnalyticsEvents.class).intruderDialogCancel();
                if(Logger.isEnabled()){
                    Logger.getInstance().info((Object) ("mIsPhotograph " + isPhotographing));
                }
                // While a picture is being taken, cancel leaves the dialog open so a photo
                // callback can close it. The sending flag is set, and non-subscribers are sent to
                // upgrade, in either case.
                if(!isPhotographing){
                    dialog.dismiss();
                }

                AppFlagsPrefs.getInstance().setIntruderSending(true);

                if (!PlayAdvPrefs.getInstance().isSubscribed()) {
                    // 升级
                    ProUpgradeLauncher.launch(activity);
                }
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProxyHolder.getInstance(AnalyticsEvents.class).intruderDialogConfirm();
                if(Logger.isEnabled()){
                    Logger.getInstance().info((Object) ("mIsPhotograph " + isPhotographing));
                }
                // Only the first confirm tap starts a capture; later taps only log and set the
                // sending flag again. The activity serves both as the helper's context and as its
                // photo callback.
                if(!isPhotographing){
                    isPhotographing = true;
                    if (capturer == null) {
                        capturer = new CameraHelper2(activity);
                    }
                    capturer.takePicture(IntruderRecordActivity.this, selfPackage);
                    confirmButton.setText(R.string.photographing);
                }
                AppFlagsPrefs.getInstance().setIntruderSending(true);
            }
        });
    }
}
