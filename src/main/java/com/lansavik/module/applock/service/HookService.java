package com.lansavik.module.applock.service;

import android.app.Service;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.IBinder;

import com.lansavik.general.helper.BusHelper;
import com.lansavik.general.util.Logger;
import com.lansavik.module.applock.intruder.CameraHelper2;
import com.lansavik.module.applock.intruder.IntruderReporter;
import com.lansavik.module.applock.lock.LockManager;
import com.lansavik.module.applock.lockutil.AppChangeEvents;
import com.lansavik.module.applock.lockutil.AppLockManager;
import com.lansavik.module.applock.notification.NotificationHelper;
import com.lansavik.module.applock.setting.LockPreferences;
import com.lansavik.module.applock.data.AnalyticsEvents;
import com.lansavik.shua.receiver.ConnectivityReceiver;
import com.lansavik.sta.analytics.ProxyHolder;

import java.util.Calendar;
import java.util.Date;

public class HookService extends Service implements ConnectivityReceiver.ConnectivityListener {

    private LockManager appLock;
    private Date lastCheckDate;

    private ConnectivityReceiver networkMonitor;
    private IntruderReporter intruderRecorder;

    private AppLockManager dateLockManager = null;
    private boolean stopped = false;

    private CameraHelper2 pictureHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            startForeground(NotificationHelper.SERVICE_ID, NotificationHelper.getInstance(this).buildServiceNotification());
        }
        appLock = LockManager.getInstance(this);
        dateLockManager = AppLockManager.getInstance();
        appLock.onStart();
        appLock.onPauseAll();
        pictureHelper = new CameraHelper2(this);
        intruderRecorder = new IntruderReporter(getApplicationContext());

        initDate();
        startCheckThread();

        networkMonitor = new ConnectivityReceiver(getApplicationContext());
        networkMonitor.setListener(this);
        networkMonitor.register();
        registerLockInputs();
    }

    private android.content.BroadcastReceiver lockInputs;
    private android.content.BroadcastReceiver packageInputs;

    /**
     * Screen, wifi, bluetooth and sync changes can only be received at run time; the lockers get
     * them through LockManager.dispatchIntent. From Android 8 the package broadcasts too.
     */
    private void registerLockInputs() {
        lockInputs = new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                appLock.dispatchIntent(intent);
            }
        };
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(android.net.wifi.WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(android.bluetooth.BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction("com.android.sync.SYNC_CONN_STATUS_CHANGED");
        registerReceiver(lockInputs, filter);
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            packageInputs = new com.lansavik.module.applock.receiver.PackageChangedReceiver();
            android.content.IntentFilter pf = new android.content.IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            pf.addAction(Intent.ACTION_PACKAGE_REMOVED);
            pf.addDataScheme("package");
            registerReceiver(packageInputs, pf);
        }
    }

    @Override
    public void onConnectivityChanged(boolean disconnect, NetworkInfo networkInfo) {
        if (!disconnect && intruderRecorder.needsReport()) {
            intruderRecorder.reportLatest();
        }
    }

    private void startCheckThread() {
        stopped = false;
        new Thread() {
            @Override
            public void run() {
                int n = 0;
                while (!stopped) {
                    if (n > 600) {
                        checkDateChange();
                        n = 0;
                    }
                    try {
                        sleep(100);
                    } catch (Exception e) {
                    }
                    ++n;
                }
            }
        }.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.lansavik.onelocker.take_picture".equals(intent.getAction())) {
            handleTakePicture(intent);
        }

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (networkMonitor != null) {
            networkMonitor.unregister();
        }

        stopped = true;
        unregisterReceiver(lockInputs);
        if (packageInputs != null) {
            unregisterReceiver(packageInputs);
        }
        appLock.onResumeAll();
        appLock.onStop();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void initDate() {
        lastCheckDate = dateLockManager.getSendCountDate(getApplicationContext());
        if (2000 == lastCheckDate.getYear() + 1900 && 1 == lastCheckDate.getMonth() && 1 == lastCheckDate.getDate()) {
            Calendar now = Calendar.getInstance();
            lastCheckDate = new Date(now.get(Calendar.YEAR) - 1900, now.get(Calendar.MONTH), now.get(Calendar.DATE));
            dateLockManager.setSendCountDate(getApplicationContext(), lastCheckDate);
        }
    }

    private void checkDateChange() {
        Calendar now = Calendar.getInstance();
        int yearNow = now.get(Calendar.YEAR);
        int monthNow = now.get(Calendar.MONTH);
        int dateNow = now.get(Calendar.DATE);
        boolean changed = false;
        if (yearNow != lastCheckDate.getYear() + 1900 || monthNow != lastCheckDate.getMonth()
                || dateNow != lastCheckDate.getDate()) {
            yearNow -= 1900;
            lastCheckDate = new Date(yearNow, monthNow, dateNow);
            dateLockManager.setSendCountDate(getApplicationContext(), lastCheckDate);
            changed = true;
        }
        if (changed) {
            int locked = appLock.countLocked();
            //统计当天
            ProxyHolder.getInstance(AnalyticsEvents.class).onDailyLockedCount(locked);
            NotificationHelper.onDayChanged(this);

        }
    }

    private void handleTakePicture(Intent intent) {
        final int from = intent.getIntExtra("com.lansavik.onelocker.take_picture_from", 0);
        final int errorTime = intent.getIntExtra("com.lansavik.onelocker.take_picture_error_time", 0);
        final String pkgName = intent.getStringExtra("com.lansavik.onelocker.take_picture_pkg");

        if (Logger.isEnabled()) {
            Logger.getInstance().info("takePicture from " + from + " errorTime " + errorTime + " pkgName " + pkgName);
        }

        CameraHelper2.PhotoCallback callback = new CameraHelper2.PhotoCallback() {
            @Override
            public void onPhotoSuccess(String path) {
                if (from != 0) {
                    LockPreferences.getInstance(HookService.this).putPreference("capture_new_intruder", true);
                    BusHelper.getBus().post(new AppChangeEvents.IntruderCapturedEvent(1));
                }

                intruderRecorder.reportPhoto(path);
            }

            @Override
            public void onPhotoFail(int errorType) {

            }
        };

        pictureHelper.maybeTakePicture(from, pkgName, errorTime, callback);
    }
}
