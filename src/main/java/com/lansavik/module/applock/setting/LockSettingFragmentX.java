/*
 * Builds the app-lock settings screen. initView loads stored settings into the switches, sends
 * every row click to onClick, and starts an update check whose reply is handled in
 * onRequestResult. When that reply carries a result, the version row gets a red dot and the
 * fragment binds UpgradeService, keeping the binder so the upgrade dialog can start a download;
 * onDestroyView unbinds it. onResume refreshes the unlock summary, the gesture-track row and the
 * uninstall-protection switch, and onStop notifies LockManager if the prompt setting changed. A
 * background thread adds a launcher shortcut to the vault page.
 */
package com.lansavik.module.applock.setting;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansavik.baseui.framework.module.Inject;
import com.lansavik.baseui.framework.module.ModuleInjector;
import com.lansavik.baseui.util.ProductCode;
import com.lansavik.baseui.view.StyledToast;
import com.lansavik.general.GeneralPrefs;
import com.lansavik.general.base.http.line.HttpResult;
import com.lansavik.general.util.Logger;
import com.lansavik.majorui.MajorFragment;
import com.lansavik.module.applock.R;
import com.lansavik.module.applock.api.ApiClient;
import com.lansavik.module.applock.api.UpdateResult;
import com.lansavik.module.applock.callbacks.Cancelable;
import com.lansavik.module.applock.callbacks.ResultCallback;
import com.lansavik.module.applock.callbacks.FailureListener;
import com.lansavik.module.applock.lock.LockManager;
import com.lansavik.module.applock.lockutil.AppLockHelper;
import com.lansavik.module.applock.lockutil.AppLockManager;
import com.lansavik.module.applock.lockutil.InstallLauncher;
import com.lansavik.module.applock.service.UpgradeService;
import com.lansavik.module.applock.ui.activity.AdvancedProtectActivity;
import com.lansavik.module.applock.ui.activity.LockTimeSettingActivityX;
import com.lansavik.module.applock.ui.activity.MyWebActivity;
import com.lansavik.module.applock.ui.activity.PasswordHelpActivity;
import com.lansavik.module.host.IntentModule;
import com.lansavik.module.applock.data.AnalyticsEvents;
import com.lansavik.module.lockcommon.dialog.LockDialog;
import com.lansavik.module.lockcommon.util.AccessChecker;
import com.lansavik.modules.card.AdBanner;
import com.lansavik.modules.card.AdProvider;
import com.lansavik.sta.analytics.ProxyHolder;
import com.lansavik.sta.analytics.SessionConfig;
import com.lansavik.umeng.stat.ClickStatListener;
import z.hol.util.net.NetworkUtil;

import org.apache.http.Header;

public class LockSettingFragmentX extends MajorFragment implements View.OnClickListener, Cancelable {
    /**
     * Gesture-line switch; its listener only persists a change while the lock type is gesture.
     */
    SwitchCompat trackCheckbox;
    SwitchCompat promptCheckbox;
    SwitchCompat improveCheckbox;
    /**
     * Prompt setting as last seen by this fragment; onStop compares the stored value against it to
     * decide whether LockManager must be told.
     */
    private boolean promptEnabled;
    private LockPreferences settingStore;
    /**
     * App id read in initView; the value 2020 sends version clicks and the upgrade button to the
     * market page instead of the in-app download.
     */
    private int channelId;
    private View versionView;
    private ClickStatListener versionClickHandler;
    /**
     * Set only in onRequestResult, together with upgradeInfo, so showUpgradeDialog can rely on
     * upgradeInfo being non-null whenever this is true.
     */
    private boolean hasNewVersion;
    private UpdateResult upgradeInfo;
    /**
     * Null until the service connects and again after it disconnects or is unbound; upgrade
     * checks it first.
     */
    private UpgradeService.UpgradeBinder upgradeBinder;
    private boolean upgradeBound;
    private ResultCallback activityCallback;
    private LockDialog upgradeDialog;
    /**
     * Monitor held by the shortcut thread, so two shortcut threads never check and add at the same
     * time.
     */
    private Integer syncLock = new Integer(0);
    private int pendingCount = 0;
    /**
     * Always true here; when false, initView skips the version summary and the update request.
     */
    private boolean showVersionEntry = true;
    private SwitchCompat advancedCheckbox;
    /**
     * Created in initView; the advanced switch and syncAdvancedProtect read device-admin state
     * through it.
     */
    private AppLockHelper protectHelper;
    @Override
    protected int getLayoutId() {
        return R.layout.layout_lock_setting;
    }

    @Override
    protected void onLoadData() {
        // Injection runs first; shortcutService is the @Inject field that addShortcut later
        // null-checks.
        ModuleInjector.inject(this);
        channelId = GeneralPrefs.getAppId(getActivity());
        settingStore = LockPreferences.getInstance(getActivity());
        trackCheckbox = (SwitchCompat) findView(R.id.track_checkbox);
        promptEnabled = settingStore.isPromptEnabled();
        promptCheckbox = (SwitchCompat) findView(R.id.prompt_checkbox);
        promptCheckbox.setChecked(promptEnabled);
        improveCheckbox = (SwitchCompat) findView(R.id.improve_checkbox);
        // The improve switch shows checked while upload is not disabled, and its listener writes
        // the opposite back.
        improveCheckbox.setChecked(!SessionConfig.getInstance().isUploadDisabled());
        versionClickHandler = new ClickStatListener();
        if (showVersionEntry) {
            TextView versionSummary = (TextView) findView(R.id.version_summary);
            // The summary shows the installed version name, and the update request sends the
            // product code, version code and channel id.
            String varSummary = getString(R.string.lock_version_upgrade_summary,
                    NetworkUtil.getVersionName(getActivity()));
            versionSummary.setText(varSummary);
            int code = NetworkUtil.getVersionCode(getActivity());
            String productCode = ProductCode.productCode;
            ApiClient.getInstance(getActivity())
                    .checkUpdate(productCode, code, channelId, getLineHandler());
        }

        protectHelper = new AppLockHelper(getActivity());

        TextView titleView = (TextView) findView(R.id.protect_title);
        // The flag defaults to true, so the "new" badge stays on the protect title until the
        // protect row is clicked once.
        boolean protectNew = (Boolean) settingStore.getPreference("PROTECT_NEW_TIP", true, Boolean.class);
        if (protectNew) {
            Drawable drawable = getResources().getDrawable(R.drawable.lock__ic_new);
            // setCompoundDrawables draws nothing useful unless the drawable has bounds, so they
            // are set to its natural size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            titleView.setCompoundDrawables(null, null, drawable, null);
            titleView.invalidate();
        }

        Resources resources = getResources();
        // Kept so onClick can pass the version view to versionClickHandler.
        versionView = findView(R.id.version);
        findView(R.id.password).setOnClickListener(this);
        findView(R.id.track).setOnClickListener(this);
        findView(R.id.security).setOnClickListener(this);
        findView(R.id.mode).setOnClickListener(this);
        findView(R.id.prompt).setOnClickListener(this);
        findView(R.id.protect).setOnClickListener(this);
        findView(R.id.version).setOnClickListener(this);
        findView(R.id.user_improve).setOnClickListener(this);
        findView(R.id.shortcut).setOnClickListener(this);
        // Listeners are attached only after the initial setChecked calls above, so loading saved
        // state does not fire toasts or write preferences.
        setupListeners();

        // The ad card is optional: if the module or the card is missing, the container is left
        // untouched.
        AdProvider provider = (AdProvider) ModuleInjector.getModule("cads", AdProvider.class);
        if (provider != null) {
            AdBanner banner = provider.createCard(getActivity(), "YOUR_AD_SLOT_ID", -1, 1);
            if (banner != null) {
                banner.bindView(findView(R.id.ad_container));
            }
        }
    }

    private void setupListeners() {
        trackCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                FragmentActivity context = getActivity();
                // updateTrackView calls setChecked(false) when the lock is not a gesture lock;
                // this check keeps that forced change from overwriting the stored track
                // preference.
                if (AppLockManager.getInstance().isGestureType(context)) {
                    settingStore.putPreference("lock_setting.track", trackCheckbox.isChecked());
                    AppLockManager.getInstance().setShowGestureLine(context, trackCheckbox.isChecked());
                }
            }
        });

        promptCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // onStop later sees the changed stored value and tells LockManager.
                settingStore.putPreference("lock_setting.prompt", promptCheckbox.isChecked());
                ProxyHolder.getInstance(AnalyticsEvents.class).onPromptSwitch(promptCheckbox.isChecked());
                int tip = promptCheckbox.isChecked() ? R.string.lock_prompt_enable : R.string.lock_prompt_unable;
                ToastUtils.show(getActivity(), getString(tip));
            }
        });
        improveCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SessionConfig config = SessionConfig.getInstance();
                // Unchecked (b false) disables upload.
                config.setUploadDisabled(!b);
                String message = getString(b ? R.string.improveexperience_toast_on
                        : R.string.improveexperience_toast_off);
                ToastUtils.show(getActivity(), message);
            }
        });

        if (AccessChecker.shouldHideUninstallProtect()){
            findView(R.id.protect_uninstall_layout).setVisibility(View.GONE);
        }

        advancedCheckbox = (SwitchCompat) findView(R.id.advanced_1_cb);
        advancedCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ignore changes made programmatically by syncAdvancedProtect()
                if (suppressCheckEvents) return;
                // Turning the switch on without active device admin opens the dialog; the negative
                // button sets the switch back to false, which re-enters this listener and reaches
                // deactivateAdmin.
                if (isChecked && !protectHelper.isAdminActive()) {
                    protectHelper.showPreventUninstallDialog(getContext(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_NEGATIVE) {
                                advancedCheckbox.setChecked(false);
                            }
                        }
                    });
                } else {
                    protectHelper.deactivateAdmin();
                }
                //prevent uninstall switch
                ProxyHolder.getInstance(AnalyticsEvents.class).onPreventUninstallSwitch();
            }
        });
    }

    /**
     * Set only around the programmatic setChecked in syncAdvancedProtect so the listener skips
     * dialogs and analytics for it.
     */
    private boolean suppressCheckEvents = false;

    /**
     * Device-admin state decides the switch. For example, if admin was revoked while away,
     * isActive is false, the switch turns off silently, and a stored prevent-uninstall flag of
     * true is rewritten to false.
     */
    void syncAdvancedProtect() {
        boolean isActive = protectHelper.isAdminActive();
        suppressCheckEvents = true;
        advancedCheckbox.setChecked(isActive);
        suppressCheckEvents = false;

        boolean isPreventUninstall = AppLockHelper.isPreventUninstall(getContext());
        if (isPreventUninstall != isActive) {
            AppLockHelper.setPreventUninstall(getContext(), isActive);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activityCallback stays null unless the host activity implements ResultCallback.
        if (getActivity() instanceof ResultCallback) {
            activityCallback = (ResultCallback) getActivity();
        }
        String pkgName = getActivity().getPackageName();
        setTitleRes(R.string.title_setting);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinds whenever a bind was requested, whether or not a binder has arrived.
        if (upgradeBound) {
            getActivity().unbindService(upgradeConnection);
            upgradeBound = false;
            upgradeBinder = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume because the unlock type can change in the screens this fragment
        // opens; the summary is the two strings joined.
        boolean isGesture = AppLockManager.getInstance().isGestureType(getActivity());
        int title = isGesture ? R.string.lock_pattern_unlock : R.string.lock_num_unlock;
        Resources res = getResources();
        String value = res.getString(R.string.curr_unlock) + res.getString(title);
        TextView passwordView = (TextView) findView(R.id.password_summary);
        passwordView.setText(value);
        updateTrackView(isGesture);
        // Admin state may have changed in system screens while this fragment was hidden.
        syncAdvancedProtect();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The settings page view is logged each time the fragment becomes visible, not on every
        // resume.
        if (isVisibleToUser){
            if (Logger.isEnabled()) {
                Logger.getInstance().error("st: settings");
            }
            ProxyHolder.getInstance(AnalyticsEvents.class).onPageView("settings");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Updating promptEnabled after dispatching means a repeat onStop without a new change
        // sends nothing; switching off and back on in one visit also sends nothing.
        boolean isEnabled = settingStore.isPromptEnabled();
        if (promptEnabled != isEnabled) {
            LockManager.getInstance(getActivity()).dispatchAction(4, (String[]) null);
            promptEnabled = isEnabled;
        }
    }

    /**
     * The local trackCheckbox looks up the same view id as the field, so both refer to the same
     * switch.
     */
    private void updateTrackView(boolean isGesture) {
        LinearLayout track = (LinearLayout) findView(R.id.track);
        TextView trackTitle = (TextView) findView(R.id.track_title);
        TextView trackSummary = (TextView) findView(R.id.track_summary);
        SwitchCompat trackCheckbox = (SwitchCompat) findView(R.id.track_checkbox);
        track.setEnabled(isGesture);
        if (!isGesture) {
            int color = getResources().getColor(R.color.unable_text);
            trackTitle.setTextColor(color);
            trackSummary.setTextColor(color);
            trackCheckbox.setChecked(false);
            trackCheckbox.setEnabled(false);
        } else {
            trackTitle.setTextColor(getResources().getColor(R.color.black_title));
            trackSummary.setTextColor(getResources().getColor(R.color.black_54));
            // The track preference defaults to true when nothing has been stored.
            boolean checked = (Boolean) settingStore.getPreference("lock_setting.track", true, Boolean.class);
            trackCheckbox.setChecked(checked);
            trackCheckbox.setEnabled(true);
        }
    }

    /**
     * Connection passed to bindService in onRequestResult and to unbindService in onDestroyView.
     */
    private ServiceConnection upgradeConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            upgradeBinder = (UpgradeService.UpgradeBinder) binder;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            upgradeBinder = null;
        }
    };

    @Override
    public boolean isCanceled() {
        return false;
    }

    @Override
    public void onLineResult(int requestCode, int statusCode, Header[] headers, HttpResult result) {
        super.onLineResult(requestCode, statusCode, headers, result);
        // Any non-null value for requestCode 1 counts as a new version. The service is bound here
        // so the binder is usually ready before the user taps upgrade.
        if (requestCode == 1 && result != null && result.getValue() != null) {
            hasNewVersion = true;
            upgradeInfo = (UpdateResult) result.getValue();
            Drawable drawable = getActivity().getResources()
                    .getDrawable(R.drawable.shape_red_dot);
            drawable.setBounds(0, 0,
                    drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            ((TextView) findView(R.id.version_title))
                    .setCompoundDrawables(null, null, drawable, null);
            Intent intent = new Intent(getActivity(), UpgradeService.class);
            // BIND_AUTO_CREATE creates UpgradeService if it is not already running.
            getActivity().bindService(intent, upgradeConnection, Context.BIND_AUTO_CREATE);
            upgradeBound = true;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.password) {
            ProxyHolder.getInstance(AnalyticsEvents.class).onPasswordClick();
            // Gesture verification opens only when ensureLockConfigured returns true; the security
            // row below uses the same check.
            if (AppLockManager.getInstance().ensureLockConfigured(getActivity())) {
                AppLockManager.getInstance().startGestureVerify((Context) getActivity(), (FailureListener) null);
            }
        } else if (id == R.id.track) {
        } else if (id == R.id.security) {
            ProxyHolder.getInstance(AnalyticsEvents.class).onSecurityClick();
            if (AppLockManager.getInstance().ensureLockConfigured(getActivity())) {
                Intent intent = new Intent(getActivity(), PasswordHelpActivity.class);
                intent.putExtra("mode_type", 3);
                startActivity(intent);
            }
        } else if (id == R.id.mode) {
            ProxyHolder.getInstance(AnalyticsEvents.class).onLockModeClick();
            Intent intent = new Intent(getActivity(), LockTimeSettingActivityX.class);
            startActivity(intent);
        } else if (id == R.id.prompt) {
        } else if (id == R.id.protect) {
            ((TextView) findView(R.id.protect_title)).setCompoundDrawables(null, null, null, null);
            settingStore.putPreference("PROTECT_NEW_TIP", false);
            startActivity(new Intent(getActivity(), AdvancedProtectActivity.class));
            ProxyHolder.getInstance(AnalyticsEvents.class).onAdvancedProtectClick();
        } else if (id == R.id.version) {
            // Choice order: channel 2020 opens the market, otherwise a found update opens the
            // dialog, otherwise a "latest version" toast is shown.
            versionClickHandler.onClick(versionView);
            ProxyHolder.getInstance(AnalyticsEvents.class).onVersionClick();
            if (channelId == 2020) {
                String packageName = getActivity().getPackageName();
                InstallLauncher.openMarket(getActivity(), packageName);
            } else if (hasNewVersion) {
                showUpgradeDialog();
            } else {
                ToastUtils.show(getActivity(), getString(R.string.lock_version_latest));
            }
        } else if (id == R.id.user_improve) {
            String url = getString(R.string.improveexperience_url);
            String title = getString(R.string.preference_title_improveexperience);
            MyWebActivity.launch(getActivity(), url, title, false);
        }
        // Checked apart from the chain above, but no row id matches both.
        if (id == R.id.shortcut) {
            addShortcut();
        }
    }

    /**
     * The dialog is built once and then reused, so its summary keeps the update text from the
     * first call.
     */
    private void showUpgradeDialog() {
        if (upgradeDialog == null) {
            LockDialog.Builder builder = new LockDialog.Builder(getActivity());
            builder.setShowLogo().setSummary(upgradeInfo.getUpdateInfo())
                    .setTitle(R.string.lock_find_new_version);
            builder.setPositiveButton(R.string.dialog_btn_try_now, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    ProxyHolder.getInstance(AnalyticsEvents.class).onUpgradeChoice("upgrade");
                    if (channelId != 2020) {
                        // Without a connected binder no download starts, but the "downloading in
                        // background" toast still appears.
                        if (upgradeBinder != null) {
                            upgradeBinder.startUpgrade(upgradeInfo);
                        }
                        StyledToast
                                .createStyledToastFromResource(getActivity(), R.string.lock_downloading_background, 0)
                                .show();
                    } else {
                        String packageName = getActivity().getPackageName();
                        InstallLauncher.openMarket(getActivity(), packageName);
                    }
                }
            });
            builder.setNegativeButton(R.string.dialog_btn_next_time, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    ProxyHolder.getInstance(AnalyticsEvents.class).onUpgradeChoice("cancel_true");
                }
            });
            upgradeDialog = builder.create();
        }
        upgradeDialog.show();
    }

    @Inject(value = "shortcut")
    private IntentModule shortcutService;

    /**
     * The shortcut row is disabled until the main-thread runnable enables it again, so repeated
     * taps cannot start extra threads.
     */
    private void addShortcut() {
        if (shortcutService != null) {
            findView(R.id.shortcut).setEnabled(false);
            final Context appContext = getActivity().getApplicationContext();
            new Thread() {
                @Override
                public void run() {
                    Intent intent = createVaultIntent();
                    synchronized (syncLock) {
                        int local = R.string.lock_shortcut_vault;
                        // A request code below 1 means the vault intent has not been recorded yet;
                        // it is recorded with onResult, and then the shortcut is created after a
                        // 500 ms pause.
                        if (shortcutService.getRequestCode(local) < 1) {
                            shortcutService.onResult(local, intent);

                            try {
                                Thread.sleep(500L);
                            } catch (Exception e) {
                            }
                            shortcutService.launch(appContext.getString(local),
                                    R.drawable.ic_safebox, false, intent);
                        }
                        // The toast and the re-enabling run on the main looper because this code
                        // runs on a worker thread; the toast appears even if the shortcut already
                        // existed.
                        new Handler(appContext.getMainLooper())
                                .post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.show(
                                                appContext,
                                                appContext.getString(
                                                        R.string.lock_shortcut_added));
                                        if (getView() != null) {
                                            findView(R.id.shortcut).setEnabled(
                                                    true);
                                        }
                                    }
                                });
                    }
                }
            }.start();
        }
    }

    /**
     * The launcher intent targets the splash activity by class name and passes page_key "vault".
     * FLAG_ACTIVITY_CLEAR_TASK only works together with FLAG_ACTIVITY_NEW_TASK, and both make the
     * launch start a fresh task.
     */
    private Intent createVaultIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.putExtra("page_key", "vault");
        intent.setClassName(getContext(), "com.lansavik.onelocker.ui.activity.SplashActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
