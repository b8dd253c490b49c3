/*
 * Reports network changes to one ConnectivityListener, once when registered and again on each
 * connectivity broadcast. dispatchConnectivity drops events while no listener is set, so
 * setListener must come before register for the listener to see the initial report.
 */
package com.lansavik.shua.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityReceiver extends BaseReceiver {

    // 网络变化事件的监听
    public interface ConnectivityListener {
        // 提供是否真正联网和网络信息
        void onConnectivityChanged(boolean disconnect, NetworkInfo networkInfo);
    }

    private ConnectivityListener connectivityListener;
    private ConnectivityManager connectivityManager;

    public ConnectivityReceiver(Context context) {
        super(context);
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public void setListener(ConnectivityListener listener) {
        connectivityListener = listener;
    }

    /**
     * super.register ignores a second call, but the current state is still dispatched on every
     * call.
     */
    @Override
    public void register() {
        super.register();
        // 注册时立即通知一次当前网络状态
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        boolean connected = false;
        if (info != null) {
            int type = info.getType();
            // 仅Wi-Fi和移动网络视为已联网
            connected = type == ConnectivityManager.TYPE_WIFI
                    || type == ConnectivityManager.TYPE_MOBILE;
        }
        // When connected the listener gets (false, null); otherwise it gets (true, info), where
        // info is null if no network is active, and an active network of any other type also
        // counts as disconnected.
        if (connected) {
            dispatchConnectivity(false, null);
        } else {
            dispatchConnectivity(true, info);
        }
    }

    @Override
    protected IntentFilter createFilter() {
        return new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    @Override
    public void handleReceive(Context context, Intent intent) {
        // A missing extra reads as connected, and the NetworkInfo is the currently active one
        // rather than one taken from the intent.
        boolean disconnect = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        dispatchConnectivity(disconnect, info);
    }

    private void dispatchConnectivity(boolean disconnect, NetworkInfo networkInfo) {
        if (connectivityListener != null) {
            connectivityListener.onConnectivityChanged(disconnect, networkInfo);
        }
    }
}
