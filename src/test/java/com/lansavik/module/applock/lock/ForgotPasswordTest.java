package com.lansavik.module.applock.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.lansavik.module.applock.R;
import com.lansavik.module.applock.lockutil.AppLockManager;
import com.lansavik.module.applock.ui.activity.NumLockActivity;
import com.lansavik.module.applock.ui.activity.PasswordHelpActivity;
import com.lansavik.module.applock.ui.activity.UnlockSelfActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Forgot password: the right answer to the security question leads to setting a new password. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ForgotPasswordTest {
    @Test
    public void rightAnswerLeadsToANewPassword() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("gesture_type", false).commit();
        AppLockManager manager = AppLockManager.getInstance();
        manager.setNumPassword(app, "1234");
        manager.setHelpQuestion(app, "Colour?");
        manager.setHelpAnswer(app, "Blue");
        Intent self = new Intent(app, UnlockSelfActivity.class).putExtra("package_name", app.getPackageName());
        UnlockSelfActivity unlock = Robolectric.buildActivity(UnlockSelfActivity.class, self).setup().get();
        shadowOf(unlock).clickMenuItem(R.id.forget_pwd);
        Intent help = shadowOf(unlock).getNextStartedActivity();
        assertEquals(PasswordHelpActivity.class.getName(), help.getComponent().getClassName());

        PasswordHelpActivity page = Robolectric.buildActivity(PasswordHelpActivity.class, help).setup().get();
        EditText answer = page.findViewById(R.id.pwd_help_answer);
        answer.setText("Red");
        page.findViewById(R.id.pwd_help_btn).performClick();
        assertFalse(page.isFinishing());
        assertNull(shadowOf(page).getNextStartedActivity());
        answer.setText(" Blue ");
        page.findViewById(R.id.pwd_help_btn).performClick();
        assertTrue(page.isFinishing());
        assertEquals(NumLockActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
