package com.lansavik.module.applock.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.GridView;
import android.widget.TextView;

import com.lansavik.baseui.framework.module.ModuleInjector;
import com.lansavik.module.account.PrefsInitializer;
import com.lansavik.module.applock.R;
import com.lansavik.module.applock.entry.AppLockRegistrar;
import com.lansavik.module.applock.intruder.IntruderRecord;
import com.lansavik.module.applock.lock.LockManager;
import com.lansavik.module.applock.lockutil.AppLockManager;
import com.lansavik.module.applock.service.HookService;
import com.lansavik.module.applock.setting.AppLockDatabase;
import com.lansavik.module.applock.setting.LockPreferences;
import com.lansavik.module.lockcommon.accessibility.CommonAccessibilityService;
import com.lansavik.module.lockcommon.util.PermissionChecker;
import com.lansavik.module.lockcommon.view.LockPatternView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import me.zhanghai.android.patternlock.PatternView.Cell;

/** The unlock window over a locked app: PIN or pattern, wrong tries, lockout, intruder photo, relock at screen-off. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UnlockJobTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private static final String PKG = "com.example.locked";

    @Test
    public void pinUnlocksWrongTriesLockOutAndScreenOffRelocks() throws Exception {
        if (LockManager.instance != null) LockManager.instance.onStop(); // an earlier test's engine would take the events
        LockManager.instance = null;
        java.lang.reflect.Field overlay = LockOverlayManager.class.getDeclaredField("sInstance");
        overlay.setAccessible(true);
        overlay.set(null, null); // an earlier test's overlay holds that test's context
        AppLockManager.getInstance().setNumPassword(app, "1234");
        AppLockDatabase.addApp(app, PKG);
        LockPreferences prefs = LockPreferences.getInstance(app); // kept for the process: set all this test needs
        prefs.putPreference("lock_setting.intruder", true);
        prefs.putPreference("lock_setting.errorTime", 1); // a photo at the second wrong try
        prefs.setLockAfterScreen(true);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        PrefsInitializer.initAll(app);
        ModuleInjector.registerTo(new AppLockRegistrar());
        ModuleInjector.getRegistry().initAll(app);
        CommonAccessibilityService a11y = Robolectric.setupService(CommonAccessibilityService.class);
        AppLockManager.getInstance().setVerified(true);
        HookService service = Robolectric.setupService(HookService.class);
        LockFloatView shown = waitForWindow(a11y);
        LockManager locks = LockManager.getInstance(app);
        TextView hint = shown.findViewById(R.id.gesturepwd_unlock_title);

        int photos = IntruderRecord.loadAll(app).size();
        type(shown, "1111", service); // wrong: the window stays, the app stays locked, no photo yet
        assertEquals(app.getString(R.string.lock_wrong_password), hint.getText().toString());
        assertEquals(350L, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertTrue(windows().contains(shown) && locks.anyLockedEntry(PKG));
        assertEquals(photos, IntruderRecord.loadAll(app).size());
        type(shown, "2222", service); // the second wrong try takes the intruder photo
        assertEquals(photos + 1, IntruderRecord.loadAll(app).size());
        assertEquals(PKG, IntruderRecord.loadAll(app).get(0).getPkgName());

        for (int i = 0; i < 3; i++) type(shown, "3333", service); // the fifth wrong try locks input for 60 s
        assertTrue(UnlockWindow.isCountingDown);
        assertEquals(app.getString(R.string.retry_countdown, "60"), hint.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertFalse(UnlockWindow.isCountingDown);

        type(shown, "1234", service); // right PIN: the window goes, the app stays open
        assertFalse(windows().contains(shown));
        assertFalse(locks.anyLockedEntry(PKG));
        feed(a11y, 10);
        assertFalse(locks.anyLockedEntry(PKG));

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF)); // the default rule relocks at screen-off
        waitForWindow(a11y);
        assertTrue(locks.anyLockedEntry(PKG));
        locks.onStop();
    }

    /** With a pattern set, the window takes the pattern instead, drawn without its line if so chosen. */
    @Test
    public void patternUnlocksWithItsLineHidden() {
        List<Cell> saved = Arrays.asList(Cell.of(0, 0), Cell.of(1, 1), Cell.of(2, 2), Cell.of(2, 1));
        new PermissionChecker(app).savePattern(saved);
        AppLockManager.getInstance().setGestureType(app, true);
        AppLockManager.getInstance().setShowGestureLine(app, false);
        UnlockWindow window = new UnlockWindow(app);
        Bundle args = new Bundle();
        args.putString("package_name", PKG);
        window.setupFromArguments(args);
        final boolean[] unlocked = {false};
        window.setUnlockListener(new UnlockWindow.UnlockListener() {
            public void onUnlockSuccess() { unlocked[0] = true; }
            public void onRepeatedFailure() { }
        });
        LockPatternView pattern = window.findViewById(R.id.gesturepwd_unlock_lockview);
        assertTrue(pattern.isInStealthMode());
        window.patternListener.onPatternDetected(saved.subList(0, 3));
        assertFalse(unlocked[0]);
        window.patternListener.onPatternDetected(saved);
        assertTrue(unlocked[0]);
    }

    private void type(LockFloatView shown, String pin, HookService service) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the keypad takes keys 200 ms after a clear
        GridView keys = shown.findViewById(R.id.lock_grid_view);
        for (char c : pin.toCharArray()) {
            keys.getAdapter().getView(c == '0' ? 10 : c - '1', null, keys).performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if ("com.lansavik.onelocker.take_picture".equals(i.getAction())) service.onStartCommand(i, 0, 1);
        }
    }

    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private void feed(CommonAccessibilityService a11y, int times) throws Exception {
        AccessibilityEvent e = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        e.setPackageName(PKG);
        for (int i = 0; i < times; i++) {
            a11y.onAccessibilityEvent(e);
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private LockFloatView waitForWindow(CommonAccessibilityService a11y) throws Exception {
        for (int i = 0; i < 50; i++) {
            feed(a11y, 1);
            for (View v : windows()) {
                if (v instanceof LockFloatView) return (LockFloatView) v;
            }
        }
        throw new AssertionError("no unlock window; asked for " + UnlockWindow.currentPackageName + ", shown " + windows());
    }
}
