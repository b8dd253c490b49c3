package com.lansavik.module.lockscreen.service;

import android.content.Context;

import com.lansavik.modules.lockscreen.LockscreenConstants;

import java.io.File;

/**
 * Where the installed theme is: its folder under the files dir and its elements file.
 */
public class LockStyleHelper {
    public static final String ELEMENTS_FILE = "config/screen_elements.xml";
    private final File themeDir;

    private LockStyleHelper(Context context) {
        themeDir = new File(context.getFilesDir().getAbsolutePath() + LockscreenConstants.BASE_DIR);
    }

    public static LockStyleHelper create(Context context) {
        return new LockStyleHelper(context);
    }

    public File getThemeDir() {
        return themeDir;
    }

    public File getElementsFile() {
        return new File(themeDir, ELEMENTS_FILE);
    }
}
