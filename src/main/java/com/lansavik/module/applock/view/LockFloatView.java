/*
 * Builds the full-screen unlock overlay: a black strip as tall as the system status bar, stacked
 * above an inflated layout that holds an UnlockWindow, a home button, an app-name label and a
 * "more" button. When UnlockWindow reports success, or the help flow completes through
 * AppLockManager's helpCallback, the LockOverlayManager gets setScreenLocked and then
 * hideLockView. The home button and the back key open the launcher and hide the overlay, unless
 * LockManager reports the item named by the "lock_item_name" extra as switch-locked. The "more"
 * popup opens a PasswordHelpView in reset mode on top of the layout.
 */
package com.lansavik.module.applock.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lansavik.module.applock.lockutil.ScreenUtils;
import com.lansavik.general.util.Logger;
import com.lansavik.module.applock.data.AnalyticsEvents;
import com.lansavik.module.applock.R;
import com.lansavik.module.applock.callbacks.CompleteListener;
import com.lansavik.module.applock.lock.LockManager;
import com.lansavik.module.applock.lockutil.AppLockManager;
import com.lansavik.module.applock.ui.activity.AppLockActivityCallbacks;
import com.lansavik.sta.analytics.ProxyHolder;

/**
 * 解锁界面
 */
public class LockFloatView extends LinearLayout {

    private UnlockWindow unlockWindow;
    private ImageButton homeButton;
    private TextView appNameView;
    private View moreView;
    private PopupWindow popupWindow;
    private PasswordHelpView passwordHelpView;
    ViewGroup rootView;
    /**
     * True only when LockManager reports the item from the extras as switch-locked; it turns off
     * both ways out to the launcher, the home button and the back key.
     */
    private boolean lockedItem = false;
    private Context context;

    /**
     * Owner of the overlay; the home button, back key, unlock success and the help view's response
     * all end by calling it.
     */
    LockOverlayManager listener;

    public LockFloatView(Context context, LockOverlayManager outListener, Bundle extras) {
        super(context);
        this.listener = outListener;
        this.context = context;
        initViews(extras);
    }

    private void initViews(Bundle extras) {
        // Inflated with no parent, so its size comes from the addView call that attaches it below
        // the status bar strip.
        rootView = (ViewGroup) LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.layout_unlock_float, null);
        homeButton = (ImageButton) rootView.findViewById(R.id.float_action_home);
        appNameView = (TextView) rootView.findViewById(R.id.textview_app_name);
        unlockWindow = new UnlockWindow(context);
        unlockWindow.setHomeViews(homeButton, appNameView);
        // 设置参数
        unlockWindow.setupFromArguments(extras);

        // This black view is the first child of the vertical layout, so the unlock layout starts
        // below the status bar area; if the platform dimension is not found its height is 0.
        View statusBarView = new View(context);
        statusBarView.setBackgroundColor(getResources().getColor(R.color.black));
        ViewGroup.LayoutParams statusBarParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight());
        setOrientation(LinearLayout.VERTICAL);
        addView(statusBarView, statusBarParams);
        ((ViewGroup)rootView.findViewById(R.id.float_root)).addView(unlockWindow, 0);
        addView(rootView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // 解锁监听
        unlockWindow.setUnlockListener(unlockListener);

        moreView = rootView.findViewById(R.id.float_action_more);
        moreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.getInstance().debug("mythmoreViewOnClick");
                showMoreMenu(v);
            }
        });
        // extras is dereferenced here and must not be null; a missing key gives null, which is
        // passed to isSwitchLocked as is.
        String lockItemName = extras.getString("lock_item_name");
        LockManager lockManager = LockManager.getExistingInstance();

        // If no LockManager instance exists yet, the item counts as not locked.
        if (lockManager != null && lockManager.isSwitchLocked(lockItemName)) {
            lockedItem = true;
        }
        // For a locked item the home button gets no click listener.
        if (!lockedItem) {
            homeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // lockEnabled is set to true before leaving; the reset path in
                    // PasswordHelpView sets it to false.
                    AppLockActivityCallbacks.lockEnabled = true;
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    // If the launcher cannot be started, the error is only logged and the overlay
                    // is still hidden.
                    try {
                        context.startActivity(intent);
                    } catch (Exception e) {
                        Logger.getInstance().logException(e);
                    }
                    listener.hideLockView();
                }
            });
        }
    }


    /**
     * The popup is built on the first call and reused after that; its single row dismisses it,
     * records an analytics event, installs helpCallback and opens the help panel.
     */
    void showMoreMenu(View v) {

        if (popupWindow == null) {
            View view = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.layout_popup_textview, null);
            TextView textView = (TextView) (TextView) view.findViewById(R.id.tv);
            textView.setText(R.string.lock_forget_pwd);
            textView.setTextColor(getResources().getColor(R.color.black));
            textView.setTextSize(16);
            textView.setPadding(30, 0, 0, 0);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setBackgroundResource(R.drawable.selector_list_item_white);
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    ProxyHolder.getInstance(AnalyticsEvents.class).onForgetPasswordClick();
                    // 关闭解锁页面
                    AppLockManager.getInstance().helpCallback = new CompleteListener() {
                        @Override
                        public void onComplete() {
                            // The help callback reuses unlockListener, so finishing the help flow
                            // has the same effect as a normal unlock.
                            if (unlockListener != null) {
                                unlockListener.onUnlockSuccess();
                            }
                        }
                    };

                    showPasswordHelp();
                }
            });

            // The width is 196dp, capped at half the screen width; e.g. if 196dp comes to 588px on
            // a 1080px-wide screen, the width becomes 540.
            int width = ScreenUtils.dpToPx(context, 196);

            //获取屏幕宽度
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(dm);

            if (width > dm.widthPixels / 2) {
                width = dm.widthPixels / 2;
            }

            popupWindow = new PopupWindow(view, width,
                    ScreenUtils.dpToPx(context, 50), true);

            popupWindow.setFocusable(true);
            popupWindow.setTouchable(true);
            // A non-null background together with outside touch lets a tap outside the popup
            // dismiss it.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
        }

        // Shifted up 56dp from the anchor's bottom-left corner, so the popup covers the area of
        // the more button instead of dropping below it.
        popupWindow.showAsDropDown(v, 0, -ScreenUtils.dpToPx(context, 56));

    }

    /**
     * @description 填入忘记密码说明
     */
    void showPasswordHelp() {
        // Any earlier panel is removed first, so at most one help view is attached.
        hidePasswordHelp();
        // Mode 2 makes the panel check the answer to the stored question instead of saving a new
        // pair.
        passwordHelpView = new PasswordHelpView(context, 2);
        passwordHelpView.setmResponseListener(new PasswordHelpView.ResponseListener() {
            @Override
            public void onResponse() {
                hidePasswordHelp();
                listener.hideLockView();
            }
        });
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(ScreenUtils.dpToPx(context, 16), ScreenUtils.dpToPx(context, 100), ScreenUtils.dpToPx(context, 16), 0);
        // Direct children of rootView are made non-focusable before the panel is added on top of
        // them.
        for (int i = 0; i < rootView.getChildCount(); i++) {
            rootView.getChildAt(i).setFocusable(false);
        }
        rootView.addView(passwordHelpView, layoutParams);
    }

    private void hidePasswordHelp() {
        // Does nothing when no panel is attached, so callers need no check of their own.
        if (rootView != null && passwordHelpView != null) {
            rootView.removeView(passwordHelpView);
            passwordHelpView = null;
        }
    }

    /**
     * 获取状态栏高度
     */
    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name; an id of 0 means it was not
        // found, and 0 is returned.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * A field initializer runs before the constructor body, so this is already set when initViews
     * passes it to the UnlockWindow.
     */
    private UnlockWindow.UnlockListener unlockListener = new UnlockWindow.UnlockListener() {
        @Override
        public void onUnlockSuccess() {
            listener.setScreenLocked();
            listener.hideLockView();
        }

        @Override
        public void onRepeatedFailure() {

        }
    };

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Back is consumed on both down and up by returning true, so it never reaches lower views;
        // only the up event acts, and only for an unlocked item: it closes the help panel if one
        // is shown, otherwise it goes home like the home button.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                // Set on every back event, including for a locked item and on key down.
                AppLockActivityCallbacks.lockEnabled = true;
                Logger.getInstance().debug("myth" + event.getKeyCode());
                if (event.getAction() == KeyEvent.ACTION_UP && !lockedItem) {
                    if (passwordHelpView != null) {
                        hidePasswordHelp();
                        requestLayout();
                        Logger.getInstance().error("mythdo dismiss PwdHelp");
                    } else {
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        try {
                            context.startActivity(intent);
                        } catch (Exception e) {
                            Logger.getInstance().logException(e);
                        }
                        listener.hideLockView();
                    }
                }
                return true;
        }
        // Every key other than back is dispatched as usual.
        return super.dispatchKeyEvent(event);
    }
}
