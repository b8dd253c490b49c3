/*
 * Holds sign-up fields set through setters, and submit checks and saves them. submit returns 3
 * when the username or password is empty, and 4 when an email is given but fails EMAIL_PATTERN.
 * Otherwise it stores the username and password through AppLockManager's help question and answer
 * setters and the email through LockModePrefs, then returns 0.
 */
package com.lansavik.module.applock.ui.signup;

import android.content.Context;
import android.text.TextUtils;

import com.lansavik.module.account.LockModePrefs;
import com.lansavik.module.applock.lockutil.AppLockManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A form model, should not domain model.
 */
public class AccountForm {

    private Context context;
    private AppLockManager prefs;

    private String username;
    private String password;
    private String email;

    public static final Pattern EMAIL_PATTERN = Pattern.compile(
            "^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);

    public static boolean isValidEmail(String email) {
        Matcher matcher = EMAIL_PATTERN.matcher(email);
        return matcher.find();
    }

    public AccountForm(Context context) {
        this.context = context.getApplicationContext();
        prefs = AppLockManager.getInstance();
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int submit() {
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            // username and password must not empty;
            return 3;
        } else if (!TextUtils.isEmpty(email) && !isValidEmail(email)) {
            // check email format;
            return 4;
        }

        // save locally.
        prefs.setHelpQuestion(context, username);
        prefs.setHelpAnswer(context, password);
        // A missing email is saved as "" so that setSafeEmail is never given null.
        if (email == null) {
            email = "";
        }
        LockModePrefs.getInstance().setSafeEmail(email);
        return 0;
    }

}
