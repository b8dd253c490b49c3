/*
 * Security question screen. Mode 1 (the default) lets the user set or edit a question and answer
 * and shows an exit link. Mode 2 shows the stored question read-only and asks for the answer to
 * confirm it. The save button is handled by SaveListener or ConfirmSaveListener depending on mode,
 * and AnswerWatcher reacts to edits of the answer field.
 */
package com.lansavik.module.applock.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lansavik.majorui.MajorActivity;
import com.lansavik.module.applock.IdRes;
import com.lansavik.module.applock.LayoutRes;
import com.lansavik.module.applock.StringRes;
import com.lansavik.module.applock.core.LockManager;

/**
 * 找回密码
 */
public class PasswordHelpActivity extends MajorActivity {

    /**
     * Read from "mode_type" before super.onCreate; 2 selects confirmation and any other value
     * selects setup.
     */
    int mode = 1;
    private TextView tipsView;
    EditText questionEdit;
    EditText answerEdit;
    Button saveButton;

    @Override
    protected void initLayout() {
        setContentView(LayoutRes.activity_pwd_helper);
        LockManager lockManager = LockManager.getInstance();
        tipsView = (TextView) findViewById(IdRes.pwd_help_tips);
        questionEdit = (EditText) findViewById(IdRes.pwd_help_question);
        answerEdit = (EditText) findViewById(IdRes.pwd_help_answer);
        saveButton = (Button) findViewById(IdRes.pwd_help_btn);
        if (mode == 1) {
            // The exit link appears only in mode 1, and its text is underlined by wrapping it in u
            // tags for Html.fromHtml.
            TextView v= (TextView)findViewById(IdRes.pwd_help_exit);
            v.setVisibility(View.VISIBLE);
            v.setOnClickListener(new ExitListener(this) );
            v.setText(Html.fromHtml("<u>" + getString(StringRes.lock_pwd_help_exit) + "</u>"));
        }
        // Stays disabled until the answer watcher enables it, unless a saved answer is filled in.
        saveButton.setEnabled(false);
        // In confirm mode the stored question is filled in and locked, so only the answer can be
        // typed.
        if (mode == 2) {
            setTitle(StringRes.lock_pwd_confirm_title);
            saveButton.setText(StringRes.lock_pwd_help_commit);
            tipsView.setText(StringRes.lock_pwd_help_tip2);
            questionEdit.setText(lockManager.getQuestion(this));
            questionEdit.setEnabled(false);
            saveButton.setOnClickListener(new ConfirmSaveListener(this, lockManager));
        } else {
            // If either the stored question or the stored answer is empty, the form starts from
            // the default question with the cursor at its end and focus on the answer field.
            if (TextUtils.isEmpty(lockManager.getQuestion(this)) || TextUtils.isEmpty(lockManager.getAnswer(this))) {
                questionEdit.setText(StringRes.lock_pwd_question_default);
                questionEdit.setSelection(questionEdit.length());
                setTitle(StringRes.lock_pwd_setting_title);
                answerEdit.setHint(StringRes.lock_modify_pwd_answer);
                answerEdit.setFocusable(true);
                answerEdit.setFocusableInTouchMode(true);
                answerEdit.requestFocus();
            } else {
                // When both are stored they are filled in, and save is enabled at once because the
                // answer is already non-empty.
                questionEdit.setText(lockManager.getQuestion(this));
                answerEdit.setText(lockManager.getAnswer(this));
                saveButton.setEnabled(true);
                questionEdit.setSelection(questionEdit.length());
                setTitle(StringRes.lock_pwd_setting_title);
            }
            saveButton.setText(StringRes.lock_pwd_help_save);
            saveButton.setOnClickListener(new SaveListener(this, lockManager));
        }
        // The watcher is added after the fields are filled, so filling them in here does not
        // trigger it.
        answerEdit.addTextChangedListener(new AnswerWatcher(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so mode is set before the base class runs.
        mode = getIntent().getIntExtra("mode_type", 1);
        super.onCreate(savedInstanceState);
    }
}
