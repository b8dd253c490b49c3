/*
 * Launch screen: shows a logo, starts the background service, loads a splash ad, then routes to
 * the privacy screen while consent is pending or to MainActivityX through the app-lock service.
 * skipRunnable is the one exit: posted for 3 s, moved to 5 s once the ad appears, and run directly
 * when the ad is dismissed, clicked or fails, with splashFinished letting only its first run
 * proceed. page_key is kept in a static field so startMainActivity, also called from
 * PrivacyActivity, can forward it.
 */
package com.lansavik.onelocker.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.d.b.ImageLoaderProvider;
import com.lansavik.baseui.framework.module.ModuleInjector;
import com.lansavik.baseui.view.StyledToast;
import com.lansavik.module.applock.data.ServiceModule;
import com.lansavik.module.applock.ui.activity.LockBaseActivity;
import com.lansavik.onelocker.R;
import com.lansavik.baseui.framework.service.LansavikService;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

public class SplashActivity extends LockBaseActivity implements SplashADListener {
    /**
     * Static so the value survives this instance finishing; set in onInitView from the launch
     * intent and may be null.
     */
    private static String pageKey;
    /** 展示开屏广告的父容器 */
    private FrameLayout adContainer;
    /** 启动页背景图 */
    private ImageView backgroundImage;
    /** 跳过按钮 */
    private TextView skipView;
    private SplashAD splashAd;
    private Handler handler = new Handler();
    private boolean splashFinished;
    /**
     * Removing itself first drops any pending delayed run when it is called directly.
     */
    private Runnable skipRunnable = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(this);
            if (splashFinished) {
                return;
            }
            splashFinished = true;
            finishSplash();
        }
    };

    private int screenWidth;

    /**
     * The intent is passed to the app-lock service's startService rather than started here;
     * without that service an init error toast is shown and nothing starts.
     */
    public static void startMainActivity(Context context) {
        Intent intent = new Intent(context, MainActivityX.class);
        intent.putExtra("page_key", pageKey);
        ServiceModule service = (ServiceModule) ModuleInjector.getModule("applock",
                ServiceModule.class);
        if (service != null) {
            service.startService(context, intent);
        } else {
            StyledToast.createStyledToast(context, "init error", 0);
        }
    }
    protected boolean applyTheme() {
        if (useFastTheme()) {
            setTheme(R.style.AppThemeFast);
        } else {
            setTheme(R.style.AppTheme_Translucent);
        }
        return true;
    }

    private boolean useFastTheme() {
        boolean useCustomSplash = false;
        return useCustomSplash;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies to the window created there.
        applyTheme();
        super.onCreate(savedInstanceState);

        ModuleInjector.inject(this);

        // From API 19 both system bars are translucent so the splash draws behind them.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                            | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        Intent workService = new Intent();
        workService.setClass(this, LansavikService.class);
        startService(workService);
        // The ad is given adContainer and skipView, so onInitView must have set them before this
        // call.
        loadSplashAd();
    }

    @Override
    protected void onInitView() {
        setContentView(R.layout.activity_splash);

        backgroundImage = (ImageView)findViewById(R.id.imageview_background);
        adContainer = (FrameLayout)findViewById(R.id.ad_container);
        skipView = (TextView)findViewById(R.id.skip);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        // The logo is loaded at half the screen size in each dimension, e.g. 540 x 960 on a 1080 x
        // 1920 display, then center-cropped.
        ImageLoaderProvider.with(this).load(R.drawable.app_logo).resize(metrics.widthPixels >> 1, metrics.heightPixels >> 1).centerCrop().into(backgroundImage);

        // Fallback exit after 3000 ms in case no ad callback arrives.
        scheduleSkip(3000L);

        Intent intent = getIntent();
        pageKey = intent.getStringExtra("page_key");
    }

    /**
     * Removing first keeps a single pending run, so a reschedule replaces the earlier deadline
     * instead of adding a second.
     */
    private void scheduleSkip(long delay) {
        handler.removeCallbacks(skipRunnable);
        handler.postDelayed(skipRunnable, delay);
    }

    private void finishSplash() {
        markFirstLaunchDone();
        jumpToNextPage();
    }

    private void loadSplashAd() {
        splashAd = new SplashAD(this, adContainer, skipView, "YOUR_SPLASH_APP_ID",
                "YOUR_SPLASH_POS_ID", this, 0);
    }

    @Override
    public void onADDismissed() {
        skipRunnable.run();
    }

    @Override
    public void onNoAD(AdError adError) {
        skipRunnable.run();
    }

    @Override
    public void onADPresent() {
        // Once the ad shows, the exit is moved to 5000 ms from now.
        scheduleSkip(5000L);
    }

    @Override
    public void onADClicked() {
        skipRunnable.run();
    }

    @Override
    public void onADTick(long millis) {
        // The remaining time is ignored; every tick sets the same fixed label.
        skipView.setText("跳过");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and home key events are consumed so the screen is not left before the hand-off.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean shouldShowHomeAsUp() {
        return false;
    }

    /**
     * Finishes after routing so the splash is not left on the back stack.
     */
    private void jumpToNextPage() {
        if (PrivacyActivity.isPrivacyPending(this)) {
            startActivity(new Intent(this, PrivacyActivity.class));
        } else {
            startMainActivity(this);
        }
        finish();
    }
    /**
     * commit makes first_in false on disk before the next screen starts.
     */
    public void markFirstLaunchDone() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("first_in", false);
        editor.commit();
    }
}
