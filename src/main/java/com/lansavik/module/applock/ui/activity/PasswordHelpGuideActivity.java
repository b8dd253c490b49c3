/*
 * Collects a security question, its answer and a recovery e-mail, and saves them through an
 * AccountForm. The e-mail field is prefilled from the device's accounts, which are read on an
 * RxJava io thread and delivered on the main thread. The subscription is kept so onDestroy can
 * cancel it. Back does nothing, so a successful save is the only path in this file that finishes
 * the screen.
 */
package com.lansavik.module.applock.ui.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lansavik.baseui.util.ViewFinder;
import com.lansavik.majorui.MajorActivity;
import com.lansavik.module.applock.R;
import com.lansavik.module.applock.ui.signup.AccountForm;

import java.util.regex.Pattern;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

public class PasswordHelpGuideActivity extends MajorActivity
        implements View.OnClickListener {

    private AccountForm helpManager;

    EditText answerEdit;
    EditText questionEdit;
    EditText emailEdit;
    Button saveButton;

    /**
     * Held only so the e-mail lookup can be cancelled if the screen is destroyed first.
     */
    private Subscription subscription;

    @Override
    protected void onInitView() {
        setContentView(R.layout.layout_password_help_guide);
        questionEdit = (EditText) ViewFinder.findView(this, R.id.pwd_help_question);
        answerEdit = (EditText) ViewFinder.findView(this, R.id.pwd_help_answer);
        emailEdit = (EditText) ViewFinder.findView(this, R.id.pwd_help_mail);
        saveButton = (Button) ViewFinder.findView(this, R.id.save);
        saveButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.title_guide_passhelp));
        suggestEmail();
        helpManager = new AccountForm(this);
        // The question starts filled with a default text, with the cursor placed at its end.
        questionEdit.setText(R.string.lock_pwd_question_default);
        questionEdit.setSelection(questionEdit.length());

        answerEdit.setHint(R.string.lock_modify_pwd_answer);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    private void suggestEmail() {
        final Context ctx = getApplicationContext();

        subscription = Observable.create(new Observable.OnSubscribe<String>() {

            @Override
            public void call(Subscriber<? super String> subscriber) {
                Pattern emailPattern = Patterns.EMAIL_ADDRESS;
                Account[] accounts = AccountManager.get(ctx).getAccounts();
                // a Gmail account wins, otherwise the first e-mail account
                String email = null;
                for (Account account : accounts) {
                    // Checked for each account, so a cancelled lookup stops early without
                    // emitting.
                    if (subscriber.isUnsubscribed()) {
                        return;
                    }
                    if (emailPattern.matcher(account.name).matches()) {
                        if (email == null) {
                            email = account.name;
                        }
                        if (account.name.endsWith("@gmail.com")) {
                            email = account.name;
                            break;
                        }
                    }
                }
                // Nothing is emitted when no account matched, which leaves the field as it is.
                if (!TextUtils.isEmpty(email) && !subscriber.isUnsubscribed()) {
                    subscriber.onNext(email);
                }
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber<Object>() {

            @Override
            public void onNext(Object email) {
                showSuggestion((String) email);
            }

            @Override
            public void onCompleted() {
            }

            // Failures are ignored, and the field simply stays unfilled.
            @Override
            public void onError(Throwable e) {
            }

            public void showSuggestion(String email) {
                emailEdit.setText(email);
            }
        });
    }

    
    /**
     * Reports that the screen may not be left.
     */
    public boolean canLeaveLock() {
        return false;
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        if (v == saveButton) {
            // The answer goes into the form's password and the question into its username.
            helpManager.setPassword(answerEdit.getEditableText().toString());
            helpManager.setUsername(questionEdit.getEditableText().toString());
            helpManager.setEmail(emailEdit.getEditableText().toString());
            // 0 means saved and closes the screen. Any code below 4, negatives included, is
            // reported as a missing question or answer, and 4 or more as an invalid e-mail.
            int rc = helpManager.submit();
            if (rc == 0) {
                showToast(getString(R.string.tip_passhelp_saved));
                finish();
            } else if (rc < 4) {
                showToast(getString(R.string.tip_passhelp_empty_question_answer));
            } else {
                showToast(getString(R.string.tip_passhelp_invalied_email));
            }
        }
    }
}
