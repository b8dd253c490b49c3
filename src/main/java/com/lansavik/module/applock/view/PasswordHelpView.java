/*
 * Panel for the password help question and answer, which are stored through AppLockManager. Mode 2
 * checks a typed answer against the stored, read-only question; a match shows a toast, clears
 * lockEnabled, starts gesture verification and notifies the ResponseListener, while a mismatch
 * only shows a toast. Other modes save a question and answer, prefilled from storage or from a
 * default question, then post a bus event and notify the listener. One shared TextWatcher decides
 * when the commit button is enabled.
 */
package com.lansavik.module.applock.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lansavik.general.helper.BusHelper;
import com.lansavik.module.applock.data.AnalyticsEvents;
import com.lansavik.module.applock.R;
import com.lansavik.module.applock.lockutil.AppChangeEvents;
import com.lansavik.module.applock.lockutil.AppLockManager;
import com.lansavik.module.applock.ui.activity.AppLockActivityCallbacks;
import com.lansavik.sta.analytics.ProxyHolder;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @description 密码忘记帮助页面
 */
public class PasswordHelpView extends RelativeLayout {
    private Context context;
    private TextView titleView,tipsView;
    private EditText questionEdit, answerEdit;
    private Button commitButton;
    private ResponseListener responseListener;
    AppLockManager passwordManager = AppLockManager.getInstance();
    /**
     * Mode 2 selects the check branch; 1 and 3 differ only in the analytics event logged on save;
     * the constructor always replaces this default.
     */
    private int mode = 1;
    /**
     * Set only when the save branch loaded a stored pair; the watcher then keeps commit disabled
     * while both fields still equal the stored values.
     */
    boolean hasSavedPassword;

    public PasswordHelpView(Context context, int mode) {
        super(context);
        this.context = context;
        this.mode = mode;
        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(context).inflate(R.layout.activity_pwd_helper, null);
        addView(view);
        titleView = (TextView) view.findViewById(R.id.pwd_help_title);
        tipsView = (TextView) view.findViewById(R.id.pwd_help_tips);
        questionEdit = (EditText) view.findViewById(R.id.pwd_help_question);
        answerEdit = (EditText) view.findViewById(R.id.pwd_help_answer);
        commitButton = (Button) view.findViewById(R.id.pwd_help_btn);

        // Starts disabled; texts set before the watchers are attached at the end of initViews do
        // not trigger them, so only user edits enable it.
        commitButton.setEnabled(false);
        //重置
        if (mode == 2) {
            titleView.setText(R.string.lock_pwd_help_reset);
            commitButton.setText(R.string.lock_pwd_help_commit);
            tipsView.setText(R.string.lock_pwd_help_tip2);
            questionEdit.setText(passwordManager.getHelpQuestion(context));
            questionEdit.setEnabled(false);
            commitButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The stored answer is compared with the trimmed input using equals, so case
                    // and inner spaces must match exactly.
                    if (passwordManager.getHelpAnswer(context).equals(answerEdit.getText().toString().trim())) {
                        Toast.makeText(context, R.string.lock_pwd_confirm_success, Toast.LENGTH_SHORT).show();
                        // Cleared before gesture verification starts; LockFloatView sets it back
                        // to true on home or back.
                        AppLockActivityCallbacks.lockEnabled = false;
                        AppLockManager.getInstance().startGestureVerify(context,null);
                        if (responseListener != null) {
                            responseListener.onResponse();
                        }
                    } else {
                        Toast.makeText(context, R.string.lock_pwd_confirm_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            // Either value empty counts as nothing saved: the default question is shown with the
            // cursor at its end, and focus moves to the answer field.
            if (TextUtils.isEmpty(passwordManager.getHelpQuestion(context)) || TextUtils.isEmpty(passwordManager.getHelpAnswer(context))) {
                questionEdit.setText(R.string.lock_pwd_question_default);
                questionEdit.setSelection(questionEdit.length());
                answerEdit.setHint(R.string.lock_modify_pwd_answer);
                answerEdit.setFocusable(true);
                answerEdit.setFocusableInTouchMode(true);
                answerEdit.requestFocus();
                // The soft keyboard is requested one second later, from a Timer thread.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        InputMethodManager inputManager = (InputMethodManager) answerEdit
                                .getContext().getSystemService(
                                        Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(answerEdit, 0);
                    }
                }, 1000);
            } else {
                questionEdit.setText(passwordManager.getHelpQuestion(context));
                answerEdit.setText(passwordManager.getHelpAnswer(context));
                questionEdit.setSelection(questionEdit.length());
                hasSavedPassword = true;
            }

            commitButton.setText(R.string.lock_pwd_help_save);
            commitButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Modes other than 1 and 3 log no analytics event.
                    if(mode == 1) {
                        ProxyHolder.getInstance(AnalyticsEvents.class).onHelpQuestionSaved();
                    }else if(mode == 3) {
                        ProxyHolder.getInstance(AnalyticsEvents.class).onHelpQuestionSavedInSettings();
                    }
                    // Both values are stored trimmed, which matches how the watcher and the check
                    // compare them.
                    passwordManager.setHelpQuestion(context, questionEdit.getText().toString().trim());
                    passwordManager.setHelpAnswer(context, answerEdit.getText().toString().trim());
                    Toast.makeText(context, R.string.lock_pwd_setting_success, Toast.LENGTH_SHORT).show();
                    BusHelper.getBus().post(new AppChangeEvents.PackageInstalledEvent(""));
                    if (responseListener != null) {
                        responseListener.onResponse();
                    }
                }
            });
        }

        answerEdit.addTextChangedListener(textWatcher);
        questionEdit.addTextChangedListener(textWatcher);
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // E.g. with stored question Q and answer A loaded, the button stays off until either
            // field differs from its stored value; a blank field always turns it off.
            if (TextUtils.isEmpty(answerEdit.getText().toString().trim()) || TextUtils.isEmpty(questionEdit.getText().toString().trim())) {
                commitButton.setEnabled(false);
            } else {
                if (hasSavedPassword && passwordManager.getHelpQuestion(context).equals(questionEdit.getText().toString().trim()) &&
                        passwordManager.getHelpAnswer(context).equals(answerEdit.getText().toString().trim())) {
                    commitButton.setEnabled(false);
                } else {
                    commitButton.setEnabled(true);
                }
            }
        }
    };


    public void setmResponseListener(ResponseListener listener) {
        this.responseListener = listener;
    }

    public interface ResponseListener {
        public void onResponse();
    }
}
