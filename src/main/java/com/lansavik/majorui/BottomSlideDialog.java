/*
 * Builds a bottom sliding panel with a title, message, extra text, check boxes and ok, cancel and
 * close buttons, and hands it to a BottomSlideController that shows and hides it. The constructor
 * inflates the layout, may queue a bottom-margin adjustment, then binds the views. The three
 * buttons share one click listener that runs the caller's ok or cancel listener and then hides the
 * panel. The setters change bound views, so they work any time after construction.
 */
package com.lansavik.majorui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewConfigurationCompat;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lansavik.baseui.util.ViewFinder;
import com.lansavik.baseui.view.BottomSlideController;
import com.lansavik.baseui.view.BottomSlideView;
import com.lansavik.general.helper.DisplayHelper;

public class BottomSlideDialog {

    private Activity activity;

    /**
     * Controller that receives the content in show() and hides it; the queued margin task also
     * reads it and checks it for null.
     */
    private BottomSlideController callback;

    private View contentView;

    private TextView titleView;

    private TextView messageView;

    private TextView assosiateView;

    private Checkable checkBox;

    private Checkable ignoreCheckBox;

    private View closeButton;

    private Button okButton;

    private Button cancelButton;

    private View checkPanel;

    private View ignoreCheckPanel;

    /**
     * When true, an ok or cancel click hides the panel after the caller's listener runs.
     */
    private boolean autoDismiss = true;

    /**
     * May stay null; the click still hides the panel when autoDismiss is true.
     */
    private View.OnClickListener okClickListener;

    private View.OnClickListener cancelClickListener;

    private CompoundButton.OnCheckedChangeListener checkedChangeListener = null;

    private boolean checkedState = false;

    /**
     * 绑定本地Views和定义本地基础事件
     *
     * @param view 本地显示的页面内容布局
     */
    public void bindViews(View view) {
        titleView = (TextView) ViewFinder.findView(view, R.id.title);
        messageView = (TextView) ViewFinder.findView(view, R.id.message);
        assosiateView = (TextView) ViewFinder.findView(view, R.id.assosiate_text);
        checkBox = (Checkable) ViewFinder.findView(view, R.id.check);
        ignoreCheckBox = (Checkable) ViewFinder.findView(view, R.id.ignore_check);
        closeButton = ViewFinder.findView(view, R.id.close);
        okButton = (Button) ViewFinder.findView(view, R.id.ok);
        cancelButton = (Button) ViewFinder.findView(view, R.id.cancel);
        checkPanel = ViewFinder.findView(view, R.id.check_panel);
        ignoreCheckPanel = ViewFinder.findView(view, R.id.ignore_check_panel);
        // Field initializers run before the constructor body, so clickListener is already set when
        // the constructor calls this.
        okButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    public void setAssociateText(CharSequence text) {
        assosiateView.setText(text);
    }

    public void setOkButton(CharSequence text, View.OnClickListener listener) {
        okButton.setText(text);
        okClickListener = listener;
    }

    public void setCancelButton(CharSequence text, View.OnClickListener listener) {
        cancelButton.setText(text);
        cancelClickListener = listener;
    }

    /**
     * Changes the check box view itself and leaves checkPanel as it is; GONE also frees its layout
     * space.
     */
    public void setCheckVisible(boolean visible)
    {
        ((View)checkBox).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public BottomSlideDialog(Context context, BottomSlideController cb) {
        // The context must be an Activity, or this cast throws ClassCastException.
        activity = (Activity) context;
        // Inflated without a parent, so the root's own layout attributes are not turned into
        // layout params here.
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_bottom_slide_dialog, null);
        callback = cb;

        // Android 4.4及以上版本检查是否有物理按键
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            boolean hasMenuKey = ViewConfigurationCompat.hasPermanentMenuKey(ViewConfiguration.get(context));
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

            // 没有物理按键时，给内容底部留出48dp的边距
            if (!hasMenuKey && !hasBackKey) {
                // Posted so the check runs later on the UI thread, after the constructor returns,
                // when the controller may already hold a slide view.
                contentView.post(new Runnable() {
                    @Override
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    public void run() {
                        if (callback != null) {
                            BottomSlideView slideView = callback.getSlideView();

                            // If there is no slide view yet, or its container does not fit system
                            // windows, the content's layout params stay untouched.
                            if (slideView != null && slideView.getContainer().getFitsSystemWindows()) {
                                // Replaces any existing params with full width, content height and
                                // a 48 dp bottom margin converted to pixels.
                                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                                lp.setMargins(0, 0, 0, DisplayHelper.dpToPx(48.0F));
                                contentView.setLayoutParams(lp);
                            }
                        }
                    }
                });
            }
        }

        bindViews(contentView);
    }

    /**
     * Hands the content to the controller and slides it in.
     */
    public void show() {
        // Content must be set before show so the controller slides in this panel.
        callback.setContent(contentView);
        callback.show();
    }

    /**
     * Slides the panel out.
     */
    public void dismiss() {
        callback.hide();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Buttons are told apart by identity against the bound views.
            if (view == okButton) {
                if (okClickListener != null) {
                    okClickListener.onClick(view);
                }
            } else if (view == cancelButton) {
                if (cancelClickListener != null) {
                    cancelClickListener.onClick(view);
                }
            } else if (view == closeButton) {
                // Close always hides and returns, so autoDismiss does not matter for it.
                callback.hide();
                return;
            }

            // Reached only for ok or cancel clicks, after their listener; false leaves the panel
            // open for the caller to dismiss.
            if (autoDismiss) {
                callback.hide();
            }
        }
    };


    private CompoundButton.OnCheckedChangeListener checkedForwarder = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (checkedChangeListener != null) {
                checkedChangeListener.onCheckedChanged(buttonView, isChecked);
            }
        }
    };
}
