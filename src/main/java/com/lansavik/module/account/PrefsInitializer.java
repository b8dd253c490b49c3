/*
 * Binds the three preference singletons to their files; call once with a Context before using any
 * of them.
 */
package com.lansavik.module.account;

import android.content.Context;

public final class PrefsInitializer {

    public static void initAll(Context ctx) {
        LockModePrefs.getInstance().init(ctx);
        AppFlagsPrefs.getInstance().init(ctx);
        PlayAdvPrefs.getInstance().init(ctx);
    }
}
