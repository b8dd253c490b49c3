/*
 * Routes pushed messages with the key "start_page" to StartPageOpener. The constructor registers
 * the module through ModuleInjector, registerHandlers binds a StartPageListener to that key on
 * MessageDispatcher, and the listener opens the page named by the message value.
 */
package com.lansavik.onelocker.events;

import android.content.Context;

import com.lansavik.baseui.framework.module.ModuleInjector;
import com.lansavik.onelocker.util.StartPageOpener;
import com.lansavik.umeng.message.CustomMessage;
import com.lansavik.umeng.message.MessageDispatcher;
import com.lansavik.umeng.message.MessageHandler;
import com.lansavik.umeng.message.MessageModule;

public class StartPageHandler extends MessageModule {

    private Context context;

    public StartPageHandler(Context context){
        this.context = context;
        ModuleInjector.registerTo(this);
    }

    @Override
    protected void registerHandlers(Context context) {
        // The listener opens pages with the context given to handle, not with the context field
        // stored by the constructor.
        MessageDispatcher.register("start_page", new StartPageListener());
    }

    public class StartPageListener extends MessageHandler{

        @Override
        public void handle(Context context, CustomMessage event) {
            // A message with any other key is dropped with no effect, and a null key would throw
            // NullPointerException here.
            if(event.getKey().equals("start_page")){
                new StartPageOpener().open(context, event.getValue());
            }
        }
    }
}
