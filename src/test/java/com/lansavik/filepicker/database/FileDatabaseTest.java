package com.lansavik.filepicker.database;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

/** The vault's file table (filelock.sqlite) and its backup on external storage. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FileDatabaseTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void queriesFilterByTypeNewestFirstAndDeleteByExactPath() {
        FileDatabaseHelper.insertFile(ctx, "/s/a/.old.jpg.mxloc", 1, 100);
        FileDatabaseHelper.insertFile(ctx, "/s/a/.new.jpg.mxloc", 1, 200);
        FileDatabaseHelper.insertFile(ctx, "/s/v/.clip.mp4.lok", 2, 300);
        FileDatabaseHelper.insertFile(ctx, "/s/it's 1=1.jpg", 1, 50);

        assertEquals(Arrays.asList("/s/a/.new.jpg.mxloc", "/s/a/.old.jpg.mxloc", "/s/it's 1=1.jpg"),
                FileDatabaseHelper.queryPaths(ctx, 1));
        assertEquals(Collections.singletonList("/s/v/.clip.mp4.lok"), FileDatabaseHelper.queryPaths(ctx, 2));

        FileDatabaseHelper.deleteFile(ctx, "/s/it's 1=1.jpg");
        FileDatabaseHelper.deleteFile(ctx, "/s/a/.none.jpg");
        assertEquals(Arrays.asList("/s/a/.new.jpg.mxloc", "/s/a/.old.jpg.mxloc"), FileDatabaseHelper.queryPaths(ctx, 1));
    }

    @Test
    public void backupIsWrittenWhenChangedAndRestoredWhenTheDatabaseIsMissing() {
        FileDatabaseHelper.databaseChanged = false;
        FileDatabaseHelper.addFile(ctx, 1, "/s/a/.p.jpg.mxloc");
        assertTrue(FileDatabaseHelper.databaseChanged);

        new DatabaseBackupTask(ctx).backupOrRestore("backupDatabase");
        File bak = new File(Environment.getExternalStorageDirectory(), "onelock/filelock.sqlite");
        assertTrue(bak.length() > 0);
        assertFalse(FileDatabaseHelper.databaseChanged);

        // reinstall: the app's database is gone, the backup on external storage stays
        assertTrue(ctx.deleteDatabase("filelock.sqlite"));
        assertTrue(FileDatabaseHelper.queryPaths(ctx, 1).isEmpty());
        ctx.deleteDatabase("filelock.sqlite");
        new DatabaseBackupTask(ctx).backupOrRestore("restoreDatabase");
        assertEquals(Collections.singletonList("/s/a/.p.jpg.mxloc"), FileDatabaseHelper.queryPaths(ctx, 1));

        // an existing database is never overwritten by the backup
        FileDatabaseHelper.addFile(ctx, 2, "/s/v/.c.mp4.lok");
        new DatabaseBackupTask(ctx).backupOrRestore("restoreDatabase");
        assertEquals(1, FileDatabaseHelper.queryPaths(ctx, 2).size());
    }
}
