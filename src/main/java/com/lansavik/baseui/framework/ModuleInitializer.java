/*
 * initAll runs initModule on modules that implement this and logs an error when it returns false.
 */
package com.lansavik.baseui.framework;

import android.content.Context;

public interface ModuleInitializer {
    boolean initModule(Context context);
}
