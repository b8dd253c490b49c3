package com.lansavik.module.lockscreen.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.lansavik.baseui.framework.module.Inject;
import com.lansavik.baseui.framework.module.ModuleInjector;
import com.lansavik.general.helper.DisplayHelper;
import com.lansavik.general.util.Logger;
import com.lansavik.module.lockscreen.bean.element.ImageElement;
import com.lansavik.module.lockscreen.bean.element.LinearLayoutElement;
import com.lansavik.module.lockscreen.bean.element.LockElement;
import com.lansavik.module.lockscreen.bean.element.NotificationElement;
import com.lansavik.module.lockscreen.bean.element.TextElement;
import com.lansavik.module.lockscreen.bean.element.UnlockViewElement;
import com.lansavik.module.lockscreen.core.LockThemeLoader;
import com.lansavik.module.lockscreen.service.LockServiceListener;
import com.lansavik.module.lockscreen.service.LockServiceManager;
import com.lansavik.module.lockscreen.view.ArrowView;
import com.lansavik.module.lockscreen.view.LockImageView;
import com.lansavik.module.lockscreen.view.LockLayout;
import com.lansavik.module.lockscreen.view.LockLayout$LayoutParams;
import com.lansavik.module.lockscreen.view.LockLinearLayout;
import com.lansavik.module.lockscreen.view.LockNotification;
import com.lansavik.module.lockscreen.view.LockTextView;
import com.lansavik.module.lockscreen.view.LockVirtualView;
import com.lansavik.module.lockscreen.view.PlaceKeycodeView;
import com.lansavik.module.lockscreen.view.UnlockListener;
import com.lansavik.module.lockscreen.view.UnlockScreenWindow;
import com.lansavik.modules.lockscreen.LockscreenManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The themed lock screen, shown over the system's. A swipe up (or a swiped shortcut, or a tapped
 * notification) brings up the app's PIN or pattern; the right one closes the screen and then runs
 * what was swiped or tapped.
 */
public class LockScreenActivity extends Activity implements UnlockListener {
    public static final String ACTION_UNLOCK = "com.lansavik.module.lockscreen.ACTION_UNLOCK";
    private static LockScreenActivity instance;

    @Inject("lockscreen")
    private LockscreenManager lockscreenManager;
    private LockLayout lockLayout;
    private final List<LockElement> elements = new ArrayList<>();
    private final List<LockServiceListener> listeners = new ArrayList<>();
    private UnlockScreenWindow unlockWindow;
    private LockServiceListener serviceListener;
    private LockServiceListener unlockCallback;
    private boolean unlocked;
    private int notificationState;

    private final LockServiceListener callback = new LockServiceListener() {
        @Override
        public void onUnlockRequest() {
            // The service lets another screen through (a call, an alarm): no password.
            finish();
        }
    };

    private final BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LockServiceManager.getInstance().requestUnlock();
        }
    };

    public static LockScreenActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        ModuleInjector.inject(this);
        if (Build.VERSION.SDK_INT >= 27) {
            setShowWhenLocked(true);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        DisplayHelper.init(this);
        if (lockscreenManager != null) {
            lockscreenManager.prepare(this);
        }
        PlaceKeycodeView root = new PlaceKeycodeView(this);
        lockLayout = new LockLayout(this);
        lockLayout.setup(this);
        root.addView(lockLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);
        try {
            elements.addAll(LockThemeLoader.load(this));
        } catch (Exception e) {
            Logger.getInstance().error(e);
        }
        for (LockElement element : elements) {
            View view = createView(element);
            LockLayout$LayoutParams lp = new LockLayout$LayoutParams(element.getWidth(), element.getHeight());
            lp.applyElement(element);
            lockLayout.addView(view, lp);
            if (view instanceof UnlockScreenWindow) {
                unlockWindow = (UnlockScreenWindow) view;
                unlockWindow.setUnlockListener(this);
            }
        }
        for (LockElement element : elements) {
            element.attachTo(this);
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(unlockReceiver, new IntentFilter(ACTION_UNLOCK));
    }

    private View createView(LockElement element) {
        if (element instanceof NotificationElement) {
            return new LockNotification(this, element);
        } else if (element instanceof UnlockViewElement) {
            return "arrow".equals(element.getName()) ? new ArrowView(this, element) : new UnlockScreenWindow(this, element);
        } else if (element instanceof LinearLayoutElement) {
            return new LockLinearLayout(this, element);
        } else if (element instanceof ImageElement) {
            return new LockImageView(this, element);
        } else if (element instanceof TextElement) {
            return new LockTextView(this, element);
        }
        return new LockVirtualView(this, element);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(unlockReceiver);
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves the lock screen.
    }

    public LockLayout getLockLayout() {
        return lockLayout;
    }

    @SuppressWarnings("unchecked")
    public <T extends LockElement> T findElement(Class<T> cls) {
        for (LockElement e : elements) {
            if (cls.isInstance(e)) {
                return (T) e;
            }
        }
        return null;
    }

    /** Sets the alpha of the views of all elements of a kind (the swipe's progress, 0..1). */
    public void setProgress(Class<? extends LockElement> cls, float progress) {
        for (LockElement e : elements) {
            if (cls.isInstance(e) && e.getView2() != null) {
                e.getView2().getView().setAlpha(progress);
            }
        }
    }

    /** True once the swipe has taken the screen to its password step. */
    public boolean isUnlocked() {
        return unlocked;
    }

    /** true: the swipe is done, ask for the password; false: back to the locked face. */
    public void unlock(boolean start) {
        unlocked = start;
        if (start && unlockWindow == null) {
            onUnlock(true);
        } else {
            showUnlock(start);
        }
    }

    public void showUnlock(boolean show) {
        if (unlockWindow != null) {
            unlockWindow.setEnabled(show);
            unlockWindow.setAlpha(show ? 1f : 0f);
            if (show) {
                unlockWindow.initViews();
            }
        }
        unlocked = show;
    }

    /** The password was right: the lock screen goes, then what was swiped or tapped runs. */
    @Override
    public void onUnlock(boolean success) {
        if (!success) {
            return;
        }
        if (lockscreenManager != null) {
            lockscreenManager.setUnlocked(true);
        }
        finish();
        LockServiceListener after = serviceListener;
        LockServiceListener request = unlockCallback;
        serviceListener = null;
        unlockCallback = null;
        if (after != null) {
            after.onClick();
        }
        if (request != null) {
            request.onUnlockRequest();
        }
    }

    public void updateNotificationState(int state, boolean animate) {
        notificationState = state;
    }


    public void setUnlockCallback(LockServiceListener listener) {
        unlockCallback = listener;
    }

    public void registerListener(LockServiceListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public boolean isListenerRegistered(LockServiceListener listener) {
        return listeners.contains(listener);
    }

    public void setServiceListener(LockServiceListener listener) {
        serviceListener = listener;
    }

    public LockServiceListener getCallback() {
        return callback;
    }
}
