package com.lansavik.umeng.message;

import android.content.Context;

/** Handles the custom push messages registered under its key. */
public abstract class MessageHandler {

    public abstract void handle(Context context, CustomMessage message);
}
