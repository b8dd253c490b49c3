package com.lansavik.onelocker.receiver;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.lansavik.onelocker.ui.activity.SplashActivityHide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Dialling ## and the first four PIN digits cancels the call and opens the app in hide mode. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OutgoingCallTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private String dialled;

    private void dial(String number) {
        app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number),
                null, new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        dialled = getResultData();
                    }
                }, null, Activity.RESULT_OK, number, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void secretCodeOpensTheHiddenEntryOtherNumbersGoThrough() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("num_pwd", "567890").commit();
        dial("5551234");
        assertEquals("5551234", dialled);
        assertNull(shadowOf(app).getNextStartedActivity());

        dial("##5678");
        assertNull(dialled);
        assertEquals(SplashActivityHide.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
