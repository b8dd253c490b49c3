package com.lansavik.umeng.message;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** Routes each custom push message to the handler registered under its key. */
public final class MessageDispatcher {

    private static final Map<String, MessageHandler> handlers = new HashMap<>();

    private MessageDispatcher() {
    }

    public static synchronized void register(String key, MessageHandler handler) {
        handlers.put(key, handler);
    }

    /** Returns false when no handler is registered under the message's key. */
    public static boolean dispatch(Context context, CustomMessage message) {
        MessageHandler handler;
        synchronized (MessageDispatcher.class) {
            handler = handlers.get(message.getKey());
        }
        if (handler == null) {
            return false;
        }
        handler.handle(context, message);
        return true;
    }
}
