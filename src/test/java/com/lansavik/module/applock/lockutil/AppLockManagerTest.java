package com.lansavik.module.applock.lockutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The stored PIN: four digits count, a shorter one is flagged as too simple, saving one turns the pattern off. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppLockManagerTest {

    @Test
    public void pinRules() {
        Application app = RuntimeEnvironment.getApplication();
        AppLockManager locks = AppLockManager.getInstance();
        locks.setGestureType(app, true);
        locks.setGestureLocked(app, false);
        locks.setNumPassword(app, "123");
        assertFalse(locks.isGestureType(app));
        assertTrue(locks.isNumPasswordIncomplete(app));
        locks.setNumPassword(app, "123456");
        assertEquals("1234", locks.getNumPassword(app));
        assertFalse(locks.isNumPasswordIncomplete(app));
        locks.setNumPassword(app, "");
        assertFalse(locks.isNumPasswordIncomplete(app));
    }
}
