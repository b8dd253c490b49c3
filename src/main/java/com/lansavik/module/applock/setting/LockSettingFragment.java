/*
 * Shows the app lock settings screen and handles it: lock mode, password, security question,
 * prompt toast, uninstall protection, pattern track and version. onCreate picks the preference XML
 * by package name, which also decides whether the upgrade entry exists. onActivityCreated loads
 * the stored mode and prompt state, repairs an unknown mode and starts the upgrade check. onResume
 * refreshes values that may change while the screen is hidden, and onPreferenceTreeClick
 * dispatches clicks by preference key. Mode changes are announced by broadcast at once, prompt
 * changes only when the fragment stops.
 */
package com.lansavik.module.applock.setting;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.v4.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lansavik.baseui.util.DensityUtils;
import com.lansavik.baseui.util.ProductCode;
import com.lansavik.general.GeneralPrefs;
import com.lansavik.general.base.http.line.LineHandler;
import com.lansavik.majorui.MajorFlags;
import com.lansavik.majorui.WebActivity;
import com.lansavik.module.applock.R;
import com.lansavik.module.applock.api.ApiClient;
import com.lansavik.module.applock.api.UpdateResult;
import com.lansavik.module.applock.callbacks.Cancelable;
import com.lansavik.module.applock.callbacks.ResultCallback;
import com.lansavik.module.applock.lockutil.AppLockHelper;
import com.lansavik.module.applock.lockutil.AppLockManager;
import com.lansavik.module.applock.service.UpgradeService;
import com.lansavik.module.applock.ui.activity.PasswordHelpActivity;
import com.lansavik.module.lockcommon.dialog.LockDialog;
import com.lansavik.modules.stats.StatisticsModule;
import com.lansavik.sta.analytics.ProxyHolder;

import java.util.Arrays;
import java.util.List;

import z.hol.util.net.NetworkUtil;

public class LockSettingFragment extends PreferenceFragment implements Cancelable {

    /**
     * Created on first use in showModeDialog and then reused; its selection is reset on every
     * show.
     */
    private SingleChoiceDialog modeDialog;
    /**
     * Prompt state as last read or broadcast; onStop compares it with the stored value to decide
     * whether to broadcast.
     */
    private boolean promptEnabled;
    private String lockMode;
    /**
     * modeNames and modeKeys are parallel by index, so the name at i belongs to the key at i; the
     * lock_mode string array must keep at least four entries in the same order as the keys.
     */
    String [] modeNames;
    List<String> modeKeys;

    private ResultCallback host;
    private AppLockHelper protectHelper;
    private LockDialog upgradeDialog;
    /**
     * Cleared in onCreate for every package but the standalone one; onActivityCreated reads it, so
     * onCreate must have run first.
     */
    private boolean upgradeEnabled = true;
    /**
     * Holds the channel value from GeneralPrefs.getAppId, not a package version; it is passed as
     * the third argument of checkUpdate and compared with 2020 on a version click.
     */
    int versionCode;

    ServiceConnection serviceConnection = new LockServiceConnection(this);

    UpdateResult versionInfo;
    UpgradeService.UpgradeBinder lockService;
    boolean upgradeBound;

    private LineHandler upgradeCallback = new UpgradeCheckCallback(this);

    private void showToast(String content) {
        ToastUtils.cancel();
        ToastUtils.make(getActivity(), content, 2000).show();
    }

    private void showModeDialog() {

        // The mode is read fresh so the dialog marks the current choice; a key not in modeKeys
        // preselects index 0, the first name.
        String mode = LockPreferences.getInstance(getActivity()).getLockMode();
        int index = modeKeys.indexOf(mode) < 0 ? 0 : modeKeys.indexOf(mode);
        if (modeDialog == null) {
            modeDialog = new SingleChoiceDialog(getActivity(), R.style.GlobalFullDialog);
            modeDialog.setTitleText(getString(R.string.lock_setting_title));
        }
        // The selection is set on every show, so a reused dialog does not keep an old selection;
        // items and listener stay those of the first show.
        modeDialog.showChoices(Arrays.asList(modeNames), index, new ModeSelectListener(this));
        modeDialog.show();
    }

    final void saveLockMode(String mode) {

        // Writes into the preferences file named in onCreate; apply changes the in-memory values
        // at once and writes to disk in the background.
        SharedPreferences.Editor editor = getPreferenceManager().getSharedPreferences().edit();
        editor.putString("lock_mode", mode);
        editor.apply();
    }

    /**
     * Never consumes the back press, so a host that asks always falls through to its default
     * handling.
     */
    @Override
    public boolean isCanceled() {
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        versionCode = GeneralPrefs.getAppId(getActivity());
        promptEnabled = LockPreferences.getInstance(getActivity()).isPromptEnabled();
        lockMode = LockPreferences.getInstance(getActivity()).getLockMode();
        String [] modes = new String[]{
                "lock.after_exit",
                "lock.after_exit_1",
                "lock.after_exit_3",
                "lock.after_screenlock"
        };

        modeKeys = Arrays.asList(modes);
        modeNames = getResources().getStringArray(R.array.lock_mode);

        // Example: a stored lock.after_exit_1 gives position 1 and the summary modeNames[1]; an
        // unrecognized value gives -1 and takes the fallback below.
        int position = modeKeys.indexOf(lockMode);
        if (position < 0) {
            // Unknown stored mode: fall back to the third entry and broadcast the change
            lockMode = modes[2];
            saveLockMode(modeKeys.get(2));
            Intent modeIntent = new Intent("com.mgyuun.module.applock.MODE_CHANGED");
            getActivity().sendBroadcast(modeIntent);
            // position must match the fallback key so that the summary below shows modeNames[2].
            position = 2;
        }

        String mode = modeNames[position];
        findPreference("lock_setting.mode").setSummary(mode);

        // Guarded by the flag set in onCreate, so the version summary and the upgrade check run
        // only for the standalone package.
        if (upgradeEnabled) {
            findPreference("lock_setting.version").setSummary
                    (getString(R.string.lock_version_upgrade_summary,
                            NetworkUtil.getVersionName(getActivity())));

            // The app's own version code is sent as the current version; the result comes back
            // through upgradeCallback, which onDestroyView cancels.
            int lockId = NetworkUtil.getVersionCode(getActivity());
            String appId = ProductCode.productCode;
            ApiClient.getInstance(getActivity())
                    .checkUpdate(appId, lockId, versionCode, upgradeCallback);
        }

        // onResume and the protect click both use protectHelper, and onActivityCreated runs before
        // onResume, so it is set in time.
        protectHelper = new AppLockHelper(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before the XML is added, so the preferences load from and save to the lock_mode
        // file; saveLockMode writes to the same file.
        getPreferenceManager().setSharedPreferencesName("lock_mode");
        // Only a host that implements ResultCallback is registered in onStart; otherwise host stays
        // null.
        if (getActivity() instanceof ResultCallback) {
            host = (ResultCallback) getActivity();
        }

        // Only the standalone package gets the full settings with the upgrade entry
        String pkg = getActivity().getPackageName();
        int prefRes = R.xml.preference_lock_setting_for_m;
        if ("com.lansavik.onelocker".equals(pkg)) {
            prefRes = R.xml.preference_lock_setting;
        } else {
            upgradeEnabled = false;
        }

        addPreferencesFromResource(prefRes);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // The default view holds the preference ListView; its padding is cleared and a top margin
        // is set instead.
        View oldV = super.onCreateView(inflater, container, savedInstanceState);
        if (oldV != null) {
            ListView listView = (ListView) oldV.findViewById(android.R.id.list);
            // getArguments must not be null, and a missing top_padding reads as 0. Example:
            // top_padding 48 px on a density-2 screen gives a top margin of 48 + 16 = 64 px.
            int paddingTop = getArguments().getInt("top_padding");
            listView.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.topMargin = paddingTop + DensityUtils.dp2px(getActivity(), 8);
            listView.setLayoutParams(params);
        }

        return oldV;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancelling keeps a pending upgrade result from reaching a fragment whose views are gone.
        if (upgradeCallback != null) {
            upgradeCallback.cancel();
        }

        // Unbinds whenever a bind was requested, whether or not a binder has arrived.
        if (upgradeBound) {
            getActivity().unbindService(serviceConnection);
            upgradeBound = false;
            lockService = null;
        }
    }



    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
            Preference preference) {

        // Each case does its own work and then reaches the superclass call at the end; only the
        // channel 2020 version click returns early.
        switch (preference.getKey()) {
            case "lock_setting.password":

                ProxyHolder.getInstance(StatisticsModule.class).onPasswordSettingClick();
                // The reset runs only when a password exists; with none set, the click does
                // nothing beyond the statistics call.
                if (AppLockManager.getInstance().isLockConfigured(getActivity())) {
                    AppLockManager.getInstance().startGestureVerify(getActivity(), null);
                }
                break;
            case "lock_setting.security":

                ProxyHolder.getInstance(StatisticsModule.class).onSecuritySettingClick();
                if (AppLockManager.getInstance().isLockConfigured(getActivity())) {
                    Intent intent = new Intent(getActivity(), PasswordHelpActivity.class);
                    intent.putExtra("mode_type", 3);
                    startActivity(intent);
                }
                break;
            case "lock_setting.mode":

                showModeDialog();
                break;
            case "lock_setting.prompt":

                // A checkbox is already toggled when this runs, so isChecked is the new value used
                // for the statistic and the toast.
                CheckBoxPreference pref = (CheckBoxPreference) findPreference("lock_setting.prompt");
                ProxyHolder.getInstance(StatisticsModule.class).onPromptSettingChanged(pref.isChecked());
                showToast(getString(pref.isChecked() ? R.string.lock_prompt_enable : R.string.lock_prompt_unable));
                break;
            case "lock_setting.protect":

                CheckBoxPreference intruderSwitch = (CheckBoxPreference) findPreference("lock_setting.protect");
                // The checked state is the new one, so checking enables protection and unchecking
                // disables it; onResume later syncs the box with protectHelper.isAdminActive.
                if (intruderSwitch.isChecked()) {
                    MajorFlags.skipNextLock = true;
                    protectHelper.requestAdminActivation(getActivity());
                } else {
                    protectHelper.deactivateAdmin();
                }
                break;
            case "lock_setting.track":

                CheckBoxPreference patternSwitch = (CheckBoxPreference) findPreference("lock_setting.track");
                // Stores the new checkbox state as pattern track visibility; onResume disables
                // this entry unless the lock is a pattern.
                AppLockManager.getInstance().setShowGestureLine(getActivity(), patternSwitch.isChecked());
                break;
            case "lock_setting.version":

                ProxyHolder.getInstance(StatisticsModule.class).onVersionClick();
                // For channel 2020 the click opens the store listing and skips the new-version
                // check entirely.
                if (versionCode == 2020) {
                    openStoreListing();
                    return super.onPreferenceTreeClick(preferenceScreen, preference);
                }

                // The cast relies on the version entry being an SPreference.
                SPreference pref2 = (SPreference) findPreference("lock_setting.version");
                if (pref2.hasNewVersion()) {
                    showUpgradeDialog();
                } else {
                    showToast(getString(R.string.lock_version_latest));
                }
                break;
        }

        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    final void openStoreListing() {

        Context context = getActivity();

        try {
            // Tries a store app first, through the market scheme, searching for this package name.
            Uri uri = Uri.parse("market://search?q=" + context.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (Exception e) {
            String url = String.format("http://play.google.com/store/apps/details?id=%s",
                    context.getPackageName());
            WebActivity.start(context, url);
        }
    }

    private void showUpgradeDialog() {

        // Built once, with the description versionInfo holds at that moment; later calls reuse the
        // dialog and its text, so versionInfo must be set before the first call.
        if (upgradeDialog == null) {

            LockDialog.Builder builder = new LockDialog.Builder(getActivity());
            builder.setSummary(versionInfo.getUpdateInfo()).setTitle(R.string.lock_find_new_version);
            builder.setPositiveButton(R.string.dialog_btn_try_now, new UpgradeNowListener(this));
            builder.setNegativeButton(R.string.dialog_btn_next_time, new UpgradeLaterListener(this));
            upgradeDialog = builder.create();
        }

        upgradeDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();

        // hasPassword is the pattern-lock test: a pattern lock gets the pattern summary and an
        // enabled track entry, any other lock gets the number summary and a disabled track entry.
        boolean hasPassword = AppLockManager.getInstance().isGestureType(getActivity());
        int patternRes = hasPassword ? R.string.lock_pattern_unlock
                : R.string.lock_num_unlock;
        findPreference("lock_setting.password").setSummary(patternRes);
        findPreference("lock_setting.track").setEnabled(hasPassword);

        // Resyncs the protect checkbox with the helper each time the screen returns, so a change
        // made elsewhere, or an enable that did not take effect, is shown.
        boolean exists = protectHelper.isAdminActive();
        ((CheckBoxPreference) findPreference("lock_setting.protect")).setChecked(exists);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registers on every start so that the host routes back presses to this fragment.
        if (host != null) {
            host.onResult(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Example: prompt was true at onActivityCreated and is false now, so MODE_PROMPT goes out
        // with extra false and the baseline becomes false; an unchanged state sends nothing.
        boolean promptState = LockPreferences.getInstance(getActivity()).isPromptEnabled();
        if (promptEnabled != promptState) {
            Intent modeIntent = new Intent("com.mgyuun.module.applock.MODE_PROMPT");
            modeIntent.putExtra("lock_setting.prompt", promptState);
            getActivity().sendBroadcast(modeIntent);
            promptEnabled = promptState;
        }
    }
}
