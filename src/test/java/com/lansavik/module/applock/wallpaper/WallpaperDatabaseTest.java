package com.lansavik.module.applock.wallpaper;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The local wallpaper list: one row per wallpaper id, rows whose file is gone are not listed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WallpaperDatabaseTest {

    @Test
    public void savedOncePerIdAndOnlyWhileTheFileExists() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File first = new File(app.getFilesDir(), "7.jpg");
        File other = new File(app.getFilesDir(), "7b.jpg");
        assertTrue(first.createNewFile() && other.createNewFile());

        WallpaperDatabase.saveWallpaper(app, 7, "seven", first.getPath());
        WallpaperDatabase.saveWallpaper(app, 7, "seven again", other.getPath());
        WallpaperDatabase.saveWallpaper(app, 8, "gone", new File(app.getFilesDir(), "missing.jpg").getPath());

        List<WallpaperInfo> list = WallpaperDatabase.loadWallpapers(app);
        assertEquals(1, list.size());
        assertEquals(first.getPath(), list.get(0).getPath());
        assertTrue(WallpaperDatabase.hasWallpaper(app, "8"));

        WallpaperDatabase.deleteWallpaper(app, 7);
        assertFalse(WallpaperDatabase.hasWallpaper(app, "7"));
        assertTrue(WallpaperDatabase.loadWallpapers(app).isEmpty());
    }
}
