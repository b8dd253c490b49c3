/*
 * Module contract for starting activities, either directly from a context or for a result through
 * a support Fragment with a request code.
 */
package com.lansavik.modules.launch;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.lansavik.baseui.framework.Module;
import com.lansavik.baseui.framework.ModuleInitializer;

public interface ActivityLauncher extends ModuleInitializer, Module {

    void startActivity(Context context, Intent intent);

    void startActivityForResult(Context context, Fragment fragment, Intent intent, int requestCode);
}
