package com.lansavik.module.applock.wallpaper;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.lansavik.baseui.framework.module.ModuleInjector;
import com.lansavik.general.helper.DisplayHelper;
import com.lansavik.majorui.MajorCommonActivity;
import com.lansavik.module.applock.R;
import com.lansavik.module.lockscreen.core.LockscreenRegistrar;
import com.lansavik.modules.settings.LockConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.ApiServer;
import z.hol.loadingstate.view.SimpleViewWithLoadingState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The recommended wallpapers from the local server; one is shown, downloaded and set; a local picture is cropped and set. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WallpaperJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.serve(new File("stubs/data"));
        ModuleInjector.registerTo(new LockscreenRegistrar(app));
        DisplayHelper.init(app);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        server.stopServing();
    }

    @Test
    public void recommendedWallpaperIsShownDownloadedAndSet() throws Exception {
        Intent open = new Intent(app, MajorCommonActivity.class).putExtra("fragmentName", RecommendPicturesFragment.class.getName());
        MajorCommonActivity page = Robolectric.buildActivity(MajorCommonActivity.class, open).setup().get();
        RecyclerView grid = (RecyclerView) ((SimpleViewWithLoadingState) page.findViewById(R.id.grid)).getDataView();
        for (int i = 0; i < 1000 && grid.getAdapter() == null; i++) {
            Thread.sleep(10); // the list is fetched from the stand-in server
            shadowOf(Looper.getMainLooper()).idle();
        }
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 8000);
        RecommendWallpaperAdapter adapter = (RecommendWallpaperAdapter) grid.getAdapter();
        WallpaperInfo top = adapter.getItem(0);
        assertEquals("Forest", top.getName()); // the best rated of stubs/data/wallpapers.json

        WallpaperShowActivity.launch(page, top, null); // what a tap on a loaded cover does
        Intent show = shadowOf(page).getNextStartedActivity();
        assertEquals(WallpaperShowActivity.class.getName(), show.getComponent().getClassName());

        WallpaperShowActivity shown = Robolectric.buildActivity(WallpaperShowActivity.class, show).setup().get();
        for (int i = 0; i < 100 && shadowOf((android.view.View) shown.findViewById(R.id.progress_layout)).getOnClickListener() == null; i++) {
            Thread.sleep(50); // the picture is fetched through /picture/down and saved
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(new File(WallpaperConstants.directory + top.getName() + top.getWallpaperId()).length() > 0);
        LockConfig config = ModuleInjector.getModule("configure", LockConfig.class);
        config.setCustomWallpaperEnabled(true);
        shown.findViewById(R.id.progress_layout).performClick();
        assertTrue(shown.isFinishing());
        assertTrue(WallpaperDatabase.hasWallpaper(app, String.valueOf(top.getWallpaperId())));

        // A local picture (what the picker returns) is cropped and set.
        File picked = new File(app.getFilesDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        int saved = WallpaperDatabase.loadWallpapers(app).size();
        WallpaperCropActivity.launch(page, Uri.fromFile(picked));
        WallpaperCropActivity crop = Robolectric.buildActivity(WallpaperCropActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        for (int i = 0; i < 1000 && !crop.findViewById(R.id.set_button).isEnabled(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        config.setRecommendEnabled(true);
        crop.findViewById(R.id.set_button).performClick();
        for (int i = 0; i < 1000 && !crop.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(crop.isFinishing());
        assertEquals(saved + 1, WallpaperDatabase.loadWallpapers(app).size());
    }

    /** The wallpaper screen comes back after a rotation, its local pictures page attached. */
    @Test
    public void wallpaperScreenSurvivesRotation() {
        ActivityController<WallpaperActivity> screen = Robolectric.buildActivity(WallpaperActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.get().localFragment.isAdded());
    }
}
