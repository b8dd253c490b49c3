package com.lansavik.module.lockscreen.view;

import android.app.Application;
import android.preference.PreferenceManager;

import com.lansavik.baseui.framework.module.ModuleInjector;
import com.lansavik.module.lockcommon.view.LockNumView;
import com.lansavik.module.lockscreen.action.LockController;
import com.lansavik.module.lockscreen.activity.LockScreenActivity;
import com.lansavik.module.lockscreen.bean.element.LockShortcut;
import com.lansavik.module.lockscreen.core.LockscreenRegistrar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UnlockPinTest {

    /** After the swipe the app's PIN is asked; a wrong one keeps the screen, the right one unlocks. */
    @Test
    public void wrongPinStaysRightPinUnlocks() throws Exception {
        LockScreenActivity activity = start();
        activity.unlock(true);
        assertTrue(activity.isUnlocked());
        LockNumView.OnConfirmListener confirm = confirm(activity);

        assertFalse(confirm.check("0000"));
        assertFalse(activity.isFinishing());
        assertTrue(confirm.check("1234"));
        assertTrue(activity.isFinishing());
    }

    /** A swiped shortcut (here the phone) opens its app once the PIN is right. */
    @Test
    public void swipedShortcutOpensAfterUnlock() throws Exception {
        LockScreenActivity activity = start();
        touch(activity, "phone");
        LockController.getInstance().unlock();
        activity.unlock(true);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(confirm(activity).check("1234"));
        assertEquals("android.intent.action.CALL_BUTTON", shadowOf(activity).getNextStartedActivity().getAction());
    }

    /** A swiped shortcut whose app the phone lacks: the right PIN still ends the lock screen. */
    @Test
    public void swipedShortcutWithoutItsAppStillUnlocks() throws Exception {
        LockScreenActivity activity = start();
        touch(activity, "sms");
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        LockController.getInstance().unlock();
        activity.unlock(true);
        assertTrue(confirm(activity).check("1234"));
        assertTrue(activity.isFinishing());
    }

    private static void touch(LockScreenActivity activity, String shortcut) throws Exception {
        Field listeners = LockScreenActivity.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        for (Object l : (List<?>) listeners.get(activity)) {
            if (l instanceof LockShortcut && shortcut.equals(((LockShortcut) l).getSpecialId())) {
                ((LockShortcut) l).setTouched(true);
            }
        }
    }

    private static LockScreenActivity start() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("num_pwd", "1234").putBoolean("gesture_type", false).commit();
        ModuleInjector.registerTo(new LockscreenRegistrar(app));
        return Robolectric.buildActivity(LockScreenActivity.class).setup().get();
    }

    private static LockNumView.OnConfirmListener confirm(LockScreenActivity activity) throws Exception {
        Field window = LockScreenActivity.class.getDeclaredField("unlockWindow");
        window.setAccessible(true);
        LockNumView numView = ((UnlockScreenWindow) window.get(activity)).numView;
        Field listener = LockNumView.class.getDeclaredField("confirmListener");
        listener.setAccessible(true);
        return (LockNumView.OnConfirmListener) listener.get(numView);
    }
}
