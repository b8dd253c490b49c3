package com.lansavik.module.applock.setting;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The locked-app table the lock list writes and the lockers read. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppLockDatabaseTest {

    @Test
    public void lockedNamesNewestFirstAndUnlockRemovesEveryRow() {
        Context c = RuntimeEnvironment.getApplication();
        AppLockDatabase.addAppWithDate(c, "com.example.mail", 100L);
        AppLockDatabase.addAppWithDate(c, "lock_switcher.wifi", 300L);
        AppLockDatabase.addAppWithDate(c, "com.example.o'neil", 200L);
        AppLockDatabase.addAppWithDate(c, "com.example.mail", 400L);
        assertEquals(Arrays.asList("com.example.mail", "lock_switcher.wifi", "com.example.o'neil", "com.example.mail"),
                AppLockDatabase.getPackageNames(c));
        // the oldest date of a package wins in the date map
        assertEquals(Long.valueOf(100L), AppLockDatabase.getPackageDates(c).get("com.example.mail"));

        AppLockDatabase.removeApp(c, "com.example.mail");
        AppLockDatabase.removeApp(c, "com.example.o'neil");
        assertEquals(Arrays.asList("lock_switcher.wifi"), AppLockDatabase.getPackageNames(c));
        assertTrue(AppLockDatabase.getPackageDates(c).get("com.example.mail") == null);
    }
}
