/*
 * Wraps an Android BroadcastReceiver so that subclasses only supply a filter and a handler. The
 * constructor calls setup, which builds an inner ProxyReceiver and asks createFilter for the
 * filter, so createFilter runs before any subclass field is assigned. A flag guards register and
 * unregister, so a repeated call does nothing instead of registering twice or unregistering an
 * unknown receiver.
 */
package com.lansavik.shua.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public abstract class BaseReceiver {

    public interface ReceiverListener {
        void onReceived(Context context, Intent intent);
    }

    private Context context;
    private BroadcastReceiver receiver;
    private ReceiverListener listener;
    private boolean registered = false;
    private IntentFilter filter;

    public BaseReceiver(Context context) {
        this.context = context;
        setup();
    }

    protected void setup() {
        receiver = new ProxyReceiver();
        filter = createFilter();
    }

    public void register() {
        if (!registered) {
            context.registerReceiver(receiver, filter);
            registered = true;
        }
    }

    public void unregister() {
        if (registered) {
            context.unregisterReceiver(receiver);
            registered = false;
        }
    }

    protected abstract IntentFilter createFilter();

    public abstract void handleReceive(Context context, Intent intent);

    private final class ProxyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context c, Intent i) {
            // A non-null listener takes the broadcast in place of handleReceive, never both.
            if (listener != null) {
                listener.onReceived(c, i);
            } else {
                handleReceive(c, i);
            }
        }
    }
}
