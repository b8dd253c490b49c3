package com.lansavik.module.lockscreen.view;

import android.app.Application;
import android.preference.PreferenceManager;

import com.lansavik.baseui.framework.module.ModuleInjector;
import com.lansavik.module.lockcommon.view.LockNumView;
import com.lansavik.module.lockscreen.activity.LockScreenActivity;
import com.lansavik.module.lockscreen.core.LockscreenRegistrar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UnlockPinTest {

    /** Job 2: after the swipe the app's PIN is asked; a wrong one keeps the screen, the right one unlocks. */
    @Test
    public void wrongPinStaysRightPinUnlocks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("num_pwd", "1234").putBoolean("gesture_type", false).commit();
        ModuleInjector.registerTo(new LockscreenRegistrar(app));
        LockScreenActivity activity = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        activity.unlock(true);
        assertTrue(activity.isUnlocked());

        Field window = LockScreenActivity.class.getDeclaredField("unlockWindow");
        window.setAccessible(true);
        LockNumView numView = ((UnlockScreenWindow) window.get(activity)).numView;
        Field listener = LockNumView.class.getDeclaredField("confirmListener");
        listener.setAccessible(true);
        LockNumView.OnConfirmListener confirm = (LockNumView.OnConfirmListener) listener.get(numView);

        assertFalse(confirm.check("0000"));
        assertFalse(activity.isFinishing());
        assertTrue(confirm.check("1234"));
        assertTrue(activity.isFinishing());
    }
}
