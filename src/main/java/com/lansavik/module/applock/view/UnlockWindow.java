/*
 * Shows the lock screen for one package and checks the entry, using either a drawn pattern or a
 * numeric code. setupFromArguments reads the bundle, then fills in the icon, label, blurred
 * background and optional ad, and can cover everything with a fake crash panel. Every wrong entry
 * goes through onUnlockFailed, which counts it and starts the shared static countdown at every
 * fifth failure. The countdown's ticks come back over the event bus to onUnlockFailToMany.
 * currentPackageName and isCountingDown are static, so every instance sees them. setHomeViews
 * should come before setupFromArguments, and setupFromArguments must run before any input arrives.
 */
package com.lansavik.module.applock.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.lansavik.baseui.framework.module.ModuleInjector;
import com.lansavik.module.applock.lockutil.ScreenUtils;
import com.lansavik.general.helper.BusHelper;
import com.lansavik.general.util.Logger;
import com.lansavik.module.applock.data.AnalyticsEvents;
import com.lansavik.module.applock.data.ServiceModule;
import com.lansavik.module.applock.data.ViewHost;
import com.lansavik.module.account.PlayAdvPrefs;
import com.lansavik.module.applock.R;
import com.lansavik.module.applock.callbacks.Verifier;
import com.lansavik.module.applock.lockutil.AppLockManager;
import com.lansavik.module.applock.lockutil.BitmapUtils;
import com.lansavik.module.applock.lockutil.VibrateHelper;
import com.lansavik.module.applock.entry.AppLockModule;
import com.lansavik.module.applock.service.HookService;
import com.lansavik.module.applock.setting.AppEntry;
import com.lansavik.module.applock.setting.AppLockDatabase;
import com.lansavik.module.applock.setting.LockPreferences;
import com.lansavik.module.applock.settings.LockConfig;
import com.lansavik.module.lockcommon.util.AppLabelResolver;
import com.lansavik.module.lockcommon.util.BlurHelper;
import com.lansavik.module.lockcommon.util.PermissionChecker;
import com.lansavik.module.lockcommon.view.LockNumView;
import com.lansavik.module.lockcommon.view.LockPatternView;
import com.lansavik.sta.analytics.ProxyHolder;

import java.util.List;

/**
 * 图案解锁界面
 */
public class UnlockWindow extends FrameLayout {

    /**
     * Written by setupFromArguments and read by onUnlockSucceeded and takePicture. Because it is
     * static, the most recent setup wins for every window.
     */
    public static String currentPackageName;
    public static int EVENT_TICK = 1001;
    public static int EVENT_COUNTDOWN_FINISHED = 1002;
    /**
     * Set true at each fifth failure and false in the timer's onFinish. A window set up during a
     * lockout therefore starts with its input disabled.
     */
    public static boolean isCountingDown = false;
    public boolean isCallLock;

    private LockPatternView patternView;
    protected TextView hintText;

    /**
     * 每输入错误 3 次会调用 {@link UnlockListener#onRepeatedFailure()}，
     * 每输入错误 5 次会锁定输入并开始倒计时
     */
    private int wrongAttemptCount;
    /**
     * Compares a drawn pattern against the stored one.
     */
    private PermissionChecker patternChecker;
    private LockNumView numView;
    private boolean usePattern;
    /**
     * Defaults to true. When false, onUnlockSucceeded skips the Verifier callback but still
     * notifies the listener.
     */
    private boolean needLockResult = true;
    private UnlockListener unlockListener;

    private Context context;
    private View rootView;
    private ImageButton homeButton;
    private LinearLayout crashLayout;
    private TextView homeLabel;
    private TextView crashTitleText;
    private Button crashOkButton;
    /**
     * Counts OK taps and home redirects in crash mode. The touch-down handler only schedules a
     * dismissal once this is above zero.
     */
    private int failedTapCount;
    /**
     * Once true, clicks on the crash OK button stop counting and stop scheduling the jump home.
     */
    private boolean crashDismissed;
    private PlayAdvPrefs adConfig;
    /**
     * Both handlers use the no-argument constructor, so they bind to the looper of the thread that
     * builds the view.
     */
    private Handler homeHandler;
    private Handler dismissHandler;

    public UnlockWindow(Context context) {
        super(context);
        // Registration lets countdown posts reach onUnlockFailToMany. It is undone in
        // onDetachedFromWindow.
        BusHelper.register(this);
        this.context = getContext();
        rootView = LayoutInflater.from(this.context).inflate(R.layout.layout_unlock_gesture, null);
        patternChecker = new PermissionChecker(this.context);
        adConfig = PlayAdvPrefs.getInstance();
        this.failedTapCount = 0;
        this.crashDismissed = false;

        // Each message counts one more tap. It then clicks the host's home button, or if none was
        // supplied it launches the home screen, logging any failure to start it.
        homeHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                failedTapCount++;

                if (homeButton != null) {
                    homeButton.performClick();
                } else {
                    Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                    homeIntent.addCategory(Intent.CATEGORY_HOME);
                    // NEW_TASK is required because the context need not be an Activity.
                    homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    try {
                        UnlockWindow.this.context.startActivity(homeIntent);
                    } catch (Exception e) {
                        Logger.getInstance().error(e);
                    }
                }
            }
        };

        // Reveals the lock underneath by hiding the crash panel and restoring the home views. It
        // also sets crashDismissed so later OK clicks do nothing.
        dismissHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                crashDismissed = true;
                crashLayout.setVisibility(View.GONE);
                if (homeButton != null) {
                    homeButton.setVisibility(View.VISIBLE);
                }
                if (homeLabel != null) {
                    homeLabel.setVisibility(View.VISIBLE);
                }
            }
        };

        addView(rootView);
    }

    public void setUnlockListener(UnlockListener unlockListener) {
        this.unlockListener = unlockListener;
    }

    public interface UnlockListener {
        /**
         * 解锁成功
         */
        void onUnlockSuccess();

        /**
         * 输入错误次数过多
         */
        void onRepeatedFailure();
    }

    /**
     * Must be called before setupFromArguments, otherwise crash mode cannot hide these views. When
     * they are null, homeHandler falls back to a home intent.
     */
    public void setHomeViews(ImageButton iBtn, TextView homeText) {
        homeButton = iBtn;
        homeLabel = homeText;
    }

    public void setupFromArguments(Bundle args) {
        AppLabelResolver appLabelResolver = new AppLabelResolver(context);
        LockPreferences config = LockPreferences.getInstance(context);
        AppLockDatabase db = AppLockDatabase.getInstance(context);

        // Resets the crash-panel state so each newly shown package starts from its first tap.
        failedTapCount = 0;
        crashDismissed = false;
        currentPackageName = args.getString("package_name");
        Logger.getInstance().info("refresh appName " + currentPackageName);
        ProxyHolder.getInstance(AnalyticsEvents.class).trackLockShown(currentPackageName);
        usePattern = AppLockManager.getInstance().isGestureType(context);
        isCallLock = false;

        crashLayout = (LinearLayout) rootView.findViewById(R.id.linearlayout_crash);
        crashTitleText = (TextView) rootView.findViewById(R.id.textview_crash_title);
        crashOkButton = (Button) rootView.findViewById(R.id.button_crash_ok);
        boolean disguiseMode = false;
        // Disguise applies only when the global mode is on and the app record's getPassword value
        // equals the package name. The record's isEnabled flag then decides.
        if (config.isDisguiseMode() && !TextUtils.isEmpty(currentPackageName)) {
            LockConfig conf = db.getApp(currentPackageName);
            if (currentPackageName.equals(conf.getPassword())) {
                disguiseMode = conf.isEnabled();
            }
        }

        // The fake crash panel also requires a subscription.
        if ((disguiseMode) && (adConfig.isSubscribed())) {
            if (homeButton != null) {
                homeButton.setVisibility(INVISIBLE);
            }
            if (homeLabel != null) {
                homeLabel.setVisibility(INVISIBLE);
            }
            crashLayout.setVisibility(VISIBLE);
            // The empty listener consumes taps so they do not fall through to the lock views
            // beneath.
            crashLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            // Below API 14 the title format also receives the package name as a second argument.
            if (Build.VERSION.SDK_INT < 14) {
                crashTitleText.setText(
                        getResources().getString(
                                R.string.disguise_crash_title,
                                appLabelResolver.getLabel(currentPackageName),
                                currentPackageName
                        ));
            } else {
                crashTitleText.setText(
                        getResources().getString(
                                R.string.disguise_crash_title_v14,
                                appLabelResolver.getLabel(currentPackageName)
                        ));
            }
            // Trace: on the first tap, touch-down sees 0 and does nothing, and the click sends the
            // user home after 500 ms. On a later press, touch-down cancels any pending home jump
            // and schedules dismissal after 1 s. If the press is released sooner, the click
            // cancels that dismissal and goes home again. If it is held at least 1 s, the panel
            // dismisses and the click is ignored. Returning false lets the click still fire.
            crashOkButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        if (failedTapCount > 0) {
                            homeHandler.removeMessages(0);
                            dismissHandler.sendEmptyMessageDelayed(0, 1000L);
                        }
                    }
                    return false;
                }
            });

            // Unless already dismissed, each click counts, cancels a pending dismissal, and jumps
            // home after 500 ms.
            crashOkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!crashDismissed) {
                        failedTapCount++;
                        dismissHandler.removeMessages(0);
                        homeHandler.sendEmptyMessageDelayed(0, 500L);
                    }
                }
            });
        } else {
            crashLayout.setVisibility(GONE);
        }
        patternView = (LockPatternView) rootView.findViewById(R.id.gesturepwd_unlock_lockview);
        patternView.setmShowLine(AppLockManager.getInstance().isShowGestureLine(context));
        numView = (LockNumView) rootView.findViewById(R.id.num_unlock_lockview);
        if (args == null)
            return;
        String packageName = args.getString("package_name");
        AppEntry app = (AppEntry) args.getSerializable("select_app");
        // Three sources for the header. A package name gives its icon, label, blurred background
        // and ad. A select_app entry gives its resource icon and name. With neither, the lock
        // app's own icon is shown at 72 dp and the name and overlay are hidden.
        if (packageName != null) {
            Drawable drawable = appLabelResolver.getIcon(packageName);
            String label = appLabelResolver.getLabel(packageName);

            if (drawable != null) {
                ImageView icon = (ImageView) rootView.findViewById(R.id.gesturepwd_unlock_icon);
                icon.setImageDrawable(drawable);
                blurBackground(drawable);
            }

            if (label != null) {
                TextView labelText = (TextView) rootView.findViewById(R.id.gesturepwd_unlock_app_name);
                labelText.setText(label);
            }
            ViewGroup adContainer = (ViewGroup) findViewById(R.id.ad_container);
            if (adContainer != null) {
                attachAd(adContainer);
            }
        } else if (null != app) {
            // isCallLock becomes true whenever the subtitle is anything other than
            // "lock_advanced.call".
            if (!app.getSubtitle().equals("lock_advanced.call")) {
                isCallLock = true;
            }
            ImageView icon = (ImageView) rootView.findViewById(R.id.gesturepwd_unlock_icon);
            // getGroupId is used directly as a drawable resource id.
            icon.setImageResource(app.getGroupId());
            ((TextView) rootView.findViewById(R.id.gesturepwd_unlock_app_name)).setText(app.getName());
        } else {
            ImageView icon = (ImageView) findViewById(R.id.gesturepwd_unlock_icon);
            ViewGroup.LayoutParams params = icon.getLayoutParams();
            params.height = ScreenUtils.dpToPx(context, 72f);
            params.width = params.height;
            icon.setLayoutParams(params);

            icon.setImageResource(R.drawable.lock__ic_launcher);
            rootView.findViewById(R.id.gesturepwd_unlock_app_name).setVisibility(View.GONE);
            findViewById(R.id.alpha_background).setVisibility(View.GONE);
        }
        // During a running lockout the hint is left for the countdown ticks to overwrite, and both
        // inputs stay disabled.
        if (!isCountingDown) {
            showInputHint();
        } else {
            if (numView != null) {
                numView.setEnable(false);
            }
            if (patternView != null) {
                patternView.setEnabled(false);
            }
        }

        // hintText is assigned only here, so setHint2Text fails if setupFromArguments has not run.
        hintText = (TextView) rootView.findViewById(R.id.gesturepwd_unlock_title);

        if (usePattern) {
            patternView.setOnPatternListener(patternListener);
        } else {
            patternView.setVisibility(View.GONE);
            numView.setVisibility(View.VISIBLE);
            // The password is read once at setup, so a change made later is not seen by this
            // listener.
            final String password = AppLockManager.getInstance().getNumPassword(context);
            numView.setOnConfirmListener(new LockNumView.OnConfirmListener() {
                @Override
                public boolean check(String num) {
                    // An empty entry shows the minimum-length tip and is not counted as a failure.
                    if (TextUtils.isEmpty(num)) {
                        setHint2Text(R.string.lock_num_min_tip);
                        return false;
                    }
                    // Only a confirmed wrong code shakes the view and counts as a failure.
                    if (password.equals(num)) {
                        onUnlockSucceeded();
                        return true;
                    } else {
                        numView.shake();
                        onUnlockFailed();
                        return false;
                    }
                }

                @Override
                public void onInput(String num) {
                    // Unlocks as soon as the typed digits match, without waiting for confirm.
                    // Partial mismatches here are never counted.
                    if (password.equals(num)) {
                        onUnlockSucceeded();
                    }
                }
            });
        }
    }

    /**
     * Does nothing when getAdLoader finds no AppLockModule.
     */
    private void attachAd(ViewGroup container) {
        ViewHost host = getAdLoader();
        if (host != null) {
            host.attachView(container);
        }
    }


    /**
     * blur background view
     */
    private void blurBackground(final Drawable drawable) {
        WindowManager wm = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        BlurHelper blurrer = BlurHelper.getInstance(context);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        if (height > width) {
        }
        // Below API 14 the bitmap is first scaled with BitmapUtils.scale(…, 100), and the original
        // is recycled if a new one came back. Both paths blur with radius 15 and keep the result
        // in the background image.
        Bitmap b = BitmapUtils.drawableToBitmap(drawable);
        if (b != null) {
            Bitmap bSmall = b;
            if (Build.VERSION.SDK_INT < 14) {
                bSmall = BitmapUtils.scale(b, 100);
                if (bSmall != b && !b.isRecycled()) {
                    b.recycle();
                }
                if (bSmall != null) {
                    bSmall = blurrer.blur(bSmall, 15.0F, true);
                }
            } else {
                bSmall = blurrer.blur(bSmall, 15.0F, true);
            }

            if (bSmall != null) {
                ImageView bgImage = (ImageView) rootView.findViewById(R.id.gesturepwd_background);
                Drawable bitmapDrawable = new BitmapDrawable(getResources(), bSmall);
                bgImage.setImageDrawable(bitmapDrawable);
            }
        }
    }

    /**
     * Looks the title up by id rather than through hintText, because setupFromArguments calls this
     * before hintText is assigned.
     */
    public void showInputHint() {
        if (usePattern) {
            ((TextView) findViewById(R.id.gesturepwd_unlock_title)).setText(R.string.lock_input_password);
        } else {
            ((TextView) findViewById(R.id.gesturepwd_unlock_title)).setText(R.string.lock_input_password_num);
        }
        if (numView != null) {
            numView.clearInput();
        }
    }

    /**
     * Posted 500 ms after a wrong pattern. It is removed when a new pattern starts or the pattern
     * is cleared, so a fresh drawing is not wiped mid-stroke.
     */
    private Runnable resetPatternTask = new Runnable() {
        @Override
        public void run() {
            patternView.clearPattern();
        }
    };

    /**
     * 图案监听
     */
    protected LockPatternView.OnPatternListener patternListener = new LockPatternView.OnPatternListener() {

        @Override
        public void onPatternStart() {
            patternView.removeCallbacks(resetPatternTask);
            handlePatternStart();
        }

        @Override
        public void onPatternDetected(List<LockPatternView.Cell> pattern) {
            // A null pattern is ignored and not counted.
            if (pattern != null) {
                if (patternChecker.checkPattern(pattern)) {
                    patternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
                    onUnlockSucceeded();
                } else {
                    patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                    // The wrong pattern stays shown in the Wrong mode for 500 ms before it is
                    // cleared.
                    patternView.postDelayed(resetPatternTask, 500);
                    onUnlockFailed();
                }
            }
        }

        private void handlePatternStart() {
        }

        @Override
        public void onPatternCellAdded(List<LockPatternView.Cell> list) {

        }

        @Override
        public void onPatternCleared() {
            patternView.removeCallbacks(resetPatternTask);
        }
    };

    /**
     * 设置提示内容
     */
    private void setHint2Text(int hintStringRes) {
        hintText.setText(hintStringRes);
    }

    /**
     * 成功解锁
     */
    private void onUnlockSucceeded() {
        // The Verifier receives 0 and the current package, but only when needLockResult is set.
        // The listener is always notified.
        Verifier cb = AppLockManager.getInstance().getUnlockCallback();
        if (cb != null && isNeedLockResult()) {
            cb.verify(0, currentPackageName);
        }
        if (unlockListener != null) {
            unlockListener.onUnlockSuccess();
        }
    }

    /**
     * 解锁失败
     */
    private void onUnlockFailed() {
        // Trace of the counter: failure 3 triggers onRepeatedFailure, 5 locks input, 6 triggers
        // onRepeatedFailure, 10 locks input, and 15 does both. Nothing in this class resets it.
        setHint2Text(R.string.lock_wrong_password);
        VibrateHelper.vibrate2(context, 350L);
        wrongAttemptCount++;
        if (wrongAttemptCount > 0 && wrongAttemptCount % 3 == 0) {
            if (unlockListener != null) {
                unlockListener.onRepeatedFailure();
            }
        }
        if (wrongAttemptCount > 0 && wrongAttemptCount % 5 == 0) {
            if (numView != null) {
                numView.setEnable(false);
            }
            if (patternView != null) {
                patternView.setEnabled(false);
            }
            isCountingDown = true;

            // Cancel then start restarts the full 61 s, even if a countdown was already running.
            Countdown.timer.cancel();
            Countdown.timer.start();
        }

        // take picture

        takePicture();
    }

    private boolean isNeedLockResult() {
        return needLockResult;
    }


    private void takePicture() {
        // Take picture.
        String pkg;

        // Falls back to this app's own package when no package was set.
        if (TextUtils.isEmpty(currentPackageName)) {
            pkg = getContext().getPackageName();
        } else {
            pkg = currentPackageName;
        }
        Logger.getInstance().info("takePicture appName " + currentPackageName + " name " + pkg);
        Context ctx = getContext();

        // Sends HookService a source of 1, the current failure count and the package. Any
        // exception from startService is swallowed.
        Intent intent = new Intent(getContext(), HookService.class);
        intent.setAction("com.lansavik.onelocker.take_picture");
        intent.putExtra("com.lansavik.onelocker.take_picture_from", 1);
        intent.putExtra("com.lansavik.onelocker.take_picture_error_time", wrongAttemptCount);
        intent.putExtra("com.lansavik.onelocker.take_picture_pkg", pkg);
        try {
            ctx.startService(intent);
        } catch (Exception e) {
        }
    }

    public void setNeedLockResult(boolean mNeedLockResult) {
        this.needLockResult = mNeedLockResult;
    }

    /**
     * Static and shared by every window, so a lockout keeps running when this view is replaced.
     * 61000 ms with 1000 ms ticks makes the first tick report 60 seconds rather than 59. Tick
     * values stay at 61 or below, so they never collide with EVENT_COUNTDOWN_FINISHED (1002).
     * Held by a nested class so it is built on the UI thread at the first lockout, not wherever
     * UnlockWindow is first touched (the lock engine's thread has no looper for its handler).
     */
    private static class Countdown {
    static final CountDownTimer timer = new CountDownTimer(61000, 1000) {
        @Override
        public void onTick(long l) {
            int countdownSeconds = (int) (l / 1000);
            BusHelper.getBus().post(new BusHelper.IntWrapper(countdownSeconds));
        }

        @Override
        public void onFinish() {
            // The flag is cleared first, so windows set up after this point start enabled.
            isCountingDown = false;
            BusHelper.getBus().post(new BusHelper.IntWrapper(EVENT_COUNTDOWN_FINISHED));
        }
    };
    }

    @Subscribe
    public void onUnlockFailToMany(BusHelper.IntWrapper countdownModel) {
        // The finish event restores the input hint and re-enables both input views.
        if (countdownModel.getValue() == EVENT_COUNTDOWN_FINISHED) {
            showInputHint();
            numView.setEnable(true);
            patternView.setEnabled(true);
            return;
        }

        // Ticks are shown only while counting. Each value is formatted into retry_countdown as the
        // remaining seconds.
        if (isCountingDown) {
            String hintString = getResources().getString(R.string.retry_countdown, Integer.toString(countdownModel.getValue()));
            setHint2Text(hintString);
        }
    }

    private void setHint2Text(String hintString) {
        hintText.setText(hintString);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.i("UnlockWindow", "onDetachedFromWindow");
        // Unregistering stops bus events from reaching a detached view. The ad host's onStart is
        // then called.
        BusHelper.unregister(this);
        ViewHost host = getAdLoader();
        if (host != null) {
            host.onStart();
        }
    }

    /**
     * Looks up the "applock" module and returns its settings as the ViewHost, or null if it is not
     * an AppLockModule.
     */
    public ViewHost getAdLoader() {
        ServiceModule module = ModuleInjector.getModule("applock", ServiceModule.class);
        if (module instanceof AppLockModule) {
            return ((AppLockModule) module).getSettings();
        }
        return null;
    }
}
