/*
 * IntentService that handles each intent on its worker thread by passing it to the work module
 * named in its "targetMockService" extra. The module is attached to this service only for the
 * duration of handleWork. Intents with no name or an unknown name are dropped.
 */
package com.lansavik.baseui.framework.service;

import android.app.IntentService;
import android.content.Intent;

public final class LansavikWorkService extends IntentService {

    public LansavikWorkService() {
        super("MockWorker");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        String name = intent.hasExtra("targetMockService") ? intent.getStringExtra("targetMockService") : null;
        if (name != null) {
            ServiceModule module = ServiceModuleManager.getInstance().getWorkService(name);
            if (module != null) {
                module.attach(this);
                module.handleWork(intent);
                module.detach(this);
            }
        }
    }
}
