/*
 * Contract for launching named actions with optional intent data, receiving results by request
 * code, and mapping actions to request codes.
 */
package com.lansavik.module.host;

import android.content.Intent;

import com.lansavik.baseui.framework.Module;
import com.lansavik.baseui.framework.ModuleInitializer;

public interface IntentModule extends ModuleInitializer, Module {
    void launch(String name, int action, boolean needResult, Intent data);
    void onResult(int requestCode, Intent data);
    int getRequestCode(int action);
}
