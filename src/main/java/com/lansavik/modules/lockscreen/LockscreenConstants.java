package com.lansavik.modules.lockscreen;

/**
 * Where the installed lock screen theme lives: BASE_DIR under the files dir (with its separators),
 * DATA_PATH the same folder as the host part of a data_file:// image URI.
 */
public final class LockscreenConstants {
    public static final String BASE_DIR = "/lockscreen/";
    public static final String DATA_PATH = "lockscreen/";
    /** Broadcast sent when the lock screen comes up (the app lock's screens listen for it). */
    public static final String ACTION_LOCK_SCREEN = "com.lansavik.modules.lockscreen.LOCK_SCREEN";

    private LockscreenConstants() {
    }
}
