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
import static org.junit.Assert.assertFalse;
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

    /** The disguise rows the unlock window and the disguise screen read: on when locked, switched per package. */
    @Test
    public void disguiseStartsOnAndIsSwitchedPerPackage() {
        Context c = RuntimeEnvironment.getApplication();
        AppLockDatabase.addAppWithDate(c, "com.example.mail", 100L);
        AppLockDatabase.addAppWithDate(c, "com.example.bank", 200L);
        AppLockDatabase db = new AppLockDatabase(c); // the shared instance may hold an earlier test's context
        assertTrue(db.setDisguised("com.example.bank", false));
        assertTrue(db.getApp("com.example.mail").isEnabled());
        assertEquals("com.example.bank", db.getAllApps().get(0).getPassword()); // newest first
        assertFalse(db.getAllApps().get(0).isEnabled());
        assertEquals(null, db.getApp("com.example.none").getPassword());
    }
}
