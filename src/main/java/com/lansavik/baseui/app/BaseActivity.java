/*
 * Base activity that gates startup behind a launch check, then builds the view and listens for
 * connectivity broadcasts. onCreate runs onPrepare, then isLaunchable; a false result goes to
 * finishLaunch and skips view setup, the input method manager and receiver registration, so
 * onDestroy unregisters only when a receiver exists. Touch-downs that reach the activity and
 * onStop both hide the soft keyboard. The lifecycle callbacks keep the started and resumed flags
 * that subclasses read through isStarted and isActivityResumed.
 */
package com.lansavik.baseui.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.annotation.IdRes;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * Activity基类
 * <p>
 * 1. 点击空白处，关闭软键盘</br>
 * 2. 监听网络变化</br>
 * 3. Activity开始和结束生命周期</br>
 * 4. 加入启动前置检测</br>
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Set to this in onCreate so inner classes and the toast helpers can use the activity as a
     * Context.
     */
    protected AppCompatActivity activity;
    private InputMethodManager imm;
    private NetWorkBroadcastReceiver networkReceiver;
    private boolean started = false;
    private boolean resumed = false;
    /**
     * Holds the result of isLaunchable from onCreate.
     */
    private boolean initialized = true;
    /**
     * Listeners told of each connectivity broadcast by notifyNetworkChanged.
     */
    private List<NetworkChangeListener> networkListeners = new LinkedList<>();

    protected abstract void onInitView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        onPrepare(savedInstanceState);
        // isLaunchable runs after onPrepare, so a subclass may read its intent or saved state
        // there before deciding; a false result finishes without building any view.
        initialized = isLaunchable();
        if (!initialized) {
            finishLaunch();
        } else {
            onInitView();
            imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            registerNetworkReceiver();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the initial press is handled; it hides the keyboard of whichever view holds focus,
        // and the event still goes on to the superclass.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager
                        .HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    public void registerNetworkReceiver() {
        networkReceiver = new NetWorkBroadcastReceiver();
        // CONNECTIVITY_ACTION broadcasts reach NetWorkBroadcastReceiver while the activity lives;
        // this registration is paired with the unregister call in onDestroy.
        IntentFilter connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, connectivityFilter);
    }

    public <T extends View> T findView(@IdRes int id) {
        // Unchecked cast: a mismatch with the caller's declared type throws ClassCastException at
        // the caller's assignment, not here.
        return (T) findViewById(id);
    }

    protected void onPrepare(Bundle savedInstanceState) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when the launch check failed, since registration was skipped; unregistering a
        // receiver that was never registered would throw.
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
    }

    private boolean belackkey = true;
    private String backkeytext = "";

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res;
        // When belackkey is false the back key is swallowed and backkeytext is shown instead of
        // leaving; otherwise normal key handling applies.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && !belackkey) {
            res = true;
            showToast(backkeytext);
        } else {
            res = super.onKeyDown(keyCode, event);
        }
        return res;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    protected void onStart() {
        super.onStart();
        started = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        started = false;
        View current = getCurrentFocus();
        if (current != null) {
            // Hides the keyboard as the activity leaves the screen so it does not linger over the
            // next one.
            imm.hideSoftInputFromWindow(current.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    protected boolean isStarted() {
        return started;
    }

    protected boolean isActivityResumed() {
        return resumed;
    }


    protected void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    protected boolean isLaunchable() {
        return true;
    }

    /**
     * 当Activity准备好启动前的前置必要条件时，在initialized为false情况调用
     * 通常为重写并调用finish();
     */
    protected void finishLaunch() {
        finish();
    }

    /**
     * Returns 0 when external storage is not mounted, 1 when size exceeds the free space, and 2
     * when it fits; size is in kilobytes, since free bytes are divided by 1024. Example: 4096-byte
     * blocks with 1000 available give 4000 KB, so size 5000 yields 1 and size 4000 yields 2.
     */
    public static int checkStorageSpace(long size) {
        int result = 0;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File root = Environment.getExternalStorageDirectory();
            String path = root.getPath();
            StatFs stat = new StatFs(path);
            long blockSize = stat.getBlockSize();
            long availabelBlocks = stat.getAvailableBlocks();
            if (size > blockSize * availabelBlocks / 1024) {
                result = 1;
            } else {
                result = 2;
            }
        }
        return result;
    }

    public void showToast(final String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

    public void showToast(@StringRes final int resId) {
        Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show();
    }

    public class NetWorkBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The service lookup and the active-network query are each wrapped, so a failure
            // leaves cMgr or info null: the broadcast is then ignored or treated as disconnected.
            if (intent != null && ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                ConnectivityManager cMgr = null;
                NetworkInfo info = null;
                try {
                    cMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (cMgr != null) {
                    try {
                        info = cMgr.getActiveNetworkInfo();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A null active network counts as disconnected; listeners are notified before
                    // connected takes the new value.
                    boolean conn = info != null && info.isConnectedOrConnecting();
                    notifyNetworkChanged();
                    connected = conn;
                }
            }
        }
    }

    private boolean connected = true;

    public void notifyNetworkChanged() {
        // Each listener in the list is called in list order.
        for (NetworkChangeListener layout : networkListeners) {
            layout.onNetworkChanged();
        }
    }

    public interface NetworkChangeListener {
        void onNetworkChanged();
    }
}
