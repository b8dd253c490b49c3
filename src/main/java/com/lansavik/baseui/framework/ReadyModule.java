/*
 * A module that can report whether it is ready for use with a given context.
 */
package com.lansavik.baseui.framework;

import android.content.Context;
import android.support.annotation.NonNull;

public interface ReadyModule extends Module {
    boolean isReady(@NonNull Context context);
}
