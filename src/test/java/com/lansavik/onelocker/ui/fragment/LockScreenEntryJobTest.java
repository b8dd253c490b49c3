package com.lansavik.onelocker.ui.fragment;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.lansavik.baseui.framework.module.ModuleInjector;
import com.lansavik.module.applock.ui.activity.LockScreenSettingActivity;
import com.lansavik.module.lockscreen.activity.LockScreenActivity;
import com.lansavik.module.lockscreen.service.LockService;
import com.lansavik.modules.settings.LockConfig;
import com.lansavik.onelocker.R;
import com.lansavik.onelocker.ui.activity.MainActivityX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Advanced tab's lock screen item opens its settings, whose switch turns the lock screen on by touch. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // MyApplication's sandbox, as AppStartChainTest
public class LockScreenEntryJobTest {

    /** The bus outlives the test's application in this JVM, as it would not outlive a process. */
    @org.junit.After
    public void tearDown() {
        com.lansavik.general.helper.BusHelper.getBus().unregister(com.lansavik.module.lockcommon.ad.DtKeys.getInstance());
    }

    @Test
    public void advancedTabItemOpensSettingsWhoseSwitchTurnsTheLockScreenOn() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("num_pwd", "1357").putBoolean("gesture_locked", false).commit();
        ShadowSettings.setCanDrawOverlays(true);
        LockConfig config = ModuleInjector.getModule("configure", LockConfig.class);
        config.setLockScreenEnabled(false);
        MainActivityX home = Robolectric.buildActivity(MainActivityX.class).setup().get();
        ViewPager pager = home.findViewById(R.id.id_viewpager);
        pager.setCurrentItem(2);
        idle();
        RecyclerView list = ((AdvanceFragment) pager.getAdapter().instantiateItem(pager, 2)).getView().findViewById(R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        shadowOf(app).clearNextStartedActivities();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenSettingActivity.class.getName(), settings.getComponent().getClassName());

        LockScreenSettingActivity screen = Robolectric.buildActivity(LockScreenSettingActivity.class, settings).setup().get();
        shadowOf(app).clearStartedServices();
        tap(screen.findViewById(com.lansavik.module.applock.R.id.lockscreen_switch_checkbox));
        assertTrue(config.isLockScreenEnabled());
        assertEquals(LockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        Robolectric.buildService(LockService.class).create();
        shadowOf(app).clearNextStartedActivities();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertEquals(LockScreenActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        config.setLockScreenEnabled(false);
    }

    /** A finger's down and up on the view, as a touch reaches it. */
    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
