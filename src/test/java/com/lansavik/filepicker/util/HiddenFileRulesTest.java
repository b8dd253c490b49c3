package com.lansavik.filepicker.util;

import static org.junit.Assert.*;

import android.app.Application;
import android.os.Environment;

import com.lansavik.filepicker.database.FileDatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.ArrayList;
import java.util.Random;

/** How the vault hides a file in place and brings it back, and how it finds its files again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HiddenFileRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void mounted() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private static File file(File dir, String name, int size) throws Exception {
        dir.mkdirs();
        byte[] b = new byte[size];
        new Random(size).nextBytes(b);
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) { out.write(b); }
        return f;
    }

    @Test
    public void photosAreScrambledVideosOnlyRenamedAndBothComeBackByteForByte() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Cam");
        File photo = file(dir, "a.jpg", 5000), clip = file(dir, "b.mp4", 3000);
        byte[] p = Files.readAllBytes(photo.toPath()), c = Files.readAllBytes(clip.toPath());

        assertTrue(FileUtils.lockFile(app, photo.getAbsolutePath(), 1));
        assertTrue(FileUtils.lockFile(app, clip.getAbsolutePath(), 2));
        File hp = new File(dir, ".a.jpg.mxloc"), hc = new File(dir, ".b.mp4.lok");
        assertFalse(photo.exists() || clip.exists());
        assertFalse(Arrays.equals(p, Files.readAllBytes(hp.toPath())));
        assertArrayEquals(c, Files.readAllBytes(hc.toPath()));
        assertEquals(Collections.singletonList(hp.getAbsolutePath()), FileDatabaseHelper.queryPaths(app, 1));
        assertEquals(Collections.singletonList(hc.getAbsolutePath()), FileDatabaseHelper.queryPaths(app, 2));

        assertTrue(FileUtils.unlockFile(app, hp.getAbsolutePath()));
        assertTrue(FileUtils.unlockFile(app, hc.getAbsolutePath()));
        assertArrayEquals(p, Files.readAllBytes(photo.toPath()));
        assertArrayEquals(c, Files.readAllBytes(clip.toPath()));
        assertTrue(FileDatabaseHelper.queryPaths(app, 1).isEmpty());
        assertTrue(FileDatabaseHelper.queryPaths(app, 2).isEmpty());
        assertFalse(FileUtils.lockFile(app, new File(dir, "gone.jpg").getAbsolutePath(), 1));
    }

    @Test
    public void hiddenNamesKeepTheirOriginalTypeAndName() {
        assertEquals("a.jpg", FileUtils.getOriginalName(".a.jpg.mxloc"));
        assertEquals("b.mp4", FileUtils.getOriginalName(".b.mp4.lok"));
        assertEquals("jpg", FileUtils.getExtension(".a.jpg.mxloc"));
        assertEquals("mp4", FileUtils.getExtension(".b.mp4.lok"));
        assertEquals("", FileUtils.getExtension("noext"));
        assertEquals("image/jpeg", FileUtils.getMimeType(".a.jpg.mxloc"));
        assertEquals("video/mp4", FileUtils.getMimeType(".b.mp4.lok"));
    }

    @Test
    public void vaultListingJoinsTheOldCacheVaultWithTheTableAndDropsRowsOfMissingFiles() throws Exception {
        File old = new File(app.getExternalCacheDir(), "lock_images/DCIM");
        file(old, "x.jpg", 100);
        file(old, "notes.txt", 10);
        File dir = new File(Environment.getExternalStorageDirectory(), "Pictures");
        File hidden = file(dir, ".y.png.mxloc", 100);
        FileDatabaseHelper.addFile(app, 1, hidden.getAbsolutePath());
        FileDatabaseHelper.addFile(app, 1, new File(dir, ".gone.jpg.mxloc").getAbsolutePath());

        HashMap<String, ArrayList<String>> folders = new LockedFileScanner(app).lockedImages();
        assertEquals(Collections.singletonList("x.jpg"), folders.get(old.getAbsolutePath()));
        assertEquals(Collections.singletonList(".y.png.mxloc"), folders.get(dir.getAbsolutePath()));
        assertEquals(2, folders.size());
        assertEquals(Collections.singletonList(hidden.getAbsolutePath()), FileDatabaseHelper.queryPaths(app, 1));
        assertTrue(new LockedFileScanner(app).lockedVideos().isEmpty());

        // While storage is unmounted a file can't be seen, so its record stays.
        FileDatabaseHelper.addFile(app, 2, new File(dir, ".c.mp4.lok").getAbsolutePath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        new LockedFileScanner(app).lockedVideos();
        assertEquals(1, FileDatabaseHelper.queryPaths(app, 2).size());
    }
}
