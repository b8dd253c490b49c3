package com.lansavik.onelocker;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.support.v7.widget.RecyclerView;
import org.robolectric.shadows.ShadowPackageManager;
import android.widget.EditText;

import com.lansavik.module.applock.lockutil.AppLockManager;
import com.lansavik.module.applock.ui.activity.GestureLockActivity;
import com.lansavik.module.applock.ui.activity.PasswordHelpGuideActivity;
import com.lansavik.module.applock.ui.activity.UnlockSelfActivity;
import com.lansavik.module.lockcommon.view.LockPatternView;
import com.lansavik.onelocker.ui.activity.MainActivityX;
import com.lansavik.onelocker.ui.activity.PrivacyActivity;
import com.lansavik.onelocker.ui.activity.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import stubserver.ApiServer;
import java.io.File;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first start from the launcher to the main screen; a later start opens the main screen under the unlock screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // a sandbox of its own, so MyApplication's set-up meets no other test's singletons
public class AppStartChainTest {

    private ApiServer server;

    /** The application is the manifest's MyApplication, which registers and starts the modules. */
    @Before
    public void setUp() throws Exception {
        server = ApiServer.serve(new File("stubs/data"));
    }

    /** The bus outlives the test's application in this JVM, as it would not outlive a process. */
    @After
    public void tearDown() {
        server.stopServing();
        com.lansavik.general.helper.BusHelper.getBus().unregister(com.lansavik.module.lockcommon.ad.DtKeys.getInstance());
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return a;
    }

    private static Intent next(Activity from, Class<?> expected) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void firstStartSetsAPasswordAndShowsTheApps() {
        PackageInfo app = new PackageInfo();
        app.packageName = "org.example.mail";
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        app.applicationInfo.nonLocalizedLabel = "Mail";
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(app);
        ComponentName mailMain = new ComponentName(app.packageName, app.packageName + ".Main");
        pm.addActivityIfNotPresent(mailMain);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(mailMain, launcher);

        SplashActivity splash = open(SplashActivity.class, new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        PrivacyActivity privacy = open(PrivacyActivity.class, next(splash, PrivacyActivity.class));
        splash.onNoAD(null); // an ad answer after the wait starts nothing more
        assertNull(shadowOf(splash).getNextStartedActivity());
        clickText(privacy.getWindow().getDecorView(), privacy.getString(R.string.privacy_agree));
        // The unlock screen is started on top of the main screen.
        Intent unlock = next(privacy, GestureLockActivity.class);
        Intent main = next(privacy, MainActivityX.class);
        GestureLockActivity gesture = open(GestureLockActivity.class, unlock);
        LockPatternView pattern = gesture.findViewById(com.lansavik.module.applock.R.id.gesturepwd_create_lockview);
        draw(pattern);
        draw(pattern);
        PasswordHelpGuideActivity guide = open(PasswordHelpGuideActivity.class, next(gesture, PasswordHelpGuideActivity.class));
        ((EditText) guide.findViewById(com.lansavik.module.applock.R.id.pwd_help_answer)).setText("Blue");
        guide.findViewById(com.lansavik.module.applock.R.id.save).performClick();
        assertTrue(guide.isFinishing());

        MainActivityX home = open(MainActivityX.class, main);
        ViewPager pager = home.findViewById(R.id.id_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        RecyclerView apps = home.findViewById(com.lansavik.module.applock.R.id.recyclerview);
        for (int i = 0; i < 200 && !texts(apps).contains("Mail"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new AssertionError(e); }
            apps.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            apps.layout(0, 0, 480, 20000);
        }
        assertTrue(texts(apps), texts(apps).contains("Mail"));
    }

    @Test
    public void laterStartPutsTheUnlockScreenOverTheMainScreen() {
        // A PIN set and the privacy terms accepted on an earlier start, as the app stores them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("num_pwd", "1357").putBoolean("gesture_locked", false).putBoolean("gesture_type", false).putBoolean("privacy_in", false).commit();
        SplashActivity splash = open(SplashActivity.class, new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        // Started last, so it is on top.
        UnlockSelfActivity unlock = open(UnlockSelfActivity.class, next(splash, UnlockSelfActivity.class));
        next(splash, MainActivityX.class);
        // The self-lock has no app icon to blur: its keys and hint (white) stand on a dark background, not the white window.
        int behind = ((android.graphics.drawable.ColorDrawable) unlock.findViewById(com.lansavik.module.applock.R.id.gesturepwd_background).getBackground()).getColor();
        assertTrue(android.graphics.Color.luminance(behind) < 0.3f);
        assertEquals(android.graphics.Color.WHITE, ((TextView) unlock.findViewById(com.lansavik.module.applock.R.id.gesturepwd_unlock_title)).getCurrentTextColor());
        com.lansavik.module.lockcommon.view.LockNumView pin = unlock.findViewById(com.lansavik.module.applock.R.id.num_unlock_lockview);
        try {
            java.lang.reflect.Field f = com.lansavik.module.lockcommon.view.LockNumView.class.getDeclaredField("confirmListener");
            f.setAccessible(true);
            com.lansavik.module.lockcommon.view.LockNumView.OnConfirmListener confirm =
                    (com.lansavik.module.lockcommon.view.LockNumView.OnConfirmListener) f.get(pin);
            assertTrue(!confirm.check("0000"));
            assertTrue(!unlock.isFinishing());
            assertTrue(confirm.check("1357"));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        assertTrue(unlock.isFinishing());
    }

    /** A forgotten password is reached by touch, from "More" in the unlock screen's bar. */
    @Test
    public void unlockScreenBarLeadsToForgotPassword() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("num_pwd", "1357").putBoolean("gesture_locked", false).putBoolean("gesture_type", false).putBoolean("privacy_in", false).commit();
        AppLockManager.getInstance().setHelpQuestion(app, "Colour?");
        AppLockManager.getInstance().setHelpAnswer(app, "Blue");
        SplashActivity splash = open(SplashActivity.class, new Intent(app, SplashActivity.class));
        UnlockSelfActivity unlock = open(UnlockSelfActivity.class, next(splash, UnlockSelfActivity.class));
        assertTrue(unlock.getSupportActionBar().isShowing());
        unlock.findViewById(com.lansavik.module.applock.R.id.action_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        java.util.List<View> windows = ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(unlock.getWindowManager())).getViews();
        android.widget.ListView items = listIn(windows.get(windows.size() - 1));
        assertTrue(texts(items).startsWith("Forgot password|"));
        items.performItemClick(items.getChildAt(0), 0, 0);
        next(unlock, com.lansavik.module.applock.ui.activity.PasswordHelpActivity.class);
    }

    private static android.widget.ListView listIn(View v) {
        if (v instanceof android.widget.ListView) return (android.widget.ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            android.widget.ListView found = listIn(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** The menu items open their screens, each under its title bar; one back shows the hint, a second within two seconds leaves. */
    @Test
    public void menuOpensScreensAndBackTwiceLeaves() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("num_pwd", "1357").putBoolean("gesture_locked", false).commit();
        MainActivityX home = open(MainActivityX.class, new Intent(RuntimeEnvironment.getApplication(), MainActivityX.class));
        org.robolectric.shadows.ShadowActivity shadow = shadowOf(home);
        while (shadow.getNextStartedActivity() != null) { }
        // the bar's navigation icon opens the drawer; the drawer's settle animation is stepped by hand
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        ViewGroup bar0 = home.findViewById(R.id.id_toolbar);
        for (int i = 0; i < bar0.getChildCount(); i++) {
            if (bar0.getChildAt(i) instanceof ImageButton) bar0.getChildAt(i).performClick();
        }
        for (int k = 0; k < 100; k++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        drawer.closeDrawer(GravityCompat.START, false);
        int[] items = {R.id.action_help, R.id.action_user_feedback, R.id.action_about, R.id.advance, R.id.setting};
        String[] screens = {"HelpActivity", "MgFeedbackActivity", "MajorCommonActivity", "AdvanceMoreActivity", "MajorCommonActivity"};
        for (int i = 0; i < items.length; i++) {
            shadow.clickMenuItem(items[i]);
            Intent started = shadow.getNextStartedActivity();
            assertTrue(screens[i], started.getComponent().getClassName().endsWith(screens[i]));
            ActionBar bar = ((AppCompatActivity) open((Class<Activity>) Class.forName(started.getComponent().getClassName()), started)).getSupportActionBar();
            assertTrue(screens[i], bar.isShowing() && (bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
            if (i == 3) assertEquals(home.getString(R.string.title_adv_more), bar.getTitle().toString());
        }
        pressBack(home);
        assertEquals(home.getString(R.string.back_press_for_exit), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(!home.isFinishing());
        pressBack(home);
        assertTrue(home.isFinishing());
    }

    private static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
    }

    /** An L through the first column and the bottom row, as a finger draws it. */
    private static void draw(LockPatternView view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 300);
        float[][] path = {{50, 50}, {50, 150}, {50, 250}, {150, 250}, {250, 250}};
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < path.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, path[i][0], path[i][1], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 250, 250, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The texts of a view tree, each followed by "|". */
    public static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    private static boolean clickText(View v, String text) {
        if (v instanceof Button && text.contentEquals(((Button) v).getText())) {
            return v.performClick();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (clickText(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
