package com.lansavik.module.applock.adv;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;

import com.lansavik.general.helper.DisplayHelper;
import com.lansavik.module.account.PlayAdvPrefs;
import com.lansavik.module.account.PrefsInitializer;
import com.lansavik.module.applock.R;
import com.lansavik.module.applock.setting.LockPreferences;
import com.lansavik.module.applock.ui.activity.DisguiseModeActivity;
import com.lansavik.module.applock.ui.activity.HideModeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Hide mode and disguise mode are VIP: unpaid they lead to the offer, whose purchase ends unpaid. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VipModesTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PrefsInitializer.initAll(app);
        DisplayHelper.init(app);
    }

    @After
    public void tearDown() throws Exception {
        setStandInPaid(false);
    }

    /** The billing stand-in answers unpaid; only a test may turn it. */
    private static void setStandInPaid(boolean paid) throws Exception {
        Field field = com.android.vending.billing.util.f.class.getDeclaredField("paid");
        field.setAccessible(true);
        field.set(null, paid);
    }

    private void buyYearly() {
        AdvIntroduceActivity offer = Robolectric.buildActivity(AdvIntroduceActivity.class).setup().get();
        offer.showUpgradeDialog();
        offer.purchase("infinite_vip_yearly");
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unpaidSwitchOpensTheOfferAndThePurchaseEndsUnpaid() {
        HideModeActivity hide = Robolectric.buildActivity(HideModeActivity.class).setup().get();
        SwitchCompat hideSwitch = hide.findViewById(R.id.switchcompat_hide);
        hideSwitch.performClick();
        assertFalse(hideSwitch.isChecked());
        Intent offer = shadowOf(app).getNextStartedActivity();
        assertEquals(AdvIntroduceActivity.class.getName(), offer.getComponent().getClassName());

        DisguiseModeActivity disguise = Robolectric.buildActivity(DisguiseModeActivity.class).setup().get();
        SwitchCompat disguiseSwitch = disguise.findViewById(R.id.switchcompat_hide);
        disguiseSwitch.performClick();
        assertFalse(disguiseSwitch.isChecked());
        assertFalse(LockPreferences.getInstance(app).isDisguiseMode());

        buyYearly();
        assertFalse(PlayAdvPrefs.getInstance().isSubscribed());
    }

    @Test
    public void paidStandInMakesTheModesWork() throws Exception {
        setStandInPaid(true);
        buyYearly();
        assertTrue(PlayAdvPrefs.getInstance().isSubscribed());

        HideModeActivity hide = Robolectric.buildActivity(HideModeActivity.class).setup().get();
        SwitchCompat hideSwitch = hide.findViewById(R.id.switchcompat_hide);
        hideSwitch.performClick();
        assertTrue(hideSwitch.isChecked());
        boolean sent = false;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            sent |= "com.lansavik.module.applock.ACTION_UPDATE_HIDE_MODE".equals(intent.getAction());
        }
        assertTrue(sent);

        DisguiseModeActivity disguise = Robolectric.buildActivity(DisguiseModeActivity.class).setup().get();
        SwitchCompat disguiseSwitch = disguise.findViewById(R.id.switchcompat_hide);
        disguiseSwitch.performClick();
        assertTrue(LockPreferences.getInstance(app).isDisguiseMode());
    }
}
