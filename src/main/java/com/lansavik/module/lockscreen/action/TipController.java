package com.lansavik.module.lockscreen.action;

import android.view.View;
import android.widget.TextView;

import com.lansavik.module.lockscreen.activity.LockScreenActivity;
import com.lansavik.module.lockscreen.bean.element.LockElement;
import com.lansavik.module.lockscreen.bean.element.LockTipsElement;
import com.lansavik.module.lockscreen.view.LockView;

/**
 * Shows a short hint in the theme's tips text for two seconds.
 */
public class TipController {
    private static final TipController INSTANCE = new TipController();
    private static final long SHOW_TIME = 2000;
    private CharSequence text;
    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public static TipController getInstance() {
        return INSTANCE;
    }

    public TipController setText(CharSequence text) {
        this.text = text;
        return this;
    }

    private TextView tipsView() {
        LockScreenActivity activity = LockScreenActivity.getInstance();
        LockElement tips = activity != null ? activity.findElement(LockTipsElement.class) : null;
        LockView view = tips != null ? tips.getView2() : null;
        return view != null && view.getView() instanceof TextView ? (TextView) view.getView() : null;
    }

    public void show() {
        TextView view = tipsView();
        if (view != null) {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
            view.removeCallbacks(hideTask);
            view.postDelayed(hideTask, SHOW_TIME);
        }
    }

    public void hide() {
        TextView view = tipsView();
        if (view != null) {
            view.setVisibility(View.INVISIBLE);
        }
    }
}
