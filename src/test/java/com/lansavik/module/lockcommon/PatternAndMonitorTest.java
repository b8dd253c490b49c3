package com.lansavik.module.lockcommon;

import android.app.Application;
import android.content.Intent;

import com.lansavik.module.lockcommon.monitor.LockScreenMonitor;
import com.lansavik.module.lockcommon.util.PermissionChecker;
import com.lansavik.module.lockcommon.view.LockPatternView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pattern store the unlock screens check against, and the home/screen monitor. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PatternAndMonitorTest {

    private static List<LockPatternView.Cell> cells(int... idx) {
        List<LockPatternView.Cell> l = new ArrayList<>();
        for (int i : idx) {
            l.add(LockPatternView.Cell.of(i / 3, i % 3));
        }
        return l;
    }

    @Test
    public void patternChecksOnlyTheSavedOrder() {
        PermissionChecker store = new PermissionChecker(RuntimeEnvironment.getApplication());
        assertFalse(store.hasPermission());
        assertFalse(store.checkPattern(cells(0, 1, 2, 5)));
        store.savePattern(cells(0, 1, 2, 5));
        assertTrue(store.hasPermission());
        assertTrue(new PermissionChecker(RuntimeEnvironment.getApplication()).checkPattern(cells(0, 1, 2, 5)));
        assertFalse(store.checkPattern(cells(5, 2, 1, 0)));
        assertFalse(store.checkPattern(cells(0, 1, 2)));
        assertFalse(store.checkPattern(new ArrayList<LockPatternView.Cell>()));
        // the first drawing survives a screen rotation as a string
        String drawn = PermissionChecker.serializePattern(cells(3, 4, 8));
        assertEquals(drawn, PermissionChecker.serializePattern(PermissionChecker.parsePattern(drawn)));
    }

    @Test
    public void homeKeyAndScreenOffReachTheListener() {
        Application app = RuntimeEnvironment.getApplication();
        final List<String> calls = new ArrayList<>();
        LockScreenMonitor monitor = new LockScreenMonitor(app);
        monitor.setListener(new LockScreenMonitor.LockScreenListener() {
            @Override public void onHomePressed() { calls.add("home"); }
            @Override public void onLockStarted() { calls.add("started"); }
            @Override public void onRecentAppsPressed() { calls.add("recent"); }
            @Override public void onScreenOff() { calls.add("off"); }
        });
        monitor.start();
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        monitor.stop();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("home", "started", "recent", "off"), calls);
    }
}
