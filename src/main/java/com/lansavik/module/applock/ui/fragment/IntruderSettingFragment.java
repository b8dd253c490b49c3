/*
 * Settings screen for intruder options: how many wrong entries are allowed, whether an intruder
 * email is sent, and the address to send it to. Values are read from LockPreferences and
 * LockModePrefs once the activity exists. Click handlers and dialogs write them back and update
 * each preference summary alongside. Clicks are routed through onPreferenceTreeClick by key. The
 * email switch vetoes its own toggle in onPreferenceChange, so it can only be turned on while a
 * non-empty safe email is stored. An invalid address reopens the email dialog, until the user
 * enters a valid one, clears it or cancels.
 */
package com.lansavik.module.applock.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.lansavik.baseui.util.DensityUtils;
import com.lansavik.baseui.util.ViewFinder;
import com.lansavik.baseui.view.StyledToast;
import com.lansavik.baseui.view.dialog.CustomDialog;
import com.lansavik.module.account.LockModePrefs;
import com.lansavik.module.applock.R;
import com.lansavik.module.applock.data.AnalyticsEvents;
import com.lansavik.module.applock.setting.LockPreferences;
import com.lansavik.module.applock.setting.SingleChoiceDialog;
import com.lansavik.module.applock.ui.signup.AccountForm;
import com.lansavik.sta.analytics.ProxyHolder;

import java.util.Arrays;

public class IntruderSettingFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener  {

    /**
     * Set in onActivityCreated; the click handlers and the error-time dialog need it non-null, so
     * they only work after that callback.
     */
    private LockPreferences settings;
    /**
     * Labels for the error-time choices; the stored error time is used as an index into this
     * array, so it must lie in 0..length-1.
     */
    private String[] errorTimes;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Loads the whole screen from XML; the keys "wrong_time", "email_switch" and "email" used
        // below must exist in it.
        setPreferencesFromResource(R.xml.pref_intruder, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        errorTimes = getResources().getStringArray(R.array.lock_intruder_error_time); // 错误输入次数
        settings = LockPreferences.getInstance(getActivity());
        // An index, not a count: a stored 2 shows errorTimes[2] as the summary.
        int time = settings.getErrorTime();

        PreferenceManager pm = getPreferenceManager();
        pm.findPreference("wrong_time").setSummary(errorTimes[time]);

        SwitchPreferenceCompat sendIntruder = (SwitchPreferenceCompat) pm.findPreference("email_switch");
        // The initial state comes from LockModePrefs rather than the switch's own persisted value.
        sendIntruder.setChecked(LockModePrefs.getInstance().isSendIntruder());
        // The listener is this fragment, whose onPreferenceChange rejects every change.
        sendIntruder.setOnPreferenceChangeListener(this);

        pm.findPreference("email").setSummary(getEmailSummary());
    }

    private String getEmailSummary() {
        String email = LockModePrefs.getInstance().getSafeEmail();
        // An empty or null address shows the placeholder string instead of a blank summary.
        return TextUtils.isEmpty(email) ? getActivity().getString(R.string.empty_email) : email;
    }


    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Returning false vetoes the switch's own toggle; the checked state is then set by hand in
        // onPreferenceTreeClick, where turning it on is refused without a safe email.
        return false;
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        // Keys handled here return true; any other key returns the superclass result.
        boolean handled = true;
        switch (preference.getKey()) {
            case "wrong_time": // 错误输入次数
                showErrorTimeDialog(preference);
                break;

            case "email_switch": // 发送安全邮件
                SwitchPreferenceCompat switchPreference = (SwitchPreferenceCompat) preference;
                // isChecked still holds the old state here, because onPreferenceChange refused the
                // flip.
                if(switchPreference.isChecked()) {
                    switchPreference.setChecked(false);
                    LockModePrefs.getInstance().setSendIntruder(false);

                } else {
                    // Turning on needs a stored address; otherwise the switch stays off and only a
                    // toast is shown.
                    if(!TextUtils.isEmpty(LockModePrefs.getInstance().getSafeEmail())) {
                        switchPreference.setChecked(true);
                        LockModePrefs.getInstance().setSendIntruder(true);

                    } else {
                        StyledToast.createStyledToastFromResource(getActivity(), R.string.tip_email_is_empty,
                                Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case "email": // 安全邮箱
                showEmailDialog(preference);
                break;

            default:
                handled = super.onPreferenceTreeClick(preference);
                break;
        }
        return handled;
    }

    private void showErrorTimeDialog(final Preference preference) {
        FragmentActivity activity = getActivity();
        // Pre-selects the stored index so the dialog opens on the current choice.
        final int value = settings.getErrorTime();
        final String[] choiceValues = errorTimes;
        SingleChoiceDialog dialog = new SingleChoiceDialog(activity, R.style.GlobalFullDialog);
        dialog.setTitleText(getString(R.string.mumber_of_error_input));
        dialog.showChoices(Arrays.asList(choiceValues), value, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The chosen position i is stored as the new error time; i indexes errorTimes, so
                // picking the first item saves 0.
                settings.putPreference("lock_setting.errorTime", i);
                preference.setSummary(errorTimes[i]);
                ProxyHolder.getInstance(AnalyticsEvents.class).trackErrorTimeSetting(errorTimes[i]);
                dialogInterface.dismiss();
            }
        });
        Window window = dialog.getWindow();
        // 20 dp of horizontal padding on the decor view plus MATCH_PARENT width gives a full-width
        // dialog inset from both screen edges.
        int offset = DensityUtils.dipToPx(activity, 20.0F);
        window.getDecorView().setPadding(offset, 0, offset, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        dialog.show();
    }

    /**
     * 弹出对话
     */
    private void showEmailDialog(final Preference preference) {
        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
        View v = View.inflate(getActivity(), R.layout.layout_modify_email,null);
        final EditText emailEdit = (EditText) ViewFinder.findView(v, R.id.email);

        // Prefills the current address with the cursor at the end so it can be edited in place.
        if(LockModePrefs.getInstance().getSafeEmail() != null) {
            emailEdit.setText(LockModePrefs.getInstance().getSafeEmail());
            emailEdit.setSelection(emailEdit.getText().length());
        }
        builder.setView(v);
        builder.setTitle(R.string.title_notify_email);
        builder.setPositiveButton(R.string.global_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String data = emailEdit.getText().toString();
                // Surrounding spaces are dropped, so input of only spaces counts as empty and
                // clears the address.
                if(data != null) data = data.trim();
                if (!TextUtils.isEmpty(data)) {
                    // A valid address is saved and shown; the send switch is left as it is.
                    if (AccountForm.isValidEmail(data)) {
                        LockModePrefs.getInstance().setSafeEmail(data);
                        preference.setSummary(data);
                    } else {
                        StyledToast.createStyledToastFromResource(getActivity(), R.string.tip_invalid_email,
                                Toast.LENGTH_SHORT).show();

                        // Posting to the list view reopens the dialog after this click has been
                        // handled; the typed text is not kept, and the new dialog prefills the
                        // stored address.
                        getListView().post(new EmailRetryTask());
                    }

                } else {
                    // Saving the empty string clears the address, and the summary falls back to
                    // the placeholder through getEmailSummary.
                    LockModePrefs.getInstance().setSafeEmail(data);
                    preference.setSummary(getEmailSummary());

                    // Sending cannot stay on without an address, so the switch and the stored flag
                    // are both turned off.
                    if(LockModePrefs.getInstance().isSendIntruder()) {
                        PreferenceManager pm = getPreferenceManager();
                        ((SwitchPreferenceCompat)pm.findPreference("email_switch")).setChecked(false);
                        LockModePrefs.getInstance().setSendIntruder(false);
                    }
                }
            }
        });
        builder.setNegativeButton(R.string.global_cancel, null);
        builder.createAndShow();
    }

    /**
     * Looks the preference up again when it runs instead of holding the old reference.
     */
    private class EmailRetryTask implements Runnable {


        @Override
        public void run() {
            Preference pref = getPreferenceManager().findPreference("email");
            showEmailDialog(pref);
        }
    }


}
