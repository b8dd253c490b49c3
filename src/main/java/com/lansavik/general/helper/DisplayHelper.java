/*
 * Caches screen size and density in static fields, filled once by init and read by the getters and
 * dpToPx. Until init runs with a non-null context, the fields are 0; dpToPx throws, and the size
 * getters return 0. init also notes when the device has neither a permanent menu key nor a back
 * key.
 */
package com.lansavik.general.helper;

import android.content.Context;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.DisplayMetrics;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;

public class DisplayHelper {
    public static int screenWidth;
    public static int screenHeight;
    public static int dpWidth;
    public static int dpHeight;
    public static float density;
    private static boolean initialized = false;

    public static void init(Context context) {
        // Only the first call with a non-null context measures; a null context returns early and
        // leaves a later call free to set things up.
        if (initialized || context == null)
            return;

        initialized = true;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        density = metrics.density;
        // Example: 1080 px at density 3.0 gives 360 dp; the cast truncates, so 1080 px at 2.75
        // gives 392 rather than 392.7.
        dpWidth = (int) (screenWidth / metrics.density);
        dpHeight = (int) (screenHeight / metrics.density);

        ViewConfiguration config = ViewConfiguration.get(context);
        boolean hasMenuKey = ViewConfigurationCompat.hasPermanentMenuKey(config);
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        // Having neither a hardware menu key nor a back key is taken to mean on-screen navigation
        // keys.
        if (!hasMenuKey && !hasBackKey)
            hasSoftKeys = true;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static int dpToPx(float dp) {
        checkInitialized();
        // Rounds to the nearest pixel: 16 dp at density 2.75 gives 44.
        return Math.round(density * dp);
    }

    /**
     * A static field may be declared after init uses it; only init sets it, and only to true.
     */
    private static boolean hasSoftKeys = false;

    private static void checkInitialized() {
        if (!initialized)
            throw new IllegalStateException("localDisplay not initialed");
    }
}
