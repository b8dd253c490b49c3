/*
 * Shows the hide-mode settings screen: a switch bound to the injected applock service module, an
 * upgrade banner for non-subscribers, a sample image, and two buttons that open the dialer and a
 * browser to try the mode. Turning the switch on without a subscription reverts it and opens the
 * upgrade screen. Any other toggle broadcasts an update action. onResume refreshes the banner and
 * the switch each time the screen returns, for example after coming back from the upgrade screen.
 */
package com.lansavik.module.applock.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lansavik.baseui.framework.module.Inject;
import com.lansavik.baseui.framework.module.ModuleInjector;
import com.lansavik.baseui.util.DensityUtils;
import com.lansavik.general.util.Logger;
import com.lansavik.module.applock.data.ServiceModule;
import com.lansavik.module.account.PlayAdvPrefs;
import com.lansavik.module.applock.R;
import com.lansavik.module.applock.lockutil.ScreenUtils;
import com.lansavik.module.applock.ui.ProUpgradeLauncher;

/**
 * 隐身模式
 */
public class HideModeActivity extends LockBaseActivity {

    private LinearLayout vipLayout;
    private Button upgradeButton;
    private SwitchCompat hideSwitch;
    private ImageView sampleImage;
    private Button tryDialButton;
    private Button tryBrowserButton;

    private PlayAdvPrefs vipManager;
    /**
     * Filled by ModuleInjector.inject in onInitView and may stay null, in which case the switch
     * starts unchecked.
     */
    @Inject(value="applock")
    private ServiceModule hideModeOption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        // Injection has to come before hideModeOption is read further down.
        ModuleInjector.inject(this);
        setContentView(R.layout.activity_hide_mode);
        setTitle(R.string.hide_mode_title);
        vipManager = PlayAdvPrefs.getInstance();
        vipLayout = (LinearLayout) findViewById(R.id.linearlayout_vip);
        upgradeButton = (Button) findViewById(R.id.button_upgrade);
        hideSwitch = (SwitchCompat) findViewById(R.id.switchcompat_hide);
        sampleImage = (ImageView) findViewById(R.id.imageview_sample);
        tryDialButton = (Button) findViewById(R.id.button_try_dial);
        tryBrowserButton = (Button) findViewById(R.id.button_try_browser);

        // The sample keeps a 25:11 ratio of the screen width minus 32 dp. For example, a 1080 px
        // screen at density 3 gives 1080 - 96 = 984 px wide and 984 * 11 / 25 = 432 px minimum
        // height.
        int windowWidth = ScreenUtils.getScreenSize(getBaseContext()).x;
        float sampleWidth = windowWidth - DensityUtils.dp2px(getBaseContext(), 32.0f);
        int sampleHeight  = (int) (sampleWidth * 11.0f / 25.0f);
        sampleImage.setMinimumHeight(sampleHeight);

        // Loads the drawable resource without the memory cache and keeps only the source in the
        // disk cache.
        Glide.with(getBaseContext()).load(Integer.valueOf(R.drawable.sample_hide)).fitCenter().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(sampleImage);

        if (hideModeOption != null) {
            hideSwitch.setChecked(hideModeOption.isRunning());
        } else {
            hideSwitch.setChecked(false);
        }

        hideSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch has already flipped when onClick runs, so isChecked being true means
                // it is being turned on. A non-subscriber is reverted and sent to upgrade, while
                // turning it off or any toggle by a subscriber broadcasts the update.
                if (!vipManager.isSubscribed() && hideSwitch.isChecked()) {
                    hideSwitch.setChecked(false);
                    ProUpgradeLauncher.launch(getBaseContext());
                } else {
                    sendHideModeUpdate();
                }
            }
        });

        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProUpgradeLauncher.launch(getBaseContext());
            }
        });

        tryDialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialPhone();
            }
        });

        tryBrowserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebsite();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Subscribers don't see the upgrade banner; the switch is then resynced to the module's
        // running state.
        if (vipManager.isSubscribed()) {
            vipLayout.setVisibility(View.GONE);
        } else {
            vipLayout.setVisibility(View.VISIBLE);
        }

        if (hideModeOption != null) {
            hideSwitch.setChecked(hideModeOption.isRunning());
        }
    }

    private void dialPhone() {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Failures to start the activity, such as no app handling the intent, are logged instead
        // of thrown.
        try {
            startActivity(intent);
        } catch (Exception e) {
            Logger.getInstance().error(e.getMessage());
        }
    }

    private void openWebsite() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.example"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (Exception e) {
            Logger.getInstance().error(e.getMessage());
        }
    }

    private void sendHideModeUpdate() {
        // The broadcast carries only the action string and no extras.
        Intent intent = new Intent("com.lansavik.module.applock.ACTION_UPDATE_HIDE_MODE");
        sendBroadcast(intent);
    }
}
